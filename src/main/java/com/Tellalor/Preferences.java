/*
 * Collects new-game settings, saves them to default SharedPreferences and launches InGame with the
 * same values as extras. onCreate restores the last saved names and spinner positions. Choosing
 * game type position 0 fixes player 2 as "Android", shows difficulty and hides the timer controls,
 * while any other type does the reverse and restores the saved player-2 name. Starting a game
 * checks the optional first word, commits preferences, finishes this screen and starts InGame,
 * turning the time spinner position into seconds.
 */
package com.Tellalor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Preferences extends Activity implements OnItemSelectedListener, OnClickListener, OnFocusChangeListener {

	Spinner gametype;
	Spinner difficulty;
	Spinner dict;
	Spinner time;
	CheckBox check_time;
	EditText p1name;
	EditText p2name;
	SharedPreferences save;
	TextView diff_label;
	
	EditText first_word;
	LinearLayout time_layout;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in MainMenu, the window feature is requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preferences);
	
        LinearLayout linearLayout  = (LinearLayout) findViewById(R.id.layout_prefs);
        // Reuses the menu background cached by MainMenu or SettingsActivity; with nothing cached,
        // the layout keeps its own background.
        Drawable d = ((BlockheadApplication) this.getApplicationContext()).getMenuBack();
		if (d!=null)
			linearLayout.setBackgroundDrawable(d);
    
        gametype = (Spinner)findViewById(R.id.spinner_gametype);
		gametype.setOnItemSelectedListener(this);
		ArrayAdapter<?> adapter_gametype = ArrayAdapter.createFromResource(this, 
		        R.array.game_type_array, android.R.layout.simple_spinner_item);
		        adapter_gametype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gametype.setAdapter(adapter_gametype);
		
		diff_label = (TextView) findViewById(R.id.label_difficulty);
		difficulty = (Spinner) findViewById(R.id.spinner_difficulty);
		ArrayAdapter<?> adapter_difficulty = ArrayAdapter.createFromResource(this, 
		        R.array.difficulty_array, android.R.layout.simple_spinner_item);
		        adapter_difficulty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		difficulty.setAdapter(adapter_difficulty);
		// Difficulty starts disabled and is enabled in onItemSelected once game type position 0 is
		// reported as selected.
		difficulty.setEnabled(false);
		
		dict = (Spinner) findViewById(R.id.spinner_dictonary);
		ArrayAdapter<?> adapter_dict = ArrayAdapter.createFromResource(this, 
		        R.array.dictionary_array, android.R.layout.simple_spinner_item);
		        adapter_dict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dict.setAdapter(adapter_dict);
		dict.setEnabled(true);
		
		time = (Spinner) findViewById(R.id.spinner_to_turn);
		ArrayAdapter<?> adapter_time = ArrayAdapter.createFromResource(this, 
		        R.array.time_array, android.R.layout.simple_spinner_item);
		        adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		time.setAdapter(adapter_time);
		time.setEnabled(true);
				
		check_time = (CheckBox) findViewById(R.id.ckeck_time);
		time_layout = (LinearLayout) findViewById(R.id.time_layout);
		
		Button start_game = (Button)findViewById(R.id.start_game);
		start_game.setOnClickListener(this);
		
		p1name = (EditText) findViewById(R.id.edit_player1);
		p2name = (EditText) findViewById(R.id.edit_player2);
		first_word = (EditText) findViewById(R.id.edit_first_word);
		first_word.setOnFocusChangeListener(this);
		
		save = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
		p1name.setText(save.getString("p1name", getString(R.string.player1)));
		p2name.setText(save.getString("p2name", getString(R.string.player2)));
		// Spinners are saved and restored by index, so reordering an array resource changes what a
		// saved index selects.
		gametype.setSelection(save.getInt("gametype", 0));
		difficulty.setSelection(save.getInt("dif", 0));
		dict.setSelection(save.getInt("dictionary", 0));
		time.setSelection(save.getInt("to_turn", 0));
		check_time.setChecked(save.getBoolean("time_game", false));
				
		// Keeps the soft keyboard hidden on entry even though the screen has text fields.
		getWindow().setSoftInputMode(  
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
    }
	
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id
			) {
			difficulty = (Spinner) findViewById(R.id.spinner_difficulty);
			// Only the game type spinner registers this listener, but the id check keeps other
			// spinners from toggling the controls.
			if (parent.getId()==R.id.spinner_gametype) {
			if (position==0) {
				// 1 is no visibility constant, but its visibility bits are VISIBLE's: the views show.
				difficulty.setVisibility(1);
				diff_label.setVisibility(1);
				difficulty.setEnabled(true);
				// Player 2 is fixed as "Android" and locked; onClick does not save that name, so
				// the user's stored player-2 name survives.
				p2name.setText("Android");
				p2name.setEnabled(false);
				time.setEnabled(false);
				check_time.setEnabled(false);
				time_layout.setVisibility(View.GONE);
				
			}
			else {
				difficulty.setVisibility(View.GONE);
				diff_label.setVisibility(View.GONE);
				difficulty.setEnabled(false);
				p2name.setEnabled(true);
				// Going back to a two-player type puts the stored player-2 name back in place of
				// "Android".
				p2name.setText(save.getString("p2name", getString(R.string.player2)));
				time.setEnabled(true);
				check_time.setEnabled(true);
				time_layout.setVisibility(1);
				}
			}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_game:
				// Only an empty word or exactly five characters is accepted: "HOUSE" passes, while
				// "CAT" shows the toast, and the break leaves the switch without saving or
				// starting.
				if (first_word.getText().toString().length() != 5 && 
						first_word.getText().toString().length() != 0) {
					Toast toast = Toast.makeText(Preferences.this, 
							getText(R.string.five_char), Toast.LENGTH_LONG);
					toast.show();
					break;
					}
			SharedPreferences save = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
			SharedPreferences.Editor editor = save.edit();
			editor.putString("p1name", p1name.getText().toString());
			// Storing "Android" would overwrite the user's own player-2 name, so that value is
			// skipped.
			if (!p2name.getText().toString().equals("Android"))
				editor.putString("p2name", p2name.getText().toString());
			editor.putInt("gametype", gametype.getSelectedItemPosition());
			editor.putInt("dif", difficulty.getSelectedItemPosition());
			editor.putInt("dictionary", dict.getSelectedItemPosition());
			
			editor.putBoolean("time_game", check_time.isChecked());
			editor.putInt("to_turn", time.getSelectedItemPosition());
			// commit writes synchronously, so the values are stored before InGame is started
			// below.
			editor.commit(); 
			
			// With this screen finished, Back from the game does not return here.
			finish();
			
			Intent i = new Intent(Preferences.this, InGame.class);
			i.putExtra("load", 0);
			i.putExtra("p1name", p1name.getText().toString());
			i.putExtra("p2name", p2name.getText().toString());
			i.putExtra("gametype", gametype.getSelectedItemPosition());
			i.putExtra("dif", difficulty.getSelectedItemPosition());
			i.putExtra("dictionary", dict.getSelectedItemPosition());
			i.putExtra("time_game", check_time.isChecked());
			// The first word is upper-cased; an empty field is passed on as an empty string.
			i.putExtra("first_word", first_word.getText().toString().toUpperCase());
			int t = 0;
			// Maps position to seconds: 0→30, 1→60, 2→120, 3→180, 4→300, and any other position
			// leaves 0. For example position 2 sends to_turn=120, while the saved "to_turn"
			// preference keeps the index 2.
			switch (time.getSelectedItemPosition()) {
				case 0: t = 30; break;				
				case 1: t = 60; break;
				case 2: t = 120; break;
				case 3: t = 180; break;
				case 4: t = 300; break;
			}
			i.putExtra("to_turn", t);
			startActivity(i);
		default:
			break;
		}
	}

	public void onFocusChange(View v, boolean b) {
		// Shows the first-word hint each time that field gains focus.
		if (v.getId()==R.id.edit_first_word && b == true) {
			Toast toast = Toast.makeText(Preferences.this, 
					getText(R.string.toast_first_word), Toast.LENGTH_LONG);
			toast.show();
		}
	}

}
