/*
 * Immutable description of one game room: its id, a language code compared against
 * Protocol.LANGUAGE_RU and LANGUAGE_EN, and the player count that RoomAdapter displays.
 */
package com.Tellalor;

public class Room {
    private int id;
    private int language;
    private int numPlayers;

    public Room(int id, int language, int numPlayers) {
        this.id = id;
        this.language = language;
        this.numPlayers = numPlayers;
    }

    public int getId() {
        return id;
    }

    public int getLanguage() {
        return language;
    }

    public int getNumPlayers() {
        return numPlayers;
    }
}
