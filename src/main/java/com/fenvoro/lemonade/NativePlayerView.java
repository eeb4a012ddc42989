/*
 * Plays a URL through a MediaPlayer that draws on a SurfaceView, driven by the player's callbacks,
 * the seek bar and layout changes, with progress tracked in the integer state field.
 * surfaceCreated calls prepareMediaPlayer, which either prepares the URL asynchronously or, for a
 * live stream, first probes for a redirect on a background thread. onPrepared starts playback and
 * a thread that posts control and label updates through uiHandler once a second until state
 * becomes 6, 7, 8 or 9. A seek, or an early end, in a live stream with a baseUrl releases the
 * player, rebuilds the URL through the native methods and prepares again, with seekOffsetMs
 * holding the absolute start.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Objects;

import unnamed.PlaybackResumeTask;

public class NativePlayerView extends FrameLayout implements
        SurfaceHolder.Callback,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        View.OnLayoutChangeListener {

    /**
     * Null before the first prepare and after surfaceDestroyed; surfaceCreated prepares only while
     * it is null.
     */
    public MediaPlayer mediaPlayer = null;
    public ProgressBar loadingBar = null;
    public TextView statusText = null;
    public LinearLayout controlsLayout = null;
    public ImageButton playPauseButton = null;
    public ImageButton fullscreenButton = null;
    public FrameLayout overlayLayout = null;
    public LinearLayout bottomBar = null;
    public TextView currentTimeText = null;
    public TextView durationText = null;
    public SeekBar seekBar = null;
    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    /**
     * True only between onPrepared and the next release; onError uses it to choose the error
     * message.
     */
    public boolean prepared = false;
    public PageHost host;
    public FrameLayout videoContainer;

    /**
     * Size given to the surface by onLayoutChange after the source aspect ratio is fitted to the
     * screen; reset to 0 on teardown.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Source dimensions from the constructor; only their ratio is used.
     */
    public int sourceWidth;
    public int sourceHeight;

    /**
     * Total length in ms; the constructor receives seconds. When it is 0 or less, updateTimeLabels
     * asks the player instead.
     */
    public int durationMs;
    /**
     * Selects the redirect probe in prepareMediaPlayer and, together with a non-null baseUrl, the
     * restart path for seeks and early completion.
     */
    public boolean isLiveStream;
    /**
     * Absolute position in ms at which the current player's stream begins, so every shown or saved
     * position adds it. After a live seek to 90000, a player position of 5000 shows as 95000.
     */
    public int seekOffsetMs;
    public int errorMessageRes;
    /**
     * Last value the user dragged to, from 0 to 100, converted to a position when the drag ends.
     */
    public int seekProgress;
    /**
     * Playback phase as a small integer; updateControls and the progress loop branch on it, and
     * this code writes the values 1 to 4 and 6 to 9.
     */
    public int state;
    /**
     * Absolute position saved when the surface is destroyed, returned by getCurrentPos.
     */
    public int savedPositionMs;

    public Dialog dialog;
    /**
     * Latest buffering percentage; it shares the seek bar's 0 to 100 scale as the secondary
     * progress.
     */
    public int bufferedPercent;
    public String url;
    /**
     * The probe and progress threads hand view work back through its post and postDelayed.
     */
    public TaskRunner uiHandler = new TaskRunner();
    /**
     * Set by onPrepared; every path that stops playback joins it for up to 3 s and then clears it.
     */
    public Thread progressThread = null;

    public static final int ZERO_CONSTANT = 0;
    public String redirectUrl;
    public String baseUrl;
    public boolean restartPending = false;
    public boolean created;
    /**
     * Gates the control refresh on completion and the restart in onSeekComplete.
     */
    public boolean playWhenReady = true;
    public boolean fullscreenMode;

    /**
     * Stores the source description and turns seconds into ms, so 90 becomes 90000. The view
     * registers itself so that the video is refit whenever its bounds change.
     */
    public NativePlayerView(Activity activity, String url, int width, int height, int durationSec,
            boolean liveStream, String baseUrl, PuffinPage puffinPage) {
        super(activity);
        this.url = url;
        this.sourceWidth = width;
        this.sourceHeight = height;
        this.durationMs = durationSec * 1000;
        this.isLiveStream = liveStream;
        this.created = true;
        this.baseUrl = baseUrl;
        this.host = puffinPage;
        addOnLayoutChangeListener(this);
    }

    /**
     * Creates a fresh player and either prepares it asynchronously or starts the live redirect
     * probe, then sets state 2; onPrepared or onError moves on from there. The field is
     * overwritten, so callers release the previous player first, as both restart paths do.
     */
    public final void prepareMediaPlayer() {
        this.mediaPlayer = new MediaPlayer();

        try {
            String urlToPlay = this.url;
            // On this path the player gets no data source here. Playback only continues if a 302
            // redirect to an m3u8 stream is found and the resume task is posted; otherwise the
            // view shows the error.
            if (this.isLiveStream) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        // Background priority keeps the blocking network call from competing with
                        // the UI thread.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        String url = NativePlayerView.this.url;
                        HttpURLConnection conn = null;
                        try {
                            // The probe connects directly, without a proxy, and with automatic
                            // redirects off, so the 302 response and its Location header can be
                            // read.
                            conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
                            conn.setInstanceFollowRedirects(false);
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                                String redirectUrl = conn.getHeaderField("Location");
                                NativePlayerView.this.redirectUrl = redirectUrl;
                                // Only a redirect whose path contains both markers schedules the
                                // resume. Any other answer, or an exception (such as a network
                                // error or a missing Location), ends in the error below.
                                if (NativePlayerView.this.redirectUrl.indexOf("/index.m3u8") != -1
                                        && NativePlayerView.this.redirectUrl.indexOf("/stream-") != -1) {
                                    // The resume task runs 10 ms later through uiHandler, and the
                                    // return skips the error post below.
                                    NativePlayerView.this.uiHandler.postDelayed(new PlaybackResumeTask(NativePlayerView.this), 10L);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                        // Any probe that did not schedule the resume ends here, and the error is
                        // handed to uiHandler rather than raised on this thread.
                        NativePlayerView.this.uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                onError(mediaPlayer, 0, 0);
                            }
                        });
                    }
                }).start();
            } else {
                try {
                    // Listeners are attached before prepareAsync so that its asynchronous
                    // callbacks find them.
                    mediaPlayer.setDataSource(urlToPlay);
                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnBufferingUpdateListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnSeekCompleteListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    // A source that can't be set or prepared is shown as a player error.
                    onError(mediaPlayer, 0, 0);
                    // The return skips the state 2 assignment below, which keeps the error state
                    // that onError just set.
                    return;
                }
            }
        } catch (Exception e) {
            this.state = 7;
            updateControls(false);
        }
        // This runs even after the outer catch above has set state 7, so the error state is
        // overwritten with 2.
        this.state = 2;
        updateControls(false);
    }

    /**
     * Advances state 3 to 4 once the player reports a position. For states 3 and 4, and for a
     * finished non-live stream in state 9, it then refreshes the seek bar and both time labels.
     */
    public final void updateTimeLabels() {
        if(this.state == 3 && this.mediaPlayer.getCurrentPosition() > 0) {
            this.state = 4;
        }

        if(this.state == 4 || this.state == 3 ||
                (this.state == 9 && !this.isLiveStream)) {

            this.currentTimeText.setVisibility(View.VISIBLE);
            this.durationText.setVisibility(View.VISIBLE);
            this.durationText.setVisibility(View.VISIBLE);

            // If the duration is still 0 or less after asking the player (MediaPlayer returns -1
            // when the length is unknown), the labels keep their old text.
            if(this.durationMs <= 0) {
                this.durationMs = this.mediaPlayer.getDuration();
            }
            if(this.durationMs <= 0) {
                return;
            }

            this.seekBar.setSecondaryProgress(this.bufferedPercent);
            // Progress is a percentage of the absolute position: 45000 ms played after a 15000 ms
            // offset, in a 120000 ms video, gives 60000 * 100 / 120000 = 50.
            this.seekBar.setProgress((int)((this.mediaPlayer.getCurrentPosition() + this.seekOffsetMs) * 100 / this.durationMs));

            // The total is truncated to whole seconds. 3725400 ms gives 3725 s, which is 1 h 2 min
            // 5 s, shown as 01:02:05; under an hour only mm:ss is shown.
            int totalSec = this.durationMs / 1000;
            // The current time is rounded instead, so 59600 ms shows as 01:00.
            double roundedSec = Math.round((double)(this.mediaPlayer.getCurrentPosition() + this.seekOffsetMs) / 1000.0D);
            int curSec = (int)roundedSec;
            int durHour = totalSec / 3600;
            int durSec = totalSec - 3600 * durHour;
            int durMin = durSec / 60;
            durSec -= 60 * durMin;
            int curHour;
            String durationStr;
            if(durHour == 0) {
                durationStr = String.format("%02d:%02d", new Object[]{Integer.valueOf(durMin), Integer.valueOf(durSec)});
            } else {
                durationStr = String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(durHour), Integer.valueOf(durMin), Integer.valueOf(durSec)});
            }

            curHour = curSec / 3600;
            int curSecOfHour = curSec - 3600 * curHour;
            int curMin = curSecOfHour / 60;
            int curSecOfMin = curSecOfHour - 60 * curMin;
            String currentStr;
            if(curHour == 0) {
                currentStr = String.format("%02d:%02d", new Object[]{Integer.valueOf(curMin), Integer.valueOf(curSecOfMin)});
            } else {
                currentStr = String.format("%02d:%02d:%02d", new Object[]{curHour, Integer.valueOf(curMin), Integer.valueOf(curSecOfMin)});
            }

            // 更新 UI 内容
            this.durationText.setText(durationStr);
            this.currentTimeText.setText(currentStr);
        }
    }

    /**
     * Applies the state to the views. In states 3, 4 and 5 a true argument flips the controls
     * layout between VISIBLE and GONE, while state 9 flips it on every call whatever the argument.
     * State 7 shows errorMessageRes and state 8 the seeking text; other values, such as 2, change
     * nothing.
     */
    public final void updateControls(boolean controlsVisible) {
        if (state == 3) {
            if (controlsVisible) {
                if (controlsLayout.getVisibility()
                        == View.GONE) {
                   controlsLayout.setVisibility(View.VISIBLE);
                } else if (controlsLayout.getVisibility()
                        == View.VISIBLE) {
                    controlsLayout.setVisibility(View.GONE);
                }
            }
        } else if (state == 4) {
            loadingBar.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            // The position has moved, so the spinner and status text are hidden and the button
            // offers pause.
            playPauseButton.setImageResource(R.drawable.icon_player_pause);
            if (controlsVisible) {
                if (controlsLayout.getVisibility()
                        == View.GONE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                } else if (controlsLayout.getVisibility()
                        == View.VISIBLE) {
                    controlsLayout.setVisibility(View.GONE);
                }
            }
        } else if (state == 5) {
            playPauseButton.setImageResource(R.drawable.icon_player_play);
            if (controlsVisible) {
                if (controlsLayout.getVisibility()
                        == View.GONE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                } else if (controlsLayout.getVisibility()
                        == View.VISIBLE) {
                    controlsLayout.setVisibility(View.GONE);
                }
            }
        } else if (state == 9) {
            if (controlsLayout.getVisibility()
                    == View.GONE) {
                controlsLayout.setVisibility(View.VISIBLE);
            } else if (controlsLayout.getVisibility()
                    == View.VISIBLE) {
                controlsLayout.setVisibility(View.GONE);
            }
        } else if (state == 7) {
            // These null checks cover views already dropped by surfaceDestroyed.
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
            if (statusText != null) {
                statusText.setText(errorMessageRes);
                statusText.setVisibility(View.VISIBLE);
            }
        } else if (state == 8) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            if (statusText != null) {
                statusText.setText(R.string.video_player_seeking);
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Buffering reports also refresh the labels, so the display updates between ticks of the
     * progress thread.
     */
    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.bufferedPercent = percent;
        updateTimeLabels();
    }

    /**
     * Completions from a player that has already been replaced are ignored.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        if(mp != this.mediaPlayer) {
            return;
        } else {
            int curPos = this.mediaPlayer.getCurrentPosition();
            int totalPos = curPos + this.seekOffsetMs;
            // A finish is final unless the stream is live with a baseUrl and stopped at a nonzero
            // position more than 1 s before the known end. With durationMs 600000, a stop at
            // 599500 is final, and a stop at 300000 restarts from there. A final finish at
            // position 0 becomes state 7 with the unreachable message, and any other final finish
            // becomes state 9.
            if(!this.isLiveStream || this.baseUrl == null || (curPos == 0) || (totalPos >= this.durationMs - 1000)) {
                if(curPos == 0) {
                    this.state = 7;
                    this.errorMessageRes = R.string.video_HLS_server_unreachable;
                } else {
                    this.state = 9;
                }

                if(this.playWhenReady) {
                    this.updateControls(false);
                }
            } else {
                // A live stream that ended early is restarted from the absolute position through
                // the native converter. This runs on the UI thread. Until then the state is
                // seeking (8), so the progress loop exits.
                this.state = 8;
                this.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        loadingBar.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.video_player_downloading);
                        statusText.setVisibility(View.VISIBLE);

                        state = 3;
                        updateControls(false);
                        controlsLayout.setVisibility(View.GONE);

                        stopLiveStreamConverterFor(NativePlayerView.this);
                        url = buildSeekStreamUrl(NativePlayerView.this, baseUrl, totalPos);
                        url = buildLiveStreamUrl(NativePlayerView.this, url);
                        mediaPlayer.release();
                        prepared = false;
                        // The new player starts at the old absolute position, so the labels
                        // continue from it.
                        seekOffsetMs = totalPos;
                        prepareMediaPlayer();
                    }
                });
            }
            // The state is now 7, 8 or 9, so the loop exits at its next check; the wait is capped
            // at 3 s.
            if(this.progressThread != null) {
                try {
                    this.progressThread.join(3000);
                } catch (Exception e) {
                }

                this.progressThread = null;
            }

            // Only a final finish in state 9 closes the dialog.
            if(this.state == 9 && this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Records the error, refreshes the views and stops the progress loop. It is also called
     * directly by the live probe. Returning true tells MediaPlayer that the error was handled, so
     * it does not go on to call onCompletion.
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        this.state = 7;
        // A failure before preparation is reported as a network error, and one after it as a
        // content error.
        this.errorMessageRes = this.prepared?R.string.video_player_content_error:R.string.video_player_network_error;

        this.updateControls(false);
        if(this.progressThread != null) {
            try {
                this.progressThread.join(3000);
            } catch (Exception e) {
            }

            this.progressThread = null;
        }

        return true;
    }

    /**
     * Layout passes that leave the bounds unchanged are ignored. Otherwise the container is sized
     * to the full screen and the surface is fitted inside it at the source aspect ratio.
     */
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            int width = LemonUtilities.getScreenWidth();
            int height = LemonUtilities.appContext.getResources().getDisplayMetrics().heightPixels;
            LayoutParams params = (LayoutParams)this.videoContainer.getLayoutParams();
            params.width = width;
            params.height = height;
            this.videoContainer.setLayoutParams(params);

            float aspectRatio = (float)this.sourceWidth / (float)this.sourceHeight;
            float widthCoefficient = (float)width / (float)height;
            int surfaceViewWidth;
            int surfaceViewHeight;
            // A source wider than the screen fills the width: 1920x1080 on a 1080x2340 screen
            // compares 1.78 with 0.46, so the surface becomes 1080 by 607. A narrower source fills
            // the height instead.
            if(aspectRatio >= widthCoefficient) {
                surfaceViewWidth = width;
                surfaceViewHeight = (int)((float)width / aspectRatio);
            } else {
                surfaceViewWidth = (int)((float)height * aspectRatio);
                surfaceViewHeight = height;
            }

            this.videoWidth = surfaceViewWidth;
            this.videoHeight = surfaceViewHeight;
            params = (LayoutParams)this.surfaceView.getLayoutParams();
            params.width = this.videoWidth;
            params.height = this.videoHeight;
            this.surfaceView.setLayoutParams(params);
        }
    }

    /**
     * Marks the player prepared, starts playback at once and launches the progress thread. The
     * loop checks once a second and ends when the player is gone, when state reaches 6, 7, 8 or 9,
     * or on any exception, such as an interrupt or a call on a released player.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.prepared = true;
        this.state = 3;
        this.playPauseButton.setImageResource(R.drawable.icon_player_pause);
        this.playPauseButton.setEnabled(true);
        this.mediaPlayer.start();
        this.progressThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                while(true) {
                    if(mediaPlayer == null) {
                        return;
                    }

                    if(state == 7 || state == 9 || state == 8 || state == 6) {
                        return;
                    }

                    try {
                        // Only once the absolute position passes 0 does state 3 advance to 4 and
                        // the updates get posted; the label refresh follows 50 ms after the
                        // control refresh.
                        if(mediaPlayer.getCurrentPosition() + seekOffsetMs > 0) {
                            if (state == 3) {
                                state = 4;
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    updateControls(false);
                                }
                            });
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    updateTimeLabels();
                                }
                            }, 50);
                        }

                        Thread.sleep(1000);
                    } catch (Exception e) {
                        break;
                    }
                }

            }
        });
        this.progressThread.start();
    }

    /**
     * Only user drags are handled. The value is stored for onStopTrackingTouch, and the label
     * previews the target time without seeking: 25 on a 200000 ms video gives 50 s, shown as
     * 00:50.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            this.seekProgress = progress;
            if(this.durationMs <= 0) {
                return;
            }

            float fraction = progress / 100.0F;
            float durationSec = this.durationMs / 1000.0F;
            int positionSec = (int)(durationSec * fraction);
            int hours = positionSec / 3600;
            int seconds = positionSec - 3600 * hours;
            int minutes = seconds / 60;
            seconds -= minutes * 60;
            String formattedTime;
            if(hours == 0) {
                formattedTime = String.format("%02d:%02d", new Object[]{minutes, seconds});
            } else {
                formattedTime = String.format("%02d:%02d:%02d", new Object[]{hours, minutes, seconds});
            }

            this.currentTimeText.setText(formattedTime);
        }
    }

    /**
     * Resumes playback and re-enables the button that onStopTrackingTouch disabled.
     */
    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        if(this.playWhenReady) {
            this.mediaPlayer.start();
            this.playPauseButton.setEnabled(true);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Turns the stored percentage into ms, so 40 on a 300000 ms video gives 120000. Non-live
     * streams, and live ones without a baseUrl, seek in place and resume in onSeekComplete. Live
     * streams with a baseUrl get a new native-built URL and a fresh player whose seekOffsetMs is
     * the target.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        float duration = this.durationMs;
        float fraction = this.seekProgress / 100.0F;
        int positionMs = (int)(duration * fraction);
        this.mediaPlayer.pause();
        this.playPauseButton.setEnabled(false);
        if(!this.isLiveStream || this.baseUrl == null) {
            this.mediaPlayer.seekTo(positionMs);
        } else {
            this.state = 8;
            this.updateControls(false);

            // The seek URL is only an intermediate step; url ends up as the live-stream URL built
            // from it.
            this.nativeStopLiveStreamConverter();
            String seekUrl = this.nativeBuildRequestToSeekStreamWithUrl(this.baseUrl, positionMs);
            this.url = seekUrl;
            String liveUrl = this.nativeBuildRequestToLiveStreamWithUrl(seekUrl);

            this.url = liveUrl;
            // Waiting lets the loop see state 8 and stop before the player it polls is released.
            if(this.progressThread != null) {
                try {
                    this.progressThread.join(3000);
                } catch (Exception e) {
                }

                this.progressThread = null;
            }

            this.mediaPlayer.release();
            this.prepared = false;
            this.seekOffsetMs = positionMs;
            this.prepareMediaPlayer();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Prepares only when no player exists, so that a second one is not created while one is live.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if(this.mediaPlayer == null) {
            this.prepareMediaPlayer();
        }
    }

    /**
     * Tears down in order. The absolute position is saved first, and state 6 makes the progress
     * loop stop; the loop is joined before the player is stopped and released. Each view is then
     * hidden and its reference dropped, and finally state 1 with empty URLs marks the view as
     * reset.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if(this.mediaPlayer != null) {
            // The saved position is absolute because it includes seekOffsetMs.
            this.savedPositionMs = this.mediaPlayer.getCurrentPosition() + this.seekOffsetMs;
        }

        this.state = 6;
        if(this.progressThread != null) {
            try {
                this.progressThread.join(3000);
            } catch (Exception e) {
            }

            this.progressThread = null;
        }

        if(this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if(this.surfaceView != null) {
            this.surfaceView.setVisibility(View.GONE);
            this.surfaceView = null;
        }

        if(this.statusText != null) {
            this.statusText.setVisibility(View.GONE);
            this.statusText = null;
        }

        if(this.loadingBar != null) {
            this.loadingBar.setVisibility(View.GONE);
            this.loadingBar = null;
        }

        if(this.durationText != null) {
            this.durationText.setVisibility(View.GONE);
            this.durationText = null;
        }

        if(this.currentTimeText != null) {
            this.currentTimeText.setVisibility(View.GONE);
            this.currentTimeText = null;
        }

        if(this.seekBar != null) {
            this.seekBar.setVisibility(View.GONE);
            this.seekBar = null;
        }

        if(this.videoContainer != null) {
            this.videoContainer.setVisibility(View.GONE);
            this.videoContainer = null;
        }
        // The views are gone, so later layout changes no longer refit them.
        removeOnLayoutChangeListener(this);

        this.videoWidth = 0;
        this.videoHeight = 0;
        this.prepared = false;
        this.state = 1;
        this.url = "";
        this.baseUrl = "";
        if(this.dialog != null) {
            this.dialog.dismiss();
        }

        if(this.host != null) {
            // The cast requires the host to be of the page type the constructor accepts, and
            // requireNonNull throws if that page has no client.
            Objects.requireNonNull(((PuffinPage)this.host).client);
        }

    }

    /**
     * Native methods; their results become the next url, and the public static helpers below only
     * forward to them for a given view.
     */
    private native String nativeBuildRequestToSeekStreamWithUrl(String baseUrl, int positionMs);

    private native void nativeStopLiveStreamConverter();

    private native String nativeBuildRequestToLiveStreamWithUrl(String seekUrl);

    /**
     * Returns the position saved at surface teardown rather than the live position, and 0 before
     * any teardown.
     */
    public int getCurrentPos() {
        return this.savedPositionMs;
    }

    public static void stopLiveStreamConverterFor(NativePlayerView nativePlayerView) {
        nativePlayerView.nativeStopLiveStreamConverter();
    }

    public static String buildSeekStreamUrl(NativePlayerView nativePlayerView, String url, int positionMs) {
        return nativePlayerView.nativeBuildRequestToSeekStreamWithUrl(url, positionMs);
    }

    public static String buildLiveStreamUrl(NativePlayerView nativePlayerView, String baseUrl) {
        return nativePlayerView.nativeBuildRequestToLiveStreamWithUrl(baseUrl);
    }

    /**
     * Has no members; the host is cast to the page class before use.
     */
    public interface PageHost {}
}
