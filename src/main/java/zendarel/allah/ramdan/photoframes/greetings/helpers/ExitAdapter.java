/*
 * Reuses AppsAdapter unchanged for the exit dialog's app grid, passing the activity and the app
 * list straight through.
 */
package zendarel.allah.ramdan.photoframes.greetings.helpers;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The exit dialog's grid of new apps, with the same items as the main screen's.
 */
public class ExitAdapter extends AppsAdapter {

    public ExitAdapter(Activity activity, ArrayList<NewApp> apps) {
        super(activity, apps);
    }
}
