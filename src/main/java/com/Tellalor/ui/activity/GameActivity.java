/*
 * Runs the two-player word game screen around a GameView. It either reads new-game settings from
 * the launching intent or restores a saved game through the view, then loads the dictionary for
 * the chosen language on a background task. Touches, the clear and turn buttons, and the letter
 * picker's result are passed on to the view. When the game is timed and gametype is 1, a Handler
 * calls tick once a second. The incr flag stops that countdown while dialogs are open or the
 * screen is paused, and time goes back to turnTime whenever a turn ends. During the tutorial, each
 * accepted word shows the next tutorial dialog instead of passing the turn.
 */
package com.Tellalor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Tellalor.ChooseLetter;
import com.Tellalor.DialogFactory;
import com.Tellalor.Dictionary;
import com.Tellalor.MyApplication;
import com.Tellalor.R;
import com.Tellalor.Summary;
import com.Tellalor.Theme;
import com.Tellalor.model.Player;
import com.Tellalor.ui.view.GameView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GameActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Tutorial steps in the order showTutorialIfNeed shows them; once currentTutorialStep passes
     * TUTORIAL_STEP_LAST the tutorial switches itself off.
     */
    public static final int TUTORIAL_STEP_INTRO = 0;
    public static final int TUTORIAL_STEP_NEW_LETTER = 1;
    public static final int TUTORIAL_STEP_CHOOSE_WORD = 2;
    public static final int TUTORIAL_STEP_AFTER_TURN = 3;
    public static final int TUTORIAL_STEP_LAST = 4;

    GameView gz;
    TextView p1_stats, p1_time, p2_stats, p2_time;
    /**
     * time is the number of seconds left in the current turn, counted down by tick; turnTime is
     * the limit it is reset to. For a new game both take the "to_turn" extra in place of 60.
     */
    public int time = 60, turnTime = 60;
    public boolean time_game;
    public int gametype;
    /**
     * incr gates the countdown, because tick only decrements while it is true. It is cleared in
     * onPause, while a turn-ending dialog is open, and on game over.
     */
    boolean incr = true, vibrate, sound;
    /**
     * A value of 1 restores a saved game. Only 0 places a first word once the dictionary has
     * loaded.
     */
    int load;
    String first_word;
    Vibrator vibrator;
    /**
     * Position of the last touch handled. onTouch drops an event at exactly the same coordinates,
     * so repeated events on one spot do not select again.
     */
    float last_touch_x = -1, last_touch_y = -1;
    ProgressDialog dialog;
    private boolean tutorial;

    private Handler handler = new Handler();
    /**
     * Reschedules itself every second and keeps running while incr is false, since tick then does
     * nothing. onDestroy removes it, and so does onPostExecute before posting it, so only one
     * chain of callbacks runs.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            tick();

            handler.postDelayed(this, 1000);
        }
    };

    private int currentTutorialStep = TUTORIAL_STEP_INTRO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication application = (MyApplication) getApplication();
        Theme theme = application.getCurrentTheme();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Bundle extras = getIntent().getExtras();

        load = extras.getInt("load");
        tutorial = getIntent().getBooleanExtra("TUTORIAL", false);

        setContentView(R.layout.game);
        loadSettings();

        Button btn = (Button) findViewById(R.id.button_clear);
        btn.setOnClickListener(this);
        btn.setTypeface(theme.typefaceViews);
        btn = (Button) findViewById(R.id.button_turn);
        btn.setOnClickListener(this);
        btn.setTypeface(theme.typefaceViews);
        // Opens Summary with both names and word lists, so the words played so far can be reviewed
        // mid-game.
        findViewById(R.id.btn_words_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GameActivity.this, Summary.class);
                i.putExtra("p1name", gz.player1.getPlayerName());
                i.putExtra("p2name", gz.player2.getPlayerName());
                i.putExtra("p1words", gz.player1.mWords);
                i.putExtra("p2words", gz.player2.mWords);
                startActivity(i);
            }
        });

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.really_skip)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A skip resets the clock, marks the current player as having
                                // skipped, and passes the turn. updateSkipButton then keeps that
                                // player from skipping again.
                                time = turnTime;
                                gz.curPlayer.mSkipped = true;
                                gz.turn(true);
                            }

                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }

        });

        gz = (GameView) findViewById(R.id.game_zone_view);
        gz.setOnTouchListener(this);
        gz.player1 = new Player();
        gz.player2 = new Player();
        // Any value other than 1 sets up a new game from the intent extras, and the current player
        // starts as player 1.
        if (load != 1) {
            String p1name = extras.getString("p1name");
            String p2name = extras.getString("p2name");
            time_game = extras.getBoolean("time_game");
            gz.time_game = time_game;
            int toTurn = extras.getInt("to_turn");
            turnTime = toTurn;
            time = toTurn;
            gz.to_turn = toTurn;
            gametype = extras.getInt("gametype");
            int diff = extras.getInt("dif");
            int dict_lang = extras.getInt("dictionary");
            gz.difficulty = diff;
            gz.dict_lang = dict_lang;
            gz.gametype = gametype;
            gz.setMaxLetters(diff);
            gz.player1.setPlayerName(p1name);
            gz.player2.setPlayerName(p2name);
            gz.curPlayer = gz.player1;
            gz.first_word = extras.getString("first_word");
        } else {
            // On a failed load, the dialog cannot be cancelled and its OK closes the activity.
            boolean res = gz.load(this);
            if (!res) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.load_error)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                // The activity closes on OK; nothing else is set up for the failed game.
                return;
            }
        }

        // Runs after either branch has filled in gz and before the dictionary starts loading.
        gz.setMapToPlayers();
        // The first word and the turn timer wait until DictLoad finishes.
        new DictLoad().execute();

        p1_stats = (TextView) findViewById(R.id.player1_stats);
        p1_stats.setTypeface(theme.typefaceViews);
        p2_stats = (TextView) findViewById(R.id.player2_stats);
        p2_stats.setTypeface(theme.typefaceViews);
        p1_time = (TextView) findViewById(R.id.player1_time);
        p1_time.setTypeface(theme.typefaceViews);
        p2_time = (TextView) findViewById(R.id.player2_time);
        p2_time.setTypeface(theme.typefaceViews);

        // The school theme replaces the four stats and time labels' typeface with the bundled
        // tahoma font.
        if (theme.id == Theme.THEME_SCHOOL) {
            Typeface tf = Typeface.createFromAsset(application.getAssets(), "fonts/tahoma.ttf");
            p1_stats.setTypeface(tf);
            p2_stats.setTypeface(tf);
            p1_time.setTypeface(tf);
            p2_time.setTypeface(tf);
        }

        setPlayerStats();
        updateSkipButton();
        showTutorialIfNeed();
    }

    /** The skip button is on for a player who has not skipped yet, and off for one who has. */
    public void updateSkipButton() {
        // The button is enabled first and then disabled only if the current player's own skip flag
        // is set; the other player's flag does not matter.
        findViewById(R.id.btn_skip).setEnabled(true);
        if (gz.player2.mSkipped && gz.curPlayer == gz.player2) {
            findViewById(R.id.btn_skip).setEnabled(false);
        }

        if (gz.player1.mSkipped && gz.curPlayer == gz.player1) {
            findViewById(R.id.btn_skip).setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadSettings() {
        // Vibration is on by default and sound is off by default when the preferences were never
        // set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sound = prefs.getBoolean("SOUND", false);
        vibrate = prefs.getBoolean("VIBRATE", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the timer chain first so no tick runs against a destroyed screen. The catch lets
        // teardown finish when gz.dict or its lists were never assigned.
        handler.removeCallbacks(updateTimeTask);
        try {
            super.onDestroy();
            gz.dict.words.clear();
            gz.dict.words_part.clear();
        } catch (NullPointerException e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing freezes the countdown; onResume sets incr back to true.
        incr = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        incr = true;

    }

    /**
     * The current player's score is shown in red (0xFFAE0000) and the other in white, each as
     * "name: points".
     */
    public void setPlayerStats() {
        if (gz.curPlayer == gz.player1) {
            p1_stats.setTextColor(0xFFAE0000);
            p2_stats.setTextColor(Color.WHITE);
        } else {
            p1_stats.setTextColor(Color.WHITE);
            p2_stats.setTextColor(0xFFAE0000);
        }
        p1_stats.setText(gz.player1.getPlayerName() + ": " + gz.player1.getPoints());
        p2_stats.setText(gz.player2.getPlayerName() + ": " + gz.player2.getPoints());
    }

    /**
     * Colours and vibration go by the value after the decrement. For example, 31 becomes 30, which
     * turns both labels yellow and vibrates once; 11 becomes 10, which turns them red and vibrates
     * once; values from 29 down to 11 stay yellow without vibrating. Only the current player's
     * label shows the count, and the other is blanked.
     */
    public void tick() {
        if (incr) {
            time--;
            if (time <= 10) {
                if (time == 10) {
                    if (vibrate) {
                        vibrator.vibrate(300);
                    }

                }
                p1_time.setTextColor(0xFFAE0000);
                p2_time.setTextColor(0xFFAE0000);
            } else if (time <= 30) {
                if (time == 30) {
                    if (vibrate) {
                        vibrator.vibrate(300);
                    }
                }
                p1_time.setTextColor(Color.YELLOW);
                p2_time.setTextColor(Color.YELLOW);
            } else {
                p1_time.setTextColor(Color.WHITE);
                p2_time.setTextColor(Color.WHITE);
            }
            if (gz.curPlayer == gz.player1) {
                p1_time.setText("" + time);
                p2_time.setText(" ");
            } else {
                p2_time.setText("" + time);
                p1_time.setText(" ");
            }
            // At zero the clock stops and resets. If the current player had already skipped, the
            // save file is deleted and the other player is named the winner before going to
            // Summary. Otherwise the timeout uses up their one skip, and OK passes the turn and
            // restarts counting.
            if (time == 0) {
                incr = false;
                time = turnTime;
                if (gz.curPlayer.mSkipped) {
                    GameView.saveFile().delete();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.time_is_up) + " "
                            + getString(R.string.game_over) + " "
                            + (gz.curPlayer == gz.player1 ? gz.player2.getPlayerName() : gz.player1.getPlayerName()) + " "
                            + getString(R.string.win))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(GameActivity.this, Summary.class);
                                    i.putExtra("p1name", gz.player1.getPlayerName());
                                    i.putExtra("p2name", gz.player2.getPlayerName());
                                    i.putExtra("p1words", gz.player1.mWords);
                                    i.putExtra("p2words", gz.player2.mWords);
                                    startActivity(i);
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    gz.curPlayer.mSkipped = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.time_is_up))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    gz.turn(true);
                                    incr = true;
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_clear:
                gz.clearCurPlayer();
                break;

            case R.id.button_turn:
                // A word is accepted only after three checks pass in order: correctStack, then
                // checkRepWord, then checkWord. The first failure shows its own dialog and leaves
                // the turn with the same player.
                if (gz.correctStack()) {
                    if (gz.checkRepWord()) {
                        if (gz.checkWord()) {
                            // In gametype 1 the word is shown with points equal to its stack size;
                            // a five-letter word shows "5 pts". The clock is held until OK.
                            if (gametype == 1) {
                                incr = false;
                                time = turnTime;
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(gz.curPlayer.getPlayerName() + ": \n" + gz.curPlayer.mPlayerStack.toString() + " " + gz.curPlayer.mPlayerStack.size() + " pts")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                incr = true;
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            // While the tutorial is active, the turn does not pass and the next
                            // tutorial dialog shows instead.
                            showTutorialIfNeed();
                            if (!tutorial) {
                                newTurn();
                            }
                        } else {
                            new AlertDialog.Builder(this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(R.string.not_found_dict)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setNegativeButton(R.string.add_to_dict, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // If the player adds the word to the dictionary and it
                                            // is saved, the word is treated as accepted. If saving
                                            // fails, an error is shown but the turn still moves
                                            // on, without the points dialog.
                                            boolean res = gz.dict.addWord(gz.curPlayer.mPlayerStack.toString());
                                            Log.d("BLOCKHEAD", "ADD to DICT, result: " + res);
                                            if (res) {

                                                if (gametype == 1) {
                                                    time = turnTime;
                                                    incr = false;

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                                                    builder.setMessage(gz.curPlayer.getPlayerName() + ": \n" + gz.curPlayer.mPlayerStack.toString() + " " + gz.curPlayer.mPlayerStack.size() + " pts")
                                                            .setCancelable(false)
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // time is reset again on OK because ticks may have
                                                                    // been posted while the dialog was open.
                                                                    time = turnTime;
                                                                    incr = true;
                                                                }
                                                            });
                                                    AlertDialog alert = builder.create();
                                                    alert.show();

                                                }
                                                showTutorialIfNeed();
                                                if (!tutorial) {
                                                    newTurn();
                                                }

                                            } else {
                                                AlertDialog.Builder b = new AlertDialog.Builder(GameActivity.this);
                                                b.setMessage(R.string.sd_error)
                                                        .setCancelable(false)
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                            }
                                                        });
                                                AlertDialog alert = b.create();
                                                alert.show();

                                                showTutorialIfNeed();
                                                if (!tutorial) {
                                                    newTurn();
                                                }
                                            }
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.word_already)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.cont_new_letter)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A tie is decided on equal points and otherwise the higher score wins. Summary gets the WIN
     * extra only in gametype 0 and only when player 1 has more points.
     */
    public void onGameOver() {
        incr = false;
        String state;
        if (gz.player1.getPoints() == gz.player2.getPoints()) {
            state = getString(R.string.tie);
        } else {
            if (gz.player1.getPoints() > gz.player2.getPoints()) {
                state = gz.player1.getPlayerName() + " " + getString(R.string.win);
            } else {
                state = gz.player2.getPlayerName() + " " + getString(R.string.win);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.game_over) + " " + state)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(GameActivity.this, Summary.class);
                        i.putExtra("p1name", gz.player1.getPlayerName());
                        i.putExtra("p2name", gz.player2.getPlayerName());
                        i.putExtra("p1words", gz.player1.mWords);
                        i.putExtra("p2words", gz.player2.mWords);
                        if (gametype == 0 && gz.player1.getPoints() > gz.player2.getPoints()) {
                            i.putExtra("WIN", true);
                        }
                        startActivity(i);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("TOUCH_COORD", event.getX() + " " + event.getY());

        float x, y;
        x = event.getX();
        y = event.getY();

        if (x == last_touch_x && y == last_touch_y) {
            return true;
        } else {
            last_touch_x = event.getX();
            last_touch_y = event.getY();

            // Touches outside the view's measured bounds are ignored but still count as the last
            // touch.
            if (x < 0 || x > gz.getMeasuredWidth() || y < 0 || y > gz.getMeasuredHeight()) {
                return true;
            }
            if (v.getId() == R.id.game_zone_view) {
                // With no letter placed yet, pressing down on a cell the view accepts opens the
                // letter picker with the dictionary language. The result arrives in
                // onActivityResult.
                if (gz.curPlayer.getChoosedLetter().equals("0")) {
                    if (gz.canSetLetter(x, y)) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Intent i = new Intent(this, ChooseLetter.class);
                            i.putExtra("lang", gz.dict_lang);
                            startActivityForResult(i, 0x29a);
                        }
                    }
                } else {
                    // After a letter is placed, touches build the word; the first selected letter
                    // goes through ChooseFirstLetter and later ones through ChooseLetter.
                    if (gz.curPlayer.mPlayerStack.isEmpty()) {
                        gz.ChooseFirstLetter(x, y);
                    } else {
                        gz.ChooseLetter(x, y);
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int reqestCode, int resultCode, Intent data) {
        // Request and result codes are not checked. When the picker returns no data, the
        // NullPointerException is caught and nothing changes.
        try {
            Bundle extras = data.getExtras();
            gz.curPlayer.setChoosedLetter(extras.getString("letter"));

            // The letter is written into the current player's board at the coordinates stored on
            // the player.
            gz.curPlayer.mPlayerMap[gz.curPlayer.mChoosedLetterI][gz.curPlayer.mChoosedLetterJ] = extras.getString("letter");
            // The tutorial moves on here only when it is waiting at the choose-word step.
            if (currentTutorialStep == TUTORIAL_STEP_CHOOSE_WORD)
                showTutorialIfNeed();
        } catch (NullPointerException e) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation before finishing, and the event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.really_quit)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each call while the tutorial is on shows the dialog for the current step and then advances
     * the step. The call after the last step turns tutorial off, so accepted words pass the turn
     * again.
     */
    public void showTutorialIfNeed() {
        if (currentTutorialStep > TUTORIAL_STEP_LAST) {
            tutorial = false;
        }
        if (tutorial) {
            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("Lang", Locale.getDefault().getDisplayLanguage());
            articleParams.put("Step", "" + currentTutorialStep);
            Dialog dlg = DialogFactory.getTutorialDialog(this, currentTutorialStep);
            dlg.show();
            currentTutorialStep++;
        }
    }

    /**
     * Passes the turn in the view and then refreshes the score colours and the skip button for the
     * new current player.
     */
    public void newTurn() {
        gz.turn(false);
        setPlayerStats();
        p1_stats.invalidate();
        p2_stats.invalidate();
        updateSkipButton();
    }

    /**
     * Loads the dictionary off the UI thread behind a progress dialog and finishes game setup once
     * it is done.
     */
    private class DictLoad extends AsyncTask<Void, Void, Integer> {

        protected void onPreExecute() {
            dialog = ProgressDialog.show(GameActivity.this, "", GameActivity.this.getResources().getString(R.string.loading), true);
        }

        protected Integer doInBackground(Void... params) {
            try {
                // A dict_lang of 1 opens the dictionary_rus resource with mode 1; any other value
                // opens dictionary_eng with mode 0. On an IOException, gz.dict is not assigned
                // here, and the result is 1 either way.
                if (gz.dict_lang == 1) {
                    gz.dict = new Dictionary(getResources().openRawResource(R.raw.dictionary_rus), 1);
                } else {
                    gz.dict = new Dictionary(getResources().openRawResource(R.raw.dictionary_eng), 0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 1;
        }

        protected void onPostExecute(Integer result) {
            try {
                // A new game places its first word only after the dictionary exists. The timer
                // starts only for a timed game of gametype 1. Any exception in this block is
                // swallowed, and the steps after it are skipped.
                if (load == 0) {
                    gz.setFirstWord();
                }
                dialog.dismiss();
                setPlayerStats();
                gz.invalidate();
                if (time_game && gz.gametype == 1) {
                    handler.removeCallbacks(updateTimeTask);
                    handler.postDelayed(updateTimeTask, 1000);
                }
            } catch (Exception e) {

            }
        }
    }

}
