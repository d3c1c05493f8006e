/*
 * Robolectric tests of the offline game: the setup screen, playing and checking words, skipping,
 * timed turns, the device as opponent, saving and loading, the end of a game with Summary, and the
 * tutorial. The static helpers build a game intent, start the activity once its dictionary is
 * loaded, turn a board cell into a touch at its centre, and answer the letter picker;
 * InGameOnlineTest reuses them. The board is a 5 by 5 grid read as [row][column] in each player's
 * mPlayerMap, with the first word across row 2. Timed tests advance the main looper's clock
 * explicitly, so timers fire only when a test lets them.
 */
package com.Tellalor.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.Tellalor.ChooseLetter;
import com.Tellalor.R;
import com.Tellalor.Summary;
import com.Tellalor.ui.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * gametype 1 is two players and 0 is against the device, as the tests show; time_game follows
     * gametype, so only two-player games here are timed, with 30 seconds a turn.
     */
    public static Intent newGame(int gametype, String firstWord) {
        return new Intent().putExtra("load", 0).putExtra("p1name", "Ann").putExtra("p2name", "Bob")
                .putExtra("gametype", gametype).putExtra("dif", 2).putExtra("dictionary", 0)
                .putExtra("time_game", gametype == 1).putExtra("first_word", firstWord).putExtra("to_turn", 30);
    }

    public static GameActivity start(Intent intent) throws Exception {
        // The dictionary arrives after setup(), so the helper polls until the board has it.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        LoginActivityTest.waitFor(() -> board(activity).dict != null);
        // A short sleep and one more looper pass let work posted after the dictionary arrives
        // finish before the test touches the board.
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static GameView board(Activity activity) {
        return activity.findViewById(R.id.game_zone_view);
    }

    public static void tap(Activity activity, int i, int j) {
        GameView gz = board(activity);
        // map_size is the board's side, one fifth per cell, and the board is centred; for example,
        // width 600 and map_size 500 give cells of 100, and j = 4 gives x = 50 + 450 = 500.
        float cell = gz.map_size / 5;
        float x = (gz.getWidth() - gz.map_size) / 2 + (j + 0.5f) * cell;
        float y = (gz.getHeight() - gz.map_size) / 2 + (i + 0.5f) * cell;
        // Only ACTION_DOWN is dispatched; the tests rely on the board reacting to the press alone.
        gz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Taps the free cell (i, j) and chooses the letter in ChooseLetter. */
    public static void place(Activity activity, int i, int j, String letter) {
        tap(activity, i, j);
        // Tapping a free cell starts ChooseLetter for a result; the helper takes that pending
        // request and answers it with RESULT_OK and the letter, as the picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseLetter.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("letter", letter));
    }

    /** Places a letter, traces the cells and presses Turn. */
    static void play(Activity activity, int i, int j, String letter, int[]... cells) {
        // Cells are traced in the order given, so the word reads in that order; unless the placed
        // cell is among them, Turn reports cont_new_letter.
        place(activity, i, j, letter);
        for (int[] c : cells) {
            tap(activity, c[0], c[1]);
        }
        activity.findViewById(R.id.button_turn).performClick();
    }

    static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the looper after the click lets handlers posted by the button run before the test
        // goes on.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void removeUserWords() throws Exception {
        // Deletes the user word file after each test, so a word accepted in one test, such as LLW,
        // is not carried into the next.
        new File("/sdcard/Blockhead/user_words.txt").delete();
    }

    @Test
    public void newGameChecksTheFirstWordAndPassesTheSettings() throws Exception {
        NewGameActivity setup = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.edit_player1)).setText("Ann");
        ((EditText) setup.findViewById(R.id.edit_first_word)).setText("abc");
        // A three-letter first word is refused with a toast and no game starts.
        shadowOf(setup).clickMenuItem(R.id.menu_new_game__start);
        assertEquals(setup.getString(R.string.five_char), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());

        ((EditText) setup.findViewById(R.id.edit_first_word)).setText("hello");
        // Five letters pass and come out upper-case; the second name comes out as Android.
        shadowOf(setup).clickMenuItem(R.id.menu_new_game__start);
        Intent game = shadowOf(setup).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Ann", game.getStringExtra("p1name"));
        assertEquals("Android", game.getStringExtra("p2name"));
        assertEquals("HELLO", game.getStringExtra("first_word"));

        // the names are kept apart for the next setup
        NewGameActivity again = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        // A fresh setup screen shows Ann again, so the entered name is stored between starts.
        assertEquals("Ann", ((EditText) again.findViewById(R.id.edit_player1)).getText().toString());
    }

    @Test
    public void twoPlayersPlayAWordAndPassTheTurn() throws Exception {
        // HELLO fills row 2: H at (2, 0) through O at (2, 4).
        GameActivity activity = start(newGame(1, "HELLO"));
        GameView gz = board(activity);
        assertEquals("HELLO", gz.player1.mPlayerMap[2][0] + gz.player1.mPlayerMap[2][1]
                + gz.player1.mPlayerMap[2][2] + gz.player1.mPlayerMap[2][3] + gz.player1.mPlayerMap[2][4]);

        // W at (1, 4) above O; tracing L, O, W spells LOW, three letters for 3 points.
        play(activity, 1, 4, "W", new int[]{2, 3}, new int[]{2, 4}, new int[]{1, 4});
        assertEquals("Ann: \nLOW 3 pts", lastMessage());
        assertEquals(3, gz.player1.getPoints());
        assertEquals(Arrays.asList("LOW"), gz.player1.mWords);
        // The turn passes to player2, whose map holds the same letters, so the W shows there too.
        assertSame(gz.player2, gz.curPlayer);
        assertEquals("W", gz.player2.mPlayerMap[1][4]);
        assertEquals("Ann: 3", ((TextView) activity.findViewById(R.id.player1_stats)).getText().toString());
    }

    @Test
    public void turnShowsWhichCheckFailed() throws Exception {
        GameActivity activity = start(newGame(1, "HELLO"));
        GameView gz = board(activity);
        // the word does not use the new letter
        play(activity, 1, 4, "W", new int[]{2, 3}, new int[]{2, 4});
        assertEquals(activity.getString(R.string.cont_new_letter), lastMessage());
        // Clear frees the cell and the traced stack, so the same W can be placed again below.
        activity.findViewById(R.id.button_clear).performClick();
        assertEquals("", gz.player1.mPlayerMap[1][4]);
        assertTrue(gz.player1.mPlayerStack.isEmpty());

        play(activity, 1, 4, "W", new int[]{2, 3}, new int[]{2, 4}, new int[]{1, 4});
        ok();
        // Bob's W at (3, 3) under the second L traces L, L, W: LLW, which the dictionary lacks.
        play(activity, 3, 3, "W", new int[]{2, 2}, new int[]{2, 3}, new int[]{3, 3});
        assertEquals(activity.getString(R.string.not_found_dict), lastMessage());
        // Add to dictionary accepts the word
        press(DialogInterface.BUTTON_NEGATIVE);
        // Adding the word also completes Bob's turn: LLW is his and the turn returns to Ann.
        assertEquals(Arrays.asList("LLW"), gz.player2.mWords);
        assertSame(gz.player1, gz.curPlayer);

        // W at (3, 4) under O traces LOW again, which Ann has already played.
        play(activity, 3, 4, "W", new int[]{2, 3}, new int[]{2, 4}, new int[]{3, 4});
        assertEquals(activity.getString(R.string.word_already), lastMessage());
    }

    @Test
    public void skipPassesTheTurnAndTakesBackTheLetter() throws Exception {
        GameActivity activity = start(newGame(1, "HELLO"));
        GameView gz = board(activity);
        // S is placed but not traced; skipping takes it back and Ann scores nothing.
        place(activity, 1, 0, "S");
        activity.findViewById(R.id.btn_skip).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertSame(gz.player2, gz.curPlayer);
        assertEquals("", gz.player1.mPlayerMap[1][0]);
        assertEquals(0, gz.player1.getPoints());
        assertTrue(gz.player1.mSkipped);
        // Skip is off on the turns of Ann, who skipped, and on again for Bob, who did not
        play(activity, 1, 4, "W", new int[]{2, 3}, new int[]{2, 4}, new int[]{1, 4});
        // Bob's LOW hands the turn back to Ann, and Skip stays disabled for her because she
        // skipped.
        assertFalse(activity.findViewById(R.id.btn_skip).isEnabled());
        // Ann's S at (0, 4) above the W traces LOWS, and the turn passes to Bob with Skip enabled.
        play(activity, 0, 4, "S", new int[]{2, 3}, new int[]{2, 4}, new int[]{1, 4}, new int[]{0, 4});
        assertSame(gz.player2, gz.curPlayer);
        assertTrue(activity.findViewById(R.id.btn_skip).isEnabled());
    }

    @Test
    public void aTimedTurnRunsOut() throws Exception {
        GameActivity activity = start(newGame(1, "HELLO"));
        GameView gz = board(activity);
        // 29 of the 30 seconds leave 1 on Ann's clock; one more second ends her turn.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals("1", ((TextView) activity.findViewById(R.id.player1_time)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.time_is_up), lastMessage());
        ok();
        assertSame(gz.player2, gz.curPlayer);
        // a second timeout of the same player ends the game
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // This ran out Bob's turn, his first timeout, so the game goes on and a save file exists.
        ok();
        assertTrue(GameView.saveFile().exists());
        // Ann's turn runs out again 30 seconds later.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(lastMessage().startsWith(activity.getString(R.string.time_is_up) + " " + activity.getString(R.string.game_over)));
        // the finished game is no longer offered by Load game
        assertFalse(GameView.saveFile().exists());
    }

    @Test
    public void theDeviceAnswersWithAWord() throws Exception {
        // gametype 0 makes player2 the device, which answers within the same click.
        GameActivity activity = start(newGame(0, "HELLO"));
        GameView gz = board(activity);
        play(activity, 1, 4, "W", new int[]{2, 3}, new int[]{2, 4}, new int[]{1, 4});
        // The device has already moved, so the turn is Ann's again.
        assertSame(gz.player1, gz.curPlayer);
        assertEquals(1, gz.player2.mWords.size());
        String word = gz.player2.mWords.get(0);
        assertTrue(gz.dict.correctWord(word, true));
        assertEquals(word.length(), gz.player2.getPoints());
        // Counts letters on the board: HELLO's 5, Ann's W and the device's one letter make 7.
        int letters = 0;
        for (String[] row : gz.player1.mPlayerMap) {
            for (String s : row) {
                letters += s.length();
            }
        }
        assertEquals(7, letters);
    }

    @Test
    public void theDeviceSkipsWhenItFindsNoWord() throws Exception {
        GameActivity activity = start(newGame(0, "QQQQQ"));
        GameView gz = board(activity);
        // QQQ is added so Ann's move is accepted; the device then finds nothing to play and skips,
        // leaving the turn with Ann.
        gz.dict.addWord("QQQ");
        play(activity, 1, 2, "Q", new int[]{2, 1}, new int[]{2, 2}, new int[]{1, 2});
        assertEquals(3, gz.player1.getPoints());
        assertSame(gz.player1, gz.curPlayer);
        assertTrue(gz.player2.mWords.isEmpty());
        assertEquals(0, gz.player2.getPoints());
    }

    @Test
    public void aSavedGameLoadsFromTheMenu() throws Exception {
        GameActivity activity = start(newGame(1, "HELLO"));
        // One turn is played so the save holds LOW and the passed turn; finish() closes the screen
        // without ending the game.
        play(activity, 1, 4, "W", new int[]{2, 3}, new int[]{2, 4}, new int[]{1, 4});
        activity.finish();

        // The menu is built after the grant, so it starts with the permission already held.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.load_game_button).getVisibility());
        menu.findViewById(R.id.load_game_button).performClick();
        Intent load = shadowOf(menu).getNextStartedActivity();
        // The intent from Load game is started like a new one; every saved field, both maps and
        // the settings included, must come back.
        GameActivity loaded = start(load);
        GameView gz = board(loaded);
        assertEquals("Ann", gz.player1.getPlayerName());
        assertEquals("Bob", gz.player2.getPlayerName());
        assertEquals(3, gz.player1.getPoints());
        assertEquals(Arrays.asList("LOW"), gz.player1.mWords);
        assertSame(gz.player2, gz.curPlayer);
        assertEquals("W", gz.player2.mPlayerMap[1][4]);
        assertEquals("E", gz.player2.mPlayerMap[2][1]);
        assertEquals(1, loaded.gametype);
        assertTrue(loaded.time_game);
        assertEquals(30, loaded.turnTime);
    }

    @Test
    public void aClosedTimedGameStopsItsClock() throws Exception {
        // Built directly rather than through start(), so the test can drive the lifecycle itself.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, newGame(1, "HELLO")).setup();
        LoginActivityTest.waitFor(() -> board(game.get()).dict != null);
        // Five seconds of the 30-second turn pass, so the clock is mid-turn when the screen
        // closes.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        game.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // A ZERO next-task time means the turn clock left nothing scheduled after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aFullBoardEndsTheGameWithTheSummary() throws Exception {
        GameActivity activity = start(newGame(1, "HELLO"));
        GameView gz = board(activity);
        String[][] map = gz.player1.mPlayerMap;
        // Fills every empty cell except (1, 4) with X, so Ann's W fills the board and ends the
        // game.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (map[i][j].isEmpty() && !(i == 1 && j == 4)) {
                    map[i][j] = "X";
                }
            }
        }
        play(activity, 1, 4, "W", new int[]{2, 3}, new int[]{2, 4}, new int[]{1, 4});
        // Ann has 3 points against Bob's 0, so she wins.
        assertEquals("Game over! Ann wins!", lastMessage());
        ok();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(Summary.class.getName(), summary.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Summary is built from the intent the game started and shows both names and Ann's words.
        Summary screen = Robolectric.buildActivity(Summary.class, summary).setup().get();
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.sum_p1name)).getText().toString());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.sum_p2name)).getText().toString());
        assertEquals("LOW", ((TextView) screen.findViewById(R.id.sum_1)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.menu_summary__ok);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void summaryAsksForARatingAfterAWin() throws Exception {
        // A win with Ann's one word, built by hand rather than from a game.
        ArrayList<String> words = new ArrayList<>(Arrays.asList("LOW"));
        Intent intent = new Intent().putExtra("p1name", "Ann").putExtra("p2name", "Android")
                .putExtra("p1words", words).putExtra("p2words", new ArrayList<String>()).putExtra("WIN", true);
        // the first online start was two days ago
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("QUIZ_PREFS", 0).edit()
                .putLong("FIRST_TIME", System.currentTimeMillis() - 2 * 86400000L).commit();
        Summary screen = Robolectric.buildActivity(Summary.class, intent).setup().get();
        // With WIN set and that stored first start, OK shows the rating request and Summary stays
        // open.
        shadowOf(screen).clickMenuItem(R.id.menu_summary__ok);
        assertEquals(screen.getString(R.string.markmsg), lastMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theTutorialWalksItsFiveSteps() throws Exception {
        // A fresh menu shows the first-run offer; accepting it and picking item 0 starts a
        // tutorial game against Android.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // the first-run offer
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("TUTORIAL", false));
        GameActivity activity = start(intent);
        GameView gz = board(activity);
        assertEquals("Android", gz.player2.getPlayerName());

        // The test moves through the steps by pressing the step dialog's OK and then doing what
        // the step asks.
        assertStep(activity, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertStep(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Placing W answers step 1 and raises step 2.
        place(activity, 1, 4, "W");
        assertStep(activity, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        for (int[] c : new int[][]{{2, 3}, {2, 4}, {1, 4}}) {
            tap(activity, c[0], c[1]);
        }
        activity.findViewById(R.id.button_turn).performClick();
        // Turn brings step 3 after Ann's LOW.
        assertStep(activity, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // the turn passed and the device answered
        assertSame(gz.player1, gz.curPlayer);
        assertEquals(3, gz.player1.getPoints());

        // Uses (1, 0) unless the device filled it, else (3, 0); tracing H then Z spells HZ, which
        // the dictionary lacks, and adding it brings step 4.
        int i = gz.player1.mPlayerMap[1][0].isEmpty() ? 1 : 3;
        play(activity, i, 0, "Z", new int[]{2, 0}, new int[]{i, 0});
        press(DialogInterface.BUTTON_NEGATIVE);
        assertStep(activity, 4);
    }

    private static void assertStep(GameActivity activity, int step) {
        // The newest dialog must be showing, and its description must equal the step's
        // tutorialText entry.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.Tellalor.DialogFactory.tutorialText[step]),
                ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
    }
}
