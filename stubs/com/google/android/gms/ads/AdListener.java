// Stand-in for Google Mobile Ads' AdListener, which cannot be had here: the calls the engine makes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
