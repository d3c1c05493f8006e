/*
 * Holds one BlockheadClient and two background drawables on the Application object, so any
 * component that can reach the application can share them; each getter returns null until its
 * setter has been called.
 */
package com.Tellalor;

import android.app.Application;
import android.graphics.drawable.Drawable;

public class BlockheadApplication extends Application {

    private BlockheadClient client;    
    private Drawable menu_back;
    private Drawable game_back;

    public void setClient(BlockheadClient client) {
        this.client = client;
    }

    public BlockheadClient getClient() {
        return client;
    }
    
    public void setMenuBack(Drawable background)
    {
        menu_back = background;
    }
    
    public void setGameBack(Drawable background)
    {
        game_back = background;
    }
    
    public Drawable getMenuBack()
    {   
        return menu_back;
    }
    
    public Drawable getGameBack()
    {        
        return game_back;
    }    
    
    /**
     * Non-static inner subclass whose onCreate only calls the Application implementation.
     */
    public class ApplicationEx extends Application{
        @Override
        public void onCreate() {
            super.onCreate();
        }
    }
}
