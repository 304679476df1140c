package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's ads SDK (not rebuilt here): a grey banner area that never shows an ad.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Empty here, whereas the real AdView requests and displays an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
