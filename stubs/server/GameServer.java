// Stand-in for the game's server, which can't be had here: a small program that speaks the
// client's protocol (ClientHandler, Protocol) on this machine and keeps its users, rooms, scores
// and games in memory only. Start: GameServer [port [minimum client version [seconds a turn]]].
package server;

import com.Tellalor.SimpleCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class GameServer {

    static final int FREE = 4, PLAYING = 5, PROPOSING = 6;

    private final ServerSocket serverSocket;
    private final int minVersion;
    final long turnMillis;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Integer> rooms = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    final List<String> markedWords = new ArrayList<>();
    final Timer timer = new Timer(true);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 30860;
        int minVersion = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        double turnSeconds = args.length > 2 ? Double.parseDouble(args[2]) : 120;
        GameServer server = new GameServer(port, minVersion, turnSeconds);
        System.out.println("Game server stand-in listening on port " + server.getPort());
        server.serve();
    }

    public GameServer(int port, int minVersion, double turnSeconds) throws IOException {
        serverSocket = new ServerSocket(port);
        this.minVersion = minVersion;
        this.turnMillis = (long) (turnSeconds * 1000);
        rooms.put(1, 24);
        rooms.put(2, 25);
        rooms.put(3, 24);
        rooms.put(4, 25);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts clients until the server is closed, each on a thread of its own. */
    public void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Thread t = new Thread(new Session(serverSocket.accept()));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() throws IOException {
        timer.cancel();
        serverSocket.close();
        synchronized (this) {
            for (Session s : sessions) {
                s.close();
            }
        }
    }

    static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(SimpleCrypto.KEY.getBytes("UTF8"))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF8");
        } catch (Exception e) {
            return "";
        }
    }

    static class Result {
        final LocalDate date;
        final int points;

        Result(LocalDate date, int points) {
            this.date = date;
            this.points = points;
        }
    }

    static class User {
        final String login, email;
        String password;
        final LocalDate regdate = LocalDate.now();
        final List<Result> results = new ArrayList<>();
        int wins, loses, draws, words, letters;

        User(String login, String password, String email) {
            this.login = login;
            this.password = password;
            this.email = email;
        }

        int points(LocalDate from, LocalDate to) {
            int sum = 0;
            for (Result r : results) {
                sum += !r.date.isBefore(from) && r.date.isBefore(to) ? r.points : 0;
            }
            return sum;
        }
    }

    /** One connected client. */
    class Session implements Runnable {
        final Socket socket;
        final PrintWriter out;
        User user;
        int room, state = FREE;
        Game game;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(socket.getOutputStream(), true);
        }

        String login() {
            return user == null ? "" : user.login;
        }

        void send(Object... fields) {
            StringBuilder line = new StringBuilder();
            for (Object f : fields) {
                line.append(line.length() == 0 ? "" : "||").append(f);
            }
            out.println(line);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            synchronized (GameServer.this) {
                sessions.add(this);
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (GameServer.this) {
                        handle(this, line.split("\\|\\|"));
                    }
                }
            } catch (IOException | RuntimeException ignored) {
            }
            synchronized (GameServer.this) {
                sessions.remove(this);
                leaveRoom(this);
                if (game != null) {
                    game.disconnected(this);
                }
            }
        }
    }

    Session online(String login) {
        for (Session s : sessions) {
            if (s.user != null && s.login().equalsIgnoreCase(login)) {
                return s;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    void handle(Session s, String[] f) {
        switch (Integer.parseInt(f[0])) {
            case 1003: // login
                login(s, decrypt(f[1]), decrypt(f[2]), Integer.parseInt(f[3]));
                break;
            case 1011: { // register
                String login = decrypt(f[1]), email = decrypt(f[3]);
                if (users.containsKey(login.toLowerCase())) {
                    s.send(18, 14);
                } else if (byEmail(email) != null) {
                    s.send(18, 13);
                } else {
                    users.put(login.toLowerCase(), new User(login, decrypt(f[2]), email));
                    s.send(18, 12);
                }
                break;
            }
            case 1015: // password request
                s.send(19, byEmail(decrypt(f[1])) != null ? 17 : 16);
                break;
            case 53: { // fast registration
                String login = f[1];
                for (int n = 2; users.containsKey(login.toLowerCase()); n++) {
                    login = f[1] + n;
                }
                users.put(login.toLowerCase(), new User(login, "guest", ""));
                s.send(54, login);
                break;
            }
            default:
                if (s.user != null) {
                    handleLoggedIn(s, f);
                }
        }
    }

    private void login(Session s, String login, String password, int version) {
        User user = users.get(login.toLowerCase());
        if (version < minVersion) {
            s.send(4, 36, login);
        } else if (user == null || !user.password.equals(password)) {
            s.send(4, 21, login.isEmpty() ? "-" : login);
        } else {
            Session old = online(user.login);
            Game game = null;
            if (old != null) {
                old.send(44);
                game = old.game;
                old.game = null;
                leaveRoom(old);
                old.user = null;
            }
            s.user = user;
            s.send(4, 22, user.login);
            if (game == null) {
                game = Game.of(this, user.login);
            }
            if (game != null) {
                game.rejoin(s);
            }
        }
    }

    User userOf(String login) {
        return users.get(login.toLowerCase());
    }

    private void handleLoggedIn(Session s, String[] f) {
        switch (Integer.parseInt(f[0])) {
            case 49: // change password
                s.user.password = f[1];
                s.send(50);
                break;
            case 23: // enter a room of a language
                for (Map.Entry<Integer, Integer> r : rooms.entrySet()) {
                    if (r.getValue() == Integer.parseInt(f[1])) {
                        enterRoom(s, r.getKey());
                        break;
                    }
                }
                break;
            case 58:
                sendRoomInfo(s);
                break;
            case 43:
                leaveRoom(s);
                break;
            case 60: {
                List<Object> out = new ArrayList<>();
                out.add(60);
                for (Map.Entry<Integer, Integer> r : rooms.entrySet()) {
                    out.add(r.getKey());
                    out.add(r.getValue());
                    out.add(inRoom(r.getKey()).size());
                }
                s.send(out.toArray());
                break;
            }
            case 61:
                if (rooms.containsKey(Integer.parseInt(f[1]))) {
                    enterRoom(s, Integer.parseInt(f[1]));
                }
                break;
            case 59: {
                User u = users.get(f[1].toLowerCase());
                if (u != null) {
                    s.send(59, u.login, u.points(LocalDate.MIN, LocalDate.MAX), u.loses, u.regdate, u.wins,
                            u.words, u.letters, u.draws);
                }
                break;
            }
            case 88: // room chat; an empty text is not relayed
                if (f.length > 2) {
                    for (Session o : inRoom(s.room)) {
                        o.send(88, s.login(), f[2]);
                    }
                }
                break;
            case 64: { // invite
                Session o = online(f[1]);
                if (o != null && o != s) {
                    setState(s, PROPOSING);
                    o.send(64, s.login());
                }
                break;
            }
            case 65: { // invite answer
                Session o = online(f[2]);
                if (o != null) {
                    o.send(65, f[1], s.login());
                    if (!f[1].equals("66") && o.state == PROPOSING) {
                        setState(o, FREE);
                    }
                }
                break;
            }
            case 70: { // start the game with an opponent who accepted
                Session o = online(f[1]);
                if (o != null && s.game == null && o.game == null) {
                    new Game(this, s, o);
                    setState(s, PLAYING);
                    setState(o, PLAYING);
                    s.send(70, o.login());
                    o.send(70, s.login());
                }
                break;
            }
            case 46:
                leaderboard(s, f[1], f[2]);
                break;
            case 57:
                hallOfFame(s, Integer.parseInt(f[1]));
                break;
            default:
                if (s.game != null) {
                    s.game.handle(s, f);
                }
        }
    }

    List<Session> inRoom(int room) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.user != null && s.room == room && room != 0) {
                list.add(s);
            }
        }
        return list;
    }

    /** Room info answers the player's own requests (enter, refresh, change room) alone. */
    private void enterRoom(Session s, int room) {
        s.room = room;
        sendRoomInfo(s);
    }

    private void leaveRoom(Session s) {
        s.room = 0;
    }

    void setState(Session s, int state) {
        s.state = state;
    }

    private void sendRoomInfo(Session s) {
        if (s.room == 0) {
            return;
        }
        List<Session> players = inRoom(s.room);
        List<Object> out = new ArrayList<>();
        Collections.addAll(out, 58, s.room, rooms.get(s.room), players.size());
        for (Session p : players) {
            out.add(p.login());
            out.add(p.state);
        }
        s.send(out.toArray());
    }

    /** Ranks by points in the period of the procedure: the top ten, or the ten around the user. */
    private void leaderboard(Session s, String procedure, String date) {
        String[] dmy = date.split("\\.");
        LocalDate month = LocalDate.of(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]), 1);
        LocalDate from = LocalDate.MIN, to = LocalDate.MAX;
        if (procedure.contains("MONTH")) {
            from = month;
            to = month.plusMonths(1);
        } else if (procedure.contains("YEAR")) {
            from = month.withDayOfYear(1);
            to = from.plusYears(1);
        }
        final LocalDate a = from, b = to;
        List<User> ranked = new ArrayList<>(users.values());
        ranked.sort(Comparator.comparingInt((User u) -> -u.points(a, b)));
        int start = 0;
        if (procedure.endsWith("USER")) {
            start = Math.max(0, Math.min(ranked.indexOf(s.user) - 5, ranked.size() - 10));
        }
        int end = Math.min(ranked.size(), start + 10);
        List<Object> out = new ArrayList<>();
        Collections.addAll(out, 47, end - start);
        for (int k = start; k < end; k++) {
            Collections.addAll(out, ranked.get(k).login, ranked.get(k).points(a, b), k + 1);
        }
        s.send(out.toArray());
    }

    /** The best player of the year (position 0) and of each of its months (1 to 12). */
    private void hallOfFame(Session s, int year) {
        List<Object> out = new ArrayList<>();
        out.add(57);
        for (int m = 0; m <= 12; m++) {
            LocalDate from = LocalDate.of(year, m == 0 ? 1 : m, 1);
            LocalDate to = m == 0 ? from.plusYears(1) : from.plusMonths(1);
            User best = null;
            for (User u : users.values()) {
                if (u.points(from, to) > 0 && (best == null || u.points(from, to) > best.points(from, to))) {
                    best = u;
                }
            }
            if (best != null) {
                Collections.addAll(out, m, best.login, best.points(from, to));
            }
        }
        s.send(out.toArray());
    }
}
