/*
 * Runs one online two-player word game on this device. It builds the board view from the launch
 * extras, loads a dictionary in the background, then reacts to server events that arrive through
 * the client listener interface. Turn state is shared through waiting, incr, time and
 * secondsRemain: onTurn and onWaitOpponent switch the current player, unlock or lock input and
 * restart the countdown, while a handler ticks the clock once a second after loading. Touches
 * place and chain letters only while not waiting, and the turn button validates the word locally
 * before sending it. A disconnect triggers up to five reconnect attempts before a dialog closes
 * the game.
 */
package com.Tellalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Tellalor.model.Player;

import java.io.IOException;
import java.util.ArrayList;

public class InGameOnline extends Activity implements View.OnClickListener,
		View.OnTouchListener, ClientListener {
	/** Seconds left in the current turn */
	int time = 60;
	/**
	 * Remaining seconds taken from the last game-state update, or -1 when none is pending. onTurn
	 * and onWaitOpponent use it once when it is above zero and then reset it, so later turns fall
	 * back to turnTime.
	 */
	int secondsRemain = -1;
	/**
	 * Full turn length taken from the "to_turn" extra. It refills time after a word is sent and at
	 * the start of each turn.
	 */
	int turnTime = 60;
	/** Whether the turn timer is running */
	boolean incr = true;

	/**
	 * Spinner shown while input is locked, both after sending a word and during the opponent's
	 * turn or a reconnect.
	 */
	View progressWait;

	Button clear;
	Button turn;

	MyApplication application;

	/**
	 * Reused on every tick by clearing its length, so each tick does not build a new builder.
	 */
	StringBuilder timeString = new StringBuilder();

	/** Last touch coordinates */
	float last_touch_x = -1;
	/**
	 * Both start at -1, so the first touch at any point inside the view passes the repeat check in
	 * onTouch.
	 */
	float last_touch_y = -1;
	/** Timer */
	private Handler handler = new Handler();

	/**
	 * Reposts itself every 1000 ms, so once DictLoad starts it, it keeps running until onDestroy
	 * removes it. While incr is false, tick does nothing, but the task still fires.
	 */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {
			tick();
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * waiting is true while the opponent moves or a sent word awaits an answer, and onTouch
	 * ignores touches while it is set. loaded records that the loading dialog was dismissed, by
	 * whichever of onPostExecute and onStartGame runs first.
	 */
	public boolean waiting = false;
	public boolean loaded = false;

	GameZoneOnline gz;

	boolean time_game;

	TextView p1_stats, p2_stats;
	TextView p1_time, p2_time;
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (MyApplication) getApplication();
		// Registered before the views exist, so server events can reach the activity while
		// loading; onDestroy removes the listener.
		application.clientHandler.addClientListener(this);

		loadSettings();

		// Lets onDisconnect retry. Quitting, game over and relogin clear it, so later disconnects
		// end without retries.
		reconnect = true;

		final Theme theme = application.getCurrentTheme();

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		Bundle extras = getIntent().getExtras();

		setContentView(R.layout.game_online);

		// Clear button
		clear = (Button) findViewById(R.id.button_clear);
		clear.setOnClickListener(this);
		clear.setTypeface(theme.typefaceViews);
		clear.setEnabled(false);

		// Turn button
		turn = (Button) findViewById(R.id.button_turn);
		turn.setOnClickListener(this);
		turn.setTypeface(theme.typefaceViews);
		turn.setEnabled(false);

		progressWait = findViewById(R.id.game_zone_pb);

		gz = (GameZoneOnline) findViewById(R.id.game_zone_view);
		gz.setOnTouchListener(this);

		chatLayout = findViewById(R.id.game_layout_chat);
		Button btn_chat_hide = (Button) findViewById(R.id.btn_chat_hide);
		btn_chat_hide.setOnClickListener(this);

		ImageButton btnSend = (ImageButton) findViewById(R.id.btn_chat_ok);
		btnSend.setColorFilter(getResources().getColor(R.color.teal_500));
		btnSend.setOnClickListener(this);

		chatMessage = (EditText) findViewById(R.id.et_chat_message);

		messages = new ArrayList<Message>();
		ListView lst_chat = (ListView) findViewById(R.id.lst_chat);
		messageAdapter = new MessageAdapter(this, messages);
		lst_chat.setAdapter(messageAdapter);
		// chat mode
		lst_chat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lst_chat.setStackFromBottom(true);

		/* initialization */
		gz.player1 = new Player();
		gz.player2 = new Player();

		// player names
		String p1name = extras.getString("p1name");
		String p2name = extras.getString("p2name");

		// Online games are always timed here, so the timer always starts once loading finishes.
		gz.time_game = time_game = true;

		// One value sets the turn length, the current countdown and the view's turn time. tick
		// counts it down once per 1000 ms, so it is in seconds.
		turnTime = time = gz.to_turn = extras.getInt("to_turn");
		int dict_lang = extras.getInt("dictionary");

		gz.dict_lang = dict_lang;

		gz.player1.setPlayerName(p1name);
		gz.player2.setPlayerName(p2name);

		// first turn is player1's turn
		gz.curPlayer = gz.player1;

		gz.setMapToPlayers();

		// Start loading Dictionary and initialize
		new DictLoad(savedInstanceState != null).execute();

		// These views are looked up after DictLoad starts, but onPostExecute runs on the UI thread
		// only after onCreate returns, so its setPlayerStats call finds them set.
		p1_stats = (TextView) findViewById(R.id.player1_stats);
		p1_stats.setTypeface(theme.typefaceViews);
		p2_stats = (TextView) findViewById(R.id.player2_stats);
		p2_stats.setTypeface(theme.typefaceViews);
		p1_time = (TextView) findViewById(R.id.player1_time);
		p1_time.setTypeface(theme.typefaceViews);
		p2_time = (TextView) findViewById(R.id.player2_time);
		p2_time.setTypeface(theme.typefaceViews);
		// The school theme replaces the typeface of the stats and timer labels with a bundled
		// font, overriding the theme typeface set just above.
		if (theme.id == Theme.THEME_SCHOOL) {
			Typeface tf = Typeface.createFromAsset(application.getAssets(),
					"fonts/tahoma.ttf");
			p1_stats.setTypeface(tf);
			p2_stats.setTypeface(tf);
			p1_time.setTypeface(tf);
			p2_time.setTypeface(tf);
		}

		findViewById(R.id.btn_chat).setOnClickListener(this);
		findViewById(R.id.btn_words_list).setOnClickListener(this);
		// Update player statistics
		setPlayerStats();
	}

	boolean sound;
	boolean vibrate;

	private void loadSettings() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// With no stored preference, sound defaults to off and vibration to on.
		sound = prefs.getBoolean("SOUND", false);
		vibrate = prefs.getBoolean("VIBRATE", true);
	}

	@Override
	public void onDestroy() {
		// Timer callbacks are removed first, so tick cannot touch views during teardown. If the
		// dictionary never finished loading, gz.dict is null and the NullPointerException from
		// clearing its lists is caught and ignored.
		handler.removeCallbacks(updateTimeTask);
		application.clientHandler.removeClientListener(this);
		try {
			super.onDestroy();
			gz.dict.words.clear();
			gz.dict.words_part.clear();
		} catch (NullPointerException e) {
		}
	}

	/* set statistics of both players */
	public void setPlayerStats() {
		/* current user is red */
		if (gz.curPlayer == gz.player1) {
			// 0xFFAE0000 is a dark red used for the player whose turn it is. The same value marks the
			// low-time warning.
			p1_stats.setTextColor(0xFFAE0000);
			p2_stats.setTextColor(Color.BLACK);
		} else {
			p1_stats.setTextColor(Color.BLACK);
			p2_stats.setTextColor(0xFFAE0000);
		}
		/* showing statistics of players */
		p1_stats.setText(gz.player1.getPlayerName() + ": "
				+ gz.player1.getPoints());
		// Each label reads name, colon, points; for a player named A with 12 points it shows "A:
		// 12".
		p2_stats.setText(gz.player2.getPlayerName() + ": "
				+ gz.player2.getPoints());
	}

	/**
	 * Counts down only while incr is set. The labels are black above 30, yellow from 30 to 11 and
	 * dark red from 10 down. Vibration happens only when the count lands exactly on 30 (300 ms) or
	 * 10 (800 ms), only on the local player's turn and only if enabled. For example, 31 becomes
	 * 30, turns yellow and vibrates. The count is not stopped at zero and keeps decreasing.
	 */
	public void tick() {
		if (incr) {
			--time;
			if (time <= 10) {
				// make alarm
				if (time == 10) {
					if (gz.curPlayer == gz.player1 && vibrate) {
						// Vibrate the mobile phone
						safeVibrate(800);
					}
				}
				p1_time.setTextColor(0xFFAE0000);
				p2_time.setTextColor(0xFFAE0000);
			} else if (time <= 30) {
				if (time == 30) {
					if (gz.curPlayer == gz.player1 && vibrate) {
						// Vibrate the mobile phone
						safeVibrate(300);
					}
				}
				p1_time.setTextColor(Color.YELLOW);
				p2_time.setTextColor(Color.YELLOW);
			} else {
				p1_time.setTextColor(Color.BLACK);
				p2_time.setTextColor(Color.BLACK);
			}
			// Both labels get the same text, but enableInput and disableInput keep only one of
			// them visible.
			timeString.setLength(0);
			timeString.append(time);
			p1_time.setText(timeString.toString());
			p2_time.setText(timeString.toString());
		}
	}

	Vibrator vibrator;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_words_list:
			// Shows both players' word lists in Summary without ending this game activity.
			Intent i = new Intent(this, Summary.class);
			i.putExtra("p1name", gz.player1.getPlayerName());
			i.putExtra("p2name", gz.player2.getPlayerName());
			i.putExtra("p1words", gz.player1.mWords);
			i.putExtra("p2words", gz.player2.mWords);
			startActivity(i);
			break;
		case R.id.button_clear:
			gz.clearCurPlayer();
			break;
		case R.id.button_turn:
			// Three checks run in order, and each failure shows its own dialog: the stack check
			// (cont_new_letter), the repeat-word check (word_already) and the dictionary check
			// (not_found_dict). Only a word that passes all three is sent.
			if (gz.correctStack()) {
				if (gz.checkRepWord()) {
					if (gz.checkWord()) {
						// send word to opponent
						application.clientHandler.sendWORD(
								gz.curPlayer.mPlayerStack.toString(),
								gz.curPlayer.mChoosedLetterI,
								gz.curPlayer.mChoosedLetterJ,
								gz.curPlayer.getChoosedLetter());

						// After sending, input is locked and waiting is set, so touches are
						// ignored until the server's next turn event. The countdown restarts from
						// turnTime.
						progressWait.setVisibility(ViewGroup.VISIBLE);
						turn.setEnabled(false);
						clear.setEnabled(false);

						gz.turn(false);
						time = turnTime;
						waiting = true;

						// Update the status of players after every turn
						setPlayerStats();

						/* refresh view */
						p1_stats.invalidate();
						p2_stats.invalidate();
					} else {
						// For a word missing from the dictionary, OK only closes the dialog. The
						// other button reports the word with sendGOOD_WORD and shows a toast.
						// Neither button sends the move or ends the turn.
						new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(R.string.not_found_dict)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										getString(R.string.mark_as_valid),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												application.clientHandler
														.sendGOOD_WORD(gz.curPlayer.mPlayerStack
																.toString());
												dialog.dismiss();
												Toast.makeText(
														InGameOnline.this,
														getString(R.string.marked_valid),
														Toast.LENGTH_LONG)
														.show();
											}
										}).show();
					}
				} else {
					// Not cancelable; OK only closes the dialog, and the player's letters stay in
					// place.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.word_already)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.cont_new_letter)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.id.btn_chat:
			chatLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_chat_ok:
			sendMessage();
			break;
		case R.id.btn_chat_hide:
			chatLayout.setVisibility(View.GONE);
			break;
		}

	}

	private void sendMessage() {
		// The trimmed text is sent even when it is empty. The field is then cleared and the soft
		// keyboard hidden.
		application.clientHandler.sendMESSAGE(chatMessage.getText().toString()
				.trim());
		chatMessage.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(chatMessage.getWindowToken(), 0);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is consumed by returning true, including those ignored while waiting.
		if (!waiting) {
			float x = event.getX();
			float y = event.getY();

			// An event at exactly the previous coordinates is dropped. For example, an ACTION_UP
			// at the same point as its ACTION_DOWN does nothing.
			if (x != last_touch_x || y != last_touch_y) {
				last_touch_x = event.getX();
				last_touch_y = event.getY();
			} else
				return true;

			// Points outside the view's measured bounds are ignored, as happens when a drag leaves
			// the board.
			if (x >= 0 && x <= gz.getMeasuredWidth() && y >= 0
					&& y <= gz.getMeasuredHeight()) {
				if (v.getId() == R.id.game_zone_view) {

					/* no new letter has been placed yet in this turn */
					if (gz.curPlayer.getChoosedLetter().equals("0")) {
						// Only an ACTION_DOWN on a cell where canSetLetter allows it opens the
						// letter chooser, with request code 666; the chosen letter comes back in
						// onActivityResult.
						if (gz.canSetLetter(x, y)
								&& event.getAction() == MotionEvent.ACTION_DOWN) {
							// Show dialog "ChooseLetter"
							Intent i = new Intent(this, ChooseLetter.class);
							// Pass the dictionary language
							i.putExtra("lang", gz.dict_lang);
							startActivityForResult(i, 666);
						}
					} else {
						// Once a letter is placed, touches build the word: the first cell goes
						// through ChooseFirstLetter while the stack is empty, and later cells
						// through ChooseLetter.
						if (gz.curPlayer.mPlayerStack.isEmpty())
							gz.ChooseFirstLetter(x, y);
						else
							gz.ChooseLetter(x, y);
					}
				}
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int reqestCode, int resultCode, Intent data) {
		// Request and result codes are not checked. If the chooser returns no data, the
		// NullPointerException is caught and nothing changes. Otherwise the letter is stored both
		// as the chosen letter and in the player's map at mChoosedLetterI and mChoosedLetterJ.
		try {
			Bundle extras = data.getExtras();
			gz.curPlayer.setChoosedLetter(extras.getString("letter"));
			gz.curPlayer.mPlayerMap[gz.curPlayer.mChoosedLetterI][gz.curPlayer.mChoosedLetterJ] = extras
					.getString("letter");
		} catch (NullPointerException e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open chat panel. Otherwise it asks before quitting; confirming
		// stops the countdown and clears reconnect, so a later disconnect does not retry.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Skip the 'BACK' event if chat panel is shown
			if (chatLayout.getVisibility() == View.VISIBLE) {
				chatLayout.setVisibility(View.GONE);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.really_quit)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// quit of the game
										incr = false;
										InGameOnline.this.finish();
										reconnect = false;
									}
								}).setNegativeButton(R.string.no, null).show();

			}

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private ArrayList<Message> messages;
	MessageAdapter messageAdapter;
	View chatLayout;
	EditText chatMessage;

	private boolean reconnect;

	@Override
	public void onMessage(final ClientEvent event) {
		// The event is applied on the UI thread, because it adds to the adapter's list and
		// notifies it.
		runOnUiThread(new Runnable() {
			public void run() {
				Message m = new Message(event.stringparam1, event.stringparam2);
				messages.add(m);
				messageAdapter.notifyDataSetChanged();

				// The toast appears only for messages from other users while the chat panel is
				// hidden.
				if (!m.from.equals(application.login)
						&& chatLayout.getVisibility() != View.VISIBLE) {
					Toast.makeText(InGameOnline.this,
							getString(R.string.new_mes_chat),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onRoomChatMessage(Message message) {

	}

	@Override
	public void onDisconnect(ClientEvent event) {
		// Input stays locked after a successful reconnect; it reopens only when onTurn runs.
		disableInput();

		// Makes at most five attempts and sleeps 10 s after each failure, including the last, so
		// about 50 s of sleep pass before the connection-lost dialog. Because it sleeps on the
		// calling thread, it must not run on the UI thread. reconnect is checked before each
		// attempt, so quitting stops further retries.
		for (int i = 1; i < 6; i++) {
			if (!reconnect)
				return;
			final int attempt = i;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(InGameOnline.this,
							getString(R.string.reconnect) + " " + attempt,
							Toast.LENGTH_SHORT).show();
				}
			});
			if (application.reconnectServer()) {
				// A successful reconnect re-registers this activity as a listener.
				application.clientHandler.addClientListener(this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(InGameOnline.this,
								getString(R.string.connect_established),
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			} else
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFactory.makeOneButtonDialog(InGameOnline.this,
						getString(R.string.connectionLost),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								application.disconnectServer();
								InGameOnline.this.finish();
							}
						});
			}
		});
	}

	@Override
	public void onLoginAck(final ClientEvent event) {

	}

	@Override
	public void onRegisterAck(ClientEvent event) {
	}

	@Override
	public void onRequestAck(ClientEvent event) {
	}

	@Override
	public void onRelogin(ClientEvent event) {
		Log.d("QUIZ", "OnRelogin");
		// Cleared before the dialog, so a disconnect caused by the relogin does not start
		// reconnect attempts.
		reconnect = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFactory.makeOneButtonDialog(InGameOnline.this,
						getString(R.string.relogin),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								application.disconnectServer();
								InGameOnline.this.finish();
							}
						});
			}
		});
	}

	@Override
	public void onLeaderBoard(ClientEvent event) {
	}

	@Override
	public void onChangePasswordACK(ClientEvent event) {
	}

	@Override
	public void onRegisterFastAck(final ClientEvent event) {
	}

	@Override
	public void onHOF(ClientEvent event) {
	}

	@Override
	public void onRoomInfo(ClientEvent event) {
	}

	@Override
	public void onPlayerInfo(ClientEvent event) {
	}

	@Override
	public void onRoomsList(ClientEvent event) {
	}

	@Override
	public void onInvite(ClientEvent event) {
	}

	@Override
	public void onInviteAck(ClientEvent event) {
	}

	@Override
	public void onStartGame(ClientEvent event) {
		// Dismisses the loading dialog only if onPostExecute has not already done so. The dialog
		// is non-null because onPreExecute runs synchronously inside execute in onCreate.
		if (!loaded) {
			dialog.dismiss();
			loaded = true;
		}
	}

	@Override
	public void onTurn(final ClientEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Vibrate the mobile phone
				if (vibrate) {
					safeVibrate(500);
				}

				enableInput();

				gz.curPlayer = gz.player1;

				// intparam1 of 1 adds the bad-word notice, meaning the word just sent came back
				// with the turn still ours.
				if (event != null && event.intparam1 == 1) {
					Toast.makeText(
							InGameOnline.this,
							getString(R.string.bad_word) + " "
									+ getString(R.string.your_turn),
							Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(InGameOnline.this,
							getString(R.string.your_turn), Toast.LENGTH_SHORT)
							.show();
				// A pending secondsRemain from a game-state update is used once. For example, a
				// state reporting 25 starts this turn at 25 and resets it to -1, so the next turn
				// uses turnTime.
				if (secondsRemain > 0) {
					time = secondsRemain;
					incr = true;
					secondsRemain = -1;
				} else {
					time = turnTime;
					incr = true;
				}
			}
		});
	}

	@Override
	public void onSkip(final Object object) {
		// Only informs the player; turn state is not changed here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFactory.makeOneButtonDialog(InGameOnline.this,
						InGameOnline.this.getString(R.string.opp_skip),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	@Override
	public void onTimeout(final Object object) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// the letter and word that were not sent are taken back
				gz.clearCurPlayer();
				DialogFactory.makeOneButtonDialog(InGameOnline.this,
						InGameOnline.this.getString(R.string.timeout),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	/**
	 * Touches views directly, so it must run on the UI thread; onTurn calls it inside
	 * runOnUiThread. Only the local player's timer label stays visible.
	 */
	private void enableInput() {
		progressWait.setVisibility(ViewGroup.GONE);
		waiting = false;

		clear.setEnabled(true);
		turn.setEnabled(true);

		p2_time.setVisibility(View.INVISIBLE);
		p1_time.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWord(final ClientEvent event) {
		runOnUiThread(new Runnable() {
			public void run() {
				// apply the opponent's move
				gz.player2.mChoosedLetterI = event.intparam1;
				gz.player2.mChoosedLetterJ = event.intparam2;
				gz.player2.setChoosedLetter(event.stringparam2);
				gz.player2.mPlayerStack.setstring(event.stringparam1);
				gz.turn(false);
				DialogFactory.makeOneButtonDialog(
						InGameOnline.this,
						gz.player2.getPlayerName() + ": "
								+ event.stringparam1 + ", "
								+ event.stringparam1.length() + " pts",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						});
			}
		});

	}

	@Override
	public void onWaitOpponent(final ClientEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Mirrors onTurn: the opponent becomes current, input is locked, and the countdown
				// restarts from a pending secondsRemain or from turnTime.
				gz.curPlayer = gz.player2;

				disableInput();

				Toast.makeText(InGameOnline.this,
						getString(R.string.opp_turn), Toast.LENGTH_SHORT)
						.show();

				if (secondsRemain > 0) {
					time = secondsRemain;
					incr = true;
					secondsRemain = -1;
				} else {
					time = turnTime;
					incr = true;
				}
			}
		});

	}

	private void disableInput() {
		// Posts itself to the UI thread because onDisconnect calls it from its own thread. waiting
		// is therefore set only when the runnable runs, not on return.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressWait.setVisibility(ViewGroup.VISIBLE);
				clear.setEnabled(false);
				turn.setEnabled(false);

				p1_time.setVisibility(View.INVISIBLE);
				p2_time.setVisibility(View.VISIBLE);

				waiting = true;
			}
		});
	}

	@Override
	public void onFirstWord(final ClientEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gz.setFirstWord(event.stringparam1);
				gz.invalidate();
			}
		});
	}

	@Override
	public void onGameState(final ClientEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameState state = (GameState) event.objparam;

				// Only stored here; the running countdown changes at the next onTurn or
				// onWaitOpponent.
				secondsRemain = state.secondsRemain;
				Log.d("BLOCKHEAD", "Get game state");
				gz.updateGameState(state);

				setPlayerStats();
			}
		});
	}

	@Override
	public void onGameOver(final ClientEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message;

				// Stops the countdown and disables reconnect, so a disconnect after the game ends
				// just ends.
				incr = false;
				reconnect = false;

				// YOU_WIN names player1 as winner and YOU_LOSE names player2; any other value is
				// shown as a tie.
				if (event.intparam1 == Protocol.YOU_WIN) {
					message = getString(R.string.game_over) + " "
							+ gz.player1.getPlayerName() + " "
							+ getString(R.string.win);
				} else if (event.intparam1 == Protocol.YOU_LOSE) {
					message = getString(R.string.game_over) + " "
							+ gz.player2.getPlayerName() + " "
							+ getString(R.string.win);
				} else {
					message = getString(R.string.game_over) + " "
							+ getString(R.string.tie);
				}

				DialogFactory.makeOneButtonDialog(InGameOnline.this, message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent i = new Intent(InGameOnline.this,
										Summary.class);
								i.putExtra("p1name",
										gz.player1.getPlayerName());
								i.putExtra("p2name",
										gz.player2.getPlayerName());
								i.putExtra("p1words",
										gz.player1.mWords);
								i.putExtra("p2words",
										gz.player2.mWords);
								// The WIN extra comes from comparing local point totals, not from
								// the server's result, and is absent on equal points.
								if (gz.player1.getPoints() > gz.player2
										.getPoints())
									i.putExtra("WIN", true);

								startActivity(i);
								InGameOnline.this.finish();
							}
						});
			}
		});
	}

	private void safeVibrate(int length) {
		// The length is in milliseconds.
		vibrator.vibrate(length);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Loads the dictionary off the UI thread. recreate is true when onCreate received saved state,
	 * and it stops the first word from being sent to the server again.
	 */
	private class DictLoad extends AsyncTask<Void, Void, Integer> {
		private final boolean recreate;

		private DictLoad(boolean recreate) {
			this.recreate = recreate;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog, kept in a field so that either onPostExecute or
			// onStartGame can dismiss it.
			dialog = ProgressDialog.show(InGameOnline.this, "", getResources()
					.getString(R.string.loading), true);
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			try {
				/* initialization of dictionary */
				if (gz.dict_lang == 1) {
					gz.dict = new Dictionary(getResources().openRawResource(
							R.raw.dictionary_rus), 1);
				} else {
					gz.dict = new Dictionary(getResources().openRawResource(
							R.raw.dictionary_eng), 0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer r) {
			/* generating the first word */
			String first_word = gz.dict.generateFirst();
			// The first word is generated locally and sent with sendLOADED only on first creation.
			if (!recreate)
				application.clientHandler.sendLOADED(first_word);

			// loaded keeps this from dismissing again after onStartGame. Any exception from
			// dismiss, such as a dialog already gone, is ignored.
			if (!loaded) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				loaded = true;
			}

			setPlayerStats();
			gz.invalidate();

			/* start the turn timer */
			if (time_game) {
				// Removing pending callbacks first keeps the countdown from running twice if
				// loading finishes more than once.
				handler.removeCallbacks(updateTimeTask);
				handler.postDelayed(updateTimeTask, 1000);
			}
		}
	}
}
