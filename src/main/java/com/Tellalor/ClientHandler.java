/*
 * Client side of a line-based socket protocol. One thread runs run(), which reads lines from the
 * server, splits each one on '|' and turns it into a typed callback on every registered
 * ClientListener. The send methods build request lines joined with '||' and queue them for
 * writing. Reading and listener callbacks happen on the thread that runs run(), while writes
 * happen on a private single-thread executor, so requests go out in the order they were queued and
 * never on the caller's thread. Listeners live in a copy-on-write list, so any thread can add or
 * remove them, even from inside a callback. When the stream ends or fails, the socket and streams
 * are closed and each listener gets onDisconnect(null).
 */
package com.Tellalor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientHandler implements Runnable {

    /**
     * The connected socket; it is public, and run() closes it once the read loop ends.
     */
    public Socket clientSocket;
    private BufferedReader in;
    private PrintWriter out;
    /**
     * Loop flag checked before each line is read; stop() clears it, but a read already blocked in
     * readLine() keeps waiting until a line arrives or the stream ends.
     */
    public boolean running;
    /**
     * Copy-on-write, so each dispatch loop iterates over a snapshot: a listener added or removed
     * during a callback does not disturb the loop in progress and takes effect from the next
     * message.
     */
    private CopyOnWriteArrayList<ClientListener> listenerList;
    /**
     * A single worker thread does every write, so lines from concurrent send calls are written
     * whole and in submission order.
     */
    private ExecutorService outExecutor = Executors.newSingleThreadExecutor();


    /**
     * Opens a reader and a writer on the socket; the writer auto-flushes on println, so each
     * queued line is sent at once. running becomes true only after both streams were obtained, and
     * an IOException leaves it false.
     */
    public ClientHandler(Socket clSocket) {
        try {
            this.in = new BufferedReader(new InputStreamReader(clSocket.getInputStream()));
            this.out = new PrintWriter(clSocket.getOutputStream(), true);
            this.clientSocket = clSocket;
            this.running = true;
        } catch (IOException e) {
        }

        // Created outside the try so the list exists even when opening the streams fails.
        listenerList = new CopyOnWriteArrayList<>();
    }

    @Override
    public void run() {
        // Each pass reads one line; a null return means the server closed the stream.
        while (running) {

            try {
                String inputString = in.readLine();

                if (inputString != null) {
                    try {
                        Log.d("QUIZ", "get:  " + inputString);
                        // A malformed line, with a non-numeric number or too few fields, is logged
                        // and skipped, and the connection stays open.
                        parce(inputString);
                    } catch (NumberFormatException | NoSuchElementException ex) {
                        Log.d("QUIZ", "Bad message: " + inputString);
                    }

                } else {
                    Log.d("QUIZ","Disconnect, reason: null string");
                    break;
                }

            } catch (IOException ex) {
                Log.d("QUIZ","Disconnect, reason: "+ex.getLocalizedMessage());
                break;

            }
        }
        // Runs once after the loop, whatever ended it; close errors are ignored so listeners are
        // still told about the disconnect.
        try {
            clientSocket.close();
            in.close();
            out.close();
        } catch (IOException e) {
        }
        for (ClientListener listener : listenerList) {
            // onDisconnect always receives null rather than an event object.
            listener.onDisconnect(null);
        }
    }

    /**
     * Dispatches one incoming line by its leading numeric code. Handlers for fixed layouts get
     * their fields already pulled from st in argument order. Handlers for variable-length lists
     * get the whole line and tokenize it again, skipping the code. Codes that match no case are
     * ignored.
     */
    private void parce(String inputString) {

        // The delimiter argument is a set of characters, so any run of '|' separates tokens and
        // empty fields disappear: "23||a||||b" gives 23, a, b.
        StringTokenizer st = new StringTokenizer(inputString, "||");
        int protocol = Integer.parseInt(st.nextToken());

        switch (protocol) {
            case Protocol.MESSAGE_BROADCAST_SERVER:
                // Java evaluates arguments left to right, so tokens are consumed in the order the
                // parameters are listed.
                getMESSAGE_BROADCAST_SERVER(Integer.parseInt(st.nextToken()), st.nextToken(), st.nextToken(), Integer.parseInt(st.nextToken()));
                break;
            case Protocol.MESSAGE_BROADCAST:
                getMESSAGE_BROADCAST(st.nextToken(), st.nextToken());
                break;
            case Protocol.LOGIN_ACK:
                getLOGIN_ACK(Integer.parseInt(st.nextToken()), st.nextToken());
                break;
            case Protocol.REGISTER_ACK:
                getREGISTER_ACK(Integer.parseInt(st.nextToken()));
                break;
            case Protocol.REQEST_PASSWORD_ACK:
                getREQUEST_PASSWORD_ACK(Integer.parseInt(st.nextToken()));
                break;
            case Protocol.RELOGIN:
                getRELOGIN();
                break;
            case Protocol.LEADERBOARD_ACK:
                getLEADERBOARD_ACK(inputString);
                break;
            case Protocol.CHANGE_PASSWORD_ACK:
                getCHANGE_PASSWORD_ACK();
                break;
            case Protocol.REGISTER_FAST_ACK:
                getREGISTER_FAST_ACK(st.nextToken());
                break;
            case Protocol.HALL_OF_FAME:
                getHALL_OF_FAME(inputString);
                break;
            case Protocol.ROOM_INFO:
                getROOM_INFO(inputString);
                break;
            case Protocol.PLAYER_INFO:
                // Eight fields in order: name, points, losses, registration date, wins, words,
                // letters, draws; getPLAYER_INFO parses the numbers.
                getPLAYER_INFO(st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken());
                break;
            case Protocol.ROOMS_LIST:
                getROOMS_LIST(inputString);
                break;
            case Protocol.INVITE_ACK:
                getINVITE_ACK(Integer.parseInt(st.nextToken()), st.nextToken());
                break;
            case Protocol.INVITE:
                getINVITE(st.nextToken());
                break;
            case Protocol.START_GAME:
                getSTART_GAME(st.nextToken());
                break;
            case Protocol.FIRST_WORD:
                getFIRST_WORD(st.nextToken());
                break;
            case Protocol.TURN:
                getTURN();
                break;
            case Protocol.WAIT_OPPONENT:
                getWAIT_OPPONENT();
                break;
            case Protocol.WORD:
                getWORD(st.nextToken(), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), st.nextToken());
                break;
            case Protocol.WORD_ACK_BAD:
                getWORD_ACK_BAD();
                break;
            case Protocol.GAME_STATE:
                getGAME_STATE(inputString);
                break;
            case Protocol.SKIP:
                getSKIP();
                break;
            case Protocol.TIMEOUT:
                getTIMEOUT();
                break;
            case Protocol.GAMEOVER:
                getGAMEOVER(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
                break;
            case Protocol.ROOM_CHAT_MESSAGE:
                getROOM_CHAT_MESSAGE(st.nextToken(), st.nextToken());
                break;
            default:
                break;
        }


    }

    /**
     * Sends the bare code 1 with no fields.
     */
    public void sendHELLO() {
        String message = "1";
        send(message);
    }

    /**
     * Login and password pass through SimpleCrypto.encrypt before joining; the version goes out as
     * plain decimal, and the line ends with a trailing separator.
     */
    public void sendLOGIN(String login, String password, int version) {
        String message =
                "1003||"
                        + SimpleCrypto.encrypt(login)
                        + "||"
                        + SimpleCrypto.encrypt(password)
                        + "||"
                        + version
                        + "||";
        send(message);

    }

    public void sendREGISTER(String login, String password, String email) {
        String message =
                "1011||"
                        + SimpleCrypto.encrypt(login)
                        + "||"
                        + SimpleCrypto.encrypt(password)
                        + "||"
                        + SimpleCrypto.encrypt(email);
        send(message);
    }

    /**
     * This is the only send that logs its payload; the text is appended unencrypted after code 7.
     */
    public void sendMESSAGE(String message) {
        send("7||" + message);
        Log.d("QUIZ", "send: " + message);
    }

    public void sendREQUEST_PASSWORD(String email) {
        String message =
                "1015||"
                        + SimpleCrypto.encrypt(email);
        send(message);
    }

    public void sendENTER_GAME(int language) {
        String message =
                "23||" + language;
        send(message);
    }

    /**
     * Sends the Protocol.ROOM_INFO constant through send(int); parce routes the same code from the
     * server to getROOM_INFO.
     */
    public void sendROOM_INFO() {
        send(Protocol.ROOM_INFO);
    }

    public void sendSUGGEST_QUESTION(String question, String answer, int language) {
        String message =
                "38||" + question + "||" + answer + "||" + language;
        send(message);
    }

    public void sendEXIT_ROOM() {
        send(Protocol.EXIT_ROOM);
    }

    public void sendLEADERBOARD(String procedure, String month) {
        String message =
                "46||" + procedure + "||" + month;
        send(message);
    }

    public void sendCHANGE_PASSWORD(String password, String confirmPassword) {
        String message =
                "49||" + password;
        send(message);
    }

    public void sendGET_SCORES() {
        String message =
                "51";
        send(message);

    }

    public void sendREGISTER_FAST(String name) {
        String message =
                "53||" + name;
        send(message);
    }

    public void sendBAD_QUESTION(int qid) {
        String message =
                "56||" + qid;
        send(message);

    }

    public void sendGET_HALL_OF_FAME(int year) {
        String message =
                "57||" + year;
        send(message);
    }

    public void sendPLAYER_INFO(String playername) {
        String message =
                "59||" + playername;
        send(message);
    }

    public void sendROOMS_LIST() {
        String message =
                "60";
        send(message);
    }

    public void sendCHANGE_ROOM(int room) {
        String message =
                "61||" + room;
        send(message);
    }

    public void sendINVITE(String login) {
        String message =
                "64||" + login;
        send(message);
    }

    public void sendINVITE_ACK(int answer, String enemy) {
        String message =
                "65||" + answer + "||" + enemy;
        send(message);
    }

    public void sendSTART_GAME(String login) {
        String message =
                "70||" + login;
        send(message);
    }

    public void sendLOADED(String text) {
        String message =
                "71||" + text;
        send(message);
    }

    /**
     * Fields go out as word, x, y, letter, the same order getWORD receives them from an incoming
     * word message.
     */
    public void sendWORD(String word, int x, int y, String letter) {
        String message =
                "76||" + word + "||" + x + "||" + y + "||" + letter;
        send(message);
    }

    public void sendGOOD_WORD(String word) {
        String message =
                "86||" + word;
        send(message);
    }

    public void sendROOM_CHAT_MESSAGE(String login, String text) {
        String message =
                "88||" + login + "||" + text;
        send(message);
    }

    //Events

    public void getMESSAGE_BROADCAST(String from, String text) {
        // Plain chat: the sender goes in stringparam1 and the text in stringparam2.
        ClientEvent event = new ClientEvent(this);
        event.stringparam1 = from;
        event.stringparam2 = text;
        for (ClientListener listener : listenerList) {
            listener.onMessage(event);
        }

    }

    /**
     * When subType is 33, the two string fields pass through as sender and text. For any other
     * subType the sender is shown as "Server" and the playerName field becomes the text, so the
     * message argument is not used. intparam1 is fixed at -1, intparam2 carries subType and
     * intparam3 the id. Example: 5, "Bob", "hi", 9 gives "Server", "Bob", -1, 5, 9.
     */
    public void getMESSAGE_BROADCAST_SERVER(int subType, String playerName, String message, int id) {
        ClientEvent event = new ClientEvent(this);
        if (subType == 33) {
            event.stringparam1 = playerName;
            event.stringparam2 = message;
        } else {
            event.stringparam1 = "Server";
            event.stringparam2 = playerName;
        }

        event.intparam1 = -1;
        event.intparam2 = subType;
        event.intparam3 = id;

        for (ClientListener listener : listenerList) {
            listener.onMessage(event);
        }
    }

    /**
     * Forwards the server's login status code and message unchanged to onLoginAck.
     */
    public void getLOGIN_ACK(int state, String message) {
        ClientEvent event = new ClientEvent(this);
        event.intparam1 = state;
        event.stringparam1 = message;

        for (ClientListener listener : listenerList) {
            listener.onLoginAck(event);
        }
    }

    public void getREGISTER_ACK(int state) {
        ClientEvent event = new ClientEvent(this);
        event.intparam1 = state;

        for (ClientListener listener : listenerList) {
            listener.onRegisterAck(event);
        }
    }

    public void getREQUEST_PASSWORD_ACK(int state) {
        ClientEvent event = new ClientEvent(this);
        event.intparam1 = state;

        for (ClientListener listener : listenerList) {
            listener.onRequestAck(event);
        }
    }

    /**
     * Carries no data; listeners get an event built only from this handler.
     */
    public void getRELOGIN() {
        ClientEvent event = new ClientEvent(this);
        for (ClientListener listener : listenerList) {
            listener.onRelogin(event);
        }
    }

    /**
     * After the code come a count N and then N triples of name, int and int, which are fed to
     * PlayerStat. For example, fields 2, ann, 10, 3, bob, 7, 1 build two PlayerStat objects and
     * set intparam1 to 2. Fewer than 3N tokens throw NoSuchElementException back to run(), and no
     * event fires.
     */
    private void getLEADERBOARD_ACK(String inputString) {

        ArrayList<PlayerStat> arrayStats = new ArrayList<PlayerStat>();
        StringTokenizer st = new StringTokenizer(inputString,
                "||");
        // Skips the code token that parce already read.
        st.nextToken();
        int playerCount = Integer.parseInt(st.nextToken());

        for (int i = 0; i < playerCount; i++) {

            PlayerStat stats = new PlayerStat(st.nextToken(),
                    Integer.parseInt(st.nextToken()),
                    Integer.parseInt(st.nextToken()));
            arrayStats.add(stats);

        }
        ClientEvent event = new ClientEvent(this);
        event.objparam = arrayStats;
        event.intparam1 = arrayStats.size();

        for (ClientListener listener : listenerList) {
            listener.onLeaderBoard(event);
        }
    }

    private void getCHANGE_PASSWORD_ACK() {
        ClientEvent event = new ClientEvent(this);
        for (ClientListener listener : listenerList) {
            listener.onChangePasswordACK(event);
        }
    }

    private void getREGISTER_FAST_ACK(String name) {
        ClientEvent event = new ClientEvent(this);
        event.stringparam1 = name;
        for (ClientListener listener : listenerList) {
            listener.onRegisterFastAck(event);
        }

    }

    /**
     * Reads position, login and points triples until the tokenizer runs out. Positions key a
     * TreeMap, so listeners iterate players in ascending position, and a repeated position keeps
     * the last player. An incomplete final triple is dropped by the break, while a non-numeric
     * number escapes to run() and no event fires.
     */
    private void getHALL_OF_FAME(String command) {
        Log.d("BlockHead", "GetHOF: " + command);

        TreeMap<Integer, PlayerInfo> cIn = new TreeMap<Integer, PlayerInfo>();
        StringTokenizer st = new StringTokenizer(command,
                "||");
        st.nextToken();
        while (true) {
            try {
                int position = Integer.parseInt(st.nextToken());
                PlayerInfo player = new PlayerInfo();
                player.login = st.nextToken();
                player.points = Integer.parseInt(st.nextToken());
                cIn.put(position, player);
            } catch (NoSuchElementException ex) {
                break;
            }
        }
        ClientEvent event = new ClientEvent(this);
        event.objparam = cIn;

        for (ClientListener listener : listenerList) {
            listener.onHOF(event);
        }
    }

    /**
     * After the code come room, language and a player count, then login/state pairs to the end of
     * the line. The list length follows the remaining tokens, not numPlayers, which is only passed
     * on in intparam3. A lone trailing login makes the state read throw, and the whole message is
     * dropped.
     */
    private void getROOM_INFO(String command) {
        StringTokenizer st = new StringTokenizer(command,
                "||");
        st.nextToken();

        int room = Integer.parseInt(st.nextToken());
        int language = Integer.parseInt(st.nextToken());
        int numPlayers = Integer.parseInt(st.nextToken());

        ClientEvent event = new ClientEvent(this);
        event.intparam1 = room;
        event.intparam2 = language;
        event.intparam3 = numPlayers;

        ArrayList<PlayerInfo> players = new ArrayList<PlayerInfo>();

        while (st.hasMoreTokens()) {
            PlayerInfo player = new PlayerInfo();
            player.login = st.nextToken();
            player.state = Integer.parseInt(st.nextToken());
            players.add(player);
        }

        event.objparam = players;
        for (ClientListener listener : listenerList) {
            listener.onRoomInfo(event);
        }

    }

    /**
     * Every stat arrives as a string and is parsed here, except regDate, which stays a string. A
     * non-numeric stat throws NumberFormatException back to run() before any listener is called.
     */
    private void getPLAYER_INFO(String PlayerName, String points, String loses, String regDate, String wins, String words, String letters, String draw) {
        PlayerInfo player = new PlayerInfo();
        player.login = PlayerName;
        player.points = Integer.parseInt(points);
        player.loses = Integer.parseInt(loses);
        player.regdate = regDate;
        player.wins = Integer.parseInt(wins);
        player.words = Integer.parseInt(words);
        player.letters = Integer.parseInt(letters);
        player.ties = Integer.parseInt(draw);
        ClientEvent event = new ClientEvent(this);
        event.objparam = player;
        for (ClientListener listener : listenerList) {
            listener.onPlayerInfo(event);
        }
    }

    /**
     * Every three tokens after the code become one Room. A line with only the code yields an empty
     * list, and one or two leftover tokens throw before dispatch.
     */
    private void getROOMS_LIST(String command) {
        ArrayList<Room> updatedArrayRooms = new ArrayList<Room>();
        StringTokenizer st = new StringTokenizer(command,
                "||");
        st.nextToken();
        while (st.hasMoreTokens()) {
            Room room = new Room(Integer.parseInt(st.nextToken()),
                    Integer.parseInt(st.nextToken()),
                    Integer.parseInt(st.nextToken())
            );
            updatedArrayRooms.add(room);
        }

        ClientEvent event = new ClientEvent(this);
        event.objparam = updatedArrayRooms;
        for (ClientListener listener : listenerList) {
            listener.onRoomsList(event);
        }
    }

    private void getINVITE_ACK(int state, String name) {
        ClientEvent event = new ClientEvent(this);
        event.intparam1 = state;
        event.stringparam1 = name;
        for (ClientListener listener : listenerList) {
            listener.onInviteAck(event);
        }
    }

    private void getINVITE(String name) {
        ClientEvent event = new ClientEvent(this);
        event.stringparam1 = name;
        for (ClientListener listener : listenerList) {
            listener.onInvite(event);
        }
    }

    private void getSTART_GAME(String name) {
        ClientEvent event = new ClientEvent(this);
        event.stringparam1 = name;
        for (ClientListener listener : listenerList) {
            listener.onStartGame(event);
        }
    }

    private void getFIRST_WORD(String word) {
        ClientEvent event = new ClientEvent(this);
        event.stringparam1 = word;
        for (ClientListener listener : listenerList) {
            listener.onFirstWord(event);
        }

    }

    /**
     * onTurn with null signals a normal turn. getWORD_ACK_BAD calls the same method with an event
     * whose intparam1 is 1, so listeners must check for null first.
     */
    private void getTURN() {
        for (ClientListener listener : listenerList) {
            listener.onTurn(null);
        }

    }

    private void getWAIT_OPPONENT() {
        for (ClientListener listener : listenerList) {
            listener.onWaitOpponent(null);
        }

    }

    /**
     * The coordinates go in intparam1 and intparam2, and the word and letter go in the string
     * fields.
     */
    private void getWORD(String word, int x, int y, String letter) {
        Log.d("BLOCKHEAD", "Get word: " + word + " " + x + " " + y + " " + letter);
        ClientEvent event = new ClientEvent(this);
        event.stringparam1 = word;
        event.stringparam2 = letter;
        event.intparam1 = x;
        event.intparam2 = y;
        for (ClientListener listener : listenerList) {
            listener.onWord(event);
        }

    }

    /**
     * A fresh event is built for each listener, so a change one listener makes to it cannot reach
     * the next.
     */
    public void getWORD_ACK_BAD() {
        for (ClientListener listener : listenerList) {
            ClientEvent event = new ClientEvent(this);
            event.intparam1 = 1;
            listener.onTurn(event);
        }

    }

    /**
     * After the code come a game-over flag ("1" means over, anything else means not over), the
     * first word, and 25 letters filling a 5x5 grid row by row. Next come player one's name, a
     * word count and that many words, then player two's in the same way, and finally the seconds
     * remaining. A count of 0 consumes no word tokens, so the next field is read straight after
     * it.
     */
    private void getGAME_STATE(String command) {
        StringTokenizer st = new StringTokenizer(command,
                "||");
        st.nextToken();

        GameState state = new GameState();
        String gameOver = st.nextToken();
        state.isGameOver = gameOver.equals("1");

        state.first_word = st.nextToken();
        // Row-major order: the sixth letter token lands in letters[1][0].
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                state.letters[i][j] = st.nextToken();
            }
        }

        state.p1name = st.nextToken();
        int size1 = Integer.parseInt(st.nextToken());
        for (int i = 0; i < size1; i++) {
            state.p1_words.add(st.nextToken());
        }

        state.p2name = st.nextToken();
        int size2 = Integer.parseInt(st.nextToken());
        for (int i = 0; i < size2; i++) {
            state.p2_words.add(st.nextToken());
        }
        state.secondsRemain = Integer.parseInt(st.nextToken());
        ClientEvent event = new ClientEvent(this);
        event.objparam = state;
        for (ClientListener listener : listenerList) {
            listener.onGameState(event);
        }

    }

    /**
     * Skip and timeout carry no data and pass null.
     */
    private void getSKIP() {
        for (ClientListener listener : listenerList) {
            listener.onSkip(null);
        }
    }

    private void getTIMEOUT() {
        for (ClientListener listener : listenerList) {
            listener.onTimeout(null);
        }
    }

    /**
     * Both values are forwarded as received; listeners decide what they mean.
     */
    private void getGAMEOVER(int winner, int reason) {
        ClientEvent event = new ClientEvent(this);
        event.intparam1 = winner;
        event.intparam2 = reason;
        for (ClientListener listener : listenerList) {
            listener.onGameOver(event);
        }
    }

    /**
     * Unlike the other handlers, this one hands listeners a Message built from sender and text
     * instead of a ClientEvent.
     */
    private void getROOM_CHAT_MESSAGE(String from, String text) {
        Message message = new Message(from, text);
        for (ClientListener listener : listenerList) {
            listener.onRoomChatMessage(message);
        }
    }

    // Listeners
    public void addClientListener(ClientListener toAdd) {

        // Keeps at most one listener per concrete class: any registered listener whose class name
        // matches the new one is removed before the new one is appended, so adding again replaces
        // the old instance.
        Log.d("QUIZ", "Add listener: " + toAdd.getClass().getName());
        for (int i = 0; i < listenerList.size(); i++) {
            if (listenerList.get(i).getClass().getName().equals(toAdd.getClass().getName())) {
                listenerList.remove(i);
                Log.d("QUIZ", "Remove existing listener");
            }
        }

        listenerList.add(toAdd);
    }

    public void removeClientListener(ClientListener toRemove) {
        Log.d("QUIZ", "Remove listener: " + toRemove.getClass().getName());
        // Removes the given instance as matched by equals; a different instance of the same class
        // stays registered.
        listenerList.remove(toRemove);
    }

    // Other
    public void stop() {
        // Only clears the flag. The read loop exits after its current readLine returns, and run()
        // then does the cleanup and calls onDisconnect.
        running = false;
    }

    /**
     * Sends a bare code as decimal text; for example, 51 becomes "51".
     */
    public void send(int data) {
        send("" + data);
    }

    /**
     * Queues the line on the writer thread and returns at once; println appends the line separator
     * and, with auto-flush, pushes it to the socket.
     */
    public void send(final String data) {
        outExecutor.execute(new Runnable() {
            @Override
            public void run() {
                out.println(data);
            }
        });
    }
}
