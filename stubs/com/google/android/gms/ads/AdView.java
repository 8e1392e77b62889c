// Stand-in for Google Mobile Ads' AdView, which cannot be had here: a plain strip naming its ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        setText("Banner ad (stand-in) " + adUnitId);
    }

    /**
     * Nothing loads here, unlike the real AdView, which fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
