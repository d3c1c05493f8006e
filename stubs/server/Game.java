// Part of the game server's stand-in: one online game between two players, kept in memory.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

class Game {
    static final List<Game> games = new ArrayList<>();

    final GameServer server;
    final String[] logins = new String[2];
    final GameServer.Session[] seats = new GameServer.Session[2];
    final String[] loadedWords = new String[2];
    final String[][] board = new String[5][5];
    final List<List<String>> words = Arrays.asList(new ArrayList<String>(), new ArrayList<String>());
    final int[] points = new int[2];
    String firstWord;
    int mover;
    long turnStarted;
    TimerTask turnTimer;

    Game(GameServer server, GameServer.Session a, GameServer.Session b) {
        this.server = server;
        seats[0] = a;
        seats[1] = b;
        logins[0] = a.login();
        logins[1] = b.login();
        a.game = this;
        b.game = this;
        for (String[] row : board) {
            Arrays.fill(row, "");
        }
        games.add(this);
    }

    /** The running game of a player on this server, or null. */
    static Game of(GameServer server, String login) {
        for (Game g : games) {
            if (g.server == server && (g.logins[0].equalsIgnoreCase(login) || g.logins[1].equalsIgnoreCase(login))) {
                return g;
            }
        }
        return null;
    }

    private int seatOf(GameServer.Session s) {
        return s.login().equalsIgnoreCase(logins[0]) ? 0 : 1;
    }

    private void send(int seat, Object... fields) {
        if (seats[seat] != null) {
            seats[seat].send(fields);
        }
    }

    void handle(GameServer.Session s, String[] f) {
        int seat = seatOf(s);
        switch (Integer.parseInt(f[0])) {
            case 71: // loaded, with a first word
                loadedWords[seat] = f[1];
                if (firstWord == null && loadedWords[0] != null && loadedWords[1] != null) {
                    firstWord = loadedWords[0];
                    for (int j = 0; j < 5; j++) {
                        board[2][j] = firstWord.substring(j, j + 1);
                    }
                    send(0, 72, firstWord);
                    send(1, 72, firstWord);
                    giveTurn(0);
                }
                break;
            case 76: // a word
                if (seat == mover && firstWord != null) {
                    word(seat, f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4]);
                }
                break;
            case 7: // game chat; an empty text is not relayed
                if (f.length > 1) {
                    send(0, 8, s.login(), f[1]);
                    send(1, 8, s.login(), f[1]);
                }
                break;
            case 86: // the player holds the word valid
                server.markedWords.add(f[1]);
                break;
            default:
                break;
        }
    }

    private boolean filled(int i, int j) {
        return i >= 0 && i < 5 && j >= 0 && j < 5 && !board[i][j].isEmpty();
    }

    /**
     * Refuses a word already played (the first word too), or one that does not use the cell and
     * letter sent: the player gets the game's state back and the turn again.
     */
    private void word(int seat, String word, int i, int j, String letter) {
        boolean good = i >= 0 && i < 5 && j >= 0 && j < 5 && !filled(i, j) && letter.length() == 1
                && (filled(i - 1, j) || filled(i + 1, j) || filled(i, j - 1) || filled(i, j + 1))
                && word.contains(letter) && !words.get(0).contains(word) && !words.get(1).contains(word);
        if (!good || word.equals(firstWord)) {
            sendState(seat);
            send(seat, 89);
            startClock(seat);
            return;
        }
        board[i][j] = letter;
        points[seat] += word.length();
        words.get(seat).add(word);
        send(1 - seat, 76, word, i, j, letter);
        boolean full = true;
        for (String[] row : board) {
            for (String c : row) {
                full &= !c.isEmpty();
            }
        }
        if (full) {
            end(78, -1);
        } else {
            giveTurn(1 - seat);
        }
    }

    private void giveTurn(int seat) {
        startClock(seat);
        send(seat, 74);
        send(1 - seat, 73);
    }

    private void startClock(int seat) {
        mover = seat;
        if (turnTimer != null) {
            turnTimer.cancel();
        }
        turnStarted = System.currentTimeMillis();
        turnTimer = new TimerTask() {
            @Override
            public void run() {
                synchronized (server) {
                    if (turnTimer == this) {
                        timeout();
                    }
                }
            }
        };
        server.timer.schedule(turnTimer, server.turnMillis);
    }

    /** The mover ran out of time: the turn passes, or the game ends when the mover has gone. */
    private void timeout() {
        if (seats[mover] == null) {
            end(80, 1 - mover);
            return;
        }
        send(mover, 85);
        send(1 - mover, 75);
        giveTurn(1 - mover);
    }

    /** Ends the game; winner is the seat that wins whatever the points, or -1 to go by points. */
    private void end(int reason, int winner) {
        turnTimer.cancel();
        games.remove(this);
        for (int seat = 0; seat < 2; seat++) {
            int result = winner >= 0 ? (winner == seat ? 81 : 82)
                    : points[seat] > points[1 - seat] ? 81 : points[seat] < points[1 - seat] ? 82 : 83;
            send(seat, 77, result, reason);
            GameServer.User user = server.userOf(logins[seat]);
            user.wins += result == 81 ? 1 : 0;
            user.loses += result == 82 ? 1 : 0;
            user.draws += result == 83 ? 1 : 0;
            user.words += words.get(seat).size();
            for (String w : words.get(seat)) {
                user.letters += w.length();
            }
            user.results.add(new GameServer.Result(LocalDate.now(), points[seat]));
            if (seats[seat] != null) {
                seats[seat].game = null;
                server.setState(seats[seat], GameServer.FREE);
            }
        }
    }

    void disconnected(GameServer.Session s) {
        if (seats[seatOf(s)] == s) {
            seats[seatOf(s)] = null;
        }
    }

    /** A player who logs in again takes the seat back and gets the game's state. */
    void rejoin(GameServer.Session s) {
        int seat = seatOf(s);
        seats[seat] = s;
        s.game = this;
        s.state = GameServer.PLAYING;
        sendState(seat);
        if (firstWord != null) {
            s.send(mover == seat ? 74 : 73);
        }
    }

    /** The game as the player in seat sees it: the board, both players' words, the seconds left. */
    private void sendState(int seat) {
        List<Object> out = new ArrayList<>();
        out.add(84);
        out.add(0);
        out.add(firstWord == null ? "0" : firstWord);
        for (String[] row : board) {
            for (String c : row) {
                out.add(c.isEmpty() ? "0" : c);
            }
        }
        for (int k : new int[]{seat, 1 - seat}) {
            out.add(logins[k]);
            out.add(words.get(k).size());
            out.addAll(words.get(k));
        }
        out.add(Math.max(1, (server.turnMillis - (System.currentTimeMillis() - turnStarted)) / 1000));
        send(seat, out.toArray());
    }
}
