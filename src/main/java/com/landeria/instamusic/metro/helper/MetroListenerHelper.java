/*
 * Handles taps on list rows by reading the action and data that MetroAdapter stored on each row
 * view. Song actions collect every song row of the adapter into a new SongList, start playback
 * through the PlaybackService's Player, and open the now-playing screen. Open actions send the
 * tagged Album, Artist, Genre or Playlist to the matching library activity. setPlaybackService
 * must be called before any click, since the service is the Context for every intent and the
 * preferences, and it supplies the Player.
 */
package com.landeria.instamusic.metro.helper;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landeria.instamusic.LibraryAlbumActivity;
import com.landeria.instamusic.LibraryArtistActivity;
import com.landeria.instamusic.LibraryGenreActivity;
import com.landeria.instamusic.LibraryPlaylistActivity;
import com.landeria.instamusic.NowPlayingScreenActivity;
import com.landeria.instamusic.media.Player;
import com.landeria.instamusic.media.SongList;
import com.landeria.instamusic.metro.MetroAdapter;
import com.landeria.instamusic.metro.MetroItem;
import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.type.Artist;
import com.landeria.instamusic.type.Genre;
import com.landeria.instamusic.type.Playlist;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.controller.PreferenceController;

import java.util.ArrayList;

public class MetroListenerHelper implements AdapterView.OnItemClickListener {

    private final String DEBUG_TAG = this.getClass().getSimpleName();
    private static final String INFO = "INFO";
    /**
     * Null until setPlaybackService is called; a tap before then fails at the first use.
     */
    private PlaybackService mPlaybackService;

    public void setPlaybackService(PlaybackService service) {
        mPlaybackService = service;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every clicked row must carry an action tag. NONE (headers) and PLAY_INDEX match no case
        // and do nothing.
        MetroItem.Action action = (MetroItem.Action) view.getTag(MetroAdapter.Code.ACTION);
        Log.d(DEBUG_TAG, "Button clicked with action: " + action.name());

        Intent intent = new Intent();
        // Activities are started from the service rather than from an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (action) {
            case SHUFFLE_ALL:
            case PLAY_SONG:
                ArrayList<Song> songArray = new ArrayList<Song>();
                int playIndex = 0;
                MetroAdapter adapter = (MetroAdapter) ((ListView) adapterView).getAdapter();

                // Walks every adapter row in order and collects only PLAY_SONG rows, so headers
                // and shuffle rows are skipped. playIndex ends up as the clicked row's index
                // within that song list. For example, with rows SHUFFLE, header, song1, song2,
                // header, song3, tapping position 3 gives two songs so far, so playIndex is 1. A
                // SHUFFLE_ALL row placed before any song gives -1, which is passed to
                // setCurrentIndex as is.
                for (int i = 0; i < adapter.getCount(); i++) {
                    MetroItem item = adapter.getItem(i);
                    if (item.action == MetroItem.Action.PLAY_SONG) {
                        songArray.add((Song) item.data);
                    }
                    if (i == position) {
                        playIndex = songArray.size() - 1;
                    }
                }

                SongList songlist = new SongList(songArray);
                songlist.setCurrentIndex(playIndex);

                Player player = mPlaybackService.getPlayer();
                player.setSongList(songlist);

                // Playback defaults come from preferences read through the service context:
                // repeat-all is applied after the list is set on the player.
                PreferenceController preference = new PreferenceController(mPlaybackService);
                if (preference.getBoolean("DEFAULT_REPEAT_ALL")) {
                    player.getSongList().setRepeatMode(SongList.RepeatMode.ALL);
                }

                if (preference.getBoolean("DEFAULT_SHUFFLE")) {
                    // The current index is set again on the player's own list before shuffle is
                    // turned on.
                    SongList list = player.getSongList();
                    list.setCurrentIndex(playIndex);
                    list.setShuffleMode(true);
                    list.getCurrentIndex();
                }

                // Playback starts before the now-playing screen is opened.
                player.play();
                intent.setClass(mPlaybackService, NowPlayingScreenActivity.class);
                mPlaybackService.startActivity(intent);
                break;
            case OPEN_ALBUM:
                // The Code.DATA tag's type must match the action, as listed in MetroItem.Action.
                Album album = (Album) view.getTag(MetroAdapter.Code.DATA);
                intent.setClass(mPlaybackService, LibraryAlbumActivity.class);
                // Each open case passes the tapped object to its activity under the INFO extra
                // key.
                intent.putExtra(INFO, album);
                mPlaybackService.startActivity(intent);
                break;
            case OPEN_ARTIST:
                Artist artist = (Artist) view.getTag(MetroAdapter.Code.DATA);
                intent.setClass(mPlaybackService, LibraryArtistActivity.class);
                intent.putExtra(INFO, artist);
                mPlaybackService.startActivity(intent);
                break;
            case OPEN_GENRE:
                Genre genre = (Genre) view.getTag(MetroAdapter.Code.DATA);
                intent.setClass(mPlaybackService, LibraryGenreActivity.class);
                intent.putExtra(INFO, genre);
                mPlaybackService.startActivity(intent);
                break;
            case OPEN_PLAYLIST:
                Playlist playlist = (Playlist) view.getTag(MetroAdapter.Code.DATA);
                intent.setClass(mPlaybackService, LibraryPlaylistActivity.class);
                intent.putExtra(INFO, playlist);
                mPlaybackService.startActivity(intent);
                break;
        }
    }
}
