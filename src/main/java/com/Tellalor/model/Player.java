/*
 * Holds one player's state for a game: name, score, whether they have used their skip, the letter
 * placed this turn with its grid position, their copy of the board, the stack of letters being
 * built into a word, and the words they have played.
 */
package com.Tellalor.model;

import com.Tellalor.MyStack;

import java.util.ArrayList;

public class Player {

    private String mPlayerName;
    private int mPoints = 0;
    public boolean mSkipped = false;
    public int mChoosedLetterI, mChoosedLetterJ;
    /**
     * "0" means no letter has been placed yet this turn; GameActivity.onTouch checks this value to
     * decide between opening the letter picker and selecting letters.
     */
    private String mChoosedLetter = "0";
    public String[][] mPlayerMap;
    public MyStack mPlayerStack = new MyStack();
    public ArrayList<String> mWords = new ArrayList<>();

    public void setPlayerName(String name) {
        mPlayerName = name;
    }

    public String getPlayerName() {
        return mPlayerName;
    }

    public void setPoints(int pts) {
        mPoints = pts;
    }

    public synchronized int getPoints() {
        return mPoints;
    }

    public void setChoosedLetter(String letter) {
        mChoosedLetter = letter;
    }

    public String getChoosedLetter() {
        return mChoosedLetter;
    }

    public void setPlayerMap(String[][] map) {
        // clone copies only the outer array, so each row stays shared with the caller's map.
        mPlayerMap = map.clone();
    }

    public void setChoosedLetterCoord(int i, int j) {
        mChoosedLetterI = i;
        mChoosedLetterJ = j;
    }

}
