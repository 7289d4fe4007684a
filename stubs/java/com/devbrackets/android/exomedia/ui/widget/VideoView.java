// Stand-in for ExoMedia 4.0 (com.devbrackets.android:exomedia), which no registry here serves: only what the app
// calls, on android.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * A FrameLayout holding a framework {@link android.widget.VideoView} (child 0, which does the playing) and a preview
 * {@link ImageView} over it (child 1) that shows until {@link #start()} and again after {@link #reset()}.
 * Times are in milliseconds. The MediaPlayer handed to the framework's prepared listener is kept for
 * {@link #setVolume}.
 */
public class VideoView extends FrameLayout {
    private final android.widget.VideoView video;
    private final ImageView preview;
    private MediaPlayer player;
    private float volume = Float.NaN;   // NaN: never set, leave the player's own volume
    private boolean releaseOnDetach = true;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                applyVolume();
                if (preparedListener != null) preparedListener.onPrepared();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion();
            }
        });
        // handled: no "Can't play this video" dialog from the framework view (the preview simply stays)
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    public ImageView getPreviewImageView() {
        return preview;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        player = null;
        preview.setVisibility(VISIBLE);
        video.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        player = null;
        preview.setVisibility(VISIBLE);
        video.setVideoPath(path);
    }

    public void start() {
        preview.setVisibility(GONE);
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    /** Plays the current video again from its start. */
    public void restart() {
        video.seekTo(0);
        start();
    }

    public void seekTo(long milliseconds) {
        video.seekTo((int) Math.max(0, Math.min(Integer.MAX_VALUE, milliseconds)));
    }

    public long getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public long getDuration() {
        return video.getDuration();
    }

    /**
     * Sets the volume (0..1, both channels). Returns true if a prepared player took it now; otherwise it is kept
     * and applied when the next video is prepared, and false is returned.
     */
    public boolean setVolume(float volume) {
        this.volume = volume;
        return applyVolume();
    }

    private boolean applyVolume() {
        if (player == null || Float.isNaN(volume)) return false;
        try {
            player.setVolume(volume, volume);
            return true;
        } catch (IllegalStateException released) {
            return false;
        }
    }

    /** Stops playback and drops the video; the preview shows again. */
    public void reset() {
        video.stopPlayback();
        player = null;
        preview.setVisibility(VISIBLE);
    }

    /** Frees the media player (the framework view releases it on stopPlayback, so this is {@link #reset()}). */
    public void release() {
        reset();
    }

    /** Whether {@link #release()} runs when the view leaves its window (default true). */
    public void setReleaseOnDetachFromWindow(boolean releaseOnDetach) {
        this.releaseOnDetach = releaseOnDetach;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (releaseOnDetach) release();
    }
}
