/*
 * Plain data holder for one game; the constructor creates an empty 5-by-5 letter grid and an empty
 * word list for each player, leaving the other fields at Java defaults.
 */
package com.Tellalor;

import java.util.ArrayList;

public class GameState {

    public String[][] letters;
    public String first_word;
    public ArrayList<String> p1_words;
    public ArrayList<String> p2_words;
    public int secondsRemain;
    public boolean isGameOver;
    public String p1name;
    public String p2name;

    public GameState(){
        letters = new String[5][5];
        p1_words = new ArrayList<>();
        p2_words = new ArrayList<>();
    }
}
