// Stand-in for Google Mobile Ads' banner AdView: a plain "Ad" box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        setAdSize(AdSize.BANNER);
    }

    public void setAdSize(AdSize size) {
        setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription("Ad: " + adUnitId);
    }

    public void loadAd(AdRequest request) {
        setVisibility(VISIBLE);
    }
}
