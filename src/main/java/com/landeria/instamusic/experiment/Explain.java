package com.landeria.instamusic.experiment;

import android.app.Activity;

/**
 * The activity that the earlier list's header rows name.
 */
public class Explain extends Activity {
}
