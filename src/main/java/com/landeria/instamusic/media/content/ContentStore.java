package com.landeria.instamusic.media.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.landeria.instamusic.util.controller.PreferenceController;

/**
 * Perform MediaStore database query based on input arguments. Content location, defined by
 * preference is automatically added to every query as selection filter, to filter out non targeting
 * media.
 */
public class ContentStore {
    private Context mContext;
    private ContentResolver mContentResolver;
    public String location;
    public Uri uri;
    public String[] projection;
    public String selection;
    public String group;
    public String order;

    public ContentStore(Context context) {
        mContext = context;
        PreferenceController pc = new PreferenceController(mContext);
        String mediaLocation = pc.getString("MEDIA_LOCATION");
        // Escape quotes so the path cannot break out of the SQL literal.
        if (mediaLocation != null) mediaLocation = mediaLocation.replace("'", "''");
        // Prefix match: any row whose _data path starts with the stored location.
        location = "_data LIKE '" + mediaLocation + "%'";
    }

    /**
     * Perform query and returns cursor.
     * @return cursor if no error encounted, null otherwise;
     */
    public Cursor query() {
        // Build selection.
        String sel = "(" + location + ") ";
        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
        // result past the location filter.
        if (selection != null) {
            sel += "AND (" + selection + ")";
        }
        // Closes the selection early and opens GROUP BY, relying on the provider's surrounding
        // parentheses to close it; keep the unmatched parenthesis.
        if (group != null) sel += ") GROUP BY (" + group;
        // Build cursor based on input details.
        mContentResolver = mContext.getContentResolver();
        // No selection arguments are passed, so every value must already be escaped inside the
        // selection text.
        Cursor c = mContentResolver.query(uri, projection, sel, null, order);
        return c;
    }

}
