/*
 * Exercises the online lobby against the server started by LoginActivityTest, with Peer objects
 * acting as second clients over sockets. online() logs a user in through
 * LoginActivityTest.loggedIn, builds OnlineActivity into the static screen controller and waits
 * for the room title. players() and row() lay out the player RecyclerView to read or find rows,
 * and drawer() fires a navigation-drawer item. Each test alternates Peer.send and expect on the
 * socket with UI clicks, and polls with waitFor because replies arrive on other threads. start()
 * runs the server once for the class and stop() ends it.
 */
package com.Tellalor.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Tellalor.InGameOnline;
import com.Tellalor.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import server.Records;

import static com.Tellalor.ui.activity.LoginActivityTest.server;
import static com.Tellalor.ui.activity.LoginActivityTest.waitFor;
import static com.Tellalor.ui.activity.LoginActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online lobby, leaderboard and hall of fame, with a second player on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

    /**
     * Run once for the whole class, so every Peer in every test connects to the same server port.
     */
    @BeforeClass
    public static void start() throws Exception {
        LoginActivityTest.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        LoginActivityTest.stop();
    }

    /**
     * Kept in a field so a test can recreate the activity later, as the rotation check does; each
     * online() call replaces it.
     */
    static ActivityController<OnlineActivity> screen;

    /** Logs in through LoginActivity and opens the online screen on its room. */
    static OnlineActivity online(String login) throws Exception {
        // The wait ends only once the action bar title has the room prefix followed by ": ", that
        // is once the activity shows a room, and tests read players only after that.
        LoginActivityTest.loggedIn(login, "secret1");
        screen = Robolectric.buildActivity(OnlineActivity.class).setup();
        OnlineActivity activity = screen.get();
        waitFor(() -> title(activity).startsWith(activity.getString(R.string.room) + ": "));
        return activity;
    }

    static String title(OnlineActivity activity) {
        // String.valueOf turns a missing title into the text "null", so waits on the title keep
        // polling instead of throwing.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** The texts of the room's player rows. */
    static String players(OnlineActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.lobby_rv_players);
        // A RecyclerView binds no child rows until it is measured and laid out, so this fixed
        // 480x800 layout is what makes getChildCount() non-zero, and only rows that fit in that
        // height are seen.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView login = rv.getChildAt(k).findViewById(R.id.player_tv_login);
            // Children that have no login view are skipped.
            if (login != null) {
                s.append(login.getText()).append(' ');
            }
        }
        // Logins come out joined by single spaces, e.g. "Pia roomy"; callers that pad both sides
        // with spaces can match whole logins rather than substrings.
        return s.toString().trim();
    }

    static View row(OnlineActivity activity, String login) {
        RecyclerView rv = activity.findViewById(R.id.lobby_rv_players);
        // Called only for its layout side effect, so the children searched below are bound.
        players(activity);
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView tv = rv.getChildAt(k).findViewById(R.id.player_tv_login);
            if (tv != null && tv.getText().toString().equals(login)) {
                return rv.getChildAt(k);
            }
        }
        // A player who cannot be found fails the test with an AssertionError instead of returning
        // null.
        throw new AssertionError(login + " not in the room");
    }

    static void drawer(OnlineActivity activity, int item) {
        // The drawer fragment's root view is the NavigationView. performIdentifierAction runs the
        // item's handler as a tap would, and idling the main looper lets the work that handler
        // posts finish before the caller checks the screen.
        NavigationView nav = (NavigationView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frg_nav_drawer).getView();
        nav.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRoomShowsItsPlayersAndChanges() throws Exception {
        // Both peers join before the user logs in. Pio is found later only after the user switches
        // to room 2.
        Peer pia = new Peer(server.getPort(), "Pia", 24);
        Peer pio = new Peer(server.getPort(), "Pio", 25);
        OnlineActivity activity = online("roomy");
        // Padding with spaces makes the check match Pia's whole login, so another login that
        // merely contains it does not count.
        waitFor(() -> (" " + players(activity) + " ").contains(" " + pia.login + " ") && players(activity).contains("roomy"));
        // The number after the room prefix is the current room, 1 here and 2 after the change
        // below.
        assertEquals(activity.getString(R.string.room) + ": 1", title(activity));

        // The menu refresh is clicked only after the server has answered Pia's second line, so the
        // reloaded list can no longer hold her.
        pia.send("43");
        pia.send("60");
        pia.expect("60"); // the server has taken Pia out of the room
        shadowOf(activity).clickMenuItem(R.id.menu_room__refresh);
        waitFor(() -> !(" " + players(activity) + " ").contains(" " + pia.login + " "));

        shadowOf(activity).clickMenuItem(R.id.menu_room__change);
        // Waits for both the dialog and its list view before reading the room adapter.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.room_choose_lst_rooms) != null);
        ListView rooms = ShadowDialog.getLatestDialog().findViewById(R.id.room_choose_lst_rooms);
        // Row 0 is the current room and is drawn bold; row 1 is labelled "#2".
        View current = rooms.getAdapter().getView(0, null, rooms);
        View other = rooms.getAdapter().getView(1, null, rooms);
        assertEquals(Typeface.BOLD, ((TextView) current.findViewById(R.id.room_tv_id)).getTypeface().getStyle());
        assertEquals("#2", ((TextView) other.findViewById(R.id.room_tv_id)).getText().toString());
        rooms.performItemClick(other, 1, 1);
        // Clicking row 1 switches rooms, and the title then ends in 2.
        waitFor(() -> title(activity).equals(activity.getString(R.string.room) + ": 2"));
        // a game in the English room takes the English dictionary
        row(activity, pio.login).performClick();
        pio.expect("64");
        pio.send("65||66||roomy");
        pio.expect("70");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("dictionary", -1));
    }

    @Test
    public void playerInfoAndRoomChat() throws Exception {
        Peer pia = new Peer(server.getPort(), "Pia", 24);
        OnlineActivity activity = online("chatty");
        waitFor(() -> players(activity).contains(pia.login));
        // The info icon opens a dialog fragment tagged player_info, so the test waits for the
        // fragment before reading its view.
        row(activity, pia.login).findViewById(R.id.player_iv_info).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("player_info") != null);
        View info = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("player_info")).getView();
        assertEquals(pia.login, ((TextView) info.findViewById(R.id.player_info_login)).getText().toString());
        // Pia registered during this test, so her registration date, shown as dd.MM.yyyy, is
        // today's date, and a freshly registered player shows 0 as the average word.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
                ((TextView) info.findViewById(R.id.player_info_tv_regdate_value)).getText().toString());
        assertEquals("0", ((TextView) info.findViewById(R.id.player_info_tv_avgword_value)).getText().toString());

        EditText field = activity.findViewById(R.id.et_chat_message);
        ListView chat = activity.findViewById(R.id.lst_chat_messages);
        activity.findViewById(R.id.btn_chat_ok).performClick(); // empty: not sent
        field.setText("hello");
        activity.findViewById(R.id.btn_chat_ok).performClick();
        // Field 2 of the 88 line is the message text. Had the empty click sent a line, that line
        // would arrive first and have no field 2, because split drops trailing empty strings.
        assertEquals("hello", pia.expect("88")[2]);
        pia.send("88||" + pia.login + "||"); // empty: not relayed
        pia.send("88||" + pia.login + "||hi there");
        // Two entries are the user's own "hello" and Pia's "hi there", so Pia's empty message was
        // not added.
        waitFor(() -> chat.getAdapter().getCount() == 2);
        assertEquals(pia.login + ":", ((TextView) activity.findViewById(R.id.tv_chat_preview)).getText().toString());
        assertEquals("hi there", ((TextView) activity.findViewById(R.id.tv_chat_preview_message)).getText().toString());
        // Tapping Pia's message at position 1 leaves her login and a comma in the field, ready to
        // address her.
        chat.performItemClick(chat.getAdapter().getView(1, null, chat), 1, 1);
        assertEquals(pia.login + ", ", field.getText().toString());

        for (int k = 0; k < 50; k++) {
            pia.send("88||" + pia.login + "||m" + k);
        }
        waitFor(() -> "m49".equals(((TextView) activity.findViewById(R.id.tv_chat_preview_message)).getText().toString()));
        // After 52 messages in all, the adapter holds 50, so the list is capped at 50 entries
        // while the preview still shows the newest, m49.
        assertEquals(50, chat.getAdapter().getCount());

        // the player's info stays through a rotation
        OnlineActivity turned = screen.recreate().get();
        info = ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("player_info")).getView();
        assertEquals(pia.login, ((TextView) info.findViewById(R.id.player_info_login)).getText().toString());
    }

    @Test
    public void invitesAndTheirAnswers() throws Exception {
        Peer pia = new Peer(server.getPort(), "Pia", 24);
        OnlineActivity activity = online("host");
        waitFor(() -> players(activity).contains(pia.login));
        // Each pair maps the answer code Pia sends to the name of the string resource the host's
        // dialog must show. For example, after 67 the dialog must read her login, a space and the
        // text of R.string.declined.
        String[][] answers = {{"67", "declined"}, {"68", "busy"}, {"69", "invite_cancel"}};
        for (String[] answer : answers) {
            row(activity, pia.login).performClick();
            assertEquals("host", pia.expect("64")[1]);
            pia.send("65||" + answer[0] + "||host");
            // getIdentifier looks the resource up by its name, which lets the table hold names
            // instead of ids.
            int id = activity.getResources().getIdentifier(answer[1], "string", activity.getPackageName());
            waitForDialog(pia.login + " " + activity.getString(id));
        }

        // while its own invite waits, an invite is answered busy
        row(activity, pia.login).performClick();
        pia.expect("64");
        // Pia's own 64 arrives while the host's invite is pending, and the host answers it with a
        // 65 line carrying 68 without showing any dialog.
        pia.send("64||host");
        assertEquals("68", pia.expect("65")[1]);
        // Cancel, on the waiting dialog that is still up: a later accept is answered with a cancel
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pia.send("65||66||host");
        assertEquals("69", pia.expect("65")[1]);

        // an invite from the other player, declined
        pia.send("64||host");
        waitForInvite(activity, pia.login);
        // The negative button of the incoming-invite alert declines, which the host sends as 67.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals("67", pia.expect("65")[1]);

        // and accepted: the game starts on both sides
        pia.send("64||host");
        waitForInvite(activity, pia.login);
        // The positive button accepts, which the host sends as 66. The host then answers Pia's 70
        // with its own 70 before starting InGameOnline, with the host as p1name and Pia as p2name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("66", pia.expect("65")[1]);
        pia.send("70||host");
        pia.expect("70");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(InGameOnline.class.getName(), game.getComponent().getClassName());
        assertEquals("host", game.getStringExtra("p1name"));
        assertEquals(pia.login, game.getStringExtra("p2name"));
    }

    /**
     * Requires the dialog to be showing and its text to equal the sender's login, a space and
     * R.string.invite, so an older dismissed alert from an earlier step cannot end the wait.
     */
    static void waitForInvite(OnlineActivity activity, String from) throws Exception {
        String text = from + " " + activity.getString(R.string.invite);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void anAcceptedInviteStartsTheGame() throws Exception {
        Peer pia = new Peer(server.getPort(), "Pia", 24);
        OnlineActivity activity = online("inviter");
        waitFor(() -> players(activity).contains(pia.login));
        row(activity, pia.login).performClick();
        pia.expect("64");
        pia.send("65||66||inviter");
        // After Pia accepts, the inviter sends a 70 line with its own login in field 1 and then
        // opens InGameOnline.
        assertEquals("inviter", pia.expect("70")[1]);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(InGameOnline.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leadersAndHallOfFameThroughTheDrawer() throws Exception {
        Peer pia = new Peer(server.getPort(), "Pia", 24);
        OnlineActivity activity = online("lead");
        LocalDate today = LocalDate.now();
        // Two records let the periods be told apart: 7 for lead today and 100 for Pia a year
        // earlier. The first list puts lead first, selection 0 of the period spinner puts Pia
        // first, and selection 2 puts lead first again.
        Records.add(server, "lead", today, 7);
        Records.add(server, pia.login, today.minusYears(1), 100);

        // the drawer's items read on its background
        NavigationView nav = (NavigationView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frg_nav_drawer).getView();
        nav.measure(0, 0);
        // The drawer is laid out at a fixed size so findViewsWithText can reach its item views.
        nav.layout(0, 0, 480, 800);
        ArrayList<View> items = new ArrayList<>();
        nav.findViewsWithText(items, activity.getString(R.string.leaderboard), View.FIND_VIEWS_WITH_TEXT);
        int text = ((TextView) items.get(0)).getCurrentTextColor();
        int back = ((android.graphics.drawable.ColorDrawable) nav.getBackground()).getColor();
        // Color.luminance lies between 0 and 1, so a difference above 0.5 needs strongly
        // contrasting tones, such as dark text on a light background. The cast also requires the
        // drawer background to be a plain colour.
        assertTrue(Math.abs(android.graphics.Color.luminance(text) - android.graphics.Color.luminance(back)) > 0.5);

        drawer(activity, R.id.menu_nav_drawer__leaders);
        assertEquals(activity.getString(R.string.leaderboard), title(activity));
        ListView list = activity.findViewById(R.id.listLeaders);
        waitFor(() -> list.getAdapter().getCount() > 1 && firstLeader(list).equals("1: lead"));
        Spinner period = activity.findViewById(R.id.spinnerPeriod);
        Spinner position = activity.findViewById(R.id.spinnerPosition);
        period.setSelection(0);
        waitFor(() -> firstLeader(list).equals("1: " + pia.login));
        position.setSelection(1);
        waitFor(() -> firstLeader(list).equals("1: " + pia.login) && list.getAdapter().getCount() > 1);
        period.setSelection(2);
        waitFor(() -> firstLeader(list).equals("1: lead"));

        drawer(activity, R.id.menu_nav_drawer__hall);
        assertEquals(activity.getString(R.string.hall), title(activity));
        TextView year = activity.findViewById(R.id.txtYearName);
        TextView best = activity.findViewById(R.id.txtPlayerOfTheYear);
        TableLayout table = activity.findViewById(R.id.tableHOF);
        // The year label starts at the current calendar year.
        assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), year.getText().toString());
        waitFor(() -> best.getText().toString().endsWith(" lead"));
        // Row 1 of the table is the month of today's record, named in English, with lead and 7.
        // Row 0 stays in place when the month rows are removed, as the final count of 1 shows.
        TableRow month = (TableRow) table.getChildAt(1);
        assertEquals(new DateFormatSymbols(Locale.ENGLISH).getMonths()[today.getMonthValue() - 1],
                ((TextView) month.getChildAt(0)).getText().toString());
        assertEquals("lead", ((TextView) month.getChildAt(1)).getText().toString());
        assertEquals("7", ((TextView) month.getChildAt(2)).getText().toString());
        // Going back one year shows Pia's 100-point record as the best. Two steps forward then
        // land on the year after the current one, which has no records, so the best shows
        // notDefined and only one table row is left.
        activity.findViewById(R.id.btnPrevYear).performClick();
        waitFor(() -> best.getText().toString().endsWith(" " + pia.login));
        assertEquals("" + (today.getYear() - 1), year.getText().toString());
        activity.findViewById(R.id.btnNextYear).performClick();
        activity.findViewById(R.id.btnNextYear).performClick();
        waitFor(() -> best.getText().toString().endsWith(activity.getString(R.string.notDefined)));
        assertEquals(1, table.getChildCount());

        drawer(activity, R.id.menu_nav_drawer__room);
        assertTrue(title(activity).startsWith(activity.getString(R.string.room)));
        // Logging out from the drawer finishes the activity.
        drawer(activity, R.id.menu_nav_drawer__logout);
        assertTrue(activity.isFinishing());
    }

    static String firstLeader(ListView list) {
        // Builds row 0 from the adapter instead of reading a laid-out child, so no layout is
        // needed; its login text has the form "1: login".
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.txtPlayersLogin)).getText().toString();
    }
}
