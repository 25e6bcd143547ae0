package com.landeria.instamusic.util.manager.test;

import com.landeria.instamusic.util.manager.DownloadController;

import junit.framework.TestCase;

/**
 * The type Download controller test.
 */
public class DownloadControllerTest extends TestCase {

    /**
     * Test download controller.
     *
     * @throws InterruptedException the interrupted exception
     */
    public void testDownloadController() throws InterruptedException {
        // Needs network access; passes only if the server reports a content length for the image.
        DownloadController download = new DownloadController(
                "http://images.example/wp-content/uploads/2011/07/" +
                        "aurora.jpg");
        // Downloads synchronously on the test thread.
        boolean result = download.start();
        assertTrue(result);
    }

}
