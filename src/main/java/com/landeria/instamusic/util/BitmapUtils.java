/*
 * Loads, scales and saves bitmaps. getBitmapFromContentUri decodes an image from a content URI at
 * a reduced sample size, scaleToSize and scaleByRatio resize an existing bitmap through a matrix,
 * and saveAs writes a JPEG and frees the source bitmap. The loading and scaling methods print
 * failures and return null instead of throwing.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap getBitmapFromContentUri(Context context, Uri imageUri, float wantedWidth,
            float wantedHeight) {
        Bitmap bitmap = null;

        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(imageUri,
                    "r");

            if (pfd != null) {
                boolean fill = true;

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first pass only fills in the image size; no pixels are decoded.
                opt.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, opt);

                // A width of -1 means the stream could not be decoded; the thrown exception is
                // caught below and null is returned.
                if (opt.outWidth == -1) {
                    pfd.close();
                    throw new Exception("Bitmap returns null");
                }

                int origWidth = opt.outWidth;
                int origHeight = opt.outHeight;
                float ratioX = wantedWidth / origWidth;
                float ratioY = wantedHeight / origHeight;

                // A ratio above 1 means the image is smaller than wanted on that side; both ratios
                // are divided so that side sits at 1 and the image is never upsampled.
                if (ratioX > 1) {
                    ratioY *= (1f / ratioX);
                    ratioX = 1;
                }
                if (ratioY > 1) {
                    ratioX *= (1f / ratioY);
                    ratioY = 1;
                }

                // The shorter side decides the sample size, so it ends at or above the wanted
                // size: 1000x2000 into 250x250 gives ratioX 0.25 and inSampleSize 4, decoding
                // 250x500.
                if (fill) {
                    if (origWidth < origHeight) {
                        opt.inSampleSize = (int) (1 / ratioX);
                    } else {
                        opt.inSampleSize = (int) (1 / ratioY);
                    }
                }

                opt.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, opt);

                pfd.close();
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap scaleByRatio(Bitmap srcBitmap, float ratioX, float ratioY) {
        if (srcBitmap == null)
            return null;

        Bitmap scaledBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(ratioX, ratioY);
            scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    public static Bitmap scaleToSize(Bitmap srcBitmap, float width, float height,
            boolean getSquare) {
        if (srcBitmap == null)
            return null;

        int origWidth = srcBitmap.getWidth();
        int origHeight = srcBitmap.getHeight();
        // Without getSquare the bitmap is stretched to exactly width by height; with it, the
        // shorter side's ratio is used on both axes, keeping the aspect ratio, so 200x400 into
        // 100x100 becomes 100x200.
        float ratioX = width / origWidth;
        float ratioY = height / origHeight;

        if (getSquare) {
            if (origWidth < origHeight)
                ratioY = ratioX;
            else
                ratioX = ratioY;
        }

        return scaleByRatio(srcBitmap, ratioX, ratioY);
    }

    public static void saveAs(Bitmap b, String path) {
        try {
            FileOutputStream out = new FileOutputStream(new File(path));
            b.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled even when writing failed, so callers must not use it after this
        // call.
        b.recycle();
    }

}
