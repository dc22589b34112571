package fr.solrivo.commonlib.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * Video player: the video fitted in the view, with a bar of controls (play / pause, progress
 * that can be dragged to seek, elapsed and total time)
 * <p>
 * Colours and start are set by chained calls, then {@link #create(AssetFileDescriptor)} loads the
 * video. E.g. videoView.setTimeColor("#ffffff").autoPlay(false).create(afd);
 */
public class SMAVideoView extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "SMAVideoView";

    private static final String GLYPH_PLAY = "\u25B6";
    private static final String GLYPH_PAUSE = "\u275A\u275A";
    private static final int PROGRESS_REFRESH_MS = 500;

    private SurfaceView surfaceView;
    private LinearLayout controlsLayout;
    private TextView playPauseButton;
    private SeekBar seekBar;
    private TextView timeView;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared = false;
    private boolean autoPlay = false;

    // Size the video is fitted with: forced by create, else the one the player reports.
    private int videoWidth = 0;
    private int videoHeight = 0;
    private boolean forcedSize = false;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                postDelayed(this, PROGRESS_REFRESH_MS);
            }
        }
    };

    public SMAVideoView(Context context) {
        super(context);
        init(context);
    }

    public SMAVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SMAVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        final int padding = dp(8);

        controlsLayout = new LinearLayout(context);
        controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlsLayout.setGravity(Gravity.CENTER_VERTICAL);
        controlsLayout.setPadding(padding, padding, padding, padding);

        playPauseButton = new TextView(context);
        playPauseButton.setText(GLYPH_PLAY);
        playPauseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        playPauseButton.setGravity(Gravity.CENTER);
        playPauseButton.setMinWidth(dp(40));
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && prepared) {
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                }
            }
        });
        controlsLayout.addView(playPauseButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(progress);
                    updateTime(progress, mediaPlayer.getDuration());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controlsLayout.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setText(formatTime(0) + " / " + formatTime(0));
        controlsLayout.addView(timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(controlsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Colour behind the video
     */
    public SMAVideoView setVideoBackgroundColor(final String color) {
        setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /**
     * Colour of the controls bar
     */
    public SMAVideoView setPlayerBackgroundColor(final String color) {
        controlsLayout.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /**
     * Colour of the progress thumb
     */
    public SMAVideoView setThumbColor(final String color) {
        seekBar.setThumbTintList(ColorStateList.valueOf(Color.parseColor(color)));
        return this;
    }

    /**
     * Colour of the played part of the progress bar
     */
    public SMAVideoView setProgressFinishedColor(final String color) {
        seekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color)));
        return this;
    }

    /**
     * Colour of the part still to play
     */
    public SMAVideoView setProgressUnfinishedColor(final String color) {
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        return this;
    }

    /**
     * Colour of the time text
     */
    public SMAVideoView setTimeColor(final String color) {
        timeView.setTextColor(Color.parseColor(color));
        return this;
    }

    /**
     * Colour of the play / pause button
     */
    public SMAVideoView setPlayPauseBtnColor(final String color) {
        playPauseButton.setTextColor(Color.parseColor(color));
        return this;
    }

    /**
     * Whether the video starts as soon as it is loaded
     */
    public SMAVideoView autoPlay(final boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * Load the video; it is fitted with the size the player reports
     */
    public void create(final AssetFileDescriptor assetFileDescriptor) {
        forcedSize = false;
        load(assetFileDescriptor);
    }

    /**
     * Load the video; it is fitted with the given size (its aspect ratio) instead of the reported
     * one
     */
    public void create(final AssetFileDescriptor assetFileDescriptor, final int width, final int height) {
        forcedSize = true;
        videoWidth = width;
        videoHeight = height;
        load(assetFileDescriptor);
    }

    private void load(final AssetFileDescriptor assetFileDescriptor) {
        release();
        if (assetFileDescriptor == null) {
            Log.e(TAG, "create : no video file");
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "create : cannot load the video", e);
            release();
        } finally {
            // The player keeps its own copy of the descriptor once setDataSource returns.
            try {
                assetFileDescriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Play
     */
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            playPauseButton.setText(GLYPH_PAUSE);
            removeCallbacks(progressUpdater);
            post(progressUpdater);
        }
    }

    /**
     * Pause
     */
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseButton.setText(GLYPH_PLAY);
        removeCallbacks(progressUpdater);
        updateProgress();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(mp.getDuration());
        if (!forcedSize) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
        }
        fitVideo();
        updateProgress();
        if (autoPlay) {
            start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (!forcedSize) {
            videoWidth = width;
            videoHeight = height;
            fitVideo();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playPauseButton.setText(GLYPH_PLAY);
        removeCallbacks(progressUpdater);
        updateProgress();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            pause();
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitVideo();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * The video surface takes the largest size of the video's aspect ratio that fits in the view
     */
    private void fitVideo() {
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        params.gravity = Gravity.CENTER;
        // Called from onSizeChanged, during layout: the new size is applied on the next pass.
        post(new Runnable() {
            @Override
            public void run() {
                surfaceView.requestLayout();
            }
        });
    }

    private void updateProgress() {
        if (mediaPlayer != null && prepared) {
            int position = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(position);
            updateTime(position, mediaPlayer.getDuration());
        }
    }

    private void updateTime(final int position, final int duration) {
        timeView.setText(formatTime(position) + " / " + formatTime(duration));
    }

    private void release() {
        removeCallbacks(progressUpdater);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPauseButton.setText(GLYPH_PLAY);
    }

    private static String formatTime(final int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private int dp(final int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
