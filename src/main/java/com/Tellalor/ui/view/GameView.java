package com.Tellalor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.Tellalor.Dictionary;
import com.Tellalor.model.Player;

public class GameView extends View {

    public Player player1, player2, curPlayer;
    public Dictionary dict;
    public boolean time_game;
    public int to_turn, difficulty, dict_lang, gametype;
    public String first_word;
    public int color_grid, color_letters, color_new_letter;
    public float map_size;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLetters(int difficulty) {
    }

    public boolean load(Context context) {
        return false;
    }

    public void setMapToPlayers() {
    }

    public void setFirstWord() {
    }

    public boolean canSetLetter(float x, float y) {
        return false;
    }

    public void ChooseFirstLetter(float x, float y) {
    }

    public void ChooseLetter(float x, float y) {
    }

    public void clearCurPlayer() {
    }

    public boolean correctStack() {
        return false;
    }

    public boolean checkRepWord() {
        return false;
    }

    public boolean checkWord() {
        return false;
    }

    public void turn(boolean skip) {
    }
}
