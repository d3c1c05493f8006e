/*
 * Robolectric tests drive the online game screen InGameOnline against a GameServer running on this
 * machine, with a Peer socket client as the second player. Each test starts with game(), which
 * logs the app in through LoginActivityTest's helpers, has the peer open a game and send the first
 * word, and returns the activity while it waits for the peer's move. Tests then interleave the
 * peer's send and expect on the wire with taps on the board, and check gz, dialogs and toasts.
 * waitFor polls because the server answers from its own thread. Two tests start their own server
 * with short turns and point the app's serverPort at it.
 */
package com.Tellalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Tellalor.ui.activity.GameActivityTest;
import com.Tellalor.ui.activity.LoginActivityTest;
import com.Tellalor.ui.activity.Peer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import server.GameServer;

import static com.Tellalor.ui.activity.LoginActivityTest.server;
import static com.Tellalor.ui.activity.LoginActivityTest.waitFor;
import static com.Tellalor.ui.activity.LoginActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An online game between the app and a second player, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InGameOnlineTest {

    /**
     * Reuses LoginActivityTest's setup, so the statically imported server field points at a
     * running server for this class too.
     */
    @BeforeClass
    public static void start() throws Exception {
        LoginActivityTest.start();
    }

    /**
     * Closes that shared server once this class's last test has run.
     */
    @AfterClass
    public static void stop() throws Exception {
        LoginActivityTest.stop();
    }

    /**
     * Controller of the screen most recently built by game(); kept static so a test can later
     * pause, stop and destroy it.
     */
    static ActivityController<InGameOnline> screen;

    /**
     * Logs the app in as login, lets the other player start a game with it and load the first
     * word АБЗАЦ, and opens InGameOnline as the lobby does.
     */
    static InGameOnline game(String login, Peer peer) throws Exception {
        // Registers and logs in through the login screen with a fixed password; the application
        // object then holds the login used below as p1name.
        MyApplication app = (MyApplication) LoginActivityTest.loggedIn(login, "secret1").getApplication();
        // The peer opens the game by naming this login and blocks until a line with the same code
        // comes back from the app's side.
        peer.send("70||" + login);
        peer.expect("70");
        Thread.sleep(200); // the app has its start too, before the game screen opens
        // The extras are those the lobby passes: both names, dictionary 1 and a to_turn of 120,
        // the same figure the shared server was started with.
        Intent intent = new Intent().putExtra("p1name", app.login).putExtra("p2name", peer.login)
                .putExtra("dictionary", 1).putExtra("to_turn", 120);
        // setup() runs create, start and resume, so the screen is live before any game data
        // arrives.
        screen = Robolectric.buildActivity(InGameOnline.class, intent).setup();
        InGameOnline activity = screen.get();
        // The peer sends the first word only once the game zone has its dictionary.
        waitFor(() -> activity.gz.dict != null);
        peer.send("71||АБЗАЦ");
        peer.expect("74");
        // The screen is ready when the first word is on the board and it waits on the peer, who
        // moves first.
        waitFor(() -> "АБЗАЦ".equals(activity.gz.first_word) && activity.waiting);
        return activity;
    }

    /**
     * Reads the message of the newest AlertDialog, whether or not that dialog is still showing.
     */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps the cells of a word; a tap on an empty cell first, as a tap on the cell just placed is not new. */
    static void trace(Activity activity, int[]... cells) {
        // Cell (0, 4) serves as the empty cell; each pair is {row, column}, as tap takes them.
        GameActivityTest.tap(activity, 0, 4);
        for (int[] c : cells) {
            GameActivityTest.tap(activity, c[0], c[1]);
        }
    }

    /**
     * Presses Turn, which runs the word checks and, online, sends an accepted word to the server.
     */
    static void turn(Activity activity) {
        activity.findViewById(R.id.button_turn).performClick();
    }

    @Test
    public void aGameBetweenTwoClients() throws Exception {
        Peer pia = new Peer(server.getPort(), "Pia", 24);
        // Every test registers its own login on the shared server, since a login that already
        // exists is refused at registration.
        InGameOnline activity = game("olga", pia);
        GameZoneOnline gz = activity.gz;
        // The first word fills row 2, so its first letter sits at (2, 0).
        assertEquals("А", gz.player1.mPlayerMap[2][0]);
        // The peer moves first, so the app starts out waiting.
        assertSame(gz.player2, gz.curPlayer);

        // the other player's word
        pia.send("76||ДА||1||0||Д");
        // The peer's line carries word, row, column and letter: ДА with Д at (1, 0), worth 2
        // points, one per letter.
        waitFor(() -> gz.player2.getPoints() == 2);
        assertEquals(pia.login + ": ДА, 2 pts", message());
        assertEquals("Д", gz.player1.mPlayerMap[1][0]);
        assertEquals(pia.login + ": 2", ((TextView) activity.findViewById(R.id.player2_stats)).getText().toString());
        // The turn reaches the app only after waiting clears, so the turn check must come after
        // this wait.
        waitFor(() -> !activity.waiting);
        assertSame(gz.player1, gz.curPlayer);

        // the checks
        GameActivityTest.place(activity, 3, 1, "Л");
        // Л is placed at (3, 1), but the trace is А at (2, 0) alone, so the word lacks the new
        // letter.
        GameActivityTest.tap(activity, 2, 0);
        turn(activity);
        assertEquals(activity.getString(R.string.cont_new_letter), message());
        activity.findViewById(R.id.button_clear).performClick();
        GameActivityTest.place(activity, 3, 0, "Д");
        // Д under А traces ДА, a word the peer has already played.
        trace(activity, new int[]{3, 0}, new int[]{2, 0});
        turn(activity);
        assertEquals(activity.getString(R.string.word_already), message());
        activity.findViewById(R.id.button_clear).performClick();
        GameActivityTest.place(activity, 3, 0, "Щ");
        // ЩА is missing from the dictionary, so the dialog offers to add it.
        trace(activity, new int[]{3, 0}, new int[]{2, 0});
        turn(activity);
        assertEquals(activity.getString(R.string.not_found_dict), message());
        // The negative button marks the word valid; its toast appears only after the main looper
        // has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.marked_valid), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button_clear).performClick();

        // a word the server refuses: the board comes back and the turn stays
        GameActivityTest.place(activity, 1, 3, "Ц");
        // Row 2 followed by Ц at (1, 3) spells the first word АБЗАЦ again; the refusal comes back
        // from the server, hence waitFor.
        for (int j = 0; j < 4; j++) {
            GameActivityTest.tap(activity, 2, j);
        }
        GameActivityTest.tap(activity, 1, 3);
        turn(activity);
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.bad_word) + " " + activity.getString(R.string.your_turn)));
        // After the refusal the placed letter is gone and no points were added.
        assertEquals("", gz.player1.mPlayerMap[1][3]);
        assertEquals(0, gz.player1.getPoints());
        assertSame(gz.player1, gz.curPlayer);

        // a good word goes to the other player
        GameActivityTest.place(activity, 3, 3, "З");
        // З under the З at (2, 3) traces ЗА; the app sends word, row, column and letter in the
        // same field order the peer used.
        trace(activity, new int[]{3, 3}, new int[]{2, 3});
        turn(activity);
        assertEquals(Arrays.asList("76", "ЗА", "3", "3", "З"), Arrays.asList(pia.expect("76")));
        assertEquals(2, gz.player1.getPoints());
        // After a good word the app waits on the peer again.
        assertTrue(activity.waiting);

        // chat both ways
        activity.findViewById(R.id.btn_chat).performClick();
        activity.findViewById(R.id.btn_chat_ok).performClick(); // empty: not relayed
        ((EditText) activity.findViewById(R.id.et_chat_message)).setText("привет");
        activity.findViewById(R.id.btn_chat_ok).performClick();
        // The chat text is the third field of the relayed line.
        assertEquals("привет", pia.expect("8")[2]);
        activity.findViewById(R.id.btn_chat_hide).performClick();
        // The peer's chat arrives while the chat panel is hidden, so a new-message toast follows.
        pia.send("7||hey");
        ListView chat = activity.findViewById(R.id.lst_chat);
        // The 2 is the app's own message plus the peer's; the empty message added no entry.
        waitFor(() -> chat.getAdapter().getCount() == 2);
        assertEquals(activity.getString(R.string.new_mes_chat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDroppedConnectionComesBackAndASecondLoginEndsTheFirst() throws Exception {
        Peer pia = new Peer(server.getPort(), "Pia", 24);
        InGameOnline activity = game("rita", pia);
        pia.send("76||ДА||1||0||Д");
        waitFor(() -> !activity.waiting);
        activity.gz.player1.mPlayerMap[4][4] = "Ы";  // a cell the server does not know

        // Closing the app's own socket cuts its connection mid-game; it reconnects by itself and
        // reports connect_established.
        activity.application.socket.close();
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.connect_established)));
        // After the reconnect the board comes back from the server, so the (4, 4) cell the server
        // never saw is empty, while Д and the peer's ДА stay.
        waitFor(() -> activity.gz.player1.mPlayerMap[4][4].isEmpty() && !activity.waiting);
        assertEquals("Д", activity.gz.player1.mPlayerMap[1][0]);
        assertEquals(Arrays.asList("ДА"), activity.gz.player2.mWords);
        assertTrue(activity.secondsRemain > 0 || activity.time > 100);

        // A second connection logs in with the same account, and the first session ends with the
        // relogin dialog.
        Peer again = new Peer(server.getPort());
        again.login("rita", "secret1");
        waitForDialog(activity.getString(R.string.relogin));
    }

    @Test
    public void timeoutsSkipsAndTheEndsOfAGame() throws Exception {
        // A separate server with 0.4-second turns lets timeouts happen well within waitFor's limit
        // of about 5 seconds.
        GameServer quick = LoginActivityTest.startServer(1, 0.4);
        ((MyApplication) RuntimeEnvironment.getApplication()).serverPort = quick.getPort();
        Peer pia = new Peer(quick.getPort(), "Pia", 24);
        InGameOnline activity = game("tina", pia);
        // the other player lets the turn run out, then the app does
        pia.expect("85");
        // The peer never moves, so its turn runs out and the app shows opp_skip.
        waitForDialog(activity.getString(R.string.opp_skip));
        waitFor(() -> !activity.waiting);
        // The app places Б and traces БЗ but never presses Turn, so its own turn runs out with the
        // word unsent.
        GameActivityTest.place(activity, 1, 2, "Б");
        trace(activity, new int[]{1, 2}, new int[]{2, 2});
        waitForDialog(activity.getString(R.string.timeout));
        pia.expect("75");
        // the letter and word that were not sent are taken back
        assertEquals("", activity.gz.player1.mPlayerMap[1][2]);
        // The chosen letter returns to "0" and the traced cells are dropped.
        assertEquals("0", activity.gz.player1.getChoosedLetter());
        assertTrue(activity.gz.player1.mPlayerStack.isEmpty());

        // the other player fills the board while the app's turns run out
        int[][] cells = new int[20][];
        // Twenty cells over rows 1, 3, 0 and 4, five per row; for example k = 7 gives row 3,
        // column 2, and row 2 is never used.
        for (int k = 0; k < 20; k++) {
            int row = new int[]{1, 3, 0, 4}[k / 5];
            cells[k] = new int[]{row, k % 5};
        }
        // Each round the peer waits for the app's line, then plays Ж, a letter k places after А,
        // and Ж on the next cell, so no two words repeat.
        for (int k = 0; k < 20; k++) {
            pia.expect("74");
            pia.send("76||Ж" + (char) ('А' + k) + "Ж||" + cells[k][0] + "||" + cells[k][1] + "||Ж");
        }
        // The end of the game reaches the peer as a single line with three fields.
        assertEquals(Arrays.asList("77", "81", "78"), Arrays.asList(pia.expect("77")));
        String lost = activity.getString(R.string.game_over) + " " + pia.login + " " + activity.getString(R.string.win);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && lost.equals(message()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // 20 words of 3 letters at one point per letter make 60.
        assertEquals(60, activity.gz.player2.getPoints());
        // Confirming the loss starts Summary with all 20 of the peer's words and finishes the game
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(Summary.class.getName(), summary.getComponent().getClassName());
        assertEquals(20, summary.getStringArrayListExtra("p2words").size());
        assertTrue(activity.isFinishing());
        // Closes this test's own server; the shared one keeps running.
        quick.close();
    }

    @Test
    public void theOtherPlayerLeavingEndsTheGameWithAWin() throws Exception {
        GameServer quick = LoginActivityTest.startServer(1, 0.4);
        ((MyApplication) RuntimeEnvironment.getApplication()).serverPort = quick.getPort();
        Peer pia = new Peer(quick.getPort(), "Pia", 24);
        InGameOnline activity = game("vera", pia);
        // Closing the peer's socket makes it leave mid-game, and the app is declared the winner.
        pia.socket.close();
        String won = activity.getString(R.string.game_over) + " vera " + activity.getString(R.string.win);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && won.equals(message()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Summary.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the closed game neither ticks nor hears the server
        screen.pause().stop().destroy();
        // After destroy the looper is drained; a ZERO next-task time means no clock tick is left
        // scheduled.
        ShadowLooper.idleMainLooper();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Clears the dialog record, so any dialog from here on could only come from the login
        // below.
        ShadowAlertDialog.reset();
        // A second login of vera would show relogin on a live screen; the destroyed screen must
        // show nothing.
        new Peer(quick.getPort()).login("vera", "secret1");
        // The sleep gives the server time to act before the looper runs.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        quick.close();
    }
}
