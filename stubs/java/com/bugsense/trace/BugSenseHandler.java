// Stand-in for the BugSense crash-reporting SDK: starting a session only logs; nothing is sent.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d("BugSenseHandler", "Session started for " + context.getPackageName());
    }
}
