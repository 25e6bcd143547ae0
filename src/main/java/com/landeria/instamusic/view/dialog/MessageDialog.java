/*
 * Shows a release-notes dialog once per app version. show() reads a preference flag keyed by the
 * version, loads the raw message resource as HTML and tints it with the default text color. It
 * then shows the result in a WebView inside an AlertDialog. Only the OK button clears the flag, so
 * later show() calls skip the dialog for that version.
 */
package com.landeria.instamusic.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.TextView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.util.SystemUtils;
import com.landeria.instamusic.util.controller.PreferenceController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MessageDialog {

    private Context mContext;
    private PreferenceController mPreferenceController;

    private String mKey;

    public MessageDialog(Context context) {
        mContext = context;
        mPreferenceController = new PreferenceController(mContext);
        // Adding the version means each new version starts with no stored flag, which getBoolean
        // reads as true.
        mKey = "VERSION_FIRST_RUN_" + SystemUtils.getVersion(mContext);
    }

    public void show() {

        SharedPreferences preference = mPreferenceController.getSharedPreferences();
        boolean isCurrentVersionFirstRun = preference.getBoolean(mKey, true);

        if (isCurrentVersionFirstRun) {

            String message = "";
            try {
                InputStream inputStream = mContext.getResources().openRawResource(R.raw.message);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line;

                // Lines are joined with a single space, so lines "a" and "b" become "a b "; any
                // layout has to come from HTML tags.
                while (true) {
                    line = reader.readLine();
                    if (line == null) break;

                    builder.append(line + " ");
                }

                message = builder.toString();

                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Render the message in the default text color over a transparent background
            int color = new TextView(mContext).getTextColors().getDefaultColor();
            // For an opaque color toHexString gives eight digits AARRGGBB, such as ff333333;
            // dropping the first two leaves the CSS color 333333.
            String hex = "#" + Integer.toHexString(color).substring(2);
            String style = "<style> * { color:" + hex + "; } </style>";
            message = style + message;

            WebView v = new WebView(mContext);
            v.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
            // The dialog's own background shows behind the text.
            v.setBackgroundColor(Color.TRANSPARENT);

            v.getSettings().setDefaultFontSize(12);

            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle("Version " + SystemUtils.getVersion(mContext));

            dialog.setView(v);
            dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mPreferenceController.getSharedPreferences().edit().putBoolean(mKey, false)
                            .commit();
                }
            });
            // Closing with back or an outside touch leaves the flag true, so the dialog shows
            // again on the next show().
            dialog.setCancelable(true);

            dialog.show();
        }
    }
}
