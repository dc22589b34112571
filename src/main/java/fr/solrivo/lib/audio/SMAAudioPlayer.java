/*
 * Wraps one MediaPlayer for one track and reports playback to a listener through a Handler on the
 * main looper. The constructor opens and prepares the track and sets the prepared flag, which
 * guards the later calls. start runs a self-rescheduling progress task, and pause, completion and
 * release cancel it. After release the player behaves like one that never opened.
 */
package fr.solrivo.lib.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * Audio track played with the platform MediaPlayer, opened from a file descriptor of the asset
 * manager and prepared at once, so its length is known after construction. A track that cannot
 * be opened gives a player that stays silent (length 0, never playing).
 */
public class SMAAudioPlayer implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "SMAAudioPlayer";
    private static final int PROGRESS_INTERVAL_MILLI = 500;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler;
    private final SMAAudioPlayerListener listener;
    /**
     * Set only once prepare succeeds and cleared by release; while false, start and seekTo do
     * nothing and isPlaying and getMaxTimeMilli give false and 0.
     */
    private boolean prepared = false;

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            // Reposts itself, so progress goes out every 500 ms until the callbacks are removed.
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLI);
        }
    };

    public SMAAudioPlayer(Context context, AssetFileDescriptor descriptor, SMAAudioPlayerListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;

        if (descriptor == null) {
            Log.e(TAG, "No audio file to play");
            return;
        }
        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open audio file : " + e.getMessage());
        } finally {
            try {
                // Closed on every path, success or failure, so the constructor never leaves the
                // descriptor open.
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            // Removing first keeps a single progress chain when start is called while already
            // playing; two chains would report twice as often.
            handler.removeCallbacks(progressUpdate);
            handler.post(progressUpdate);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdate);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int milli) {
        if (prepared) {
            mediaPlayer.seekTo(milli);
            // Reports at once so the bar and the time follow a seek even while paused.
            sendProgress();
        }
    }

    /** Length of the track in milliseconds, 0 when it could not be opened. */
    public int getMaxTimeMilli() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        handler.removeCallbacks(progressUpdate);
        prepared = false;
        mediaPlayer.release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdate);
        listener.onSongFinish(getMaxTimeMilli());
    }

    private void sendProgress() {
        listener.onSongProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
    }
}
