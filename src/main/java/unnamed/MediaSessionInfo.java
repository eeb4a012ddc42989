package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The media state the engine reports for the media session and its notification. Actions use the
 * codes 0 play, 1 pause, 2 seek backward, 3 seek forward, 4 previous track, 5 next track.
 */
public final class MediaSessionInfo {
    public boolean active;
    public boolean playing;
    public boolean incognito;
    public boolean keepPlayingOffWifi;
    /**
     * Strings start empty and actions start as an empty list; only artwork starts null.
     */
    public String title = "";
    public String artist = "";
    public String album = "";
    public String origin = "";
    public Bitmap artwork;
    public ArrayList<Integer> actions = new ArrayList<>();
}
