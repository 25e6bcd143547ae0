// Stand-in for the device's media store (content://media): SQLite tables filled by scanning the
// external storage for tagged audio files and pictures, as the platform's media scanner does. It
// answers audio, genres and their members, playlists and their members (query, insert, delete),
// each song's album art and the pictures that the gallery hands out. Each song's duration is given
// to Robolectric's MediaPlayer, which plays the song's content URI for that long.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Keeps songs, genres, playlists and pictures in SQLite tables that onCreate fills by walking the
 * external storage. Queries are routed by URI match, with any id in the path bound as the first
 * argument ahead of the caller's own.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMART = 3, GENRES = 4, GENRE_MEMBERS = 5,
            PLAYLISTS = 6, PLAYLIST_MEMBERS = 7, IMAGES = 8, IMAGE_ID = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/media/#/albumart", ALBUMART);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
    }
    private static final String AUDIO_COLUMNS = "audio._id AS _id, _data, title, artist, album, track, duration, is_music";

    private SQLiteDatabase mDb;
    private File mArtFolder;

    @Override
    public boolean onCreate() {
        // An in-memory database, so every run starts again from the scan, whereas the platform's
        // media store keeps its tables across boots.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
                + " track INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1)");
        mDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
        mDb.execSQL("CREATE TABLE genre_map (genre_id INTEGER, audio_id INTEGER)");
        mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        mDb.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT)");
        mArtFolder = new File(getContext().getCacheDir(), "albumart");
        mArtFolder.mkdirs();
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                scan(child);
            }
            return;
        }
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp3")) {
            scanAudio(file);
        } else if (name.endsWith(".jpg") || name.endsWith(".png")) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("mime_type", name.endsWith(".png") ? "image/png" : "image/jpeg");
            mDb.insert("images", null, values);
        }
    }

    private void scanAudio(File file) {
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("title", tag.getFirst(FieldKey.TITLE));
            values.put("artist", tag.getFirst(FieldKey.ARTIST));
            values.put("album", tag.getFirst(FieldKey.ALBUM));
            // As the platform stores it: the disc number in the thousands of the track number.
            values.put("track", number(tag.getFirst(FieldKey.DISC_NO)) * 1000 + number(tag.getFirst(FieldKey.TRACK)));
            int duration = (int) (audio.getAudioHeader().getPreciseTrackLength() * 1000);
            values.put("duration", duration);
            long id = mDb.insert("audio", null, values);

            String genre = tag.getFirst(FieldKey.GENRE);
            if (genre.length() > 0) {
                ContentValues genreValues = new ContentValues();
                genreValues.put("name", genre);
                mDb.insertWithOnConflict("genres", null, genreValues, SQLiteDatabase.CONFLICT_IGNORE);
                mDb.execSQL("INSERT INTO genre_map SELECT _id, ? FROM genres WHERE name = ?",
                        new Object[] {id, genre});
            }
            Artwork artwork = tag.getFirstArtwork();
            if (artwork != null) {
                FileOutputStream out = new FileOutputStream(new File(mArtFolder, id + ".jpg"));
                out.write(artwork.getBinaryData());
                out.close();
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        } catch (Exception e) {
            // Not a readable audio file: the platform's scanner leaves it out too.
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.split("/")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String defaultOrder = null;
        // The id in the URI is bound as the first argument: the table's subquery or the id
        // condition comes before the caller's selection.
        String[] args = withId(uri, selectionArgs);
        switch (MATCHER.match(uri)) {
            case AUDIO:
                builder.setTables("audio");
                break;
            case AUDIO_ID:
                builder.setTables("audio");
                builder.appendWhere("_id = ?");
                break;
            case GENRES:
                builder.setTables("genres");
                break;
            case GENRE_MEMBERS:
                builder.setTables("(SELECT " + AUDIO_COLUMNS + ", audio._id AS audio_id, genre_id"
                        + " FROM audio JOIN genre_map ON audio._id = audio_id WHERE genre_id = ?)");
                break;
            case PLAYLISTS:
                builder.setTables("playlists");
                break;
            case PLAYLIST_MEMBERS:
                builder.setTables("(SELECT playlist_map._id AS _id, audio_id, playlist_id, play_order, _data, title,"
                        + " artist, album, track, duration, is_music FROM playlist_map JOIN audio ON audio._id = audio_id"
                        + " WHERE playlist_id = ?)");
                defaultOrder = "play_order";
                break;
            case IMAGES:
                builder.setTables("images");
                break;
            case IMAGE_ID:
                builder.setTables("images");
                builder.appendWhere("_id = ?");
                break;
            default:
                return null;
        }
        return builder.query(mDb, projection, selection, args, null, null,
                sortOrder != null ? sortOrder : defaultOrder);
    }

    /** The URI's id (the number after the table's name) followed by the caller's arguments. */
    private static String[] withId(Uri uri, String[] selectionArgs) {
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = segments.get(3);
        for (int i = 1; i < args.length; i++) {
            args[i] = selectionArgs[i - 1];
        }
        return args;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                return ContentUris.withAppendedId(uri, mDb.insert("playlists", null, values));
            case PLAYLIST_MEMBERS:
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                return ContentUris.withAppendedId(uri, mDb.insert("playlist_map", null, values));
            case IMAGES:
                return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only playlist members can be deleted here, while the platform's media store also deletes
        // songs, playlists and pictures.
        if (MATCHER.match(uri) != PLAYLIST_MEMBERS) {
            return 0;
        }
        String where = "playlist_id = ?";
        if (selection != null) {
            where += " AND (" + selection + ")";
        }
        return mDb.delete("playlist_map", where, withId(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update is ignored and reports no rows changed, whereas the platform's store
        // updates rows such as a playlist's name.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, unlike the platform's store, which names the type of its
        // tables and rows.
        return null;
    }

    /** Opens a song's album art, extracted from its file by the scan. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art opens here, while the platform's store also opens the song and picture
        // files behind their URIs.
        if (MATCHER.match(uri) != ALBUMART) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(mArtFolder, uri.getPathSegments().get(3) + ".jpg");
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
