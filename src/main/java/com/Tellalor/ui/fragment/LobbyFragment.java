/*
 * Runs the online lobby screen: a player list, a room chat panel that slides open and shut, and
 * the invitation handshake with other players, all through the client handler held by the
 * application object. onCreate registers the fragment as a ClientListener and shows a loading
 * dialog; onCreateView builds the views and enters the game; onResume resets the invite state and
 * asks for room info. Server callbacks wrap their UI work in runOnUiThread. The fields busy and
 * opponent are shared across these callbacks: they decide whether an incoming invite is answered
 * as busy, and whether an accept or start-game message is followed or answered with CANCEL.
 */
package com.Tellalor.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Tellalor.ClientEvent;
import com.Tellalor.ClientListener;
import com.Tellalor.DialogFactory;
import com.Tellalor.InGameOnline;
import com.Tellalor.Message;
import com.Tellalor.MessageAdapter;
import com.Tellalor.MyApplication;
import com.Tellalor.PlayerInfo;
import com.Tellalor.PlayerInfoDialog;
import com.Tellalor.Protocol;
import com.Tellalor.R;
import com.Tellalor.Room;
import com.Tellalor.ui.activity.OnlineActivity;
import com.Tellalor.ui.adapter.PlayerInfoAdapter;
import com.Tellalor.util.Analytics;

import java.util.ArrayList;

/**
 * Acts as the client's event listener, the click handler for the chat buttons, the row listener
 * for the player list and the item listener for the chat list.
 */
public class LobbyFragment extends Fragment implements ClientListener,
View.OnClickListener, PlayerInfoAdapter.Listener, AdapterView.OnItemClickListener 
{
    public static final String TAG = LobbyFragment.class.getName();
	private View rootView;
	private MyApplication application;
	private ArrayList<PlayerInfo> arrayPlayers;
	private PlayerInfoAdapter adapterPlayers;
	private TextView tvChatPreviewMessage;
	private View layoutChat;
	private View layoutNoChat;
	private CheckBox cbNoInvites;
	private EditText etChatMessage;
	private ImageButton btnSend;
	private ListView lstChat;
	private ArrayList<Message> messages;
	private MessageAdapter messageAdapter;
	private TextView tvChatPreview;
	/**
	 * Room number taken from intparam1 of the last room-info event and shown in the toolbar title.
	 */
	public int roomId;
	/**
	 * Login of the player in the current invite handshake. It is "" after onResume and null after
	 * a cancel or refusal. onInviteAck and onStartGame compare it with equals, so a sender that
	 * does not match gets a CANCEL reply.
	 */
	private String opponent;
	/**
	 * Dictionary index passed to the game under "dictionary". It stays 0 until a room-info event
	 * sets it.
	 */
	private int language;
	/**
	 * True while an invite is outgoing or accepted; incoming invites are then answered with
	 * INVITE_RESULT_BUSY.
	 */
	private boolean busy = false;
	/**
	 * A single slot for whichever progress dialog was opened last. Each new dialog replaces the
	 * reference, so later dismiss calls close only the latest one.
	 */
	ProgressDialog progress;
	private boolean vibrate;
	private Animation chatIn;
	private Animation chatOut;
	private Animation noChatIn;
	private Animation noChatOut;
	private Vibrator vibrator;
	
	public static LobbyFragment newInstance()
	{
		return new LobbyFragment();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // When clientHandler is null the fragment neither registers as a listener nor shows the
        // loading dialog; onResume then closes the activity.
        application = (MyApplication)getActivity().getApplication();
        if(application.clientHandler != null)
        { 	
        	application.clientHandler.addClientListener(this);
        	progress = new ProgressDialog(getActivity());
			// This loading dialog is closed by the first onRoomInfo.
			progress.setMessage(getString(R.string.loading));
			progress.show();
        }	
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
    {
    	rootView = inflater.inflate(R.layout.lobby, container, false);
    	// initControls runs before enterRoom so that the lists, adapters and chat views exist by
    	// the time server replies start updating them.
    	initControls();
    	loadSettings();
    	vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	enterRoom();
		return rootView;
	}

    @Override
    public void onClick(View v) 
    {
    	
    	switch(v.getId())
    	{
    		// Tapping the chat preview strip or the expand button both open the full chat.
    		case R.id.layout_chat_preview:
    		case R.id.btn_chat_expand:
    			expandChat();
    			break;
    		case R.id.btn_chat_collapse:
    			collapseChat();
    			break;		
    		case R.id.btn_chat_ok:
    			sendMessage();
    			break;
    	}
    }
    
    private void loadSettings()
    {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		vibrate = settings.getBoolean("VIBRATE", true);
    }
    
    private void sendMessage()
    {
    	// An empty field sends nothing, so pressing Enter or OK with no text has no effect.
    	if(etChatMessage.length() > 0)
    	{
    		application.clientHandler.sendROOM_CHAT_MESSAGE(application.login, 
    				etChatMessage.getText().toString());
    		etChatMessage.setText("");
    		// hide keyboard
    		InputMethodManager imm = (InputMethodManager)getActivity()
    				.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(etChatMessage.getWindowToken(), 0);
    	}	
    }
    
    private void expandChat()
    {
    	// The chat layout must be made visible before its slide-in starts. The noChatOut listener
    	// hides the no-chat layout when its animation ends.
    	layoutChat.setVisibility(View.VISIBLE);
    	layoutChat.startAnimation(chatIn);
    	layoutNoChat.startAnimation(noChatOut);
    }
    
    private void collapseChat()
    {
    	// Mirrors expandChat: the no-chat layout is shown first, and the chatOut listener hides
    	// the chat layout at the end. onInvite reads that visibility.
    	layoutNoChat.setVisibility(View.VISIBLE);
    	layoutChat.startAnimation(chatOut);
    	layoutNoChat.startAnimation(noChatIn);
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Undoes the registration made in onCreate, so no events reach a destroyed fragment.
        if(application.clientHandler != null)
        	application.clientHandler.removeClientListener(this);
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	// Runs on first show and on return from a game. It clears any leftover handshake and
    	// refreshes the player list; with no client handler the activity is closed.
    	busy = false;
    	opponent = "";
    	if(application.clientHandler != null)
    		application.clientHandler.sendROOM_INFO();
    	else
    		getActivity().finish();
    }
    
    private void initControls() 
    {
    	RecyclerView rvPlayers = (RecyclerView) rootView.findViewById(R.id.lobby_rv_players);
    	rvPlayers.setLayoutManager(new LinearLayoutManager(getContext()));
		arrayPlayers = new ArrayList<>();
		// The adapter keeps this same list, so onRoomInfo refills it in place rather than
		// replacing it.
		adapterPlayers = new PlayerInfoAdapter(getActivity(), arrayPlayers);
		adapterPlayers.setListener(this);
		rvPlayers.setAdapter(adapterPlayers);
		rootView.findViewById(R.id.layout_chat_preview).setOnClickListener(this);
		rootView.findViewById(R.id.btn_chat_expand).setOnClickListener(this);
		
		layoutChat = rootView.findViewById(R.id.layout_chat);
		layoutNoChat = rootView.findViewById(R.id.layout_no_chat);
		rootView.findViewById(R.id.btn_chat_collapse).setOnClickListener(this);
		cbNoInvites = (CheckBox)rootView.findViewById(R.id.cb_cancel_invites);
		
		etChatMessage = (EditText)rootView.findViewById(R.id.et_chat_message);
		etChatMessage.setOnKeyListener(new View.OnKeyListener() 
		{	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Only the key code is checked, so both the press and the release of Enter call
				// sendMessage. The first call clears the field, so the second finds it empty and
				// sends nothing. Returning false leaves normal key handling to the EditText.
				if(keyCode == KeyEvent.KEYCODE_ENTER)
					sendMessage();
				return false;
			}
		});
		rootView.findViewById(R.id.btn_chat_ok).setOnClickListener(this);
		messages = new ArrayList<Message>();
		messageAdapter = new MessageAdapter(getActivity(), messages);
		lstChat = (ListView)rootView.findViewById(R.id.lst_chat_messages);
		lstChat.setOnItemClickListener(this);
		// Keeps the newest chat line scrolled into view as rows are appended.
		lstChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lstChat.setAdapter(messageAdapter);
		tvChatPreview = (TextView)rootView.findViewById(R.id.tv_chat_preview);
		// Adds a colon to the label text from the layout, matching the "sender:" form set later by
		// onRoomChatMessage.
		tvChatPreview.setText(tvChatPreview.getText() + ":");
		tvChatPreviewMessage = (TextView)rootView.findViewById(R.id.tv_chat_preview_message);
		
		chatIn = AnimationUtils.loadAnimation(getActivity(), R.anim.chat_in);
		chatOut = AnimationUtils.loadAnimation(getActivity(), R.anim.chat_out);
		chatOut.setAnimationListener(new Animation.AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) 
			{}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				layoutChat.setVisibility(View.INVISIBLE);
			}
		});
		noChatIn = AnimationUtils.loadAnimation(getActivity(), R.anim.no_chat_in);
		noChatOut = AnimationUtils.loadAnimation(getActivity(), R.anim.no_chat_out);
		noChatOut.setAnimationListener(new Animation.AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) 
			{}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				layoutNoChat.setVisibility(View.INVISIBLE);
			}
		});
		
		btnSend = (ImageButton)rootView.findViewById(R.id.btn_chat_ok);
		// The send button, already wired as btn_chat_ok, is fetched again only to tint its icon.
		btnSend.setColorFilter(getResources().getColor(R.color.teal_500));
    }
    
    @Override
    public void onPlayerClick(final PlayerInfo player) 
    {
    	// Logins are compared case-insensitively, so tapping one's own row ("bob" against "BOB")
    	// does nothing.
    	if(!player.login.toUpperCase().equals(application.login.toUpperCase()))
    	{
    		// busy and opponent are set before the invite goes out, so an ack that arrives later
    		// finds them ready.
    		busy = true;
    		opponent = player.login;
	    	application.clientHandler.sendINVITE(player.login);
	    	progress = new ProgressDialog(getActivity());
			progress.setMessage(getString(R.string.wait_invite_ack) +" " + player.login);
			// Cancel only resets local state and closes the dialog. A later OK from that player no
			// longer matches opponent, and onInviteAck replies CANCEL.
			progress.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					busy = false;
					opponent = null;
					dialog.dismiss();
				}
			});
			progress.show();
    	}	
    }

	@Override
	public void onPlayerInfoClick(PlayerInfo player) 
	{
		// The reply comes back through onPlayerInfo, which opens the info dialog.
		application.clientHandler.sendPLAYER_INFO(player.login);
	}	

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) 
		{
			// Only the chat list is handled; clicks from other adapter views are ignored.
			switch(arg0.getId())
			{
				case R.id.lst_chat_messages:
					// Rows with a tag insert it into the message field. With an empty field and
					// tag "Ann" the text becomes "Ann, "; with "hi" already typed it becomes "hi
					// Ann". The cursor is then moved to the end.
					if(view.getTag() != null)
					{
						if(etChatMessage.length() == 0)
							etChatMessage.setText(view.getTag().toString() + ", ");
						else
							etChatMessage.setText(etChatMessage.getText() + " " + view.getTag().toString());
						etChatMessage.setSelection(etChatMessage.length());
					}	
					
					break;
			}
			
		}

	private void enterRoom() 
	{
		if(application.clientHandler != null)
		{	
			// Always requests the game with LANGUAGE_RU; the actual dictionary is set later from
			// the room-info event.
			application.clientHandler.sendENTER_GAME(Protocol.LANGUAGE_RU);
			busy = false;
		}	
	}

    @Override
	public void onRoomInfo(final ClientEvent event) 
	{
		// The isAdded check keeps the update from reaching views of a fragment that is no longer
		// attached.
		if(getActivity() != null && isAdded())
		{
	    getActivity().runOnUiThread(new Runnable() 
	    {
	      public void run() 
	      {
	    	  arrayPlayers.clear();
	    	  // An unchecked cast: objparam must hold an ArrayList of PlayerInfo for this event.
	    	  arrayPlayers.addAll(((ArrayList<PlayerInfo>)event.objparam));
	    	  if(getActivity() instanceof OnlineActivity)
	    		  ((OnlineActivity)getActivity()).setToolbarTitle(getString(R.string.room) + ": " + event.intparam1);
	    	  roomId = event.intparam1;
	    	  // room type 24 uses dictionary 1, room type 25 dictionary 0
	    	  switch(event.intparam2)
	    	  {
	    	  	// intparam2 values other than the two language constants leave language unchanged.
	    	  	case Protocol.LANGUAGE_RU:
	    	  		language = 1;
	    	  		break;
	    	  	case Protocol.LANGUAGE_EN:
	    	  		language = 0;
	    	  		break;
	    	  }
	    	  adapterPlayers.notifyDataSetChanged();
	    	  // Closes whichever progress dialog is current, normally the loading dialog from
	    	  // onCreate.
	    	  progress.dismiss();
	      }
	      
	    });
		}	
	}

	@Override
	public void onPlayerInfo(ClientEvent event) 
	{
		if(getActivity() != null)
		{
			// The event is unpacked before posting, so the Runnable captures only the final
			// PlayerInfo.
			final PlayerInfo info = (PlayerInfo)event.objparam;
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					PlayerInfoDialog dlg = new PlayerInfoDialog();
					dlg.info = info;
					dlg.show(getFragmentManager(), "player_info");
				}
			});
		}		
	}

	@Override
	public void onRoomsList(final ClientEvent event) 
	{
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The rooms are copied into a fresh list before being handed to the dialog
					// factory.
					ArrayList<Room> rooms = new ArrayList<Room>();
					rooms.addAll((ArrayList<Room>)event.objparam);
					DialogFactory.makeRoomsListDialog(LobbyFragment.this, rooms, application);
				}
			});
		}	
	}

	// invite ack codes: 66 accept, 67 decline, 68 busy, 69 cancel
	@Override
	public void onInvite(final ClientEvent event) 
	{
		if(getActivity() != null)
		{
			// An invite is offered only when not busy, and only if the no-invites box is clear or
			// the chat panel is not visible. With the box ticked and the chat open, the reply is
			// BUSY; with the box ticked but the chat collapsed, the prompt still appears.
			if(!busy && (!cbNoInvites.isChecked() || layoutChat.getVisibility() != View.VISIBLE))
			{
				// A 300 ms buzz, only if the VIBRATE preference is on (true by default).
				if(vibrate)
					vibrator.vibrate(300);
				getActivity().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						DialogFactory.makeTwoButtonDialog( getActivity(),
								event.stringparam1 +" " + getString(R.string.invite), 
								new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// Accepting records the inviter as opponent and sets busy. Further
								// invites then get BUSY, and the inviter's later start-game
								// message matches opponent and launches the game.
								application.clientHandler.sendINVITE_ACK(Protocol.INVITE_RESULT_OK, event.stringparam1);
								opponent = event.stringparam1;
								busy = true;
								dialog.dismiss();
								// This non-cancelable wait dialog is closed by onStartGame.
								progress = new ProgressDialog(getActivity());
								progress.setMessage(getText(R.string.waitPlease));
								progress.setCancelable(false);
								progress.show();
							}
						}, 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								application.clientHandler.sendINVITE_ACK(Protocol.INVITE_RESULT_DECLINE, event.stringparam1);
								dialog.dismiss();
							}
						}, getString(R.string.play), getString(R.string.decline));
					}
				});
			}
			else
			{
				// The busy reply is sent directly, without switching to the UI thread.
				application.clientHandler.sendINVITE_ACK(Protocol.INVITE_RESULT_BUSY, event.stringparam1);
			}	
		}
	}

	@Override
	public void onInviteAck(final ClientEvent event) 
	{
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Stays empty if the ack carries a code other than the four handled below.
					String message = "";
					if(event.intparam1 == Protocol.INVITE_RESULT_OK)
					{
						// OK from the player we invited swaps the cancelable wait dialog for a
						// non-cancelable one and asks the server to start the game. OK from anyone
						// else is refused with CANCEL.
						if(event.stringparam1.equals(opponent))
						{	
							progress.dismiss();
							progress = new ProgressDialog(getActivity());
							progress.setMessage(getString(R.string.waitPlease));
							progress.setCancelable(false);
							progress.show();
							application.clientHandler.sendSTART_GAME(opponent);
						}
						else
						{
							application.clientHandler.sendINVITE_ACK(Protocol.INVITE_RESULT_CANCEL, event.stringparam1);
							Log.d("BLOCKHEAD", "get start game from " + event.stringparam1 + " return CANCEL brcause opponent: " + opponent);
						}	
					}
					else
					{
						// Any non-OK result ends the handshake: a text is built for cancel, busy
						// or decline, state is reset, the wait dialog is closed and the reason is
						// shown.
						if(event.intparam1 == Protocol.INVITE_RESULT_CANCEL)
							message = event.stringparam1 + " " + getString(R.string.invite_cancel);
						else if(event.intparam1 == Protocol.INVITE_RESULT_BUSY)
							message = event.stringparam1 + " " + getString(R.string.busy);
						else if(event.intparam1 == Protocol.INVITE_RESULT_DECLINE)
							message = event.stringparam1 + " " + getString(R.string.declined);
						opponent = null;
						busy = false;
						progress.dismiss();
						DialogFactory.makeOneButtonDialog(getActivity(), message, 
								new DialogInterface.OnClickListener() 
						{	
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						});
					}
				}	
			});
		}
	}


	/**
	 * These empty handlers satisfy ClientListener; the lobby ignores those events.
	 */
	@Override
	public void onRegisterAck(ClientEvent event) 
	{

	}


	@Override
	public void onLoginAck(ClientEvent event) 
	{
	}


	@Override
	public void onMessage(ClientEvent event) 
	{

	}


	@Override
	public void onDisconnect(ClientEvent event) 
	{

	}


	@Override
	public void onRequestAck(ClientEvent event) 
	{

	}


	@Override
	public void onRelogin(ClientEvent event) 
	{

	}


	@Override
	public void onLeaderBoard(ClientEvent event) 
	{

	}


	@Override
	public void onChangePasswordACK(ClientEvent event) 
	{

	}


	@Override
	public void onRegisterFastAck(ClientEvent event) 
	{

	}


	@Override
	public void onHOF(ClientEvent event) 
	{

	}


	@Override
	public void onFirstWord(ClientEvent event) 
	{

	}

    @Override
    public void onTurn(ClientEvent event) 
    {

    }


    @Override
    public void onWord(ClientEvent event) 
    {

    }


    @Override
    public void onWaitOpponent(ClientEvent event) 
    {

    }


    @Override
    public void onGameState(ClientEvent event) 
    {

    }


    @Override
    public void onSkip(Object object) 
    {

    }


    @Override
    public void onTimeout(Object object) 
    {

    }


    @Override
    public void onGameOver(ClientEvent event) 
    {

    }

	@Override
	public void onStartGame(final ClientEvent event) 
	{
		if(getActivity() != null)
		{	
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Only the player in the current handshake can start a game; any other sender
					// gets CANCEL. The wait dialog is closed in both cases.
					if(event.stringparam1.equals(opponent))
						startGame();
					else
					{
						Log.d("BLOCKHEAD", "get start game from " + event.stringparam1 + " return CANCEL brcause opponent: " + opponent);
						application.clientHandler.sendINVITE_ACK(Protocol.INVITE_RESULT_CANCEL, event.stringparam1);
					}
					progress.dismiss();
				}
			});
		}
	}
	
	private void startGame()
	{
		// Launches the online game with both logins, the dictionary chosen from room info and a
		// fixed 120 under "to_turn".
		Analytics.sendEvent(Analytics.START_ONLINE_GAME);
		Intent i = new Intent(getActivity(), InGameOnline.class);
    	i.putExtra("p1name", application.login);
    	i.putExtra("p2name", opponent);
    	i.putExtra("dictionary", language);
    	i.putExtra("to_turn", 120);
    	startActivity(i);
	}

	@Override
	public void onRoomChatMessage(final Message message) 
	{
		if(getActivity() != null)
		{	
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The chat keeps at most 50 messages: when the 51st arrives, the oldest is
					// dropped. The preview strip then shows the latest sender and text.
					messages.add(message);
					if(messages.size() > 50)
						messages.remove(0);
					messageAdapter.notifyDataSetChanged();
					tvChatPreview.setText(message.from + ":");
					tvChatPreviewMessage.setText(message.message);
				}
			});
		}	
	}
}
