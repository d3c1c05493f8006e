/*
 * Holds and draws the 5×5 letter board and runs the turns of a local game. A player first marks an
 * empty cell next to a letter for the new letter, then traces a word through adjacent filled
 * cells; path and the player's letter stack grow in step. turn scores or undoes the move, passes
 * play, writes the autosave file and, against the device, runs a depth-first search for the
 * device's reply. player1, player2 and dict must be set before setFirstWord, turn or drawing with
 * a player.
 */
package com.Tellalor.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.Tellalor.BlockheadApplication;
import com.Tellalor.Dictionary;
import com.Tellalor.MyApplication;
import com.Tellalor.Theme;
import com.Tellalor.model.Player;
import com.Tellalor.ui.activity.GameActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The 5×5 board of a local game: its letters, the word being traced, the rules of a turn, the
 * device's moves, and the autosave.
 */
public class GameView extends View {

    /**
     * Board side; row SIZE / 2 = 2 is the middle row that takes the first word.
     */
    public static final int SIZE = 5;

    public Player player1, player2, curPlayer;
    public Dictionary dict;
    public boolean time_game;
    /**
     * gametype 0 is a game against the device (see turn); to_turn is saved and restored as the
     * turn time.
     */
    public int to_turn, difficulty, dict_lang, gametype;
    public String first_word;
    public int color_grid, color_letters, color_new_letter;
    /**
     * Board side in pixels, the smaller of the view's width and height; each cell is a fifth of
     * it.
     */
    public float map_size;

    /** The board; an empty cell holds "". Both players get its rows. */
    protected String[][] map = new String[SIZE][SIZE];
    /** Cells of the word being traced, as {i, j}. */
    protected ArrayList<int[]> path = new ArrayList<>();
    /** The cell of the last letter placed, drawn as the new letter until the next one. */
    protected int[] lastLetter;
    /**
     * Longest word the device's search extends to; set from difficulty by setMaxLetters.
     */
    private int maxLetters;
    private final Theme theme;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String[] row : map) {
            // Cells start as "" so filled, save and drawing treat them as empty rather than null.
            Arrays.fill(row, "");
        }
        theme = ((MyApplication) context.getApplicationContext()).getCurrentTheme();
        SharedPreferences save = PreferenceManager.getDefaultSharedPreferences(context);
        // Colours saved by the settings screen win over the theme's; a missing key falls back to
        // the theme.
        color_grid = save.getInt("grid_color", theme.gridColor);
        color_letters = save.getInt("letters_color", theme.letterColor);
        color_new_letter = save.getInt("new_letter_color", theme.newLetterColor);
    }

    /** The device's words are at most 3, 5 or 7 letters long, from easy to hard. */
    public void setMaxLetters(int difficulty) {
        maxLetters = 3 + 2 * difficulty;
    }

    public void setMapToPlayers() {
        player1.setPlayerMap(map);
        player2.setPlayerMap(map);
    }

    /** Puts first_word, or a word of the dictionary when it is empty, across the middle row. */
    public void setFirstWord() {
        // Any word not exactly five letters, null included, is replaced by a generated one, so
        // putFirstWord can take one letter per column.
        if (first_word == null || first_word.length() != SIZE) {
            first_word = dict.generateFirst();
        }
        putFirstWord();
        // Saved at once so a game closed before the first turn can still be restored.
        save();
    }

    protected void putFirstWord() {
        for (int j = 0; j < SIZE; j++) {
            // For "house", row 2 becomes h, o, u, s, e.
            map[SIZE / 2][j] = first_word.substring(j, j + 1);
        }
        invalidate();
    }

    private float cell() {
        return map_size / SIZE;
    }

    private int[] cellAt(float x, float y) {
        // Touches are shifted by the margin that centres the board: on a 1080×1920 view map_size
        // is 1080, the top margin 420 and a cell 216, so y = 700 gives row floor(280 / 216) = 1.
        // Math.floor keeps touches above or left of the board negative, so they are rejected
        // instead of truncating to 0.
        int j = (int) Math.floor((x - (getWidth() - map_size) / 2) / cell());
        int i = (int) Math.floor((y - (getHeight() - map_size) / 2) / cell());
        return (i >= 0 && i < SIZE && j >= 0 && j < SIZE) ? new int[]{i, j} : null;
    }

    private boolean filled(int i, int j) {
        // Out-of-range indices count as empty, so the neighbour checks need no bounds tests of
        // their own.
        return i >= 0 && i < SIZE && j >= 0 && j < SIZE && map[i][j].length() > 0;
    }

    private boolean nextToLetter(int i, int j) {
        return filled(i - 1, j) || filled(i + 1, j) || filled(i, j - 1) || filled(i, j + 1);
    }

    private static boolean neighbours(int[] a, int[] b) {
        // Manhattan distance 1 means up, down, left or right only; diagonal cells are 2 apart.
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) == 1;
    }

    private boolean inPath(int[] c) {
        for (int[] p : path) {
            if (p[0] == c[0] && p[1] == c[1]) {
                return true;
            }
        }
        return false;
    }

    /** The touched cell is empty and next to a letter: it is remembered for the chosen letter. */
    public boolean canSetLetter(float x, float y) {
        int[] c = cellAt(x, y);
        // Only the coordinates are recorded here; the board cell itself stays empty.
        if (c == null || filled(c[0], c[1]) || !nextToLetter(c[0], c[1])) {
            return false;
        }
        curPlayer.setChoosedLetterCoord(c[0], c[1]);
        return true;
    }

    public void ChooseFirstLetter(float x, float y) {
        int[] c = cellAt(x, y);
        if (c != null && filled(c[0], c[1])) {
            addToPath(c);
        }
    }

    public void ChooseLetter(float x, float y) {
        int[] c = cellAt(x, y);
        // path must already hold a cell, so ChooseFirstLetter has to come first; on an empty path
        // path.get(-1) throws.
        if (c != null && filled(c[0], c[1]) && !inPath(c) && neighbours(c, path.get(path.size() - 1))) {
            addToPath(c);
        }
    }

    private void addToPath(int[] c) {
        path.add(c);
        // Letters are pushed in the same order as cells are added to path; the stack's toString is
        // then read as the word.
        curPlayer.mPlayerStack.push(map[c[0]][c[1]]);
        invalidate();
    }

    private boolean hasNewLetter() {
        // "0" marks that the player has no chosen letter.
        return !curPlayer.getChoosedLetter().equals("0");
    }

    /** Takes back the traced word and the new letter. */
    public void clearCurPlayer() {
        if (hasNewLetter()) {
            // The board cell is emptied only when a letter was chosen; a bare coordinate leaves
            // the board as it was.
            map[curPlayer.mChoosedLetterI][curPlayer.mChoosedLetterJ] = "";
            curPlayer.setChoosedLetter("0");
        }
        curPlayer.mPlayerStack.clear();
        path.clear();
        invalidate();
    }

    /** The traced word uses the new letter. */
    public boolean correctStack() {
        // True only when the new letter's cell is among the traced cells, so every word must pass
        // through the letter just placed.
        return hasNewLetter() && !curPlayer.mPlayerStack.isEmpty()
                && inPath(new int[]{curPlayer.mChoosedLetterI, curPlayer.mChoosedLetterJ});
    }

    /** Neither player has played the word. */
    public boolean checkRepWord() {
        // Exact string match against both players' word lists.
        return notPlayed(curPlayer.mPlayerStack.toString());
    }

    private boolean notPlayed(String word) {
        return !player1.mWords.contains(word) && !player2.mWords.contains(word);
    }

    /** The dictionary, with the user's words, holds the word. */
    public boolean checkWord() {
        return dict.correctWord(curPlayer.mPlayerStack.toString(), true);
    }

    /**
     * Ends the current player's turn: with skip false the word scores its length and the new
     * letter stays; with skip true an unconfirmed letter is taken back. Play then passes, the game
     * is saved, and the game ends when the board is full. Against the device, it moves next.
     */
    public void turn(boolean skip) {
        // Skipping leaves lastLetter as it was, so the previous move's letter stays highlighted.
        if (skip) {
            clearCurPlayer();
        } else {
            String word = curPlayer.mPlayerStack.toString();
            // A five-letter word adds 5 points.
            curPlayer.setPoints(curPlayer.getPoints() + word.length());
            curPlayer.mWords.add(word);
            // Taken before the choice is reset to "0", since onDraw falls back to lastLetter once
            // the player has no new letter.
            lastLetter = new int[]{curPlayer.mChoosedLetterI, curPlayer.mChoosedLetterJ};
            curPlayer.setChoosedLetter("0");
            curPlayer.mPlayerStack.clear();
            path.clear();
        }
        curPlayer = curPlayer == player1 ? player2 : player1;
        invalidate();
        // Stats, the end check, saving and the device's move run only when the view sits in a
        // GameActivity.
        if (getContext() instanceof GameActivity) {
            GameActivity activity = (GameActivity) getContext();
            activity.setPlayerStats();
            activity.updateSkipButton();
            if (isFull()) {
                // A finished game's autosave is deleted, so load finds nothing to resume.
                saveFile().delete();
                activity.onGameOver();
                return;
            }
            save();
            // moveDevice ends by calling turn again, which hands play back to player1, so the
            // device moves once per human turn.
            if (gametype == 0 && curPlayer == player2) {
                moveDevice();
            }
        }
    }

    private boolean isFull() {
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                if (!filled(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The device's word, its cells, and the cell and letter it adds. */
    private String bestWord;
    private ArrayList<int[]> bestPath;
    private int[] bestCell;

    /**
     * The device plays the longest word it finds through a letter put next to a letter, or skips
     * when it finds none.
     */
    void moveDevice() {
        // Reset so a word found for an earlier move is never reused.
        bestWord = null;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                if (filled(i, j) || !nextToLetter(i, j)) {
                    continue;
                }
                // Each letter from dict.first to dict.last is tried in each empty cell next to a
                // letter, and a search starts from every filled cell for each trial.
                for (char l = dict.first; l <= dict.last; l++) {
                    // The trial letter is written into the board so search and filled treat it as
                    // an ordinary letter.
                    map[i][j] = String.valueOf(l);
                    for (int si = 0; si < SIZE; si++) {
                        for (int sj = 0; sj < SIZE; sj++) {
                            if (filled(si, sj)) {
                                search(new int[]{i, j}, new ArrayList<int[]>(), si, sj, "");
                            }
                        }
                    }
                }
                // Cleared after all letters for this cell are tried; the winning letter is
                // recovered later from bestWord.
                map[i][j] = "";
            }
        }
        if (bestWord == null) {
            // No word found, so the device passes.
            turn(true);
            return;
        }
        // The added letter is the character of bestWord at bestCell's position in bestPath: with
        // bestWord "cat" and bestCell second in bestPath, it is "a".
        map[bestCell[0]][bestCell[1]] = letterOf(bestCell);
        curPlayer.setChoosedLetterCoord(bestCell[0], bestCell[1]);
        curPlayer.setChoosedLetter(map[bestCell[0]][bestCell[1]]);
        curPlayer.mPlayerStack.setstring(bestWord);
        // The device's cells become path so turn sees the traced word; turn then clears it.
        path = bestPath;
        turn(false);
    }

    private String letterOf(int[] cell) {
        for (int k = 0; k < bestPath.size(); k++) {
            if (bestPath.get(k)[0] == cell[0] && bestPath.get(k)[1] == cell[1]) {
                return bestWord.substring(k, k + 1);
            }
        }
        // Not reached for bestCell, since a word is recorded only when its cells include the new
        // cell.
        return "";
    }

    /**
     * Depth-first walk over adjacent filled cells. cells and word describe the current path; cells
     * is one list shared down the recursion and restored on the way back.
     */
    private void search(int[] newCell, ArrayList<int[]> cells, int i, int j, String word) {
        int[] c = {i, j};
        cells.add(c);
        word += map[i][j];
        boolean usesNew = false;
        for (int[] p : cells) {
            usesNew |= p[0] == newCell[0] && p[1] == newCell[1];
        }
        // Only a strictly longer word replaces the best, so among equal lengths the first one
        // found wins.
        if (usesNew && (bestWord == null || word.length() > bestWord.length())
                && dict.correctWord(word, true) && notPlayed(word)) {
            bestWord = word;
            bestPath = new ArrayList<>(cells);
            bestCell = newCell;
        }
        // The path grows only while shorter than maxLetters, and a four-letter prefix grows only
        // when dict.CorrectWordPart accepts it; other lengths are not checked.
        if (word.length() < maxLetters && (word.length() != 4 || dict.CorrectWordPart(word))) {
            int[][] steps = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
            for (int[] s : steps) {
                int ni = i + s[0], nj = j + s[1];
                boolean used = false;
                for (int[] p : cells) {
                    used |= p[0] == ni && p[1] == nj;
                }
                // filled also checks bounds, so steps off the edge are skipped.
                if (filled(ni, nj) && !used) {
                    search(newCell, cells, ni, nj, word);
                }
            }
        }
        // Removes this cell so the caller's cells list is back as it was before the call.
        cells.remove(cells.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A game background picked on the settings screen wins over the theme's drawable.
        Drawable back = ((BlockheadApplication) getContext().getApplicationContext()).getGameBack();
        if (back == null) {
            back = getResources().getDrawable(theme.gameBackDrawable);
        }
        back.setBounds(0, 0, getWidth(), getHeight());
        back.draw(canvas);

        // Recomputed on each draw so touches map onto the board as last drawn.
        map_size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - map_size) / 2, top = (getHeight() - map_size) / 2, cell = cell();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color_grid);
        // Traced cells are filled in the grid colour at alpha 90 of 255; the grid lines after them
        // are opaque.
        paint.setAlpha(90);
        for (int[] p : path) {
            canvas.drawRect(left + p[1] * cell, top + p[0] * cell, left + (p[1] + 1) * cell, top + (p[0] + 1) * cell, paint);
        }
        paint.setAlpha(255);
        paint.setStrokeWidth(3);
        for (int k = 0; k <= SIZE; k++) {
            canvas.drawLine(left, top + k * cell, left + map_size, top + k * cell, paint);
            canvas.drawLine(left + k * cell, top, left + k * cell, top + map_size, paint);
        }
        paint.setTypeface(theme.typefaceViews);
        paint.setTextSize(cell * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The pending new letter is highlighted; with none, the last letter placed is.
        int[] newLetter = curPlayer != null && hasNewLetter()
                ? new int[]{curPlayer.mChoosedLetterI, curPlayer.mChoosedLetterJ} : lastLetter;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                boolean isNew = newLetter != null && newLetter[0] == i && newLetter[1] == j;
                paint.setColor(isNew ? color_new_letter : color_letters);
                // The baseline sits three quarters down the cell; empty cells draw "" and show
                // nothing.
                canvas.drawText(map[i][j], left + (j + 0.5f) * cell, top + (i + 0.75f) * cell, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map_size = Math.min(w, h);
    }

    public static File saveFile() {
        // One fixed file, so only one game at a time can be saved.
        return new File(Environment.getExternalStorageDirectory().getPath() + "/Blockhead", "autosave.txt");
    }

    /** Writes the game to Blockhead/autosave.txt; a game that can't be saved goes on. */
    void save() {
        File f = saveFile();
        // Makes the Blockhead folder first, since FileWriter does not create missing directories.
        f.getParentFile().mkdirs();
        // Layout: four lines per player (name, points, skipped flag, comma-joined words), the
        // current player as 1 or 2, then gametype,difficulty,dict_lang,time_game,to_turn, the
        // first word, and five rows with "." for an empty cell.
        try (PrintWriter out = new PrintWriter(new FileWriter(f))) {
            for (Player p : new Player[]{player1, player2}) {
                out.println(p.getPlayerName());
                out.println(p.getPoints());
                out.println(p.mSkipped);
                out.println(String.join(",", p.mWords));
            }
            out.println(curPlayer == player1 ? 1 : 2);
            out.println(gametype + "," + difficulty + "," + dict_lang + "," + time_game + "," + to_turn);
            out.println(first_word);
            for (String[] row : map) {
                StringBuilder line = new StringBuilder();
                for (String s : row) {
                    // Each cell must hold exactly one character for load's substring(j, j + 1) to
                    // read the row back.
                    line.append(s.isEmpty() ? "." : s);
                }
                out.println(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Restores the game from Blockhead/autosave.txt; false when there is none to restore. */
    public boolean load(Context context) {
        // Reads lines in the order save writes them; a missing file, a short file or a bad number
        // ends in the catch and returns false.
        try (BufferedReader in = new BufferedReader(new FileReader(saveFile()))) {
            for (Player p : new Player[]{player1, player2}) {
                p.setPlayerName(in.readLine());
                p.setPoints(Integer.parseInt(in.readLine()));
                p.mSkipped = Boolean.parseBoolean(in.readLine());
                // A player with no words is saved as an empty line; split then gives one empty
                // string, which is skipped.
                for (String w : in.readLine().split(",")) {
                    if (!w.isEmpty()) {
                        p.mWords.add(w);
                    }
                }
            }
            curPlayer = in.readLine().equals("1") ? player1 : player2;
            String[] settings = in.readLine().split(",");
            gametype = Integer.parseInt(settings[0]);
            difficulty = Integer.parseInt(settings[1]);
            dict_lang = Integer.parseInt(settings[2]);
            time_game = Boolean.parseBoolean(settings[3]);
            to_turn = Integer.parseInt(settings[4]);
            first_word = in.readLine();
            for (int i = 0; i < SIZE; i++) {
                String line = in.readLine();
                for (int j = 0; j < SIZE; j++) {
                    String s = line.substring(j, j + 1);
                    map[i][j] = s.equals(".") ? "" : s;
                }
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        // The activity's settings are updated only after the whole file has been read.
        setMaxLetters(difficulty);
        if (context instanceof GameActivity) {
            GameActivity activity = (GameActivity) context;
            activity.gametype = gametype;
            activity.time_game = time_game;
            // Both the turn length and the running clock start from the saved to_turn.
            activity.turnTime = activity.time = to_turn;
        }
        return true;
    }
}
