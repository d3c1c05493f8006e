/*
 * Application object shared by every screen, holding a static reference to itself, the server
 * connection and the selected theme. connectServer opens a socket and starts a ClientHandler on
 * one new thread and a Pinger that sends through that handler on another. reconnectServer stops
 * both, connects again and logs in with the stored credentials, and disconnectServer stops both
 * and drops the socket. The theme is rebuilt from a theme id saved in default shared preferences.
 */
package com.Tellalor;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MyApplication extends BlockheadApplication {

    /**
     * Set in onCreate, so it stays null until the application has been created.
     */
    private static MyApplication application;


    public static final String TAG = "BLOCKHEAD";
    public static final int DEFAULT_MODE = 1;
    public static final String AD_REMOVER_PRODUCT_ID_STRING = "ad_remover";

    public static boolean AD = true;

    /**
     * connectServer replaces the socket, the handler and the pinger together; disconnectServer
     * stops the handler and the pinger and sets socket to null.
     */
    public Socket socket;
    public ClientHandler clientHandler;
    public Pinger pinger;
    public int clientVersion;
    public String clientVersionName;
    public String serverIP = "203.0.113.10";
    public int serverPort = 30860;
    public String login;
    public String password;
    public int[] languages = {Protocol.LANGUAGE_EN, Protocol.LANGUAGE_RU} ;

    private Theme currentTheme;
    /**
     * Theme ids in the order the app offers them; setCurrentTheme and getCurrentThemePosition
     * convert between a position in this array and a theme id. Only one theme is listed, so 0 is
     * the only valid position.
     */
    private int[] themes = {Theme.THEME_SCHOOL};


    @Override
    public void onCreate(){
        super.onCreate();
        application = this;
        try
        {
            // Loads the AsyncTask class during startup; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore)
        {
            // ignored
        }
        Fabric.with(this, new Crashlytics(), new Answers());

        // Above API level 9, the thread policy permits every operation, so StrictMode does not
        // flag network or disk access made on the main thread.
        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The server's address can be set, for a server on this machine.
        serverIP = System.getProperty("server.host", serverIP);
        // Integer.getInteger reads a system property and keeps the current port when the property
        // is absent or not a valid int.
        serverPort = Integer.getInteger("server.port", serverPort);
        // Restores the theme id saved under THEME, falling back to the school theme when nothing
        // has been saved.
        currentTheme = Theme.createTheme(this, PreferenceManager.getDefaultSharedPreferences(this).getInt("THEME", Theme.THEME_SCHOOL));
    }


    public static MyApplication getApplication() {
        return application;
    }


    /**
     * If the field is null, builds the school theme and caches it for later calls.
     */
    public Theme getCurrentTheme() {
        if(this.currentTheme!=null)
            return this.currentTheme;
        else {
            this.currentTheme = Theme.createTheme(this, Theme.THEME_SCHOOL);
            return this.currentTheme;
        }
    }


    /**
     * p is a position in themes, not a theme id. The matching id is saved under THEME with commit,
     * which writes synchronously. Any p other than 0 throws ArrayIndexOutOfBoundsException.
     */
    public void setCurrentTheme(int p)
    {
        currentTheme = Theme.createTheme(this, themes[p]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("THEME", themes[p]);
        editor.commit();
    }


    /**
     * Converts the current theme's id back to its position in themes, returning 0 when the id is
     * not listed. currentTheme must already be set, as it is after onCreate.
     */
    public int getCurrentThemePosition()
    {
        for(int i=0; i<this.themes.length; i++)
        {
            if(currentTheme.id ==this.themes[i])
            {
                return i;
            }
        }
        return 0;
    }


    /**
     * Returns 1 for a new connection, 0 on a connect timeout or an unknown host, and -1 on any
     * other I/O error. The connect waits at most 5 seconds, and reads on the socket time out after
     * 45 seconds. The new handler and pinger each start on their own thread.
     */
    public int connectServer()
    {
        disconnectServer();
        if(this.socket!=null && this.socket.isConnected() && !this.socket.isClosed() && !this.socket.isOutputShutdown()){
            if(!pinger.isRunning()){
                pinger.run();
            }
            Log.d(MyApplication.TAG, "connection result: exists");
            return 2;
        }
        try {
            InetSocketAddress sockaddr = new InetSocketAddress(serverIP, serverPort);
            socket = new Socket();
            socket.setKeepAlive(true);
            socket.setSoTimeout(45000);
            socket.connect(sockaddr, 5000);
        }
        catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            Log.d(MyApplication.TAG, "SocketTimeoutException");
            return 0;    //connection error!
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
            Log.d(MyApplication.TAG, "UnknownHostException");
            return 0;    //connection error!
        }
        catch (IOException e) { //no internet connection
            Log.d(MyApplication.TAG, "IOException");
            e.printStackTrace();
            return -1;
        }

        clientHandler = new ClientHandler(socket);
        Thread handlerThread = new Thread(clientHandler);
        handlerThread.start();
        pinger = new Pinger(clientHandler);
        Thread pingerThread = new Thread(pinger);
        pingerThread.start();
        Log.d(MyApplication.TAG, "connection result: connected!");
        return 1;
    }


    /**
     * Stops the old pinger and handler loop, then connects again. On a result of 1 or more, it
     * sends LOGIN with the saved login, password and client version. An earlier successful connect
     * is required, because pinger and clientHandler are used without a null check.
     */
    public boolean reconnectServer()
    {
        Log.d(MyApplication.TAG, "Reconnecting.....");
        pinger.Stop();
        clientHandler.running = false;
        int result = connectServer();
        if(result>0){
            clientHandler.sendLOGIN(login, password, clientVersion);
            return true;
        }else{
            return false;
        }
    }


    /**
     * Each part is stopped only if it exists, so this also runs before the first connection.
     */
    public void disconnectServer()
    {
        if(clientHandler != null)
            clientHandler.stop();
        Log.d(MyApplication.TAG, "handler stop!");
        if (pinger != null)
            pinger.Stop();
        socket = null;
    }
}
