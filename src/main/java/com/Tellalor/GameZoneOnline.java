package com.Tellalor;

import android.content.Context;
import android.util.AttributeSet;

import com.Tellalor.ui.view.GameView;

public class GameZoneOnline extends GameView {

    public GameZoneOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstWord(String word) {
    }

    public void updateGameState(GameState state) {
    }
}
