/*
 * Setup form for a local game with spinners for game type, difficulty, dictionary and turn time,
 * two player-name fields and an optional five-letter first word. onCreate fills the controls from
 * the default shared preferences, and onItemSelected then switches controls depending on whether
 * game type 0, the game against "Android", is chosen. The toolbar start item runs startGame, which
 * checks the first word, writes the choices back to preferences, finishes this screen and launches
 * GameActivity with the chosen settings. The time spinner position is stored as is but passed to
 * the game converted to a number.
 */
package com.Tellalor.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Tellalor.MyApplication;
import com.Tellalor.R;
import com.Tellalor.util.Analytics;

public class NewGameActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
    private EditText p1name, p2name, first_word;
    private Spinner gametype, difficulty, dict, time;
    private TextView diff_label;
    /**
     * Kept as a field because onItemSelected reads the stored second player name when switching
     * away from game type 0.
     */
    private SharedPreferences save;
    private CheckBox check_time;
    private LinearLayout time_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication myApplication = (MyApplication) getApplication();
        // The returned theme is not used by this screen.
        myApplication.getCurrentTheme();
        setContentView(R.layout.new_game_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // return to previous activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.new_game);
        gametype = (Spinner) findViewById(R.id.spinner_gametype);
        gametype.setOnItemSelectedListener(this);

        ArrayAdapter<?> adapter_gametype = ArrayAdapter.createFromResource(
                this, R.array.game_type_array,
                android.R.layout.simple_spinner_item);
        adapter_gametype
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gametype.setAdapter(adapter_gametype);

        diff_label = (TextView) findViewById(R.id.label_difficulty);
        difficulty = (Spinner) findViewById(R.id.spinner_difficulty);
        ArrayAdapter<?> adapter_difficulty = ArrayAdapter.createFromResource(
                this, R.array.difficulty_array,
                android.R.layout.simple_spinner_item);
        adapter_difficulty
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficulty.setAdapter(adapter_difficulty);
        // Starts disabled; onItemSelected enables it when game type 0 is selected.
        difficulty.setEnabled(false);

        dict = (Spinner) findViewById(R.id.spinner_dictonary);
        ArrayAdapter<?> adapter_dict = ArrayAdapter.createFromResource(this,
                R.array.dictionary_array, android.R.layout.simple_spinner_item);
        adapter_dict
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dict.setAdapter(adapter_dict);
        dict.setEnabled(true);

        time = (Spinner) findViewById(R.id.spinner_to_turn);
        ArrayAdapter<?> adapter_time = ArrayAdapter.createFromResource(this,
                R.array.time_array, android.R.layout.simple_spinner_item);
        adapter_time
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        time.setAdapter(adapter_time);
        time.setEnabled(true);

        check_time = (CheckBox) findViewById(R.id.ckeck_time);
        time_layout = (LinearLayout) findViewById(R.id.time_layout);

        p1name = (EditText) findViewById(R.id.edit_player1);
        p2name = (EditText) findViewById(R.id.edit_player2);
        first_word = (EditText) findViewById(R.id.edit_first_word);
        first_word.setOnFocusChangeListener(this);
        save = PreferenceManager.getDefaultSharedPreferences(this);
        p1name.setText(save.getString("p1name", getString(R.string.player1)));
        p2name.setText(save.getString("p2name", getString(R.string.player2)));

        // Preferences hold spinner positions, not values; the dictionary defaults to position 1
        // when nothing is stored, and "to_turn" here is the time spinner index, not the number
        // sent to the game.
        gametype.setSelection(save.getInt("gametype", 0));
        difficulty.setSelection(save.getInt("dif", 0));
        dict.setSelection(save.getInt("dictionary", 1));
        time.setSelection(save.getInt("to_turn", 0));
        check_time.setChecked(save.getBoolean("time_game", false));

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_game, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_game__start:
                startGame();
                break;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
                               long id) {
        // Looks up the same spinner that onCreate already stored in this field.
        difficulty = (Spinner) findViewById(R.id.spinner_difficulty);

        if (parent.getId() == R.id.spinner_gametype) {

            // Position 0 is the game against "Android": the second name is fixed and locked,
            // difficulty is shown, and the time controls are disabled and hidden.
            if (position == 0) {
                difficulty.setVisibility(View.VISIBLE);
                diff_label.setVisibility(View.VISIBLE);
                difficulty.setEnabled(true);
                p2name.setText("Android");
                p2name.setEnabled(false);
                time.setEnabled(false);
                check_time.setEnabled(false);
                time_layout.setVisibility(View.GONE);
            } else {
                difficulty.setVisibility(View.GONE);
                diff_label.setVisibility(View.GONE);
                difficulty.setEnabled(false);
                p2name.setEnabled(true);
                // Restores the last human second-player name, which is available because startGame
                // never stores "Android" under "p2name".
                p2name.setText(save.getString("p2name", getString(R.string.player2)));
                time.setEnabled(true);
                check_time.setEnabled(true);
                time_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Do nothing
    }

    private void startGame() {

        // Only an empty first word or one of exactly five characters passes; for example "CAT" (3)
        // shows the five_char toast and nothing is saved or started. The length is measured before
        // upper-casing, so spaces count.
        if ((first_word.getText().toString().length() != 5)
                && (first_word.getText().toString().length() != 0)) {
            CharSequence text = getText(R.string.five_char);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        } else {
            Analytics.sendEvent(Analytics.START_LOCAL_GAME);

            SharedPreferences save = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = save.edit();
            editor.putString("p1name", p1name.getText().toString());
            // Keeps "Android" out of the stored second-player name so a later two-player game does
            // not prefill it.
            if (!p2name.getText().toString().equals("Android"))
                editor.putString("p2name", p2name.getText().toString());
            editor.putInt("gametype", gametype.getSelectedItemPosition());
            // Difficulty is saved even for game types where it is hidden, so the last used value
            // returns next time.
            editor.putInt("dif", difficulty.getSelectedItemPosition());
            editor.putInt("dictionary", dict.getSelectedItemPosition());
            editor.putBoolean("time_game", check_time.isChecked());
            editor.putInt("to_turn", time.getSelectedItemPosition());
            // Written synchronously with commit before this screen finishes and the game starts.
            editor.commit();

            // Finishing first removes the form from the back stack, so leaving the game returns to
            // whatever lies below it.
            finish();
            Intent i = new Intent(this, GameActivity.class);
            i.putExtra("load", 0);
            i.putExtra("p1name", p1name.getText().toString());
            i.putExtra("p2name", p2name.getText().toString());
            i.putExtra("gametype", gametype.getSelectedItemPosition());
            i.putExtra("dif", difficulty.getSelectedItemPosition());
            i.putExtra("dictionary", dict.getSelectedItemPosition());
            i.putExtra("time_game", check_time.isChecked());
            i.putExtra("first_word", first_word.getText().toString().toUpperCase());
            // Maps the spinner position to the "to_turn" value: 0→30, 1→60, 2→120, 3→180, 4→300;
            // for example position 2 passes 120. Any other position passes 0.
            switch (time.getSelectedItemPosition()) {
                case 0:
                    i.putExtra("to_turn", 30);
                    break;
                case 1:
                    i.putExtra("to_turn", 60);
                    break;
                case 2:
                    i.putExtra("to_turn", 120);
                    break;
                case 3:
                    i.putExtra("to_turn", 180);
                    break;
                case 4:
                    i.putExtra("to_turn", 300);
                    break;
                default:
                    i.putExtra("to_turn", 0);
                    break;
            }
            startActivity(i);
        }
    }

    @Override
    public void onFocusChange(View v, boolean b) {
        // The hint toast is shown only when the first-word field gains focus, not when it loses
        // it.
        if (v.getId() == R.id.edit_first_word && b) {
            CharSequence text = getText(R.string.toast_first_word);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
    }
}
