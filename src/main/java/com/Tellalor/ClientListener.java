/*
 * Callbacks that ClientHandler invokes from its reading thread: one for each kind of server
 * message, plus onDisconnect. Most receive a ClientEvent whose int, string and object fields carry
 * the parsed values, while skip and timeout get null and room chat gets a Message.
 */
package com.Tellalor;

public interface ClientListener {
    // Handlers
    public void onDisconnect(ClientEvent evt);
    public void onMessage(ClientEvent evt);
    public void onLoginAck(ClientEvent evt);
    public void onRegisterAck(ClientEvent evt);
    public void onRequestAck(ClientEvent evt);
    public void onRelogin(ClientEvent evt);
    public void onLeaderBoard(ClientEvent evt);

    public void onChangePasswordACK(ClientEvent evt);
    public void onRegisterFastAck(ClientEvent evt);
    public void onHOF(ClientEvent evt);
    public void onRoomInfo(ClientEvent evt);
    public void onPlayerInfo(ClientEvent evt);
    public void onRoomsList(ClientEvent evt);

    public void onInviteAck(ClientEvent evt);
    public void onInvite(ClientEvent evt);
    public void onStartGame(ClientEvent evt);
    public void onFirstWord(ClientEvent evt);
    /**
     * Receives null for an ordinary turn, and an event with intparam1 set to 1 after a rejected
     * word.
     */
    public void onTurn(ClientEvent evt);
    public void onWaitOpponent(ClientEvent evt);

    public void onWord(ClientEvent evt);
    public void onGameState(ClientEvent evt);
    public void onSkip(Object evt);
    public void onTimeout(Object evt);
    public void onGameOver(ClientEvent evt);
    public void onRoomChatMessage(Message msg);
}
