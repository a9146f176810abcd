/*
 * Keeps one interstitial ad and one banner ad in static fields for the whole app.
 * ShowInterstitialAds does nothing until SendRequestInterstitialAds has run, and the interstitial
 * is reloaded after each close. The banner is built once and moved into whichever layout BannerAd
 * is given.
 */
package com.brilerel.spinforcash.other;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app-wide interstitial and banner ads. A click on the interstitial is reported to the server
 * through Constant.updateclick.
 */
public class Method {

    private static InterstitialAd interstitialAd;
    private static AdView adView;

    public static void SendRequestInterstitialAds(final Context context, String adid) {
        // Each call builds a new ad and replaces the kept one; the listener holds the given
        // context for as long as that ad lives.
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adid);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next ad starts loading as soon as one is closed, so the next show can happen
                // at once.
                ad.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
                Constant.updateclick(context);
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
        interstitialAd = ad;
    }

    public static void ShowInterstitialAds(Context context) {
        if (interstitialAd == null) {
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // When no ad is ready, this call shows nothing and only starts a load for a later
            // call.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void createad(Context context, String bannerid) {
        // Only the first call builds the banner; the ids passed in later calls are ignored.
        if (adView != null) {
            return;
        }
        // Kept for the whole app, so it must not hold on to an activity.
        adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerid);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void BannerAd(LinearLayout layout, Context context) {
        if (adView == null) {
            createad(context, "");
        }
        // A view can have only one parent, and addView throws if it already has one, so the banner
        // is first taken out of its previous layout.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
