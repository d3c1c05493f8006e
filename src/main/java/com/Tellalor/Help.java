/*
 * Shows the rules screen from the help layout, with nothing else to set up.
 */
package com.Tellalor;

import android.app.Activity;
import android.os.Bundle;

/**
 * The rules of the game.
 */
public class Help extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
