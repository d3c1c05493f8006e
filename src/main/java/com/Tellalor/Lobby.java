/*
 * Lobby for online play. The user connects to a server through BlockheadClient, which reports back
 * through BlockheadListener callbacks. The sequence is connect, hello acknowledged, automatic
 * login with the chosen dictionary language, then the search for an opponent. Every callback wraps
 * its UI work in runOnUiThread. When a match is made, InGameOnline starts with its turn order set
 * by which event arrived.
 */
package com.Tellalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Lobby extends Activity
                    implements View.OnClickListener, BlockheadListener {
    /**
     * Dictionary choice; its position is sent at login and passed on to the game.
     */
    private Spinner spnLanguage;
    private TextView txtStatus;
    /**
     * Find Opponent is enabled only after login succeeds.
     */
    private Button btnConnect, btnfindOpp;

    /**
     * A new client is created on every Connect press, and Find Opponent uses the most recent one.
     */
    private BlockheadClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.lobby);

        spnLanguage = (Spinner) findViewById(R.id.spinner_dictonary_lobby);
		ArrayAdapter<?> adapter_language;
		adapter_language = ArrayAdapter.createFromResource(
		            this, R.array.dictionary_array, android.R.layout.simple_spinner_item);
		adapter_language.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLanguage.setAdapter(adapter_language);


        txtStatus = (TextView) findViewById(R.id.lblStatusLobby);

        btnConnect = (Button) findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(this);

        btnfindOpp = (Button) findViewById(R.id.btnFindOpp);
        btnfindOpp.setOnClickListener(this);
        btnfindOpp.setEnabled(false);
    }

    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnConnect:
            // Connect stays disabled until onConnectError enables it again.
            btnConnect.setEnabled(false);
            txtStatus.setText("Connecting to server...");

            client = new BlockheadClient();
            client.addBlockheadListener(this);
            // A false result from sendHello only changes the status text.
            if(!client.sendHello())
                txtStatus.setText("Connection error");

            break;
        case R.id.btnFindOpp:
            // Stays disabled until the server answers with no opponent or a match.
            btnfindOpp.setEnabled(false);
            client.sendFindOpp();
            break;
        }
    }

    /**
     * After the hello is acknowledged, login is sent at once, with spinner position 0 mapped to
     * "ENG" and any other position to "RUS".
     */
    public void onHello_ACK(BlockheadEvent event) {
        Lobby.this.runOnUiThread(new Runnable() {

            public void run() {
                txtStatus.setText("Connected_to_server");
                String s;
                if( spnLanguage.getSelectedItemPosition() == 0)
                    s = "ENG";
                else
                    s = "RUS";
                client.sendLogin("DUMMY", "DUMMY", s);
                txtStatus.setText("Loggining to server...");
            }
        });
    }

    public void onLOGIN_ACK(BlockheadEvent event) {
        Lobby.this.runOnUiThread(new Runnable() {
            public void run() {
                txtStatus.setText("Logged to server");
                btnfindOpp.setEnabled(true);
            }
        });
    }

    /**
     * Re-enables Connect so the user can try again.
     */
    public void onConnectError(BlockheadEvent event) {
        Lobby.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Lobby.this,
                                "Connection Error, Check you interner connection and try again",
                                Toast.LENGTH_LONG).show();
                btnConnect.setEnabled(true);
            }
        });
    }

    /**
     * Re-enables the search so the user can look again.
     */
    public void onOPP_NOT_FOUND(BlockheadEvent event){
        Lobby.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Lobby.this,
                        "No opponents found.",
                        Toast.LENGTH_LONG).show();
                btnfindOpp.setEnabled(true);
            }
        });
    }

    /**
     * INVITE_ACK starts the game as the first player, and NEW_GAME below starts it as the second.
     * Both pass the spinner position as the language and re-enable the search button.
     */
    public void onINVITE_ACK(BlockheadEvent event){
        Lobby.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Lobby.this,
                        "Opponent found! Start new Game!",
                        Toast.LENGTH_LONG).show();
                btnfindOpp.setEnabled(true);
                Intent i = new Intent(Lobby.this, InGameOnline.class);
                i.putExtra("turn_order", "first");
                i.putExtra("language", spnLanguage.getSelectedItemPosition());
                startActivity(i);
            }
        });
    }

    public void onNEW_GAME(BlockheadEvent event) {
        Lobby.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Lobby.this,
                        "Opponent found! Start new Game!",
                        Toast.LENGTH_LONG).show();
                btnfindOpp.setEnabled(true);
                Intent i = new Intent(Lobby.this, InGameOnline.class);
                i.putExtra("turn_order", "second");
                i.putExtra("language", spnLanguage.getSelectedItemPosition());
                startActivity(i);
            }
        });
    }
}
