/*
 * Shows the app's name as the only content of a screen, in a plain text view built in code rather
 * than from a layout.
 */
package com.Tellalor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Names the game.
 */
public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText(R.string.app_name);
        setContentView(tv);
    }
}
