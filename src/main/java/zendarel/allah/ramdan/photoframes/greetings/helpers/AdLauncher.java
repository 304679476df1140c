/*
 * Static helpers shared by the app's screens: a connectivity check, an activity launch that can
 * show the interstitial held by SplashScreen, and a day count against a date kept in shared
 * preferences.
 */
package zendarel.allah.ramdan.photoframes.greetings.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import zendarel.allah.ramdan.photoframes.greetings.SplashScreen;

/**
 * Opens the app's screens, with the splash's interstitial in between where asked for.
 */
public class AdLauncher {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * Starts the intent. The interstitial loaded by the splash is shown first when showAd is set
     * and it has loaded; the caller is finished when finishCaller is set.
     */
    public static void launch(Activity activity, Intent intent, boolean showAd, boolean finishCaller) {
        if (showAd && SplashScreen.interstitialAd != null && SplashScreen.interstitialAd.isLoaded()) {
            // The next activity is started right after this in the same call, without waiting for
            // the ad to close.
            SplashScreen.interstitialAd.show();
        }
        activity.startActivity(intent);
        if (finishCaller) {
            // The caller is finished only after startActivity, and it stays on the back stack when
            // finishCaller is false.
            activity.finish();
        }
    }

    /**
     * Days between the date stored under key in the "sharedprf" preferences and todayDate, both
     * "yyy-MM-dd". 1 when nothing is stored yet, so that the caller updates.
     */
    public static long getLastUpdate(Context context, String key, String todayDate) {
        String lastDate = context.getSharedPreferences("sharedprf", Context.MODE_PRIVATE).getString(key, null);
        if (lastDate == null) {
            return 1;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
            // The same format parses both strings to midnight in the device's default time zone. A
            // 23-hour span across a daylight saving change is 82,800,000 ms, which is 0.958 days
            // and rounds to 1.
            long millis = format.parse(todayDate).getTime() - format.parse(lastDate).getTime();
            // rounded, so that a daylight saving change does not cut a day short
            return Math.round(millis / 86400000.0);
        } catch (ParseException e) {
            return 1;
        }
    }
}
