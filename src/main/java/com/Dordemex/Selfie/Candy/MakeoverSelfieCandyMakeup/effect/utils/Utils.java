/*
 * Constants and helpers the frame screens share: the photo-path extra key, the bundled frames
 * paired by index with their masks, the Paper key of saved downloads, interstitial loading and a
 * network check.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Utils {

    public static final String PIP_IMAGE_PATH = "pip_image_path";

    // Bundled frames and their masks, at the same index.
    public static final int[] originalImageResource = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    /**
     * Must match originalImageResource in length, or an index valid in one array throws in the
     * other.
     */
    public static final int[] maskImageResource = {R.drawable.frame_1_mask, R.drawable.frame_2_mask, R.drawable.frame_3_mask};

    public static class MyPaper {
        public static final String USED_PIP_IMAGES = "used_pip_images";
    }

    /**
     * Loads one ad with the unit id from resources; showing it is up to the caller.
     */
    public static void initAds(Activity activity, InterstitialAd interstitialAd) {
        interstitialAd.setAdUnitId(activity.getString(R.string.ads_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // No analytics service here: events are logged.
    public static void trackEvent(String category, String action) {
        Log.d("Utils", "trackEvent " + category + " " + action);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False with no active network, or with one not yet connected.
        return info != null && info.isConnected();
    }
}
