/*
 * Robolectric tests of the login screen against a GameServer served from a thread in this JVM,
 * covering fast registration, registration and login errors, a forgotten password, an unreachable
 * server, an outdated client, a server line with an empty field and a password change. start()
 * publishes the server's address as system properties before any app is created; tests needing
 * another server set MyApplication.serverPort directly. waitFor and waitForDialog poll the main
 * looper while replies arrive, and register and loggedIn drive the form, so InGameOnlineTest can
 * begin from a logged-in app.
 */
package com.Tellalor.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.Tellalor.DialogFactory;
import com.Tellalor.MyApplication;
import com.Tellalor.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The online account, against the game server's stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Shared with InGameOnlineTest, which imports it statically; set in start() and closed in
     * stop().
     */
    public static GameServer server;

    /** Starts the stand-in on a free port. */
    public static GameServer startServer(int minVersion, double turnSeconds) throws Exception {
        // Port 0 lets the OS choose a free port; minVersion and turnSeconds are passed as given,
        // and noServerAndAnOldClient uses a minVersion of 2 to have the app refused.
        GameServer s = new GameServer(0, minVersion, turnSeconds);
        // serve runs on a new thread, so startServer returns at once.
        new Thread(s::serve).start();
        return s;
    }

    /** The class's stand-in; the app, created after this, connects to it. */
    @BeforeClass
    public static void start() throws Exception {
        server = startServer(1, 120);
        System.setProperty("server.host", "127.0.0.1");
        System.setProperty("server.port", "" + server.getPort());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of a looper pass, a check and a 20 ms sleep, about 5 seconds in all,
        // then the test fails; the looper runs first so main-thread handlers for replies have run
        // before each check.
        for (int k = 0; k < 250; k++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static String waitForDialog(String... expected) throws Exception {
        final List<String> texts = Arrays.asList(expected);
        // Only the newest AlertDialog is matched, against any of the expected texts.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && texts.contains(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissing and resetting clear the record, so a later waitForDialog cannot match this
        // same dialog again.
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    static LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen may open a first-run dialog with a cancel button; open() cancels it so
        // the form underneath can be used.
        Dialog first = ShadowDialog.getLatestDialog();
        if (first != null && first.findViewById(R.id.btndlgCancel) != null) {
            first.findViewById(R.id.btndlgCancel).performClick();
        }
        return activity;
    }

    static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static LoginActivity register(String login, String password, String email) {
        // btnRegister switches the form to registration, after which btnLogin submits it.
        LoginActivity activity = open();
        activity.findViewById(R.id.btnRegister).performClick();
        type(activity, R.id.txtLogin, login);
        type(activity, R.id.txtPassword, password);
        type(activity, R.id.txtConfirmPassword, password);
        type(activity, R.id.txtEmail, email);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    /** Registers and logs in through the screen; returns the activity once OnlineActivity is asked for. */
    public static LoginActivity loggedIn(String login, String password) throws Exception {
        // The email is built from the login, so no two accounts made here share one, which the
        // server would refuse with emailExists.
        LoginActivity activity = register(login, password, login + "@example.org");
        // Once registration succeeds, the same filled-in form is used to log in.
        waitForDialog(activity.getString(R.string.registrationOk));
        activity.findViewById(R.id.btnLogin).performClick();
        // Waits for the started activity and consumes it, so a caller's later peek sees only newer
        // starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    @Test
    public void firstStartOffersFastRegistration() throws Exception {
        // Built directly rather than with open(), so the first-run dialog stays up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtdlgLogin)).setText("Zo");
        // A two-letter login is below the minimum; Zed, with three letters, passes.
        dialog.findViewById(R.id.btndlgPlayNow).performClick();
        assertEquals(activity.getString(R.string.loginAtLeast), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.txtdlgLogin)).setText("Zed");
        dialog.findViewById(R.id.btndlgPlayNow).performClick();
        // The guest credentials are shown first; startsWith allows more text after them.
        String shown = activity.getString(R.string.login) + " Zed\n" + activity.getString(R.string.password) + " guest";
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(shown));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent online = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("Zed", ((MyApplication) activity.getApplication()).login);
    }

    @Test
    public void registrationChecksItsFieldsAndTheServerItsUsers() throws Exception {
        // Each row holds login, password, confirmation, email and the name of the expected toast
        // string: a 5-character password, a mismatch, an empty email and a 2-character login.
        String[][] bad = {{"ann", "12345", "12345", "a@b.c", "passAtLeast"}, {"ann", "123456", "654321", "a@b.c", "passNotSame"},
                {"ann", "123456", "123456", "", "invalidEmail"}, {"an", "123456", "123456", "a@b.c", "loginAtLeast"}};
        LoginActivity activity = open();
        activity.findViewById(R.id.btnRegister).performClick();
        for (String[] form : bad) {
            type(activity, R.id.txtLogin, form[0]);
            type(activity, R.id.txtPassword, form[1]);
            type(activity, R.id.txtConfirmPassword, form[2]);
            type(activity, R.id.txtEmail, form[3]);
            // Cleared so the check cannot be met by the previous row's toast.
            ShadowToast.reset();
            activity.findViewById(R.id.btnLogin).performClick();
            // Looks up the string resource id by its name at run time.
            int id = activity.getResources().getIdentifier(form[4], "string", activity.getPackageName());
            waitFor(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
        }
        // register() opens a fresh screen each time; reg with another email then hits loginExists,
        // and reg2 with reg's email hits emailExists.
        register("reg", "123456", "reg@example.org");
        assertEquals(activity.getString(R.string.registrationOk), waitForDialog(activity.getString(R.string.registrationOk)));
        register("reg", "123456", "other@example.org");
        assertEquals(activity.getString(R.string.loginExists), waitForDialog(activity.getString(R.string.loginExists)));
        register("reg2", "123456", "reg@example.org");
        assertEquals(activity.getString(R.string.emailExists), waitForDialog(activity.getString(R.string.emailExists)));
    }

    @Test
    public void loginAndItsErrors() throws Exception {
        LoginActivity activity = register("lin", "secret1", "lin@example.org");
        waitForDialog(activity.getString(R.string.registrationOk));

        // The login field still holds lin from the registration; only the password changes between
        // tries.
        type(activity, R.id.txtPassword, "");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForDialog(activity.getString(R.string.cantBeEmpty));
        type(activity, R.id.txtPassword, "wrong1");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForDialog(activity.getString(R.string.loginFailed));
        type(activity, R.id.txtPassword, "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(OnlineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the next start fills the form in
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("lin", ((EditText) next.findViewById(R.id.txtLogin)).getText().toString());
        assertEquals("secret1", ((EditText) next.findViewById(R.id.txtPassword)).getText().toString());
    }

    @Test
    public void forgottenPassword() throws Exception {
        LoginActivity activity = register("fog", "secret1", "fog@example.org");
        waitForDialog(activity.getString(R.string.registrationOk));
        // Forgot password switches the form to an email request, which btnLogin sends.
        activity.findViewById(R.id.btnForgotPassword).performClick();
        type(activity, R.id.txtEmail, "");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> activity.getString(R.string.invalidEmail).equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address gets requestBadEmail; the registered one gets requestOK.
        type(activity, R.id.txtEmail, "nobody@example.org");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForDialog(activity.getString(R.string.requestBadEmail));
        type(activity, R.id.txtEmail, "fog@example.org");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForDialog(activity.getString(R.string.requestOK));
    }

    @Test
    public void noServerAndAnOldClient() throws Exception {
        LoginActivity activity = open();
        MyApplication app = (MyApplication) activity.getApplication();
        // Opening and closing a ServerSocket yields a port with nothing listening, so the
        // connection fails and checkInternet is shown.
        ServerSocket closed = new ServerSocket(0);
        app.serverPort = closed.getLocalPort();
        closed.close();
        type(activity, R.id.txtLogin, "lin");
        type(activity, R.id.txtPassword, "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForDialog(activity.getString(R.string.checkInternet));

        // A server with a minimum version of 2 makes the app report oldClient.
        GameServer newer = startServer(2, 120);
        app.serverPort = newer.getPort();
        activity.findViewById(R.id.btnLogin).performClick();
        waitForDialog(activity.getString(R.string.oldClient));
        newer.close();
    }

    @Test
    public void aServerLineWithAnEmptyFieldIsSkipped() throws Exception {
        LoginActivity activity = open();
        // A hand-written server on a free port sends the app one line with an empty field, then
        // answers the login.
        ServerSocket notices = new ServerSocket(0);
        ((MyApplication) activity.getApplication()).serverPort = notices.getLocalPort();
        new Thread(() -> {
            try (Socket s = notices.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                // The empty field sits between Welcome and 0.
                out.println("34||1||Welcome||||0");
                // Skips client lines until one starting with 1003||; if the stream ends first,
                // readLine returns null, startsWith throws and the catch ends the thread.
                while (!in.readLine().startsWith("1003||")) {
                }
                // The answer to that line, after which the app starts its next activity, which the
                // test waits for.
                out.println("4||22||lin");
                // Reads one more line before the socket closes.
                in.readLine();
            } catch (Exception e) {
            }
        }).start();
        type(activity, R.id.txtLogin, "lin");
        type(activity, R.id.txtPassword, "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Reaching here means the login completed despite the empty field.
        notices.close();
    }

    @Test
    public void changePassword() throws Exception {
        // The change-password dialog is built over the logged-in screen with the app's client
        // handler.
        LoginActivity activity = loggedIn("pwd", "secret1");
        MyApplication app = (MyApplication) activity.getApplication();
        DialogFactory.makeChangePasswordDialog(activity, app.clientHandler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtdlgPassword)).setText("short");
        // short has only 5 characters; after it, secret2 against secret3 fails the match.
        dialog.findViewById(R.id.btndlgok).performClick();
        assertEquals(activity.getString(R.string.passAtLeast), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtdlgPassword)).setText("secret2");
        ((EditText) dialog.findViewById(R.id.txtdlgConfirmPassword)).setText("secret3");
        dialog.findViewById(R.id.btndlgok).performClick();
        assertEquals(activity.getString(R.string.passNotSame), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtdlgConfirmPassword)).setText("secret2");
        dialog.findViewById(R.id.btndlgok).performClick();
        // A valid pair closes the dialog; the sleep gives the change time to reach the server
        // before logging in again.
        assertTrue(!dialog.isShowing());
        Thread.sleep(300);

        // The old password is now refused and only the new one logs in.
        type(activity, R.id.txtPassword, "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForDialog(activity.getString(R.string.loginFailed));
        type(activity, R.id.txtPassword, "secret2");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }
}
