/*
 * Drives the main menu under Robolectric. Each test builds a fresh MainMenuActivity through
 * start(), clicks one button and then checks one of four results: the view state, the next started
 * intent read by next(), the last permission request, or the latest alert dialog.
 */
package com.Tellalor.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.Tellalor.Help;
import com.Tellalor.MyApplication;
import com.Tellalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so the views and their
     * click listeners exist before a test touches them.
     */
    private MainMenuActivity start() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /**
     * Takes and removes the oldest intent the activity has started, so a second call returns the
     * next one or null; each test therefore reads it once.
     */
    private Intent next(MainMenuActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsWithItsButtons() {
        MainMenuActivity activity = start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Every button listed here must be visible on a fresh start; the load button is checked on
        // its own below because its visibility depends on a saved game.
        for (int id : new int[]{R.id.new_game_button, R.id.btn_tutorial, R.id.online_game_button,
                R.id.btn_settings, R.id.help_button, R.id.remove_ads_button}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // no saved game yet
        assertEquals(View.GONE, activity.findViewById(R.id.load_game_button).getVisibility());
    }

    @Test
    public void newGameOpensSetupOnceStorageIsGranted() {
        // The grant is made before the activity exists, so the click goes straight to
        // NewGameActivity; the next test leaves the grant out and sees a permission request
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenuActivity activity = start();
        activity.findViewById(R.id.new_game_button).performClick();
        assertEquals(NewGameActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void newGameAsksForStorageFirst() {
        MainMenuActivity activity = start();
        activity.findViewById(R.id.new_game_button).performClick();
        // Without the grant, the click ends in a permission request carrying the storage request
        // code, not in a started activity.
        assertEquals(com.Tellalor.util.Permissions.REQUEST_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void helpOpens() {
        MainMenuActivity activity = start();
        activity.findViewById(R.id.help_button).performClick();
        Intent intent = next(activity);
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        // Building Help from the captured intent checks that the screen the button starts also
        // sets up without throwing.
        Robolectric.buildActivity(Help.class, intent).setup();
    }

    @Test
    public void removeAdsEndsUnpaid() {
        MainMenuActivity activity = start();
        activity.findViewById(R.id.remove_ads_button).performClick();
        // With no purchase made, the click ends in the billing error dialog, the static ad flag
        // stays set and the button stays on screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.billing_error), shadowOf(dialog).getMessage().toString());
        assertTrue(MyApplication.AD);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_ads_button).getVisibility());
    }
}
