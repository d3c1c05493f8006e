/*
 * Shows a leaderboard screen with two spinners and a list that is filled from server replies. One
 * spinner picks the period and the other picks between the top list and the user's own standing.
 * onCreateView builds the views, registers the fragment as a client listener and sends the first
 * request. refreshList turns the two spinner indexes into a leaderboard request and shows a
 * progress dialog that a background Runnable dismisses after five seconds. Replies arrive through
 * onLeaderBoard, which copies the received players into the adapter's list on the UI thread; the
 * client listener is removed in onDestroyView.
 */
package com.Tellalor.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.Tellalor.ClientEvent;
import com.Tellalor.ClientListener;
import com.Tellalor.Message;
import com.Tellalor.MyApplication;
import com.Tellalor.PlayerAdapter;
import com.Tellalor.PlayerStat;
import com.Tellalor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class LeadersFragment extends Fragment implements AdapterView.OnItemSelectedListener,ClientListener{
	
	public static final String TAG = LeadersFragment.class.getName();
	Spinner spinnerPeriod;
	Spinner spinnerPosition;
	
	ListView listLeaders;
	PlayerAdapter playersAdapter;	
	/**
	 * The list shared with playersAdapter. It is changed in place rather than replaced, so the
	 * adapter shows the new contents after notifyDataSetChanged.
	 */
	ArrayList<PlayerStat> playersList;
	String[] positions;
	String[] periods;
	ProgressDialog progressDialog;
	View fragmentView;
	MyApplication application;
	/**
	 * Stays false until the first leaderboard reply has been handled. It is reset in onCreate, so
	 * a recreated fragment waits for a new reply before its spinners react to selections.
	 */
	boolean refreshFirstTime;

	 public static LeadersFragment newInstance() {
	        LeadersFragment f = new LeadersFragment();

	        return f;
	    }
	 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View view;
		// application is set in onCreate, which runs before onCreateView. Without a client handler
		// only the bare layout is returned: no views are looked up, no listener is registered and
		// nothing is requested.
		if (application.clientHandler == null)
		{
			view=inflater.inflate(R.layout.leaders, container, false);
		}
		else
		{
			application.getCurrentTheme();
			fragmentView=inflater.inflate(R.layout.leaders, container, false);

			listLeaders=(ListView)fragmentView.findViewById(R.id.listLeaders);
			playersList=new ArrayList<PlayerStat>();
			
	        playersAdapter = new PlayerAdapter(getActivity(), playersList);
	        // attach the adapter to the list
	        listLeaders.setAdapter(playersAdapter);
	        
			// Order matters, because refreshList maps index 0 to all time, 1 to month and 2 to
			// year.
			periods = new String[]{getString(R.string.periodAllTime), getString(R.string.periodMonth),getString(R.string.periodYear)};
		    
		    
		    spinnerPeriod = (Spinner)fragmentView.findViewById(R.id.spinnerPeriod);
		    
		    
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, periods);
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    spinnerPeriod.setAdapter(adapter);
		    
		    
			// Index 0 requests the top list and index 1 the user's own standing.
			positions = new String[]{getString(R.string.positionTop), getString(R.string.positionMe)};
		   
		    
		    spinnerPosition = (Spinner)fragmentView.findViewById(R.id.spinnerPosition);
		    
		   
		    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, positions);
		    

		    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    

		    spinnerPosition.setAdapter(adapter2);
		    // Registered before the request is sent so that the reply reaches onLeaderBoard;
		    // onDestroyView removes it again.
		    application.clientHandler.addClientListener(this);
		    // Starts on the month period without animation. No selection listener is attached yet,
		    // so this does not send a second request.
		    spinnerPeriod.setSelection(1, false);
			
		    refreshList(spinnerPeriod.getSelectedItemPosition(), spinnerPosition.getSelectedItemPosition());
			view=fragmentView;
		}
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getActivity().getApplicationContext();
		 refreshFirstTime = false;
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (application.clientHandler != null)
			application.clientHandler.removeClientListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Both spinners are read here, so a change to either one sends the request for the current
		// pair of selections.
		refreshList(spinnerPeriod.getSelectedItemPosition(), spinnerPosition.getSelectedItemPosition());
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * Sends one leaderboard request for the pair of indexes, with the first day of the current
	 * month as a date string. A pair outside period 0 to 2 or position 0 to 1 sends nothing but
	 * still shows the dialog.
	 */
	public void refreshList(int period, int position){
		Calendar c=Calendar.getInstance();
		// Calendar.MONTH is zero-based, so index 0 becomes 1. The month is not padded, which gives
		// a string such as 01.1. followed by the year.
		String date="01."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.YEAR);
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.waitGetting));
		progressDialog.show();
		// The dialog is dismissed after the fixed wait whether or not the reply has arrived.
		Thread t=new Thread(new DumnyThread(progressDialog));
		t.start();
		if(period==0 && position==0){
			Log.d("QUIZ", "Request all time top");
			application.clientHandler.sendLEADERBOARD("GET_ALL_TIME_TOP", date);
		}
		if(period==0 && position==1){
			Log.d("QUIZ", "Request all time user");
			application.clientHandler.sendLEADERBOARD("GET_ALL_TIME_USER", date);
		}
		if(period==1 && position==0){
			Log.d("QUIZ", "Request month time top");
			application.clientHandler.sendLEADERBOARD("GET_MONTH_TIME_TOP", date);
		}
		if(period==1 && position==1){
			Log.d("QUIZ", "Request month time user");
			application.clientHandler.sendLEADERBOARD("GET_MONTH_TIME_USER", date);
		}
		if(period==2 && position==0){
			Log.d("QUIZ", "Request year time top");
			application.clientHandler.sendLEADERBOARD("GET_YEAR_TIME_TOP", date);
		}
		if(period==2 && position==1){
			Log.d("QUIZ", "Request year time user");
			application.clientHandler.sendLEADERBOARD("GET_YEAR_TIME_USER", date);
		}
	}

	@Override
	public void onDisconnect(ClientEvent evt) {
		
	}

	@Override
	public void onLoginAck(ClientEvent evt) {
		
	}

	@Override
	public void onRegisterAck(ClientEvent evt) {
		
	}

	@Override
	public void onRelogin(ClientEvent evt) {
		
	}

	@Override
	public void onMessage(ClientEvent evt) {
		
	}

	@Override
	public void onLeaderBoard(final ClientEvent evt) {
		// Spinner listeners are attached only after the first reply, so selections made while the
		// view is being built don't send extra requests.
		if(refreshFirstTime==false){
			spinnerPeriod.setOnItemSelectedListener(this);
			spinnerPosition.setOnItemSelectedListener(this);
			refreshFirstTime = true;
		}
		Log.d("QUIZ", "OnLeaderBoard, array size "+evt.intparam1);
		
		// This callback can arrive after the fragment has been detached, when getActivity()
		// returns null. The list behind the adapter is changed and the adapter notified on the UI
		// thread.
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					playersList.clear();
					// Collections.copy needs a destination at least as long as the source, so the
					// list is first filled with intparam1 placeholder rows. With intparam1 of 10
					// and 7 received players, the last 3 rows stay as placeholders.
					for(int i=0;i<evt.intparam1;i++){
						playersList.add(new PlayerStat("-", 0, 0));
					}
					// A source longer than intparam1 throws IndexOutOfBoundsException, and a null
					// objparam throws NullPointerException. Both paths return without notifying
					// the adapter, and the list is left holding only placeholder rows.
					try{
						Collections.copy(playersList, (ArrayList<PlayerStat>)evt.objparam);
					}catch (IndexOutOfBoundsException ex){
						Log.d("QUIZ", "IndexOutOfBoundsException OnLeaderBoard");
						return;
					}catch (NullPointerException ex){
						Log.d("QUIZ", "NullPointerException OnLeaderBoard");
						return;
					}
					playersAdapter.notifyDataSetChanged();
				}
			});
		}
		
	}

	@Override
	public void onHOF(ClientEvent evt) {
		
	}

	@Override
	public void onRegisterFastAck(ClientEvent evt) {
		
	}

	@Override
	public void onRoomInfo(ClientEvent evt) {
		
	}

	@Override
	public void onPlayerInfo(ClientEvent evt) {
		
	}

	@Override
	public void onRoomsList(ClientEvent evt) {
		
	}

	@Override
	public void onInvite(ClientEvent evt) {
		
	}

	@Override
	public void onInviteAck(ClientEvent evt) {
		
	}

	@Override
	public void onStartGame(ClientEvent evt) {
		
	}

	@Override
	public void onFirstWord(ClientEvent evt) {
		
	}

	@Override
	public void onTurn(ClientEvent evt) {
		
	}

	@Override
	public void onWord(ClientEvent evt) {
		
	}

	@Override
	public void onWaitOpponent(ClientEvent evt) {
		
	}

	@Override
	public void onGameState(ClientEvent evt) {
		
	}

	@Override
	public void onSkip(Object objparam) {
		
	}

	@Override
	public void onTimeout(Object objparam) {
		
	}

	@Override
	public void onGameOver(ClientEvent evt) {
		
	}

	@Override
	public void onRequestAck(ClientEvent evt) {
		
	}

	@Override
	public void onChangePasswordACK(ClientEvent evt) {
		
	}
	 // keeps the progress dialog visible for a fixed time, then dismisses it
	 class DumnyThread implements Runnable {
	        
	        ProgressDialog dlg;
	        public DumnyThread(ProgressDialog dlg) {
	            // store parameter for later use
	            this.dlg = dlg;
	        }
	     
	        public void run() {
	            try {
	                // Sleeps five seconds. An interrupt ends the wait early and still reaches
	                // dismiss.
	                Thread.sleep(5000);
	            } catch (InterruptedException e) {
	              
	            }
	            dlg.dismiss();
	        
	        }
	    }
	@Override
	public void onRoomChatMessage(Message msg) {
		
	}
	
}
