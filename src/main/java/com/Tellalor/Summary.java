/*
 * Ends a finished game by showing both players' names and up to thirteen words each, taken from
 * the launching intent's extras, and by deciding on exit whether to ask for a store rating. Player
 * one's words fill the odd-numbered views sum_1 to sum_25 and player two's the even ones sum_2 to
 * sum_26, so the two columns interleave in id order. The OK menu item goes through finishWithRate,
 * which keeps a flag in the QUIZ_PREFS preferences so the rating prompt is offered at most once.
 */
package com.Tellalor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

public class Summary extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) this.getApplication();
        app.getCurrentTheme();
        setContentView(R.layout.summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(getString(R.string.summary));

        // Expects p1name, p2name, p1words and p2words in the extras; the word lists are
        // dereferenced below without null checks.
        Bundle extras = getIntent().getExtras();
        String p1name = extras.getString("p1name");
        String p2name = extras.getString("p2name");
        ArrayList<String> p1words = extras.getStringArrayList("p1words");
        ArrayList<String> p2words = extras.getStringArrayList("p2words");
        TextView tv;

        tv = (TextView) findViewById(R.id.sum_p1name);
        tv.setText(p1name);
        tv = (TextView) findViewById(R.id.sum_p2name);
        tv.setText(p2name);

        //1- player 1
        //2 - player 2
        try {
            // Indexes are read in order. A list shorter than thirteen throws
            // IndexOutOfBoundsException at the first missing index and ends this block, so later
            // views keep their layout text; for example, five words fill only sum_1 through sum_9.
            // Words past the thirteenth are never shown.
            tv = (TextView) findViewById(R.id.sum_1);
            tv.setText(p1words.get(0));
            tv = (TextView) findViewById(R.id.sum_3);
            tv.setText(p1words.get(1));
            tv = (TextView) findViewById(R.id.sum_5);
            tv.setText(p1words.get(2));
            tv = (TextView) findViewById(R.id.sum_7);
            tv.setText(p1words.get(3));
            tv = (TextView) findViewById(R.id.sum_9);
            tv.setText(p1words.get(4));
            tv = (TextView) findViewById(R.id.sum_11);
            tv.setText(p1words.get(5));
            tv = (TextView) findViewById(R.id.sum_13);
            tv.setText(p1words.get(6));
            tv = (TextView) findViewById(R.id.sum_15);
            tv.setText(p1words.get(7));
            tv = (TextView) findViewById(R.id.sum_17);
            tv.setText(p1words.get(8));
            tv = (TextView) findViewById(R.id.sum_19);
            tv.setText(p1words.get(9));
            tv = (TextView) findViewById(R.id.sum_21);
            tv.setText(p1words.get(10));
            tv = (TextView) findViewById(R.id.sum_23);
            tv.setText(p1words.get(11));
            tv = (TextView) findViewById(R.id.sum_25);
            tv.setText(p1words.get(12));
        } catch (IndexOutOfBoundsException err) {
        }

        // Player two's list has its own try block, so a short first list cannot stop these views
        // from being filled.
        try {
            tv = (TextView) findViewById(R.id.sum_2);
            tv.setText(p2words.get(0));
            tv = (TextView) findViewById(R.id.sum_4);
            tv.setText(p2words.get(1));
            tv = (TextView) findViewById(R.id.sum_6);
            tv.setText(p2words.get(2));
            tv = (TextView) findViewById(R.id.sum_8);
            tv.setText(p2words.get(3));
            tv = (TextView) findViewById(R.id.sum_10);
            tv.setText(p2words.get(4));
            tv = (TextView) findViewById(R.id.sum_12);
            tv.setText(p2words.get(5));
            tv = (TextView) findViewById(R.id.sum_14);
            tv.setText(p2words.get(6));
            tv = (TextView) findViewById(R.id.sum_16);
            tv.setText(p2words.get(7));
            tv = (TextView) findViewById(R.id.sum_18);
            tv.setText(p2words.get(8));
            tv = (TextView) findViewById(R.id.sum_20);
            tv.setText(p2words.get(9));
            tv = (TextView) findViewById(R.id.sum_22);
            tv.setText(p2words.get(10));
            tv = (TextView) findViewById(R.id.sum_24);
            tv.setText(p2words.get(11));
            tv = (TextView) findViewById(R.id.sum_26);
            tv.setText(p2words.get(12));
        } catch (IndexOutOfBoundsException err) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // OK does not close the activity directly; finishWithRate decides whether to close or
            // to show the rating prompt first.
            case R.id.menu_summary__ok:
                finishWithRate();
                break;
            default:
        }
        // Returns true for every item, including ones not handled above, so the menu event always
        // counts as consumed.
        return true;
    }
    
    /**
     * Closes the activity unless the player won, MARKET_MARK is not yet stored, and more than zero
     * days have passed since FIRST_TIME; in that case it stores the flag and shows a rating dialog
     * instead.
     */
    private void finishWithRate() {
        SharedPreferences settings = getSharedPreferences("QUIZ_PREFS", MODE_PRIVATE);
        //если уже оценили в маркете, то закрываем и надоедать не будем
        //если еще нет, то проверяем, сколько дней назад запустили
        // если прошло больше нуля дней и игрок выиграл, то выдаем 
        if (settings.contains("MARKET_MARK")) {
            finish();
        } else {
            // If FIRST_TIME was never stored, the default is the current time, so days comes out
            // at or just above zero.
            Long firstTimeLong = settings.getLong("FIRST_TIME", System.currentTimeMillis());
            Long now = System.currentTimeMillis();
            // Elapsed milliseconds divided by milliseconds per day gives a fractional count; for
            // example, 129,600,000 ms, which is 36 hours, gives 1.5. The float literal makes the
            // division floating point.
            double days = (now - firstTimeLong) / (1000 * 60 * 60 * 24.0f);
            Log.d("BLOCKHEAD", "days: " + days);
            if (days > 0 && getIntent().getBooleanExtra("WIN", false)) {
                // The flag is written before the dialog appears, so the prompt is not offered
                // again whichever button is pressed.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("MARKET_MARK", true);
                editor.apply();
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_email)
                        .setMessage(R.string.markmsg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.send_mark, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the app's store page with an ACTION_VIEW intent; if no
                                // activity can handle it, the exception is dropped and nothing
                                // further happens.
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.Tellalor"));
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        })
                        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining only closes the summary; the flag stored above still
                                // prevents future prompts.
                                finish();
                            }
                        })
                        .show();
            } else {
                finish();
            }
        }
    }
}
