package com.dortevik.KidsLearnIslam;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The connection check that showMore makes before it builds the more-apps dialog. loading is the
 * progress dialog for that context, which showMore dismisses when there is no connection.
 */
public class CheckNetConnection {
    public static ProgressDialog loading;

    public static boolean checkInternet(Context context) {
        // A new dialog is made on every call, so loading always belongs to the context of the
        // latest check.
        loading = new ProgressDialog(context);
        return Utils.isInternetConnected(context);
    }
}
