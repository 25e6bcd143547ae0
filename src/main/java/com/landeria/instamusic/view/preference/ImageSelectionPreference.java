/*
 * Lets the user choose a library background image or clear it. The hosting Activity must forward
 * activity results to onActivityResult, and getContext() must be that Activity because it is cast
 * to launch the pickers. Choosing Gallery starts a picker. Its result is then sent to a crop
 * activity that writes into IMAGE_FOLDER, and after a successful crop the picked image's path is
 * stored under this preference's key and shown in the summary. "No Background" removes the key.
 */
package com.landeria.instamusic.view.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;

import com.landeria.instamusic.util.SystemUtils;

import java.io.File;

public class ImageSelectionPreference extends RingtonePreference {

    private static final String DEBUG_TAG = ImageSelectionPreference.class.getSimpleName();
    /**
     * Created by the constructor with mkdirs, which leaves an existing folder alone.
     */
    private static final String IMAGE_FOLDER = SystemUtils.getBaseFolder() + "image/";
    private static final int GALLERY_IMAGE_REQUEST_CODE = 123523;
    private static final int CROP_IMAGE_REQUEST_CODE = 1341324;
    private static final String CROP_INTENT = "com.android.camera.action.CROP";

    private enum Type {
        GALLERY, NONE
    };

    /**
     * The order must match Type, because the click handler maps the clicked position through
     * Type.values().
     */
    private static final CharSequence[] items = { "Select from Gallery", "No Background" };

    private CharSequence mSummary;
    /**
     * Carries the gallery path from the picker result to the crop result; it is kept only in
     * memory.
     */
    private String mPath;

    public ImageSelectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The trailing space separates the XML summary from the image name appended later.
        mSummary = getSummary() + " ";
        new File(IMAGE_FOLDER).mkdirs();
    }

    @Override
    protected void onAttachedToActivity() {
        // "NONE" is shown when no key is stored, which matches what the clear choice writes.
        String imageName = getSharedPreferences().getString(getKey(), "NONE");
        setSummary(mSummary + imageName);
        super.onAttachedToActivity();
    }

    @Override
    protected void onClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Library Background");
        dialog.setCancelable(true);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (Type.values()[which]) {
                case GALLERY:
                    // Create the Intent for Image Gallery.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    // Only show images
                    intent.setType("image/*");

                    // Start the gallery picker
                    ((Activity) getContext()).startActivityForResult(intent, GALLERY_IMAGE_REQUEST_CODE);

                    break;

                case NONE:
                    // Removing the key, rather than storing a marker, is what makes the "NONE"
                    // default above apply.
                    getSharedPreferences().edit().remove(getKey()).commit();
                    setSummary(mSummary + "NONE");
                    break;
                }
            }
        });
        dialog.create().show();
    }

    /**
     * Only RESULT_OK results are handled, and true is returned for every request code and result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case GALLERY_IMAGE_REQUEST_CODE:
                // The path is resolved before cropping, so the value saved later is the original
                // gallery file and not the cropped output.
                mPath = getFilePath(result.getData());

                Intent intent = new Intent(CROP_INTENT);
                intent.setData(result.getData());
                // The crop output always goes to the same file, so each new crop overwrites the
                // previous one.
                intent.putExtra("output", Uri.fromFile(new File(IMAGE_FOLDER + "WALLPAPER.JPG")));
                ((Activity) getContext()).startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
                break;

            case CROP_IMAGE_REQUEST_CODE:
                Log.d(DEBUG_TAG, "Selected " + mPath);
                // If getFilePath found no path, the empty string is what gets saved.
                getSharedPreferences().edit().putString(getKey(), mPath).commit();
                setSummary(mSummary + mPath);
                break;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private String getFilePath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Querying the media provider
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);

        // An empty string is returned when the provider gives no cursor, no row or no path.
        String filePath = "";

        // The second column check avoids parsing a null path; Uri.parse followed by getPath
        // returns a plain path such as /x/y.jpg unchanged.
        if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
            Uri path = Uri.parse(cursor.getString(0));
            filePath = path.getPath();
        }

        // The cursor is closed only when the query returned one.
        if (cursor != null) cursor.close();
        return filePath;
    }
}
