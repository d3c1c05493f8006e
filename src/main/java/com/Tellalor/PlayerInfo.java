/*
 * Serializable record of one player's profile and statistics; state holds one of the STATE_
 * constants for free, playing or proposing.
 */
package com.Tellalor;

public class PlayerInfo implements java.io.Serializable {

    public String login;
    public int words;
    public int points;
    public int letters;
    public String regdate;
    public String lastlogin;
    public int state;

    public static final int STATE_FREE = 4;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PROPOSING = 6;

    public int wins, loses, ties;

}
