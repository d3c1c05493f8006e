package com.Tellalor;

import java.util.EventObject;

/**
 * Carries one event of BlockheadClient to its listeners.
 */
public class BlockheadEvent extends EventObject {

	private static final long serialVersionUID = 3461029817368120519L;

	public BlockheadEvent(Object source) {
		super(source);
	}
}
