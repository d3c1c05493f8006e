/*
 * Gathers the integer message codes and a field separator as compile-time constants. Because
 * static final values are inlined into the classes that read them, a changed value takes effect
 * only after those classes are recompiled. Every code here is a distinct number. Several replies
 * carry an ACK suffix and sit one above their request, such as HELLO 1 and HELLO_ACK 2, or LOGIN 3
 * and LOGIN_ACK 4.
 */
package com.Tellalor;

public class Protocol {
    public static final int HELLO = 1;
    public static final int HELLO_ACK = 2;
    public static final int LOGIN = 3;
    /**
     * Encrypted variants add 1000 to the plain code: LOGIN 3 becomes LOGIN_ENC 1003, and REGISTER
     * 11 and REQEST_PASSWORD 15 follow the same rule as 1011 and 1015.
     */
    public static final int LOGIN_ENC = 1003;
    public static final int LOGIN_ACK = 4;    
    public static final int GET_SERVER_STATS = 5;
    public static final int GET_SERVER_STATS_ACK = 6;
    public static final int MESSAGE = 7;
    public static final int MESSAGE_BROADCAST = 8;
    public static final int PLAYERS_LIST = 9;
    public static final int PING = 10;
    public static final int REGISTER = 11;
    public static final int REGISTER_ENC = 1011;
    public static final int REGISTER_OK = 12;
    public static final int REGISTER_EMAIL_EXISTS = 13;
    public static final int REGISTER_LOGIN_EXISTS = 14;
    
    public static final int REQEST_PASSWORD = 15;
    public static final int REQEST_PASSWORD_ENC = 1015;
    public static final int REQEST_PASSWORD_WRONG_EMAIL = 16;
    public static final int REQEST_PASSWORD_OK = 17;
    /**
     * REGISTER_ACK 18 and REQEST_PASSWORD_ACK 19 are not adjacent to their requests at 11 and 15,
     * so the plus-one pairing cannot be assumed when reading or adding codes.
     */
    public static final int REGISTER_ACK = 18;
    public static final int REQEST_PASSWORD_ACK = 19;
    public static final int DB_ERROR = 20;
    public static final int LOGIN_INVALID = 21;
    public static final int LOGIN_OK = 22;
    public static final int ENTER_GAME = 23;
    
    /**
     * RoomAdapter uses these two values as switch case labels to choose a dictionary label, so
     * they must stay distinct. A room carrying any other language code gets no label text.
     */
    public static final int LANGUAGE_RU = 24;
    public static final int LANGUAGE_EN = 25;
    public static final int MESSAGE_QUESTION = 26;
    public static final int MESSAGE_QUESTION_NEW_GAME_STARTS = 27; 
    public static final int MESSAGE_QUESTION_WAITING = 28;
    public static final int MESSAGE_QUESTION_NEW_QESTION_STARTS = 29;
    public static final int MESSAGE_QUESTION_NEW_QESTION = 30;
    public static final int MESSAGE_PLAYER_CONNECT = 31;
    public static final int MESSAGE_PLAYER_DISCONNECT = 32;
    public static final int MESSAGE_RIGHT_ANSWER = 33; 
    public static final int MESSAGE_BROADCAST_SERVER = 34;
    public static final int MESSAGE_TIP = 35;
    public static final int LOGIN_OLD_VERSION = 36;
    public static final int LOGIN_SERVER_REBOOT = 37;
    public static final int SUGGEST_QUESTION = 38;
    public static final int TROPHY_3_IN_ROW = 39;
    public static final int TROPHY_5_IN_ROW = 40;
    public static final int TROPHY_7_IN_ROW = 41;
    public static final int TROPHY_WIN = 42;
    public static final int EXIT_ROOM = 43;
    public static final int RELOGIN = 44;
    public static final int MESSAGE_PLAYER_WIN = 45;
    public static final int LEADERBOARD = 46;
    public static final int LEADERBOARD_ACK = 47;
    public static final int SUGGEST_QUESTION_ACK = 48;
    public static final int CHANGE_PASSWORD = 49;
    public static final int CHANGE_PASSWORD_ACK = 50;
    public static final int GET_SCORES = 51;
    
    public static final int LOGIN_DEMO_CONSTRAINT = 52;
    
    public static final int REGISTER_FAST = 53;
    public static final int REGISTER_FAST_ACK = 54;
    
    public static final int LOGIN_OK_FAST_REG = 55;
    public static final int BAD_QUESTION = 56;
    public static final int HALL_OF_FAME = 57;
    public static final int ROOM_INFO = 58;
    public static final int PLAYER_INFO = 59;
    public static final int ROOMS_LIST = 60;
    public static final int CHANGE_ROOM = 61;
    public static final int CHANGE_ROOM_FAILED = 62;
    public static final int INVITE = 64;
    public static final int INVITE_ACK = 65;
    public static final int INVITE_RESULT_OK = 66;
    public static final int INVITE_RESULT_DECLINE = 67;
    public static final int INVITE_RESULT_BUSY = 68;
    public static final int INVITE_RESULT_CANCEL = 69;
    
    public static final int START_GAME = 70;
    public static final int LOADED = 71;
    public static final int FIRST_WORD = 72;
    public static final int WAIT_OPPONENT = 73;
    public static final int TURN = 74;
    public static final int SKIP = 75;
    public static final int WORD = 76;
    public static final int GAMEOVER = 77;
    /**
     * GAMEOVER is followed by three reason codes (78 to 80) and then three outcome codes (81 to
     * 83). They share one number space with every other constant here, so a new reason or outcome
     * needs a number not already taken.
     */
    public static final int GAMEOVER_REASON_END = 78;
    public static final int GAMEOVER_REASON_TIMEOUT = 79;
    public static final int GAMEOVER_REASON_DISCONNECT = 80;
    public static final int YOU_WIN = 81;
    public static final int YOU_LOSE = 82;
    public static final int TIE = 83;
    public static final int GAME_STATE = 84;
    public static final int TIMEOUT = 85;
    public static final int GOOD_WORD = 86;
    public static final int BAD_WORD = 87;
    
    public static final int ROOM_CHAT_MESSAGE = 88;
    public static final int WORD_ACK_BAD = 89;
	/**
	 * A String compile-time constant: like the int codes, its value is embedded in the classes
	 * that use it.
	 */
	public static final String DELIMETER = "||";
}
