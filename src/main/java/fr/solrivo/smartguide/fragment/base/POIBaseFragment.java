/*
 * The page's onCreateView inflates its layout into view, then calls initContentViews and
 * initDesign in that order. initContentViews finds the POI and fills the photo and short text,
 * then initAudio builds the audio player, wires the toggle button and seek bar to it and styles
 * the seek bar with the default values. initDesign then overwrites the protected style strings
 * from the class style of the class path, applies them to the page and styles the seek bar again.
 * onDestroy releases the player.
 */
package fr.solrivo.smartguide.fragment.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.solrivo.lib.audio.SMAAudioPlayer;
import fr.solrivo.lib.audio.SMAAudioPlayerListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.CalendarUtils;
import fr.solrivo.smartguide.utils.Utils;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

/**
 * Base of the POI screens: the POI of a tour (from the POI pager's RestrictedTourPOI argument or
 * from the view controller's poi_tour_idx / poi_poi_idx), its main photo and short text, and the
 * audio bar that plays its main audio. Each subclass inflates its own layout into view; the views
 * its layout lacks are left null.
 */
abstract public class POIBaseFragment extends BaseFragment {
    private static final String TAG = "POIBaseFragment";

    /**
     * Root of the subclass layout; it must be set before initContentViews, since every view lookup
     * goes through it.
     */
    protected View view;
    protected RestrictedTourPOI restrictedTourPOI;
    /**
     * Set only when the POI comes from a view controller rather than from the pager argument.
     */
    protected ViewControllerDescription viewController;
    protected ClassStyleDescription classStyleDescription;

    /**
     * Style defaults, replaced by initDesign when the class style has the matching key and read by
     * designSeekBar on each call.
     */
    protected String COLOR_PROGRESS = "#ffffff";
    protected String COLOR_BACKGROUND_PROGRESS = "#555555";
    protected String COLOR_FILTER_PROGRESS_THUMB = "#ffffff";
    protected String FILE_PROGRESS_THUMB = "scrubber_control.png";
    protected String BACKGROUND = "#FFFFFF";
    protected String COLOR_SHORT_TEXT = "#000000";

    protected TextView timeAudio;
    protected FrameLayout audioLayout;
    protected ToggleButton btnAudio;
    protected SeekBar seekBar;
    /**
     * Created by initAudio only when the POI has a main audio and the layout has the audio bar and
     * button; released and cleared in onDestroy.
     */
    protected SMAAudioPlayer audioPlayer;

    protected ImageView imagePOI;
    protected LinearLayout backgroundPOI;
    protected TextView shortTextPOI;
    protected FeatureCoverFlow coverflowGallery;

    /**
     * Reads the POI, shows its main photo and short text, then sets up the audio bar.
     */
    @Override
    protected void initContentViews() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            restrictedTourPOI = (RestrictedTourPOI) arguments.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
            if (restrictedTourPOI == null) {
                viewController = (ViewControllerDescription) arguments.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
                if (viewController != null) {
                    // Both descriptions must hold Integers, since unboxing a missing one throws.
                    int tourIdx = (Integer) viewController.getDescription(RString(R.string.poi_tour_idx));
                    int poiIdx = (Integer) viewController.getDescription(RString(R.string.poi_poi_idx));
                    restrictedTourPOI = new RestrictedTourPOI(appContent.getPOI(poiIdx), tourIdx);
                }
            }
        }

        // Without a POI nothing is filled and initAudio is skipped, so audioPlayer stays null.
        if (restrictedTourPOI != null) {
            imagePOI = (ImageView) view.findViewById(R.id.poi_image);
            if (imagePOI != null) {
                Media photo = restrictedTourPOI.mainPhoto();
                if (photo != null) {
                    imagePOI.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(photo.filename, 2, assetManager)));
                } else {
                    // With no main photo the image view is removed from the layout instead of
                    // being left empty.
                    imagePOI.setVisibility(View.GONE);
                }
            }

            shortTextPOI = (TextView) view.findViewById(R.id.poi_short_text);
            if (shortTextPOI != null && restrictedTourPOI.short_text != null)
                shortTextPOI.setText(Html.fromHtml(restrictedTourPOI.short_text));

            initAudio();
        }
    }

    /**
     * Applies the class style of the class path: page background and short text colour, and the
     * audio bar's colours, thumb and background.
     */
    @Override
    protected void initDesign(String classPath) {
        // Looked up here as well, because initContentViews never sets backgroundPOI and leaves
        // shortTextPOI null when there is no POI.
        if (backgroundPOI == null)
            backgroundPOI = (LinearLayout) view.findViewById(R.id.poi_background);
        if (shortTextPOI == null)
            shortTextPOI = (TextView) view.findViewById(R.id.poi_short_text);

        // With no style for the class path, every default below is kept.
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            // Each key replaces its default only when present, so a style may set some values and
            // leave the rest.
            if (classStyleDescription.getDescription(RString(R.string.poi_bkg)) != null)
                BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.poi_bkg));
            if (classStyleDescription.getDescription(RString(R.string.poi_color_short_text)) != null)
                COLOR_SHORT_TEXT = (String) classStyleDescription.getDescription(RString(R.string.poi_color_short_text));
            if (classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar)) != null)
                COLOR_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar));
            if (classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background)) != null)
                COLOR_BACKGROUND_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background));
            if (classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb)) != null)
                COLOR_FILTER_PROGRESS_THUMB = (String) classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb));
            if (classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb)) != null)
                FILE_PROGRESS_THUMB = (String) classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb));

            // The time text colour and the audio background are applied directly, not kept in
            // fields, and only when the style has them.
            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            if (timeAudio != null && classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining)) != null)
                timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining))));

            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            if (audioLayout != null && classStyleDescription.getDescription(RString(R.string.poi_background_audio)) != null)
                audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));
        }

        // A value starting with "#" is a colour, anything else an image asset.
        if (backgroundPOI != null) {
            if (BACKGROUND.startsWith("#"))
                backgroundPOI.setBackground(assetManager.getColorDrawable(BACKGROUND));
            else
                backgroundPOI.setBackground(assetManager.getDrawable(BACKGROUND));
        }
        if (shortTextPOI != null)
            shortTextPOI.setTextColor(Color.parseColor(COLOR_SHORT_TEXT));

        // Done again here because initAudio already styled the seek bar with the defaults, before
        // the class style was read.
        designSeekBar();
    }

    /**
     * The audio bar plays the POI's main audio: the button toggles play and pause, the seek bar
     * follows and moves the playback, the text shows the time left. Without a main audio the bar
     * is hidden.
     */
    protected void initAudio() {
        audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
        btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
        timeAudio = (TextView) view.findViewById(R.id.time_remaining);
        // A layout without the bar or the button gets no audio at all; the seek bar and the time
        // text are optional.
        if (audioLayout == null || btnAudio == null)
            return;

        Media audio = restrictedTourPOI.mainAudio();
        if (audio == null) {
            audioLayout.setVisibility(View.GONE);
            return;
        }
        audioLayout.setVisibility(View.VISIBLE);

        // The callbacks update the seek bar and the time text; onSongFinish reaches the player
        // through the field, which holds it once this call returns.
        audioPlayer = assetManager.getAudioPlayer(audio.filename, getActivity().getApplicationContext(), new SMAAudioPlayerListener() {
            @Override
            public void onSongProgress(int progress, int totalProgress) {
                if (seekBar != null) {
                    // The max follows the reported duration: for progress 30000 of 180000 the bar
                    // sits at one sixth and the text shows the 150000 ms left.
                    if (seekBar.getMax() != totalProgress)
                        seekBar.setMax(totalProgress);
                    seekBar.setProgress(progress);
                }
                if (timeAudio != null)
                    timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(totalProgress - progress));
            }

            @Override
            public void onSongFinish(int totalProgress) {
                // Back to the start, ready to play again.
                audioPlayer.seekTo(0);
                btnAudio.setChecked(false);
            }
        });

        // Empty texts leave only the state images on the button.
        btnAudio.setTextOn("");
        btnAudio.setTextOff("");
        btnAudio.setText("");
        // Checked shows pause (playing), unchecked shows play.
        btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable().checked("btn_pause.png").inverse("btn_play.png"));
        // Starts unchecked, showing play, since nothing is playing yet.
        btnAudio.setChecked(false);
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The button has already flipped itself on click; setting it from isPlaying keeps
                // it true to the player, so a track that could not be opened leaves it on play.
                if (audioPlayer.isPlaying())
                    audioPlayer.pause();
                else
                    audioPlayer.start();
                btnAudio.setChecked(audioPlayer.isPlaying());
            }
        });

        if (seekBar != null) {
            // The max is the track length before playback starts, so the thumb can be dragged at
            // once; it is 0 when the track did not open.
            seekBar.setMax(audioPlayer.getMaxTimeMilli());
            seekBar.setProgress(0);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // Seeks once when the thumb is released, not at each drag step; seekTo then
                    // reports progress, which updates the time text.
                    audioPlayer.seekTo(bar.getProgress());
                }
            });
        }
        if (timeAudio != null)
            timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(audioPlayer.getMaxTimeMilli()));
        // Styled with the defaults here; initDesign styles it again later.
        designSeekBar();
    }

    /**
     * Colours of the seek bar and its thumb, from the current style values.
     */
    private void designSeekBar() {
        if (seekBar != null) {
            // A new drawable is built on each call, so the latest colour values win.
            seekBar.setProgressDrawable(assetManager.getLayerDrawable().backgroundProgressColor(COLOR_BACKGROUND_PROGRESS).progressColor(COLOR_PROGRESS).getLayer());
            // The thumb image is taken as drawn for xhdpi (index 3) and tinted; a missing file
            // makes density return null, so the thumb is set to null.
            seekBar.setThumb(assetManager.getDrawable(FILE_PROGRESS_THUMB).filter(COLOR_FILTER_PROGRESS_THUMB).density(3));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            // Release cancels the progress task and frees the MediaPlayer, and the field is then
            // cleared.
            audioPlayer.release();
            audioPlayer = null;
        }
    }
}
