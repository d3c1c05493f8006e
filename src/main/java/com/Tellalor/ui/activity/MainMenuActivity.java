/*
 * Main menu screen that sends button taps to new-game setup, resuming an autosave, help, settings,
 * online login, a guided tutorial game, and an in-app purchase that turns ads off. onCreate reads
 * the default shared preferences to decide whether ads are already off, and otherwise asks the
 * billing base class to restore transactions. It also restores custom backgrounds, may show an
 * interstitial, wires the buttons and offers the tutorial once. Billing callbacks set
 * mBillingNotSupported and, on a confirmed "ad_remover" purchase, route to proceedAdPayment, which
 * clears the static MyApplication.AD flag and stores it. The Load button is re-evaluated in
 * onStart and the background in onResume, so changes made in other screens show on return.
 */
package com.Tellalor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.Tellalor.DialogFactory;
import com.Tellalor.Help;
import com.Tellalor.MyApplication;
import com.Tellalor.R;
import com.Tellalor.Theme;
import com.Tellalor.util.AdManager;
import com.Tellalor.util.Analytics;
import com.Tellalor.util.Permissions;
import com.my.target.ads.InterstitialAd;

import java.io.File;
import java.util.Calendar;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingActivity;
import net.robotmedia.billing.model.Transaction;

public class MainMenuActivity extends AbstractBillingActivity implements View.OnClickListener {

    /**
     * Created only while MyApplication.AD is true at creation time, so it stays null otherwise;
     * initAd is the only user and is called only in that case.
     */
    private AdManager mAdManager;
    /**
     * Set by onBillingChecked; removeAds checks it to show the billing error dialog instead of
     * starting a purchase.
     */
    boolean mBillingNotSupported = false;
    /**
     * True only after a purchase request started from this screen went out without throwing, so
     * the success dialog appears for that purchase and not for transactions restored at startup.
     */
    boolean mAdsRemoverRequested = false;
    Theme mTheme;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences save = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The flag read here is the one proceedAdPayment writes after a purchase, so once it is
        // stored later launches skip restoreTransactions entirely.
        if (save.getBoolean("", false)) {
            // Ads were already removed, so disable them.
            MyApplication.AD = false;
        } else {
            // else restore transactions
            restoreTransactions();
        }

        // Select Theme & Set Layout
        MyApplication myApplication = (MyApplication) getApplication();
        // Kept in a field because its typeface is applied to every menu button below.
        mTheme = myApplication.getCurrentTheme();

        setContentView(R.layout.main_menu);
        // Any stored value other than "default" means a custom image was chosen; the image is read
        // from a fixed file on external storage and handed to the application, and onResume
        // applies the menu one.
        if (!save.getString("menu_back", "default").equals("default"))
            myApplication.setMenuBack(Drawable.createFromPath("/sdcard/Blockhead/menu_image.jpg"));
        if (!save.getString("game_back", "default").equals("default"))
            myApplication.setGameBack(Drawable.createFromPath("/sdcard/Blockhead/game_image.jpg"));
        // MyApplication.AD may already be false from the preference check above, in which case no
        // AdManager is created and no interstitial is requested.
        if (MyApplication.AD) {
            mAdManager = new AdManager(this);
            initAd();
        }

        Button btn_new_game = (Button) findViewById(R.id.new_game_button);
        btn_new_game.setOnClickListener(this);

        Button btn_help = (Button) findViewById(R.id.help_button);
        Button btn_load_game = (Button) findViewById(R.id.load_game_button);
        Button btn_settings = (Button) findViewById(R.id.btn_settings);
        Button btn_online_game = (Button) findViewById(R.id.online_game_button);
        Button btn_tutorial = (Button) findViewById(R.id.btn_tutorial);
        Button btn_remove_ads = (Button) findViewById(R.id.remove_ads_button);
        btn_settings.setOnClickListener(this);
        btn_load_game.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_online_game.setOnClickListener(this);
        btn_tutorial.setOnClickListener(this);
        btn_remove_ads.setOnClickListener(this);

        btn_settings.setTypeface(mTheme.typefaceViews);
        btn_load_game.setTypeface(mTheme.typefaceViews);
        btn_help.setTypeface(mTheme.typefaceViews);
        btn_new_game.setTypeface(mTheme.typefaceViews);
        btn_online_game.setTypeface(mTheme.typefaceViews);
        btn_tutorial.setTypeface(mTheme.typefaceViews);
        btn_remove_ads.setTypeface(mTheme.typefaceViews);


        // Decided once at creation, so the button only disappears on the next creation of this
        // screen after a purchase.
        if (!MyApplication.AD) {
            btn_remove_ads.setVisibility(View.GONE);
        }
        // Also repeated in onStart, which runs after onCreate, so the button state is fresh
        // whenever the menu becomes visible again.
        updateLoadButton();

        // The "TUTORIAL" key is written by showTutorialDialog itself, so the prompt appears only
        // on the first launch that reaches this point.
        if (!save.contains("TUTORIAL")) {
            showTutorialDialog();
        }
    }

    // Ads init
    private void initAd() {
        // An interstitial is requested only when AdManager.rand(1, 100) returns at most 30 and the
        // day of month differs from the one AdManager remembers; for example, a roll of 42, or a
        // roll of 10 on day 15 when getDay() is 15, shows nothing.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if ((AdManager.rand(1, 100) <= 30) && (day != mAdManager.getDay())) {
            // The day is recorded before loading, so a load that ends in onNoAd still uses up that
            // day's chance.
            mAdManager.setDay(day);
            InterstitialAd interstitialAd = new InterstitialAd(171042, this);
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onLoad(InterstitialAd interstitialAd) {
                    // Shown as soon as loading finishes; the other callbacks are empty and ignore
                    // no-fill, clicks and dismissal.
                    interstitialAd.show();
                }

                @Override
                public void onNoAd(String reason, InterstitialAd ad) {
                }

                @Override
                public void onClick(InterstitialAd arg0) {
                }

                @Override
                public void onDismiss(InterstitialAd arg0) {
                }

                @Override
                public void onVideoCompleted(InterstitialAd arg0) {
                }

                @Override
                public void onDisplay(InterstitialAd arg0) {
                }
            });

            // Loading is asynchronous; the ad is displayed later from onLoad.
            interstitialAd.load();
        }
    }

    /**
     * Shows the Load button only when autosave.txt exists in the Blockhead folder on external
     * storage and storage permission is held; either one failing hides it.
     */
    private void updateLoadButton() {
        Button btn_load_game = (Button) findViewById(R.id.load_game_button);
        File root = new File(Environment.getExternalStorageDirectory().getPath() +
                "/Blockhead");
        File autosave = new File(root, "autosave.txt");
        if (!autosave.exists() || !Permissions.checkStoragePermission(MainMenuActivity.this))
            btn_load_game.setVisibility(View.GONE);
        else
            btn_load_game.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The "TUTORIAL" flag is saved before the dialog is built, so the prompt is never offered
     * twice even if the user closes the app without answering; setCancelable(false) forces a Yes
     * or No choice.
     */
    private void showTutorialDialog() {
        SharedPreferences mSettings = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("TUTORIAL", true);
        editor.apply();

        new AlertDialog.Builder(this)
                .setMessage(
                        R.string.tutorial_first_time)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Answering Yes opens a language picker whose chosen index is
                                // passed as the "dictionary" extra.
                                final AlertDialog.Builder innerBuilder = new AlertDialog.Builder(
                                        MainMenuActivity.this);
                                innerBuilder
                                        .setTitle(getString(R.string.select_dictionary));

                                CharSequence[] items_lang = { "English", getString(R.string.russian_label) };
                                innerBuilder
                                        .setItems(
                                                items_lang,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int item) {
                                                        // Builds the same tutorial game as the btn_tutorial
                                                        // case in onClick: a game against "Android" with
                                                        // tutorial extras, so the two blocks must be changed
                                                        // together.
                                                        Intent i = new Intent(
                                                                MainMenuActivity.this,
                                                                GameActivity.class);
                                                        i.putExtra("load", 0);
                                                        i.putExtra(
                                                                "p1name",
                                                                getString(R.string.player1));
                                                        i.putExtra("p2name",
                                                                "Android");
                                                        i.putExtra("gametype",
                                                                0);
                                                        i.putExtra("dif", 0);
                                                        i.putExtra("dictionary",
                                                                item);
                                                        i.putExtra(
                                                                "time_game",
                                                                false);
                                                        // Only the first list entry (index 0, English) gets
                                                        // the starting word "HELLO"; any other choice passes
                                                        // an empty first word.
                                                        String firstWord = "";
                                                        if (item == 0)
                                                            firstWord = "HELLO";
                                                        i.putExtra(
                                                                "first_word",
                                                                firstWord);
                                                        i.putExtra("to_turn",
                                                                60);
                                                        i.putExtra("TUTORIAL",
                                                                true);
                                                        startActivity(i);
                                                    }
                                                });
                                innerBuilder.show();

                            }
                        })
                .setNegativeButton(getString(R.string.no_thanks),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                Toast.makeText(
                                        MainMenuActivity.this,
                                        R.string.tutorial_later,
                                        Toast.LENGTH_LONG)
                                        .show();
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onClick(View v) {

        // Every branch sends its analytics event first, then performs the action.
        switch (v.getId()) {
            case R.id.new_game_button:
                Analytics.sendEvent(Analytics.CLICK_MAINMENU_NEW_GAME);
                newGame(true);
                break;
            case R.id.load_game_button:
                Analytics.sendEvent(Analytics.CLICK_MAINMENU_LOAD_GAME);
                loadGame();
                break;
            case R.id.help_button:
                Analytics.sendEvent(Analytics.CLICK_MAINMENU_HELP);
                Intent h = new Intent(this, Help.class);
                startActivity(h);
                break;
            case R.id.btn_settings:
                Analytics.sendEvent(Analytics.CLICK_MAINMENU_SETTINGS);
                Intent ii = new Intent(this, SettingsActivity.class);
                startActivityForResult(ii, 31071988);
                break;
            case R.id.online_game_button:
                Analytics.sendEvent(Analytics.CLICK_MAINMENU_ONLINE);
                Intent online_intent = new Intent(this, LoginActivity.class);
                startActivity(online_intent);
                break;

            case R.id.btn_tutorial:
                Analytics.sendEvent(Analytics.CLICK_MAINMENU_TUTORIAL);
                // Same dictionary picker and tutorial extras as the first-launch dialog in
                // showTutorialDialog, offered here on demand.
                final AlertDialog.Builder innerBuilder = new AlertDialog.Builder(
                        this);
                innerBuilder.setTitle(getString(R.string.select_dictionary));

                CharSequence[] items_lang = { "English", getString(R.string.russian_label) };
                innerBuilder
                        .setItems(
                                items_lang,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int item) {
                                        Intent i = new Intent(
                                                MainMenuActivity.this,
                                                GameActivity.class);
                                        i.putExtra("load", 0);
                                        i.putExtra("p1name",
                                                getString(R.string.player1));
                                        i.putExtra("p2name", "Android");
                                        i.putExtra("gametype", 0);
                                        i.putExtra("dif", 0);
                                        i.putExtra("dictionary", item);
                                        i.putExtra("time_game", false);
                                        String firstWord = "";
                                        if (item == 0)
                                            firstWord = "HELLO";
                                        i.putExtra("first_word", firstWord);
                                        i.putExtra("to_turn", 60);
                                        i.putExtra("TUTORIAL", true);
                                        startActivity(i);
                                    }
                                });
                innerBuilder.show();
                break;

            case R.id.remove_ads_button:
                Analytics.sendEvent(Analytics.CLICK_MAINMENU_REMOVE_ADS);
                removeAds();
                break;

        }
    }

    /**
     * Called with true from the New Game button: if storage permission is missing it only requests
     * it and returns, and onRequestPermissionsResult calls back with false, which opens
     * NewGameActivity whether or not the permission was granted. With permission already held the
     * setup screen opens at once.
     */
    private void newGame(boolean requestForStoragePermission) {
        if (!Permissions.checkStoragePermission(this) && requestForStoragePermission)
            Permissions.requestStoragePermission(this);
        else {
            Intent i = new Intent(this, NewGameActivity.class);
            startActivity(i);
        }
    }

    /**
     * Only "load" = 1 is passed; none of the game setup extras used for a new game are sent.
     */
    private void loadGame() {
        Intent l = new Intent(this, GameActivity.class);
        l.putExtra("load", 1);
        startActivity(l);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code and any result; passing false prevents a second permission
        // request.
        newGame(false);
    }

    private void removeAds() {
        // Purchases are attempted only when billing was reported as supported; a throwing request
        // shows the same error dialog.
        if (mBillingNotSupported)
            DialogFactory.makeOneButtonDialog(this, getString(R.string.billing_error), null);
        else
            try {
                removeAdsQuery();
                // Set only after removeAdsQuery returned normally, so a failed request never leads
                // to the success dialog.
                mAdsRemoverRequested = true;
            } catch (Exception e) {
                DialogFactory.makeOneButtonDialog(this, getString(R.string.billing_error), null);
            }
    }

    private void removeAdsQuery() {
        // The product id must match the "ad_remover" checks in onPurchaseStateChanged and
        // onRequestPurchaseResponse, or a purchase would never turn ads off.
        requestPurchase("ad_remover");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu background may have been changed or cleared in Settings meanwhile.
        Drawable d = ((MyApplication) getApplication()).getMenuBack();
        // A null drawable means no custom menu image is set, so the built-in menu background
        // resource is used.
        if (d == null)
            findViewById(R.id.layout_main_menu).setBackgroundResource(R.drawable.menu);
        else
            findViewById(R.id.layout_main_menu).setBackgroundDrawable(d);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Storage permission or the autosave file may have changed while another screen was in
        // front, so the Load button is re-checked each time the menu starts.
        updateLoadButton();
    }

    // Ad removal helpers
    @Override
    public byte[] getObfuscationSalt() {

        byte SALT[] = new byte[] {};

        return SALT;
    }

    @Override
    public String getPublicKey() {
        String BASE64_PUBLIC_KEY = "";
        return stringTransform(BASE64_PUBLIC_KEY,  6);
    }

    @Override
    public void onBillingChecked(boolean supported) {
        // Billing is treated as unsupported only after this callback reports so; before it arrives
        // removeAds will try the purchase.
        mBillingNotSupported = !(supported);
    }

    @Override
    public void onSubscriptionChecked(boolean supported) {
    }

    @Override
    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        // Both this callback and onRequestPurchaseResponse can confirm the same purchase;
        // proceedAdPayment tolerates repeated calls because the dialog is guarded by
        // mAdsRemoverRequested.
        if (itemId.equals("ad_remover") &&
                state == Transaction.PurchaseState.PURCHASED)
            proceedAdPayment();
    }

    /**
     * Turns ads off for the running process and persists the same preference flag onCreate reads;
     * the dialog is shown once and only for a purchase requested from this screen.
     */
    private void proceedAdPayment() {
        MyApplication.AD = false;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("", true);
        editor.apply();
        if (mAdsRemoverRequested) {
            DialogFactory.makeOneButtonDialog(this, getString(R.string.billing_ads_success), null);
            mAdsRemoverRequested = false;
        }
    }

    @Override
    public void onRequestPurchaseResponse(String itemId,
                                          BillingRequest.ResponseCode response) {
        if (itemId.equals("ad_remover") &&
                response == BillingRequest.ResponseCode.RESULT_OK)
            proceedAdPayment();
    }

    /**
     * Each character is XORed with salt, so applying it twice with the same salt restores the
     * input; for example 'A' (65) with salt 6 becomes 'G' (71), and 'G' with 6 gives back 'A'.
     */
    static String stringTransform(String s, int salt) {
        char[] charS = s.toCharArray();
        for (int i = 0; i < charS.length; i++)
            charS[i] ^= salt;
        return String.valueOf(charS);
    }


}
