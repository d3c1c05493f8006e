/*
 * Builds a dialog holding a four-column grid of square colour swatches, one per entry of COLORS.
 * Tapping a swatch passes its colour to the listener and then closes the dialog. The dialog is
 * made once in the constructor, so show only displays the grid that is already built.
 */
package com.Tellalor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * Offers a set of colours; the one tapped goes to the listener and the dialog closes.
 */
public class ColorPickerDialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    static final int[] COLORS = {
            Color.rgb(7, 101, 50), Color.RED, Color.WHITE, Color.BLACK, Color.YELLOW, Color.BLUE,
            Color.GREEN, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF8800, 0xFF8B4513};

    private final AlertDialog dialog;

    public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        // Created before the swatches are added, so the dialog field is set by the time any click
        // handler reads it.
        dialog = new AlertDialog.Builder(context).setView(grid).create();
        // Converts 48 density-independent pixels to pixels; at density 2.0 each swatch is 96
        // pixels square.
        int side = (int) (48 * context.getResources().getDisplayMetrics().density);
        // Twelve colours in four columns give three rows.
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.colorChanged(color);
                    dialog.dismiss();
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = side;
            lp.height = side;
            lp.setMargins(4, 4, 4, 4);
            grid.addView(swatch, lp);
        }
    }

    public void show() {
        dialog.show();
    }
}
