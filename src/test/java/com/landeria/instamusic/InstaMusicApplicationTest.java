/*
 * Checks the application's startup. After it runs, ACRA's configuration must be in dialog mode,
 * using the crash_dialog_text string. ACRA's ErrorReporter must also be installed as the default
 * uncaught-exception handler.
 */
package com.landeria.instamusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstaMusicApplicationTest {
    @Test
    public void startsAcraInDialogMode() {
        // Robolectric creates the manifest's application before the test, which runs its onCreate.
        assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
        assertEquals(R.string.crash_dialog_text, ACRA.getConfig().resDialogText());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
    }
}
