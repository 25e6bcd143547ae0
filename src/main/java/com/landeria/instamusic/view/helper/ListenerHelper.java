/*
 * Wires playback control views to the player of a PlaybackService. setListenerByType stores a
 * ControlTag on each view, and the shared click listener and hold callback read that tag back to
 * choose an action. A tap toggles play, skips tracks, or flips shuffle, repeat or favorite state,
 * with icons at alpha 255 when a mode is on and 127 when off. Rewind and fast-forward also seek
 * while held, through TouchController.
 */
package com.landeria.instamusic.view.helper;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.media.SongList;
import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.controller.FavoriteController;
import com.landeria.instamusic.view.controller.TouchController;

import java.util.Map;
import java.util.Set;

public class ListenerHelper {
    
    /**
     * Field initializers such as DEBUG_TAG run before this body, even though they are declared
     * below it.
     */
    public ListenerHelper(PlaybackService service) {
        mPlaybackService = service;
        
        mControlClickListener = new ControlClickListener();
        mControlLongClickListener = new ControlLongClickListener();
        // Runs while a seek button is held; seekLength is subtracted from or added to the current
        // position, so position 30000 with seekLength 2000 gives 28000 for REWIND.
        mTouchController = new TouchController(new TouchController.OnHoldListener() {
            @Override
            public void callback(View v, int heldTime, int seekLength) {
                switch ((ControlTag)v.getTag()) {
                    case REWIND:
                        mPlaybackService.getPlayer().seekTo(
                                mPlaybackService.getPlayer().getSongCurrentPlaybackPosition()
                                        - seekLength);
                        break;
                    case FAST_FORWARD:
                        mPlaybackService.getPlayer().seekTo(
                                mPlaybackService.getPlayer().getSongCurrentPlaybackPosition()
                                        + seekLength);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private final String DEBUG_TAG = getClass().getSimpleName();

    private PlaybackService mPlaybackService;
    private ControlClickListener mControlClickListener;
    private ControlLongClickListener mControlLongClickListener;
    private TouchController mTouchController;

    /**
     * One instance of each listener is shared by every view; the tag set here is the only thing
     * that tells the views apart.
     */
    public void setListenerByType(ControlTag tag, View v) {
        v.setTag(tag);

        switch (tag) {
            case PLAY_PAUSE:
                v.setOnClickListener(mControlClickListener);
                break;
            case REWIND:
                v.setOnClickListener(mControlClickListener);
                v.setOnLongClickListener(mControlLongClickListener);
                // Seek buttons get all three listeners, so a tap skips a track and a hold seeks.
                v.setOnTouchListener(mTouchController);
                break;
            case FAST_FORWARD:
                v.setOnClickListener(mControlClickListener);
                v.setOnLongClickListener(mControlLongClickListener);
                v.setOnTouchListener(mTouchController);
                break;
            case SHUFFLE:
                v.setOnClickListener(mControlClickListener);
                // These three controls are made invisible here; nothing in this class makes them
                // visible again.
                v.setVisibility(View.INVISIBLE);
                break;
            case REPEAT:
                v.setOnClickListener(mControlClickListener);
                v.setVisibility(View.INVISIBLE);
                break;
            case FAVORITE:
                v.setOnClickListener(mControlClickListener);
                v.setVisibility(View.INVISIBLE);
                break;
            default:
                break;

        }
    }

    public void setListenerToViews(Map<View, ControlTag> listenerList) {
        Set<View> keySet = listenerList.keySet();

        for (View v : keySet) {
            // Each entry is applied on its own through setListenerByType, so map order has no
            // effect.
            setListenerByType(listenerList.get(v), v);
        }
    }


    private class ControlLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so Android sends no click after a hold and a
            // seek is not followed by a track skip.
            return true;
        }
    }

    private class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch ((ControlTag) v.getTag()) {
                case PLAY_PAUSE:
                    boolean state = mPlaybackService.getPlayer().isPaused();
                    // pause is passed the opposite of the current paused state, so one button
                    // toggles between playing and paused.
                    mPlaybackService.getPlayer().pause(!state);
                    break;
                case REWIND:
                    mPlaybackService.getPlayer().previous();
                    break;
                case FAST_FORWARD:
                    mPlaybackService.getPlayer().next();
                    break;
                case SHUFFLE:
                    SongList shuffleSonglist = mPlaybackService.getPlayer().getSongList();
                    boolean shuffleMode = !mPlaybackService.getPlayer().getSongList().getShuffleMode();
                    shuffleSonglist.setShuffleMode(shuffleMode);
                    Log.d(DEBUG_TAG, "Playlist shuffle " + (shuffleMode ? "activiated" : "deactiviated"));

                    ImageView shuffleIcon = (ImageView) v;
                    shuffleIcon.setAlpha(shuffleMode ? 255 : 127);

                    break;
                case REPEAT:
                    SongList repeatSonglist = mPlaybackService.getPlayer().getSongList();
                    // The new mode comes from RepeatMode.next(); NONE dims the icon, ONE shows the
                    // repeat-one image, and any other mode shows the repeat-all image.
                    SongList.RepeatMode repeatMode = repeatSonglist.getRepeatMode().next();
                    repeatSonglist.setRepeatMode(repeatMode);
                    Log.d(DEBUG_TAG, "Repeat mode changing to " + repeatMode.name());

                    ImageView repeatIcon = (ImageView) v;
                    repeatIcon.setAlpha(repeatMode == SongList.RepeatMode.NONE ? 127 : 255);
                    repeatIcon.setImageResource(repeatMode == SongList.RepeatMode.ONE ? 
                            R.xml.button_repeat_one : R.xml.button_repeat_all);

                    break;
                case FAVORITE:
                    Song song = mPlaybackService.getPlayer().getSongList().getCurrentSong();
                    // Favorites are keyed by song id: a tap removes the id if it is present and
                    // adds it otherwise, and the icon alpha follows the new state.
                    FavoriteController favorite = new FavoriteController(mPlaybackService);

                    boolean contain = favorite.contain(song.id);
                    
                    ImageView favoriteIcon = (ImageView) v;
                    if (contain) {
                        favorite.remove(song.id);
                        favoriteIcon.setAlpha(127);
                    } else {
                        favorite.add(song.id);
                        favoriteIcon.setAlpha(255);
                    }
                    break;
                default:
                    Log.e(DEBUG_TAG, "Error! Button tag is not set.");
                    break;
            }
        }
    }

    public static enum ControlTag {
        PLAY_PAUSE, REWIND, FAST_FORWARD, SHUFFLE, REPEAT, FAVORITE
    }
}
