/*
 * An empty support-library Fragment with no views or behavior.
 */
package com.Tellalor;

import android.support.v4.app.Fragment;

public class Chat extends Fragment {
}
