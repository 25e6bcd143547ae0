/*
 * Sets up crash reporting when the application process starts. The annotation has ACRA show a
 * dialog built from the listed string and icon resources. onCreate runs the base Application
 * setup, then initializes ACRA with this instance and starts a BugSense session.
 */
package com.landeria.instamusic;

import android.app.Application;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
		formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_BUGSENSE_API_KEY",
		mode = ReportingInteractionMode.DIALOG,
		resDialogText = R.string.crash_dialog_text,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resToastText = R.string.crash_toast_text,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogOkToast = R.string.crash_dialog_ok_toast
)
public class InstaMusicApplication extends Application {
	/**
	 * Uses the runtime class name, so a subclass of this application would log under its own name.
	 */
	private final String DEBUG_TAG = this.getClass().getSimpleName();

	@Override
	public void onCreate() {
		Log.d(DEBUG_TAG, "Initializing...");
		super.onCreate();
		ACRA.init(this);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	}
}
