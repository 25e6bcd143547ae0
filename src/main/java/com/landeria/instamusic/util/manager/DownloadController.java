/*
 * Saves a remote file under the app's download folder and reports whether the transfer completed.
 * The constructor fixes the target path, and getPath returns that path whether or not start has
 * run. start opens the URL, refuses when the size is unknown, then copies the stream to disk in
 * chunks.
 */
package com.landeria.instamusic.util.manager;

import android.util.Log;

import com.landeria.instamusic.util.ConversionUtils;
import com.landeria.instamusic.util.SystemUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The type Download controller.
 *
 * The DownloadController is for downloading files.
 */
public class DownloadController {

    private static final String DEBUG_TAG = DownloadController.class
            .getSimpleName();
    private static final String FOLDER = SystemUtils.getBaseFolder()
            + "download/";

    private String mUrl;
    private String mPath;

    /**
     * Instantiates a new Download controller.
     *
     * @param url the url
     */
    public DownloadController(String url) {
        // Creates the download folder up front so the later FileOutputStream has a parent
        // directory to write into.
        new File(FOLDER).mkdirs();
        String extension = ConversionUtils.getExtension(url);
        mUrl = url;
        // The name is the creation time in milliseconds plus the URL's extension, such as
        // "<millis>.jpg", so the path is fixed before any bytes arrive.
        mPath = FOLDER + System.currentTimeMillis() + "." + extension;
    }

    /**
     * Gets path.
     *
     * @return the path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Start boolean.
     *
     * @return the boolean
     */
    public boolean start() {
        try {
            Log.d(DEBUG_TAG, "Downloading file: " + mUrl);
            URL url = new URL(mUrl);

            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();
            // tickSize is 2% of the reported length: 5000 bytes gives 100, while any length under
            // 50 gives 0.
            int tickSize = fileLength * 2 / 100;
            int nextProgress = tickSize;

            Log.d(DEBUG_TAG, "Lenght of file: " + fileLength);
            // getContentLength returns -1 when the server reports no length; start then returns
            // false before any file is created.
            if (fileLength == -1) {
                Log.e(DEBUG_TAG, "Download failed!");
                return false;
            }
            //download the file
            InputStream input = new BufferedInputStream(url.openStream());

            OutputStream output = new FileOutputStream(new File(mPath));

            byte data[] = new byte[1024 * 1024];

            long total = 0;
            int count = 0;
            // Each read fills up to 1 MiB; only the count bytes actually read are written.
            while ((count = input.read(data)) != -1) {
                total += count;
                // Simple progress
                if (tickSize > 0 && total >= nextProgress) {
                    // Moves the mark to the next multiple of tickSize above total: with tickSize
                    // 100 and total 250, it becomes 300.
                    nextProgress = (int) (((total / tickSize) + 1) * tickSize);
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

}
