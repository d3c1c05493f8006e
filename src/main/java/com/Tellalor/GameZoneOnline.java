package com.Tellalor;

import android.content.Context;
import android.util.AttributeSet;

import com.Tellalor.model.Player;
import com.Tellalor.ui.view.GameView;

import java.util.ArrayList;

/**
 * The board of an online game: the server gives the first word and the opponent's words, and its
 * game state restores the board.
 */
public class GameZoneOnline extends GameView {

    public GameZoneOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the server's first word across the middle row. */
    public void setFirstWord(String word) {
        first_word = word;
        putFirstWord();
    }

    /** Restores the board, the first word, the names, the words and the points. */
    public void updateGameState(GameState state) {
        first_word = state.first_word;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                map[i][j] = state.letters[i][j].equals("0") ? "" : state.letters[i][j];
            }
        }
        restore(player1, state.p1name, state.p1_words);
        restore(player2, state.p2name, state.p2_words);
        path.clear();
        lastLetter = null;
        invalidate();
    }

    private static void restore(Player player, String name, ArrayList<String> words) {
        player.setPlayerName(name);
        player.mWords.clear();
        player.mWords.addAll(words);
        int points = 0;
        for (String w : words) {
            points += w.length();
        }
        player.setPoints(points);
        player.setChoosedLetter("0");
        player.mPlayerStack.clear();
    }

    /**
     * Applies the word of whichever player made it: the opponent's letter, set by
     * InGameOnline.onWord, goes onto the board first.
     */
    @Override
    public void turn(boolean skip) {
        if (!player2.getChoosedLetter().equals("0")) {
            curPlayer = player2;
            map[player2.mChoosedLetterI][player2.mChoosedLetterJ] = player2.getChoosedLetter();
        }
        super.turn(skip);
        if (getContext() instanceof InGameOnline) {
            ((InGameOnline) getContext()).setPlayerStats();
        }
    }
}
