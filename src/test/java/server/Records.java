package server;

import java.time.LocalDate;

/** Puts a game's result into a user's record on the stand-in, as a finished game would. */
public class Records {

    public static void add(GameServer server, String login, LocalDate date, int points) {
        server.userOf(login).results.add(new GameServer.Result(date, points));
    }
}
