/*
 * Plain holder that pairs a player's login with their points and ranking position.
 */
package com.Tellalor;

public class PlayerStat {
    String login;
    int points;
    int position;
    public PlayerStat(String login, int points, int position) {
        this.login = login;
        this.points = points;
        this.position = position;
    }
}
