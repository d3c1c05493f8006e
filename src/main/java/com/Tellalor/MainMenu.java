/*
 * Shows the start screen: a full-screen menu whose background can be a user-chosen image, plus a
 * banner and buttons that each open another activity through the single onClick switch. When
 * preferences mark a menu or game background as "user", the matching JPEG is decoded from a fixed
 * path and stored in the application object, so later screens and the resume callbacks reuse it
 * without decoding again. The load button is disabled when no autosave file exists. Banner
 * auto-refresh is switched on in onStart and onRestart and off in onPause and onStop.
 */
package com.Tellalor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Tellalor.ui.activity.SettingsActivity;
import com.smaato.SOMA.SOMABanner;

import java.io.File;

public class MainMenu extends Activity implements OnClickListener {
	SOMABanner banner;
	LinearLayout linearLayout;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; calling it once content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   // comment if you don't want fullscreen mode.
        						WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.main_menu);
    	
        // The static publisher and ad IDs are set before the banner view is fetched here and
        // started in onStart.
        SOMABanner.setPubID("PUB_ID_PLACEHOLDER");
        SOMABanner.setAdID("AD_ID_PLACEHOLDER");
        banner = (SOMABanner) findViewById(R.id.Banner);
       
        linearLayout  = (LinearLayout) findViewById(R.id.layout_main_menu);
        
        SharedPreferences save = PreferenceManager.getDefaultSharedPreferences(MainMenu.this);
        
    	// The value stays "default" until SettingsActivity stores "user" after saving a picked
    	// image; any value other than "default" makes this screen load the file.
    	String menu_back = save.getString("menu_back", "default");
    	Log.d("BLOCKHEAD", menu_back);
    	  	
    	if (!menu_back.equals("default")){	
    		// Decoding a full-size JPEG can run out of memory; when it does, the built-in menu
    		// drawable is shown and nothing is cached. On success the drawable is cached so
    		// onResume, onRestart and other screens can reuse it.
    		try {
        		Drawable d1 = Drawable.createFromPath("/sdcard/Blockhead/menu_image.jpg");
        		((BlockheadApplication) this.getApplicationContext()).setMenuBack(d1);
        		linearLayout.setBackgroundDrawable(d1);
    		}
    		catch (OutOfMemoryError e){
    			Toast.makeText(this, "Failed load backgroung. Default used", Toast.LENGTH_LONG).show();
    			linearLayout.setBackgroundResource(R.drawable.menu);
    			
    		}
    	}
    	  	   	
    	String game_back = save.getString("game_back", "default");
    	Log.d("BLOCKHEAD", game_back);
    	  	
    	// The game background is decoded here only to cache it in the application; this screen
    	// never displays it, and on out-of-memory setGameBack is not called.
    	if (!game_back.equals("default")){
    		try {
    			Drawable d2 = Drawable.createFromPath("/sdcard/Blockhead/game_image.jpg");
        		((BlockheadApplication) this.getApplicationContext()).setGameBack(d2);
    		}
    		catch (OutOfMemoryError e) {}
    	}
        	
		View newgameButton = findViewById(R.id.new_game_button);
		newgameButton.setOnClickListener(this);
		
		View helpButton = findViewById(R.id.help_button);
		helpButton.setOnClickListener(this);
		
		View AboutButton = findViewById(R.id.about_button);
		AboutButton.setOnClickListener(this);
		
		View loadButton = findViewById(R.id.load_game_button);
		loadButton.setOnClickListener(this);
		
		Button settingsButton =(Button) findViewById(R.id.settings);
		settingsButton.setOnClickListener(this);
		// Settings and online play keep their listeners but are hidden with GONE, so their onClick
		// cases cannot be reached from this layout while they stay hidden.
		settingsButton.setVisibility(View.GONE);
		
		Button lobbyButton =(Button) findViewById(R.id.play_online);
		lobbyButton.setOnClickListener(this);
		lobbyButton.setVisibility(View.GONE);
		
		
		
		File root = new File("/sdcard/Blockhead");
		File autosave = new File(root, "autosave.txt");
		
		// This check runs only in onCreate; onRestart redraws the button but does not test for the
		// file again.
		if (!autosave.exists())
			loadButton.setEnabled(false);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
        // Auto-refresh is switched on at every start and off again in onPause and onStop, so the
        // banner refreshes only while the menu is in the foreground.
        banner.setAutoRefresh(true);
        banner.setAnimationOn(false);
        banner.fetchDrawableOnThread();	
     	banner.nextAd(30);	
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		banner.setAutoRefresh(true);
		
		View loadButton = findViewById(R.id.load_game_button);
		loadButton.invalidate();
		
		// The cache can change while this screen is stopped: SettingsActivity replaces it after a
		// pick and sets it to null on reset. A null cache falls back to the built-in menu
		// drawable.
		Drawable d = ((BlockheadApplication) this.getApplicationContext()).getMenuBack();
		if (d==null)
			linearLayout.setBackgroundResource(R.drawable.menu);
		else 
			linearLayout.setBackgroundDrawable(d);
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		banner.setAutoRefresh(false);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		banner.setAutoRefresh(false);
	}
		
	@Override
	protected void onResume(){
		super.onResume();
		// onResume runs after every onStart, including the first, so the background is applied
		// here on every return; after a restart this repeats the work onRestart has just done.
		Drawable d = ((BlockheadApplication) this.getApplicationContext()).getMenuBack();
		if (d==null)
			linearLayout.setBackgroundResource(R.drawable.menu);
		else 
			linearLayout.setBackgroundDrawable(d);
	}
		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_game_button:
			// New game goes through Preferences, which then starts InGame itself.
			Intent i = new Intent(MainMenu.this, Preferences.class);
			startActivity(i);
			break;
		case R.id.load_game_button:	
			Intent l = new Intent(MainMenu.this, InGame.class);
			// load=1 here, against the 0 that Preferences sends, is what tells InGame's two entry
			// paths apart.
			l.putExtra("load", 1);
			startActivity(l);	
			break;
		case R.id.settings:	
			Intent s = new Intent(MainMenu.this, SettingsActivity.class);
			startActivity(s);
			break;
		case R.id.play_online:	
			Intent o = new Intent(MainMenu.this, Lobby.class);
			startActivity(o);
			
			break;	
		case R.id.help_button:	
			Intent h = new Intent(MainMenu.this, Help.class);
			startActivity(h);
			
			break;
		case R.id.about_button:	
			Intent a = new Intent(MainMenu.this, About.class);
			startActivity(a);
			
			break;
		}
	}	
}
