/*
 * Acts as a raw protocol client in tests. The one-argument constructor opens a socket to the local
 * server and starts a daemon thread that queues each received line. send() writes one line with
 * auto-flush, and expect() drains the queue up to a line with the wanted code. The three-argument
 * constructor chains the socket setup, a registration by name, login() and a language choice, so
 * when it returns the peer has its login and has seen the server's 58 reply.
 */
package com.Tellalor.ui.activity;

import com.Tellalor.SimpleCrypto;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** A second player's client, speaking the protocol to the stand-in directly. */
public class Peer {
    /**
     * Set from the registration reply rather than from the name passed in, so tests use this field
     * to find the player.
     */
    public String login;
    public final Socket socket;
    private final PrintWriter out;
    /**
     * Filled only by the reader thread and drained only by expect(); lines that expect() skips are
     * removed and lost.
     */
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

    /** Registers through fast registration, logs in and enters the room of the given language. */
    public Peer(int port, String name, int language) throws Exception {
        this(port);
        send("53||" + name);
        login = login(expect("54")[1], "guest");
        send("23||" + language);
        expect("58");
    }

    public Peer(int port) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        out = new PrintWriter(socket.getOutputStream(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // The reader ends quietly when the stream closes or fails, so a dropped connection shows
        // up as expect() timing out.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread does not keep the JVM running after the tests end.
        reader.setDaemon(true);
        reader.start();
        this.socket = socket;
    }

    public String login(String login, String password) throws Exception {
        // The login and the password both go through SimpleCrypto.encrypt before they are joined
        // with || separators.
        send("1003||" + SimpleCrypto.encrypt(login) + "||" + SimpleCrypto.encrypt(password) + "||1||");
        expect("4||22");
        return login;
    }

    public void send(String line) {
        out.println(line);
    }

    /** Waits for the next line that starts with prefix, and returns its fields; the app runs meanwhile. */
    public String[] expect(String prefix) throws Exception {
        // Polls for at most 5 seconds in 20 ms slices, idling the main looper before each poll so
        // the app's handlers can react to what the peer sent.
        long end = System.currentTimeMillis() + 5000;
        for (String line; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            line = lines.poll(20, TimeUnit.MILLISECONDS);
            // Appending || to both sides matches whole fields only: "6" does not match "64||host",
            // while "4||22" matches a line that starts with those two fields.
            if (line != null && (line + "||").startsWith(prefix + "||")) {
                // split drops trailing empty fields, so "88||Pia||" gives only two elements.
                return line.split("\\|\\|");
            }
        }
        // assertNotNull on null always throws, so a timeout fails the test with "no" plus the
        // prefix, and the return below is never reached.
        assertNotNull("no " + prefix, null);
        return null;
    }
}
