/*
 * Holds the visual settings for one theme. Because the constructor is private, createTheme is the
 * only way to build one, and it fills in the same font, colors and backgrounds whatever themeId is
 * passed, storing only the id itself.
 */
package com.Tellalor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class Theme {
    public int id;
    public Typeface typefaceViews;
    public int gridColor;
    public int letterColor;
    public int newLetterColor;
    public int menuBackDrawable;
    public int gameBackDrawable;

    public static Theme createTheme(Context app, int themeId) {
        Theme theme = new Theme();
        theme.id = themeId;
        theme.typefaceViews = Typefaces.get(app.getApplicationContext(), "fonts/Lcchalk.ttf");
        // Falls back to the system default typeface when the font lookup yields null.
        if (theme.typefaceViews == null) {
            theme.typefaceViews = Typeface.DEFAULT;
        }
        theme.gridColor = 0xff007f0e;
        theme.letterColor = Color.argb(200, 255, 255, 255);
        theme.newLetterColor = 0xbbae0000;
        theme.menuBackDrawable = R.drawable.school_ingame;
        theme.gameBackDrawable = R.drawable.school_ingame;
        return theme;
    }

    public static final int THEME_SCHOOL = 67443074;
    
    private Theme() {}
}
