/*
 * Runs a two-player word game screen. It reads game settings from the launching intent, or
 * restores a saved game through the GameView. It then loads the dictionary on a background
 * task and routes button presses and board touches to GameView. The fields time, turnTime and incr
 * form the turn clock: a Handler calls tick once per second, and incr pauses the countdown while a
 * modal dialog is open or the activity is paused. A submitted turn passes GameView's stack,
 * repeated-word and dictionary checks in that order before gz.turn hands play on, and game end
 * sends both players' names and word lists to Summary.
 */
package com.Tellalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tellalor.model.Player;
import com.Tellalor.ui.view.GameView;

import java.io.IOException;

/**
 * Main game class, use GameView class to draw
 *
 */
public class InGame extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Board view from the layout; it holds both players, the current player, the dictionary and
	 * the rule checks used by every handler here.
	 */
	GameView gz;
	Button btn_skip;
	/**
	 * Copied from the extras only for a new game; value 1 turns on the score dialog after each
	 * accepted word.
	 */
	int gametype;
	/**
	 * Only assigned for a new game, so after a restore it keeps its default false and the clock
	 * labels stay hidden.
	 */
	boolean time_game;
	/**
	 * Acquired in onCreate to keep the screen on, and released in onDestroy.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * Value 1 restores a saved game through gz.load, and only value 0 places a first word once the
	 * dictionary has loaded.
	 */
	int load;
    String first_word;
    /**
     * Loading dialog shown by DictLoad while the dictionary is built.
     */
    ProgressDialog dialog;
    TextView p1_stats;
    TextView p2_stats, p1_time, p2_time;
    /**
     * time is the seconds left in the current turn and turnTime is the value it resets to; a new
     * game sets both from the to_turn extra.
     */
    int time=60, turnTime=60;
    Vibrator vibrator;
    /**
     * Gate for the countdown: tick only decrements while this is true. It is cleared on pause and
     * while modal dialogs are open, and set again when they close.
     */
    boolean incr=true;
    
    /**
     * Sets up a fullscreen, wake-locked screen, wires the buttons and the board, applies new-game
     * extras or restores a saved game, and then starts the dictionary load. The stats and time
     * labels are looked up after DictLoad starts. onPostExecute is posted to the UI thread and
     * cannot run before onCreate returns, so those labels are always set by then.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "INGAME");
        wakeLock.acquire();
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        Bundle extras = getIntent().getExtras();
        // extras is used without a null check, so the launching intent must carry extras, at least
        // load.
        load = extras.getInt("load");
        setContentView(R.layout.game);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_ingame);
        Drawable background = ((BlockheadApplication)getApplicationContext()).getGameBack();
        if( background != null) {
        	linearLayout.setBackgroundDrawable(background);
        }
        Button clear = (Button)findViewById(R.id.button_clear);
        clear.setOnClickListener(this);
        Button turn = (Button)findViewById(R.id.button_turn);
        turn.setOnClickListener(this);
        btn_skip  = (Button)findViewById(R.id.button_skip);
        btn_skip.setOnClickListener(this);
        gz = (GameView)findViewById(R.id.game_zone_view);
        gz.setOnTouchListener(this);
        SharedPreferences save = PreferenceManager.getDefaultSharedPreferences(this);
        // Saved colour preferences take precedence over these defaults.
        gz.color_grid = save.getInt("grid_color", Color.rgb(7, 101, 50));
        gz.color_letters = save.getInt("letters_color", Color.rgb(7, 101, 50));
        gz.color_new_letter = save.getInt("new_letter_color", Color.RED);
        // Both players exist before either branch runs, for new and restored games alike.
        gz.player1 = new Player();
        gz.player2 = new Player();
        if(load != 1) {
        	String p1name, p2name;
        	p1name = extras.getString("p1name");
        	p2name = extras.getString("p2name");
        	gz.time_game = time_game  = extras.getBoolean("time_game");
        	// One extra sets the board's turn length, the live countdown and the reset value at
        	// the same time.
        	gz.to_turn = time = turnTime = extras.getInt("to_turn");
        	gametype = extras.getInt("gametype");
        	int diff = extras.getInt("dif");
        	int dict_lang = extras.getInt("dictionary");
        	gz.difficulty = diff;
        	gz.dict_lang = dict_lang;
        	gz.gametype = gametype;
        	gz.setMaxLetters(diff);
        	gz.player1.setPlayerName(p1name);
            gz.player2.setPlayerName(p2name);
            // A new game always starts with player 1 to move.
            gz.curPlayer = gz.player1;
            gz.first_word = extras.getString("first_word");
        } else if(!gz.load(this)) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.load_error)
        	       .setCancelable(false)
        	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   finish();
        	           }
        	       });
        	AlertDialog alert = builder.create();
        	alert.show();
        	return;
        } else {
        	// A restored game brings back its own clock and game type.
        	time_game = gz.time_game;
        	gametype = gz.gametype;
        	time = turnTime = gz.to_turn;
        }
        gz.setMapToPlayers();
        new DictLoad().execute();
        p1_stats = (TextView)findViewById(R.id.player1_stats);
        p2_stats = (TextView)findViewById(R.id.player2_stats);
        p1_time = (TextView)findViewById(R.id.player1_time);
        p2_time = (TextView)findViewById(R.id.player2_time);
        // Clock labels are only visible in timed games.
        if(!time_game) {
        	p1_time.setVisibility(View.INVISIBLE);
        	p2_time.setVisibility(View.INVISIBLE);
        }
        setPlayerStats();
        // The skip button is disabled when the current player already has skipped set, because a
        // second timeout for that player ends the game.
        if(gz.player2.mSkipped && gz.curPlayer == gz.player2)
        	btn_skip.setEnabled(false);
        if(gz.player1.mSkipped && gz.curPlayer == gz.player1)
        	btn_skip.setEnabled(false);
    }
    
    /**
     * Stops the clock and frees the dictionary word lists and the wake lock. A
     * NullPointerException, for example when gz.dict was never assigned, is caught and ignored,
     * and the word lists after the one that threw are skipped.
     */
    @Override
    public void onDestroy() {
    	handler.removeCallbacks(updateTimeTask);
    	try {
    		super.onDestroy();
    		gz.dict.words.clear();
    		gz.dict.words_part.clear();
    	}catch(NullPointerException ex) {
    		
    	}
    	wakeLock.release();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Stops the countdown while the activity is not in front.
    	incr = false;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Lets tick count down again.
    	incr = true;
    }
    
    /**
     * Highlights the current player in red and the other in black, then shows both scores as name,
     * colon and points, e.g. "name: 12".
     */
    public void setPlayerStats() {
    	if(gz.curPlayer == gz.player1) {
    		p1_stats.setTextColor(Color.RED);
        	p2_stats.setTextColor(Color.BLACK);
    	} else {
    		p1_stats.setTextColor(Color.BLACK);
        	p2_stats.setTextColor(Color.RED);
    	}
    	p1_stats.setText(gz.player1.getPlayerName() + ": " + gz.player1.getPoints());
        p2_stats.setText(gz.player2.getPlayerName() + ": " + gz.player2.getPoints());
    	
    }
    

    /**
     * Created on the UI thread, so the tasks it runs may touch views directly.
     */
    private Handler handler = new Handler();

    // Create runnable for posting
    private Runnable updateTimeTask = new Runnable() {
    	public void run() {
    		tick();
    		handler.postDelayed(this, 1000);
    	}
    };
    
    /**
     * Counts down one second and colours both clock labels: black above 30, yellow from 30 down to
     * 11, and red at 10 and below, with a 300 ms vibration at exactly 30 and an 800 ms one at 10.
     * With turnTime 60, the label turns yellow on the 30th tick and red on the 50th. Only the
     * current player's label shows the number; the other is blanked with a space.
     */
    public void tick() {
    	if(incr){
	    	time--;
	    	if(time <= 10) {
	    		if(time == 10)
	    			vibrator.vibrate(800);
	    		p1_time.setTextColor(Color.RED);
	    		p2_time.setTextColor(Color.RED);
	    	} else if(time <= 30) {
	    		if(time == 30)
	    			vibrator.vibrate(300);
				p1_time.setTextColor(Color.YELLOW);
	    		p2_time.setTextColor(Color.YELLOW);
			} else {
				p1_time.setTextColor(Color.BLACK);
	    		p2_time.setTextColor(Color.BLACK);
			}
	    	if(gz.curPlayer == gz.player1) {
	    		p1_time.setText(""+time);
	    		p2_time.setText(" ");
	    	} else {
	    		p2_time.setText(""+time);
	    		p1_time.setText(" ");
	    	}
	    	// At zero the clock stops and resets to turnTime; incr stays false until the dialog's
	    	// OK is pressed.
	    	if(time == 0) {
	    		incr = false;
	    		time = turnTime;
	    		// A timeout for a player who already has skipped set ends the game, and the other
	    		// player is named the winner.
	    		if(gz.curPlayer.mSkipped) {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    			builder.setMessage(getString(R.string.time_is_up)+" "+ getString(R.string.game_over)+ " " + 
	    					(gz.curPlayer==gz.player1 ? gz.player2.getPlayerName() : gz.player1.getPlayerName())+" "+getString(R.string.win))
	    		       		   .setCancelable(false)
	    		       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		            	   public void onClick(DialogInterface dialog, int id) {
	    		            		   Intent i = new Intent(InGame.this, Summary.class);
	    		         	        	i.putExtra("p1name", gz.player1.getPlayerName());
	    		         	        	i.putExtra("p2name", gz.player2.getPlayerName());
	    		         	        	i.putExtra("p1words", gz.player1.mWords);
	    		         	        	i.putExtra("p2words", gz.player2.mWords);
	    		         	        	startActivity(i);
	    		         	        	finish();
	    		                   }
	    		               });
	    		        AlertDialog alert = builder.create();
	    		        alert.show();
	    		} else {
	    			// A first timeout counts as a skip. gz.turn(true) passes play and the clock
	    			// resumes only after OK.
	    			gz.curPlayer.mSkipped = true;
	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    			builder.setMessage(getString(R.string.time_is_up))
	    		       		   .setCancelable(false)
	    		       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		            	   public void onClick(DialogInterface dialog, int id) {
	    		            		   gz.turn(true);
	    		            		   incr = true;
	    		                   }
	    		               });
	    		        AlertDialog alert = builder.create();
	    		        alert.show();
	    		}
	    	}
    	}
    }
    
    /**
     * The Turn button runs the stack, repeated-word and dictionary checks in order; each failure
     * shows its own message and leaves play with the current player. Skip asks for confirmation
     * first, and Clear delegates to gz.clearCurPlayer.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_turn:
					   if(gz.correctStack())
						   if(gz.checkRepWord()) {
							   if(gz.checkWord()){
								   // When gametype is 1, the clock pauses and resets while a
								   // dialog shows the word with its stack size as points; e.g. a
								   // four-letter stack reads "4 pts". The dialog does not block,
								   // so gz.turn(false) below runs at once, after the message has
								   // already been built.
								   if(gametype == 1) {
								   incr = false;
								   time = turnTime;
								   AlertDialog.Builder builder = new AlertDialog.Builder(this);
						    			builder.setMessage(gz.curPlayer.getPlayerName()+": \n" + gz.curPlayer.mPlayerStack.toString() + " "+ gz.curPlayer.mPlayerStack.size() + " pts")
						    		       		   .setCancelable(false)
						    		       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						    		            	   public void onClick(DialogInterface dialog, int id) {
						    		            		   incr = true;
						    		                   }
						    		               });
						    		        AlertDialog alert = builder.create();
						    		        alert.show();
								   }
								   gz.turn(false);
								   setPlayerStats();
								   p1_stats.invalidate();
								   p2_stats.invalidate();
							   }else
								   new AlertDialog.Builder(this)
							        .setIcon(android.R.drawable.ic_dialog_alert)
							        .setMessage(R.string.not_found_dict)
							        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int whichButton) {
	
							            }
							        })
							        .setNegativeButton(R.string.add_to_dict, new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int whichButton) {
							                    // Whether or not addWord succeeds, the turn passes;
							                    // on failure the sd_error message is shown instead
							                    // of the score dialog.
							                    boolean res = gz.dict.addWord(gz.curPlayer.mPlayerStack.toString());
							                    if(res) {
							                    	if(gametype == 1) {
							                    		time = turnTime;
							                    		incr = false;
							                    		AlertDialog.Builder builder = new AlertDialog.Builder(InGame.this);
									    		        builder.setMessage(gz.curPlayer.getPlayerName()+": \n" + gz.curPlayer.mPlayerStack.toString() + " "+ gz.curPlayer.mPlayerStack.size() + " pts")
									    		       		   .setCancelable(false)
									    		       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    		            	   public void onClick(DialogInterface dialog, int id) {
									    		            		   time = turnTime;
									    		            		   incr = true;
									    		                   }
									    		               });
									    		        AlertDialog alert = builder.create();
									    		        alert.show();
							                    	}
								    		        gz.turn(false);
							                    }else {
							                    	AlertDialog.Builder builder = new AlertDialog.Builder(InGame.this);
									    			builder.setMessage(R.string.sd_error)
									    		       		   .setCancelable(false)
									    		       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    		            	   public void onClick(DialogInterface dialog, int id) {
									    		                   }
									    		               });
									    		        AlertDialog alert = builder.create();
									    		        alert.show();
									    		        gz.turn(false);
							                    }
							                    setPlayerStats();
							                    p1_stats.invalidate();
												p2_stats.invalidate();
							            }
				        		}).show();
						   }else {
							   // The word was already played, so the turn stays with the current
							   // player.
							   AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(R.string.word_already)
							       		   .setCancelable(false)
							       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							            	   public void onClick(DialogInterface dialog, int id) {
							                   }
							               });
							        AlertDialog alert = builder.create();
							        alert.show();
						   }
					   else {
						   // The stack failed correctStack, so the turn stays with the current
						   // player.
						   AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(R.string.cont_new_letter)
						       		   .setCancelable(false)
						       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						            	   public void onClick(DialogInterface dialog, int id) {
						                   }
						               });
						        AlertDialog alert = builder.create();
						        alert.show();
					   }
					   break;
			case R.id.button_skip:
				// Confirming a skip resets the clock, marks the current player skipped and passes
				// play with gz.turn(true).
				new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setMessage(R.string.really_skip)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            		time = turnTime;
		                	gz.curPlayer.mSkipped = true;
		                	gz.turn(true);
		            }
		        })
		        .setNegativeButton(R.string.no, null)
		        .show();
				break;
			case R.id.button_clear:
				gz.clearCurPlayer();
				break;
			default:
				break;
		}
	}

	/**
	 * Stops the clock and compares the two scores to pick a tie or a winner. On OK it opens
	 * Summary with both names and word lists and finishes this activity.
	 */
	public void onGameOver() {
		incr = false;
		String state;
		if(gz.player1.getPoints() == gz.player2.getPoints()) {
			state = getString(R.string.tie);
		} else if(gz.player1.getPoints() > gz.player2.getPoints()) {
			state = gz.player1.getPlayerName() + " " + getString(R.string.win);
		} else {
			state = gz.player2.getPlayerName() + " " + getString(R.string.win);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.game_over) + state)
	       		   .setCancelable(false)
	       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            	   public void onClick(DialogInterface dialog, int id) {
	            		   Intent i = new Intent(InGame.this, Summary.class);
	         	        	i.putExtra("p1name", gz.player1.getPlayerName());
	         	        	i.putExtra("p2name", gz.player2.getPlayerName());
	         	        	i.putExtra("p1words", gz.player1.mWords);
	         	        	i.putExtra("p2words", gz.player2.mWords);
	         	        	startActivity(i);
	         	        	finish();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
    }
	
	/**
	 * Only touches inside the square board area count, with bounds taken from the view's left and
	 * top plus gz.map_size. When the current player's chosen letter is the string "0" and
	 * gz.canSetLetter allows the cell, ChooseLetter opens with request code 666 for the dictionary
	 * language. Otherwise the tap starts a word with ChooseFirstLetter if the stack is empty, or
	 * extends it with ChooseLetter. Always returns false, so the event is never consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if(x > gz.getLeft() && x<gz.getLeft() + gz.map_size && y > gz.getTop() && y < gz.getTop() + gz.map_size) {
	        if (v.getId() == R.id.game_zone_view) {
	        	if(gz.curPlayer.getChoosedLetter().equals("0")) {
	        		if(gz.canSetLetter(x, y)) {
		        		Intent i = new Intent(this, ChooseLetter.class);
		        		i.putExtra("lang", gz.dict_lang);
			        	startActivityForResult(i, 666);
	        		}
			    } else
			    	if(gz.curPlayer.mPlayerStack.isEmpty()) {
				        gz.ChooseFirstLetter(x, y);
				    }else {
				    	gz.ChooseLetter(x, y);
				    }
	            return false;
	        }
        }
		return false;
	}
	
	/**
	 * Stores the letter picked in ChooseLetter as the player's chosen letter and writes it into
	 * playerMap at the remembered cell choosedLetter_I, choosedLetter_J. When data or its extras
	 * are null, the NullPointerException is caught and nothing changes.
	 */
	@Override
	protected void onActivityResult(int reqestCode, int resultCode, Intent data) {
	   try {
		   Bundle extras = data.getExtras();
		   gz.curPlayer.setChoosedLetter(extras.getString("letter"));
		   gz.curPlayer.mPlayerMap[gz.curPlayer.mChoosedLetterI][gz.curPlayer.mChoosedLetterJ] = extras.getString("letter");
	   }
	   catch (NullPointerException e){
	   }
	 }
	
	 /**
	  * Back asks for confirmation before finishing, and true marks it as handled; every other key
	  * goes to the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		    boolean result = true;
		    
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		        new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.quit_confirm)
		        .setMessage(R.string.really_quit)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                finish();
		            }
		        })
		        .setNegativeButton(R.string.no, null)
		        .show();
		        
		    } else {
		        result = super.onKeyDown(keyCode, event);
		    }
		    
		    return result;
	 }
	 	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // The single menu entry, id 1, opens the word list.
		 menu.add(0,1,0,getString(R.string.word_list)).setIcon(android.R.drawable.ic_menu_view);
	     return true;
	 }
	 
	 /**
	  * Opens Summary with both players' words without finishing, so the game is still there on
	  * return. Always returns false.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     // Handle item selection
		 switch (item.getItemId()) {
		 case 1:
			 Intent i = new Intent(InGame.this, Summary.class);
         	 i.putExtra("p1name", gz.player1.getPlayerName());
         	 i.putExtra("p2name", gz.player2.getPlayerName());
         	 i.putExtra("p1words", gz.player1.mWords);
         	 i.putExtra("p2words", gz.player2.mWords);
         	 startActivity(i);
			 break;
		 default:
			 break;
		 }
	     return false;
	 }
	 
	 /**
	  * Builds the dictionary off the UI thread behind a progress dialog. It then places the first
	  * word for new games, refreshes the scores and board, and starts the clock when the game is
	  * timed and gz.gametype is 1.
	  */
	 private class DictLoad extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(InGame.this, "", 
                    getResources().getString(R.string.loading), true);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// dict_lang 1 selects the dictionary_rus resource with mode 1, and any other value
				// selects dictionary_eng with mode 0.
				if(gz.dict_lang == 1) 
        			gz.dict = new Dictionary(getResources().openRawResource(R.raw.dictionary_rus),1);
        		else
        			gz.dict = new Dictionary(getResources().openRawResource(R.raw.dictionary_eng),0);
			} catch (IOException e) {
				// On an IOException only the trace is printed and gz.dict is not assigned. The
				// returned 1 is never read.
				e.printStackTrace();
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(load == 0)
	        	gz.setFirstWord();
	        dialog.dismiss();
	        InGame.this.setPlayerStats();
	        gz.invalidate();
	    	if(time_game && gz.gametype == 1) {
	    		// Removing any pending task first keeps a single ticking chain, so time drops once
	    		// per second.
	    		handler.removeCallbacks(updateTimeTask);
	    		handler.postDelayed(updateTimeTask, 1000);
	    	}
		}		 
	 }
}
