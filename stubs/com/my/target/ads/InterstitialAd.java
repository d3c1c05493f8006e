// Stand-in for the interstitial ad SDK: this build serves no ads, so every load ends in onNoAd.
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("no ads in this build", this);
        }
    }

    public void show() {
    }
}
