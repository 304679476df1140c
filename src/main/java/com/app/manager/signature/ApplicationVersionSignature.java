/*
 * Joins the installed package's version code and name into one string, usable as a Request
 * signature.
 */
package com.app.manager.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * A key made of the app's version, so that what was cached under it is not used after an update.
 */
public final class ApplicationVersionSignature {

    public static String obtain(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode + "-" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup error is rethrown unchecked, so callers need no catch block.
            throw new IllegalStateException(e);
        }
    }
}
