package com.sellavo.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps' screens.
 */
public class IntentUtil {

    /** Opens the web page in the phone's browser. */
    public static void intentToHtml(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
