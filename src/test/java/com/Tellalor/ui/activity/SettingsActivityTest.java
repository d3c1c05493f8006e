/*
 * Checks that colours and backgrounds chosen in SettingsActivity reach the preferences, the
 * application object and later screens. open() reaches the settings screen through the main menu's
 * button, and pick() taps a colour in a swatch's picker dialog and returns that colour. jpeg()
 * makes a small image file to hand back as a picked background. The board checks build a game
 * through GameActivityTest helpers and compare the GameView's colours. removeImages() deletes the
 * copied background files after each test.
 */
package com.Tellalor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.Tellalor.MyApplication;
import com.Tellalor.R;
import com.Tellalor.ui.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Field initialisers run once per test instance, after Robolectric has set up that run's
     * application, so each test gets that application and its default preferences.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Going through the menu's button also checks that it starts SettingsActivity; the captured
     * intent is then used to build it.
     */
    private SettingsActivity open() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Opens the colour picker of a swatch and taps its colour number k. */
    private int pick(SettingsActivity settings, int swatch, int k) {
        settings.findViewById(swatch).performClick();
        // The picker dialog's view is a grid of colour cells. The tapped cell's background colour
        // is what the swatch and the preferences must end up holding, and the pick must also
        // dismiss the dialog.
        ViewGroup grid = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.getChildAt(k).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ((ColorDrawable) grid.getChildAt(k).getBackground()).getColor();
    }

    private static int swatch(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private Uri jpeg() throws Exception {
        // An 8x8 JPEG in a temporary file is enough for the activity to read and copy.
        File f = File.createTempFile("picked", ".jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
        return Uri.fromFile(f);
    }

    private static Intent lastPick(Activity activity) {
        // Takes and removes the oldest intent started for a result, so each button click is read
        // once.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @After
    public void removeImages() {
        // Picked images are copied to these paths; deleting them stops a later test from finding a
        // user background it did not pick.
        new File("/sdcard/Blockhead/menu_image.jpg").delete();
        new File("/sdcard/Blockhead/game_image.jpg").delete();
    }

    @Test
    public void eachPickedColourIsStoredAndDrawsTheNextBoard() throws Exception {
        SettingsActivity settings = open();
        // Each swatch gets a different cell, 1, 4 and 5, so swapped preference keys would show as
        // mismatches.
        int grid = pick(settings, R.id.txtGrid_color, 1);
        int letters = pick(settings, R.id.txtLetters_color, 4);
        int newLetter = pick(settings, R.id.txtNewLetter_color, 5);
        assertEquals(grid, swatch(settings, R.id.txtGrid_color));
        assertEquals(grid, prefs.getInt("grid_color", 0));
        assertEquals(letters, prefs.getInt("letters_color", 0));
        assertEquals(newLetter, prefs.getInt("new_letter_color", 0));

        // A new game started after the picks must draw its board with the three stored colours.
        GameView gz = GameActivityTest.board(GameActivityTest.start(GameActivityTest.newGame(1, "HELLO")));
        assertEquals(grid, gz.color_grid);
        assertEquals(letters, gz.color_letters);
        assertEquals(newLetter, gz.color_new_letter);
    }

    @Test
    public void pickedBackgroundsAreCopiedAndShownUntilDefaults() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btn_setMenuBack).performClick();
        Intent menuPick = lastPick(settings);
        assertEquals(Intent.ACTION_GET_CONTENT, menuPick.getAction());
        // a cancelled pick changes nothing
        shadowOf(settings).receiveResult(menuPick, Activity.RESULT_CANCELED, null);
        assertNull(app.getMenuBack());
        assertEquals("default", prefs.getString("menu_back", "default"));

        settings.findViewById(R.id.btn_setMenuBack).performClick();
        // An OK result with a file URI makes the activity copy the image and store "user" for that
        // background.
        shadowOf(settings).receiveResult(lastPick(settings), Activity.RESULT_OK, new Intent().setData(jpeg()));
        settings.findViewById(R.id.btn_setGameBack).performClick();
        shadowOf(settings).receiveResult(lastPick(settings), Activity.RESULT_OK, new Intent().setData(jpeg()));
        assertTrue(new File("/sdcard/Blockhead/menu_image.jpg").exists());
        assertTrue(new File("/sdcard/Blockhead/game_image.jpg").exists());
        assertEquals("user", prefs.getString("menu_back", null));
        assertEquals("user", prefs.getString("game_back", null));

        // a new start reads both back from the files
        app.setMenuBack(null);
        app.setGameBack(null);
        // With both cached drawables cleared, building the menu must reload them from the copied
        // files, and assertSame checks that the menu layout shows the very drawable the
        // application holds.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertNotNull(app.getMenuBack());
        assertNotNull(app.getGameBack());
        assertSame(app.getMenuBack(), menu.findViewById(R.id.layout_main_menu).getBackground());

        pick(settings, R.id.txtGrid_color, 1);
        // The colour picked just before shows that the defaults button also removes stored
        // colours, not only backgrounds.
        settings.findViewById(R.id.btn_useDefaults).performClick();
        assertNull(app.getMenuBack());
        assertNull(app.getGameBack());
        assertEquals("default", prefs.getString("menu_back", null));
        assertEquals("default", prefs.getString("game_back", null));
        assertFalse(prefs.contains("grid_color"));
        GameView gz = GameActivityTest.board(GameActivityTest.start(GameActivityTest.newGame(1, "HELLO")));
        // With grid_color gone, the board falls back to the current theme's grid colour.
        assertEquals(app.getCurrentTheme().gridColor, gz.color_grid);
        // the swatches show the colours the board uses, after defaults and on a new start
        for (SettingsActivity shown : new SettingsActivity[]{settings, open()}) {
            assertEquals(gz.color_grid, swatch(shown, R.id.txtGrid_color));
            assertEquals(gz.color_letters, swatch(shown, R.id.txtLetters_color));
            assertEquals(gz.color_new_letter, swatch(shown, R.id.txtNewLetter_color));
        }
    }
}
