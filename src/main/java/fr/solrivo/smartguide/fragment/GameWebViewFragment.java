/*
 * Shows a web page from the app's assets in an SMAWebView, with a donut progress indicator while
 * it loads and an optional audio bar under it. The web view reports back through
 * SMAWebViewListener: onUrlLoadProgress drives the donut, and onUrlCall routes custom URL schemes
 * to a selfie screen, to closing the activity or to starting audio, and otherwise loads the URL
 * here or in a new GameWebViewActivity. Colours and images come from the class style description
 * looked up by this class name, applied in initDesign and initAudioDesign before the views are
 * used. The audio player is shared state: initAudio creates it and replaces any previous one,
 * onPause and hiding pause it, showing resumes it, and onDestroy releases it.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nineoldandroids.animation.ObjectAnimator;

import fr.solrivo.lib.SMADrawable;
import fr.solrivo.lib.audio.SMAAudioPlayer;
import fr.solrivo.lib.audio.SMAAudioPlayerListener;
import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.activity.minor.GameWebViewActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.CalendarUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

public class GameWebViewFragment extends BaseFragment implements SMAWebViewListener {

	private String TAG = GameWebViewFragment.class.getSimpleName();
	protected View view; // global view
	protected String url; // current url
	protected SMAWebView webView; // webview
	protected DonutProgress progressView; // donut progress view
	protected ClassStyleDescription classStyleDescription;
	protected ViewControllerDescription viewController; // view controller description
	protected LinearLayout backgroundView; // background view
	protected TextView timeAudio; // audio remaining time
	protected boolean loadNewActivityUrl = false; // open called urls in a new game webview activity
	protected ToggleButton btnAudio; // sound button
	protected SeekBar seekBar; // seekbar (audio)
	protected SMAAudioPlayer audioPlayer; // audio player
	protected FrameLayout audioLayout;
	protected Bundle bundle;

	/**
	 * These four defaults stay in use unless initAudioDesign finds a style entry for them; it
	 * overwrites the fields, so a value once styled is kept for later initAudio calls.
	 */
	String FILE_PROGRESS_THUMB = "scrubber_control.png"; // fichier thumb
	String COLOR_BACKGROUND_PROGRESS = "#555555"; // couleur du background
	String COLOR_PROGRESS = "#ffffff"; // couleur du progress
	String COLOR_FILTER_PROGRESS_THUMB = "#ffffff"; // couleur du thumb

	/**
	 * Create a new instance of this (entry point method)
	 * @return a new instance of the GameWebViewFragment
	 */
	public static GameWebViewFragment newInstance() {
		return new GameWebViewFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_game_web_view, container, false);
		// initDesign runs before initContentViews, so it finds the donut view itself; the colours
		// it sets survive initContentViews resetting the progress to 0 and hiding the view.
		initDesign(getClass().getName());
		initContentViews();
		return view;
	}

	@Override
	protected void initContentViews() {
		bundle = getArguments();
		if(bundle != null){
			viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
		}
		if(viewController != null){
			if(viewController.getDescription(RString(R.string.webview_url)) != null) {
				url = (String) viewController.getDescription(RString(R.string.webview_url));
			}
			if(viewController.getDescription(RString(R.string.webiew_load_in_fragment)) != null) {
				loadNewActivityUrl = (boolean) viewController.getDescription(RString(R.string.webiew_load_in_fragment));
			}
		}
		webView = (SMAWebView) view.findViewById(R.id.web_view);
		if(url != null){
			if(url.startsWith("file:///android_asset/")) {
				url = url.replace("file:///android_asset/","");
			}
			webView.loadPath(url, assetManager, this);
		}
		progressView = (DonutProgress) view.findViewById(R.id.donut_progress);
		progressView.setProgress(0);
		// The donut stays hidden until the first progress report arrives in onUrlLoadProgress.
		progressView.setVisibility(View.GONE);
	}

	@Override
	protected void initDesign(String classPath) {
		classStyleDescription = appStructure.getClassStyleDescription(classPath);
		if (classStyleDescription != null) {
			progressView = (DonutProgress) view.findViewById(R.id.donut_progress);
			if (classStyleDescription.getDescription(RString(R.string.webview_color_progress_finish)) != null) {
				progressView.setFinishedStrokeColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_color_progress_finish))));
			}
			if(classStyleDescription.getDescription(RString(R.string.webview_color_progress_unfinish)) != null){
				progressView.setUnfinishedStrokeColor(Color.parseColor((String)classStyleDescription.getDescription(RString(R.string.webview_color_progress_unfinish))));
			}
			if(classStyleDescription.getDescription(RString(R.string.webview_color_progress_text)) != null){
				progressView.setTextColor(Color.parseColor((String)classStyleDescription.getDescription(RString(R.string.webview_color_progress_text))));
			}
			audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
			if(classStyleDescription.getDescription(RString(R.string.poi_background_audio)) != null){
				// A value starting with "#" is treated as a colour, any other value as the name of
				// an image file.
				if(classStyleDescription.getDescription(RString(R.string.poi_background_audio)).toString().startsWith("#")) {
					audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));
				}else{
					audioLayout.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));
				}
			}

		}
	}

	protected void initAudio(String url){

		initAudioDesign(getClass().getName());

		// An empty or "undefined" path hides the audio bar instead; onUrlCall passes "" for files
		// that are not .m4a or .mp3.
		if(!url.equals("") && !url.contains("undefined")){

			// Expects the "android_asset/" prefix that onUrlCall adds and keeps only what follows
			// it as the path given to the asset manager.
			url = url.split("android_asset/")[1];

			audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
			audioLayout.setVisibility(View.VISIBLE);

			btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);

			if(btnAudio != null) {
				btnAudio.setTextOn("");
				btnAudio.setTextOff("");
				btnAudio.setText("");

				// Releases the previous track before a new one is created, so only one player is
				// held at a time.
				if(audioPlayer != null){
					audioPlayer.release();
				}
				audioPlayer = assetManager.getAudioPlayer(url, getActivity().getApplicationContext(), new SMAAudioPlayerListener() {
					@Override
					public void onSongProgress(int progress, final int totalProgress) {
						if (seekBar == null){
							seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
						}
						if(seekBar != null){
							// The maximum is reset only when the reported total changes, so the
							// repeated progress reports do not redraw it each time.
							if(seekBar.getMax() != totalProgress) {
								seekBar.setMax(totalProgress);
							}
						}
						seekBar.setProgress(progress);
						if(timeAudio == null){
							timeAudio = (TextView) view.findViewById(R.id.time_remaining);
						}
						if(timeAudio != null) {
							// Shows the time left as total minus progress, e.g. a total of 90000
							// and a progress of 30000 formats 60000.
							timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(totalProgress - progress));
						}
					}

					@Override
					public void onSongFinish(int totalProgress) {
					}
				});
				btnAudio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						// Acting on the player first and then setting the button from isPlaying
						// keeps the checked state matching the real playback, whatever the
						// toggle's own click did to it.
						playPauseAudio();
						toggleSoundButton();
					}
				});
			}

			seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
			seekBar.setProgressDrawable(assetManager.getLayerDrawable().backgroundProgressColor(COLOR_BACKGROUND_PROGRESS).progressColor(COLOR_PROGRESS).getLayer());
			final float deviceDensity = Utils.getDp(getActivity());
			SMADrawable thumb;
			// Chooses the thumb density from the screen density: 1.5 takes the first branch,
			// exactly 2.0 the second, and 3.0 the last.
			if(deviceDensity < 2){
				thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).filter(COLOR_FILTER_PROGRESS_THUMB).density(1);
			} else if(deviceDensity == 2.0f){
				thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).filter(COLOR_FILTER_PROGRESS_THUMB).density(3);
			} else {
				thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB).filter(COLOR_FILTER_PROGRESS_THUMB).density(5);
			}
			seekBar.setThumb(thumb);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeks only when the user lets go of the thumb, so dragging does not seek on
					// every step.
					audioPlayer.seekTo(seekBar.getProgress());
				}
			});
			timeAudio = (TextView) view.findViewById(R.id.time_remaining);
			// Before playback starts, the label shows the full length of the track.
			timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(audioPlayer.getMaxTimeMilli()));

			// Audio plays at once only when loadNewActivityUrl is false; otherwise it waits for
			// the user to press the button.
			if (!loadNewActivityUrl) {
				playAudio(); // play audio
				toggleSoundButton(); // toggle sound button background
			}
		} else {
			audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
			audioLayout.setVisibility(View.GONE);
		}
	}

	protected void initAudioDesign(String classPath){
		classStyleDescription = appStructure.getClassStyleDescription(classPath);

		if(classStyleDescription != null) {
			if(classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar)) != null){
				COLOR_PROGRESS = (String)classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar));
			}
			if(classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background)) != null){
				COLOR_BACKGROUND_PROGRESS = (String)classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background));
			}
			if(classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb)) != null){
				COLOR_FILTER_PROGRESS_THUMB = (String)classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb));
			}
			if(classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb)) != null){
				FILE_PROGRESS_THUMB = (String)classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb));
			}
			timeAudio = (TextView) view.findViewById(R.id.time_remaining);
			if(timeAudio != null && classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining)) != null){
				timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining))));
			}
			audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
			if(audioLayout != null && classStyleDescription.getDescription(RString(R.string.poi_background_audio)) != null){
				if(classStyleDescription.getDescription(RString(R.string.poi_background_audio)).toString().startsWith("#")) {
					audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));
				}else{
					audioLayout.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));
				}
			}
			btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
			// Checked shows the pause image and unchecked the play image, so toggleSoundButton
			// checks the button exactly while the player is playing.
			btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable().checked("btn_pause.png").inverse("btn_play.png"));
		}
	}

	/**
	 * Play or pause audio
	 */
	protected void playPauseAudio(){
		if(audioPlayer != null) {
			if (!audioPlayer.isPlaying()) {
				audioPlayer.start();
			} else {
				audioPlayer.pause();
			}
		}
	}

	/**
	 * Play audio
	 */
	protected void playAudio(){
		if(audioPlayer != null) {
			if(!audioPlayer.isPlaying()) {
				audioPlayer.start();
			}
		}
	}

	/**
	 * Pause audio
	 */
	protected void pauseAudio(){
		if(audioPlayer != null) {
			if(audioPlayer.isPlaying()) {
				audioPlayer.pause();
			}
		}
	}


	/**
	 * Change sound button state
	 */
	protected void toggleSoundButton(){
		if(btnAudio != null && audioPlayer != null){
			if(audioPlayer.isPlaying()){
				btnAudio.setChecked(true);
			}else{
				btnAudio.setChecked(false);
			}
		}
	}

	@Override
	public void onUrlLoadProgress(int progress, int totalProgress) {
		if(progressView != null){
			progressView.setVisibility(View.VISIBLE);
		}
		// getResources needs the fragment to be attached to an activity, so the animation is
		// skipped after detachment.
		if (!isDetached() && getActivity() != null) {
			// Animates the donut from its current value to the new progress over half of the base
			// animation time, at a constant rate.
			ObjectAnimator animation = ObjectAnimator.ofInt(progressView, "progress", progress);
			animation.setDuration(getResources().getInteger(R.integer.animation_base_time) / 2);
			animation.setInterpolator(new LinearInterpolator());
			animation.start();
		}
	}

	@Override
	public void onUrlCall(String url) {

		String currentUrl = webView.getUrl();
		// The branches are tested in order, so a URL that fits none of the custom schemes, e.g.
		// "audio:a.mp3" without ".player", falls through to normal loading.
		if(url != null && url.startsWith("selfie:")) {

			Bundle bundle = new Bundle();
			// Opens the selfie screen through a view controller built with this screen's title.
			bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getSelfieViewController(getActivity(),viewController.getTitle(getActivity())));
			startActivitySmartGuide(BackNavBarActivity.class, bundle);

		}else if(url != null && url.startsWith("action:") && url.endsWith("exit")){
			getActivity().finish();
		}else if(url != null && url.startsWith("audio:") && url.endsWith(".player") && currentUrl != null && currentUrl.length() > 0){

			// resolve the audio path relative to the current page
			String path = url.replace("audio:", "").replace(".player", "");
			String basePath = currentUrl.substring(0, currentUrl.lastIndexOf("/") + 1);
			Uri audioURL = Uri.parse(basePath+path);
			String finalUrl = audioURL.toString();
			// The asset manager's storage suffixes, the extension directory and the file scheme
			// are stripped, and the "android_asset/" prefix that initAudio splits on is added
			// back.
			finalUrl = finalUrl.replace(assetManager.getExternalPrivateStorageSuffix(), "");
			finalUrl = finalUrl.replace(assetManager.getExternalPublicStorageSuffix(), "");
			finalUrl = finalUrl.replace(assetManager.getAssetsSuffix(), "");
			finalUrl = finalUrl.replace(assetManager.getObbSuffix(), "");
			finalUrl = finalUrl.replace(assetManager.getExtensionDirectory(), "").replace("file://", "");
			finalUrl = "android_asset/"+finalUrl;

			// The extension is checked on the resolved URL; any other file type calls initAudio
			// with "" and so hides the audio bar.
			if (audioURL.toString().endsWith(".m4a") || audioURL.toString().endsWith(".mp3")){
				initAudio(finalUrl);
			} else {
				initAudio("");
			}

		}else {
			// The title of this view controller is passed on to the new GameWebViewActivity.
			if (loadNewActivityUrl) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getGameWebViewController(getActivity(), url, (String) viewController.getDescription(RString(R.string.default_title)), false));
				startActivitySmartGuide(GameWebViewActivity.class, bundle);
			} else {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(audioPlayer != null){
			if(audioPlayer.isPlaying()) {
				audioPlayer.pause();
				// The button is updated only when something was actually paused, so it shows play
				// again.
				toggleSoundButton();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The track lives as long as the screen.
		if(audioPlayer != null){
			audioPlayer.release();
			// Setting the field to null makes the later null checks in playAudio, pauseAudio and
			// toggleSoundButton skip the released player.
			audioPlayer = null;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Visibility changes can arrive before the view or player exist; the helpers check for
		// null, so these calls then do nothing.
		if(isVisibleToUser){
			playAudio();
			toggleSoundButton();
		} else {
			pauseAudio();
			toggleSoundButton();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A switch to landscape asks the activity for portrait again; portrait changes are left
		// alone.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
