/*
 * Lets the user pick a music folder, stores it as a string under this preference's key in the
 * default SharedPreferences, and appends it to the summary from XML. open() shows four top-level
 * choices. The Custom choice and folder rows call open(location), which lists a directory and
 * opens a new dialog for each step, and the Manual Input choice opens a text dialog. Every save
 * goes through setPreference, and the change listener registered in the constructor then rebuilds
 * the summary. SelectionDialog reads four parallel arrays by row position, so they must have the
 * same length and order.
 */
package com.landeria.instamusic.view.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeria.instamusic.R;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class FolderSelectionPreference extends DialogPreference implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String DEBUG_TAG = "FolderSelectionPreference";
    /**
     * Saved as-is by the "All Music in SD Card" choice, and the root from which Custom browsing
     * starts.
     */
    public static final String ROOT_LOCATION = "/mnt";
    /**
     * Resolved once when the class loads.
     */
    private static final String SDCARD_LOCATION = Environment.getExternalStorageDirectory().toString();
    private static final String MNT_LOCATION = ROOT_LOCATION;
    /**
     * Holds the summary from XML before any location is added, so each refresh appends to the
     * original text instead of stacking paths.
     */
    private CharSequence mSummary;

    /**
     * Tag for each dialog row; the click handler switches on it to decide between saving,
     * browsing, warning or manual input.
     */
    private static enum Type {
        SD_CARD, MUSIC, CUSTOM, FOLDER, FILE, INPUT
    }

    public FolderSelectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The summary must be captured before the listener call below, because that call replaces
        // it.
        mSummary = getSummary();
        // The listener ignores both arguments, so passing nulls just sets the initial summary.
        onSharedPreferenceChanged(null, null);
        // After this, a write to any key in the default preferences rebuilds the summary.
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onClick() {
        open();
    }

    /**
     * Open a dialog to let the user pick the music folder.
     */
    public void open() {
        // Index i of titles, subtitles, tags and icons together describe row i of the dialog.
        String titles[] = { "All Music in SD Card", "Only Those in Music", "Custom", "Manual Input" };
        String subtitles[] = { MNT_LOCATION, SDCARD_LOCATION + "/Music", "Select it yourself.",
                "Manually input the location." };
        Type tags[] = { Type.SD_CARD, Type.MUSIC, Type.CUSTOM, Type.INPUT };
        Integer icons[] = { R.drawable.setting_folder, R.drawable.setting_folder, R.drawable.setting_custom,
                R.drawable.setting_custom };
        new SelectionDialog(null, titles, subtitles, tags, icons);
    }

    /**
     * Open the chosen location to let user pick one of its subfolders.
     */
    public void open(String location) {
        Vector<String> titles = new Vector<String>();
        Vector<String> subtitles = new Vector<String>();
        Vector<Type> tags = new Vector<Type>();
        Vector<Integer> icons = new Vector<Integer>();

        // getParent returns null only at the root, so "/" gets no back row; for /mnt/sdcard the
        // back row points to /mnt.
        String parentFolder = new File(location).getParent();
        if (parentFolder != null) {
            titles.add("Back to last directory");
            subtitles.add(parentFolder);
            tags.add(Type.FOLDER);
            icons.add(R.drawable.setting_back);
        }
        Log.d(DEBUG_TAG, "Opening " + location);
        // list() returns null when the path is not a readable directory, which leads to the toast.
        // An empty directory yields an empty array, so the dialog still opens.
        String[] files = new File(location).list();
        if (files != null) {
            // Sorted by natural String order, so names starting with uppercase letters come before
            // lowercase ones.
            Arrays.sort(files);
            for (String file : files) {
                titles.add(file);
                // Paths are joined with "/", so browsing from "/" gives "//name"; setPreference
                // collapses that when the path is saved.
                subtitles.add(location + "/" + file);
                tags.add(new File(location + "/" + file).isDirectory() ? Type.FOLDER : Type.FILE);
                icons
                        .add(new File(location + "/" + file).isDirectory() ? R.drawable.setting_folder
                                : R.drawable.setting_file);
            }
            // toArray fills arrays sized to the vectors, keeping the four arrays aligned by row.
            new SelectionDialog(location, titles.toArray(new String[1]),
                    subtitles.toArray(new String[1]), tags.toArray(new Type[1]), icons.toArray(new Integer[1]));
        } else {
            Toast.makeText(getContext(), "This folder is not accessible", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pop up an dialog which provides an editable text field to let user input
     * a folder location manually.
     */
    private void showInputDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Manual Input");
        alert.setMessage("Please input the location where you store your music files.");

        // Set an EditText view to get user input
        final EditText input = new EditText(getContext());
        // Prefills the field with the saved location, or with the external storage path when
        // nothing is saved yet.
        String currentLocation = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getKey(),
                SDCARD_LOCATION);
        input.setText(currentLocation);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is saved as typed, without checking that the folder exists.
                String location = input.getText().toString();
                setPreference(location);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Remove the excessive "/" and save this location.
     */
    private void setPreference(String location) {
        // A single left-to-right pass: "a//b" becomes "a/b", but "a///b" becomes "a//b".
        location = location.replace("//", "/");
        // commit() writes synchronously, so the change listener has refreshed the summary by the
        // time this returns.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString(getKey(), location).commit();
        Log.d(DEBUG_TAG, "Media location is set to " + location);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reads this preference's own key whatever key changed, and shows "/" while nothing is
        // stored.
        String location = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getKey(),
                "/");
        setSummary(mSummary + " " + location);
    }

    /**
     * Basic dialog for selecting location.
     */
    private class SelectionDialog {

        String mLocation;
        String[] mTitles;
        String[] mSubtitles;
        Type[] mTags;
        Integer[] mIcons;

        /**
         * Construction shows the dialog at once, so callers only need to create the object.
         */
        public SelectionDialog(String location, String[] titles, String[] subtitles, Type[] tags, Integer[] icons) {
            mLocation = location;
            mTitles = titles;
            mSubtitles = subtitles;
            mTags = tags;
            mIcons = icons;
            show();
        }

        public void show() {
            // Show
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.dialog_list_item, mTitles) {
                // Shared by every getView call and reassigned on each one, so it only refers to
                // the row being bound at that moment.
                ViewHolder mViewHolder;

                class ViewHolder {
                    ImageView icon;
                    TextView title;
                    TextView subtitle;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    // A recycled row already carries its holder as a tag, which saves repeating
                    // the findViewById lookups.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.dialog_list_item, null);
                        mViewHolder = new ViewHolder();
                        mViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                        mViewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                        convertView.setTag(mViewHolder);
                    } else {
                        mViewHolder = (ViewHolder) convertView.getTag();
                    }
                    mViewHolder.title.setText(mTitles[position]);
                    mViewHolder.subtitle.setText(mSubtitles[position]);
                    // mIcons holds drawable resource ids, resolved here on every bind.
                    mViewHolder.icon.setImageDrawable(getContext().getResources().getDrawable(mIcons[position]));

                    return convertView;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(mLocation != null ? mLocation : "Locate a folder for your music");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    // Choosing a list item closes this dialog, so each browsing step shows a new
                    // dialog.
                    switch (mTags[position]) {
                    // Both top-level shortcuts store their subtitle, which is the full path shown
                    // under the title.
                    case SD_CARD:
                    case MUSIC:
                        setPreference(mSubtitles[position]);
                        Log.d(DEBUG_TAG, "Selected " + mTags[position].name());
                        break;
                    // Custom starts browsing from the root location instead of saving anything.
                    case CUSTOM:
                        open(MNT_LOCATION);
                        break;
                    case FOLDER:
                        open(mSubtitles[position]);
                        break;
                    case FILE:
                        Toast.makeText(getContext(), "This is a file, can't open", Toast.LENGTH_SHORT).show();
                        break;
                    case INPUT:
                        showInputDialog();
                    }
                }
            });
            // Only directory listings carry a location, so the top-level menu has no "Select
            // Current Folder" button.
            if (mLocation != null) {
                builder.setPositiveButton("Select Current Folder", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        Log.d(DEBUG_TAG, "Selected " + mLocation);
                        setPreference(mLocation);
                    }
                });
            }
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }
}
