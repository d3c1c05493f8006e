/*
 * Pairs a chat message's text with the sender name it is shown under.
 */
package com.Tellalor;

public class Message {
     public String from;
     public String message;

    public Message(String from, String message){
        this.from = from;
        this.message = message;
    }
}
