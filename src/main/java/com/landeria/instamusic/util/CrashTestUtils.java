/*
 * Crashes the app on purpose by posting a task that dereferences a never-assigned field, throwing
 * NullPointerException on the calling thread's looper, at once or after sec seconds.
 */
package com.landeria.instamusic.util;

import android.os.Handler;

public class CrashTestUtils {

	public static void crash() {
		new Handler().post(new CrashTest());
	}

	public static void delayedCrash(int sec) {
		new Handler().postDelayed(new CrashTest(), sec * 1000);
	}

	private static class CrashTest implements Runnable {
		private String bug;

		@Override
		public void run() {
			bug.toString();
		}

	}

}
