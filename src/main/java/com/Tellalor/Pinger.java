/*
 * Keep-alive loop that sends PING through the client handler every 30 seconds until Stop clears
 * its volatile flag. run blocks the thread it runs on for as long as the flag stays set.
 */
package com.Tellalor;

import android.util.Log;

public class Pinger implements Runnable
{
    private volatile boolean ping = true;
    private ClientHandler clientHandler;


    public Pinger(ClientHandler handler)
    {
        this.clientHandler = handler;
    }


    @Override
    public void run()
    {
        Log.d("QUIZ", "Pinger start!");
        // The flag is checked only after each sleep, so Stop takes effect when the current
        // 30-second sleep ends, and no further ping is sent.
        while(ping){
            try {
                this.clientHandler.send(Protocol.PING);
                Thread.sleep(30*1000);
            } catch (InterruptedException e) {
                Log.d("QUIZ", "Pinger exception!");
                e.printStackTrace();
            }
        }
    }


    public void Stop(){
        Log.d("QUIZ", "Pinger stop");
        ping = false;
    }


    /**
     * Returns the flag, which starts as true, so a pinger whose loop never started still reports
     * that it is running.
     */
    public boolean isRunning(){
        return ping;
    }
}
