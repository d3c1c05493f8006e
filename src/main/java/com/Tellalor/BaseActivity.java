/*
 * An Activity base class that implements ClientListener with empty bodies for every client
 * callback, so a subclass overrides only the events it cares about and silently ignores the rest.
 */
package com.Tellalor;

import android.app.Activity;

public class BaseActivity extends Activity implements ClientListener  {

	@Override
	public void onMessage(ClientEvent e) {
	}

	@Override
	public void onDisconnect(ClientEvent e) {
	
	}

	@Override
	public void onLoginAck(ClientEvent e) {
	
	}

	@Override
	public void onRegisterAck(ClientEvent e) {
	
	}

	@Override
	public void onRequestAck(ClientEvent e) {
	
	}

	@Override
	public void onRelogin(ClientEvent e) {
	
	}

	@Override
	public void onLeaderBoard(ClientEvent e) {
	
	}

	@Override
	public void onChangePasswordACK(ClientEvent e) {
	
	}

	@Override
	public void onRegisterFastAck(ClientEvent e) {
	
	}

	@Override
	public void onHOF(ClientEvent e) {
	
	}

	@Override
	public void onRoomInfo(ClientEvent e) {
	
	}

	@Override
	public void onPlayerInfo(ClientEvent e) {
	
	}

	@Override
	public void onRoomsList(ClientEvent e) {
	
	}

	@Override
	public void onInvite(ClientEvent e) {
	
	}

	@Override
	public void onInviteAck(ClientEvent e) {
	
	}

	@Override
	public void onStartGame(ClientEvent e) {
	
	}

	@Override
	public void onFirstWord(ClientEvent e) {
	
	}

	@Override
	public void onTurn(ClientEvent e) {
	
	}

	@Override
	public void onWord(ClientEvent e) {
	
	}

	@Override
	public void onWaitOpponent(ClientEvent e) {
	
	}

	@Override
	public void onGameState(ClientEvent e) {
	
	}

	/**
	 * Unlike most callbacks here, skip and timeout receive a plain Object rather than a
	 * ClientEvent, so an override must cast it to use it.
	 */
	@Override
	public void onSkip(Object e) {
	
	}

	@Override
	public void onTimeout(Object e) {
	
	}

	@Override
	public void onGameOver(ClientEvent e) {
	
	}

	/**
	 * Room chat arrives as a Message, not a ClientEvent.
	 */
	@Override
	public void onRoomChatMessage(Message e) {

	}

}
