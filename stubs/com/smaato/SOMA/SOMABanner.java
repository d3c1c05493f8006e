// Stand-in for the ad banner of the earlier MainMenu: an empty view that never fetches or shows an ad.
package com.smaato.SOMA;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SOMABanner extends View {

    public SOMABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setPubID(String id) {
    }

    public static void setAdID(String id) {
    }

    public void setAutoRefresh(boolean on) {
    }

    public void setAnimationOn(boolean on) {
    }

    public void fetchDrawableOnThread() {
    }

    public void nextAd(int seconds) {
    }
}
