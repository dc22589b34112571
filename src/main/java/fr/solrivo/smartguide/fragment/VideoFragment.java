/*
 * Plays a video whose path comes from the ViewControllerDescription in the arguments. initDesign
 * runs first and copies player colors from the style description registered under this class name.
 * initContentViews then applies those colors to an SMAVideoView and creates it from an asset file
 * descriptor, at a forced size when the description gives both dimensions. Any orientation change
 * recreates the hosting activity.
 */
package fr.solrivo.smartguide.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.commonlib.video.SMAVideoView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;

public class VideoFragment extends BaseFragment {

    private String TAG = "VideoFragment";

    protected View view;
    protected Bundle bundle;

    /**
     * Read from the webview_url key; the asset URL prefix is stripped before the path is handed to
     * assetManager.
     */
    protected String url;

    protected ClassStyleDescription         classStyleDescription;
    protected ViewControllerDescription     viewController;

    protected SMAVideoView videoView;

    /**
     * Stay 0 unless the description sets them; the forced-size create is used only when both end
     * up positive.
     */
    protected int           forcedWidth         = 0;
    protected int           forcedHeight        = 0;

    /**
     * Player colors passed as strings to the video view; initDesign can override all of them
     * except BACKGROUND_VIDEO, which has no style key here.
     */
    protected String        BACKGROUND_VIDEO          = "#000000";
    protected String        BACKGROUND_PLAYER         = "#555555";
    protected String        COLOR_PROGRESS_BAR_FINISHED      = "#ffffff";
    protected String        COLOR_PROGRESS_BAR_UNFINISHED    = "#cccccc";
    protected String        COLOR_PROGRESS_THUMB        = "#ffffff";
    protected String        COLOR_PROGRESS_TIME         = "#ffffff";
    protected String        COLOR_BUTTON_PLAY           = "#ffffff";






    public VideoFragment() {
        // Required empty public constructor
    }

    /*********************************************************************************************************************
     * Override
     ********************************************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view            = inflater.inflate(R.layout.fragment_video, container, false);
        // Design first, so the colors are already overridden when initContentViews hands them to
        // the video view.
        initDesign(getClass().getName());
        initContentViews();
        return view;
    }

    @Override
    protected void initContentViews() {

        bundle = getArguments();

        if (bundle != null) { viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER); }

        if (viewController !=  null) {
            if (viewController.getDescription(getString(R.string.webview_url)) != null) { url = (String) viewController.getDescription(getString(R.string.webview_url)); }
        }

        videoView = (SMAVideoView) view.findViewById(R.id.videoView);
        if (url != null) {

            if (url.startsWith("file:///android_asset/")) { url = url.replace("file:///android_asset/", ""); }

            // Colors go on before create, and autoPlay(false) leaves playback to the user.
            videoView
                    .setVideoBackgroundColor(BACKGROUND_VIDEO)
                    .setPlayerBackgroundColor(BACKGROUND_PLAYER)
                    .setThumbColor(COLOR_PROGRESS_THUMB)
                    .setProgressFinishedColor(COLOR_PROGRESS_BAR_FINISHED)
                    .setProgressUnfinishedColor(COLOR_PROGRESS_BAR_UNFINISHED)
                    .setTimeColor(COLOR_PROGRESS_TIME)
                    .setPlayPauseBtnColor(COLOR_BUTTON_PLAY)
                    .autoPlay(false);

            Log.e(TAG, "url : " + url);

            if (viewController.getDescription(getString(R.string.video_width)) != null) {
                // The cast unboxes the stored value, so the description must hold an Integer for
                // this key.
                forcedWidth = (int) viewController.getDescription(getString(R.string.video_width));
            }

            if (viewController.getDescription(getString(R.string.video_height)) != null) {
                forcedHeight = (int) viewController.getDescription(getString(R.string.video_height));
            }


            // Both sizes must be positive: width 640 with height 0 falls back to the default
            // create.
            if (forcedWidth > 0 && forcedHeight> 0) {
                videoView.create(assetManager.getAssetFileDescriptor(url), forcedWidth, forcedHeight);
            }
            else {
                videoView.create(assetManager.getAssetFileDescriptor(url));
            }
        }
    }


    @Override
    protected void initDesign(String classPath) {

        // classPath is the runtime class name from onCreateView, so a subclass is styled under its
        // own name.
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(RString(R.string.video_color_background_player)) != null) { BACKGROUND_PLAYER = (String) classStyleDescription.getDescription(RString(R.string.video_color_background_player)); }
            if (classStyleDescription.getDescription(RString(R.string.video_color_progress_bar_finished)) != null) { COLOR_PROGRESS_BAR_FINISHED = (String) classStyleDescription.getDescription(RString(R.string.video_color_progress_bar_finished)); }
            if (classStyleDescription.getDescription(RString(R.string.video_color_progress_bar_unfinished)) != null) { COLOR_PROGRESS_BAR_UNFINISHED = (String) classStyleDescription.getDescription(RString(R.string.video_color_progress_bar_unfinished)); }
            if (classStyleDescription.getDescription(RString(R.string.video_color_progress_thumb)) != null) { COLOR_PROGRESS_THUMB = (String) classStyleDescription.getDescription(RString(R.string.video_color_progress_thumb)); ;}
            if (classStyleDescription.getDescription(RString(R.string.video_color_progress_time)) != null) { COLOR_PROGRESS_TIME = (String) classStyleDescription.getDescription(RString(R.string.video_color_progress_time));;}
            if (classStyleDescription.getDescription(RString(R.string.video_color_button_player)) != null) { COLOR_BUTTON_PLAY = (String) classStyleDescription.getDescription(RString(R.string.video_color_button_player));}
        }
    }

    /*********************************************************************************************************************
     * Handle screen size and orientation
     ********************************************************************************************************************/


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape and portrait both recreate the activity, so the layout and this fragment's
        // view are built again for the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().recreate();
        }

    }

}
