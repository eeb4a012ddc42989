/*
 * Reacts to audio focus changes on behalf of an activity host and posts tagged tasks to the main
 * thread. postWithTag builds a tag string and posts a TagUpdateTask with this handler and a show
 * flag on a Handler bound to the main looper. On transient or permanent focus loss it notifies the
 * host's BrowserClient of media playback; the host must be a PuffinActivity for that cast to
 * succeed.
 */
package com.fenvoro.app;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import java.util.ArrayList;

import unnamed.TagUpdateTask;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    public Window window;

    public ArrayList<String> tags;

    public Handler handler;

    public ActivityHost activity;

    public AudioFocusHandler(final Window window, final ActivityHost activity) {
        this.window = window;

        this.tags = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());

        this.activity = activity;
    }

    /**
     * For an object of class Foo with hash code 42 and handlerName "tap", the tag is "Foo.tap.42".
     */
    public final void postWithTag(final boolean isShow, final Object obj, final String handlerName) {
        // Tag has the form "<class>.<name>.<hash code>"
        StringBuffer sb = new StringBuffer(obj.getClass().getSimpleName()).append('.')
                .append(handlerName).append('.').append(obj.hashCode());
        handler.post(new TagUpdateTask(this, isShow, sb.toString()));
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (activity != null) {
                    ((PuffinActivity) activity).client.notifyMediaPlayback();
                }
                break;
            // Only a permanent loss abandons focus through the window's AudioManager, which
            // unregisters this listener; a transient loss leaves it registered.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (activity != null) {
                    ((PuffinActivity) activity).client.notifyMediaPlayback();
                }
                ((AudioManager)
                        window.getContext().getSystemService(Context.AUDIO_SERVICE))
                        .abandonAudioFocus(this);
                break;
        }
    }

    public interface ActivityHost {
    }
}
