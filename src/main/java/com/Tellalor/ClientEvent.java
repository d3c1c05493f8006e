/*
 * An EventObject whose public slots (two strings, three ints and one object) carry an event's
 * payload, with their meaning set per event type.
 */
package com.Tellalor;

import java.util.EventObject;

public class ClientEvent extends EventObject {

	private static final long serialVersionUID = -5147616867076481828L;

	public ClientEvent(Object source) {
		super(source);
	}

	public String stringparam1; 
	public String stringparam2; 
	public int intparam1;
	public int intparam2;
	public int intparam3;
	public Object objparam;
}
