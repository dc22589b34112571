/*
 * Shows a camera view that recognizes images and opens the matching point of interest.
 * initContentViews starts the SDK and loads a target collection file whose path depends on the
 * asset manager's storage type. Once that file loads, an image tracker is created with this
 * fragment as its listener. The SDK then calls onRenderExtensionCreated, which builds the GL
 * surface and driver; the lifecycle methods forward to the SDK, view and driver. A recognized
 * target named with a numeric suffix after one underscore launches that POI's screen.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.EvvivoSDK;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.imagerecognition.rendering.external.CustomSurfaceView;
import fr.solrivo.smartguide.imagerecognition.rendering.external.Driver;
import fr.solrivo.smartguide.imagerecognition.rendering.external.GLRenderer;
import fr.solrivo.smartguide.utils.StructureManager;

public class ARFragment extends BaseFragment implements ImageTrackerListener, ExternalRendering {

    /**
     * TAG for debugging
     */
    private static String TAG = "ARFragment";

    /**
     * Base view of the fragment controller
     */
    protected View view;

    /**
     * Evvivo SDK
     */
    private EvvivoSDK mEvvivoSDK;

    /**
     * GL Renderer
     */
    private GLRenderer mGLRenderer;

    /**
     * GL Surface View
     */
    private CustomSurfaceView mView;

    /**
     * Target collection
     */
    private TargetCollectionResource mTargetCollectionResource;

    /**
     * Drives the rendering of the surface view
     */
    private Driver mDriver;

    /**
     * Controller data
     */
    protected ViewControllerDescription viewController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field because onRenderExtensionCreated later looks up
        // ar_layout in it to attach the GL surface.
        view = inflater.inflate(R.layout.fragment_ar, container, false);

        initContentViews();
        initDesign(this.getClass().getName());

        return view;
    }

    @Override
    protected void initContentViews() {
        // Get bundle
        Bundle b = getArguments();

        // Without arguments the SDK is never created, yet onResume, onPause and onDestroy call it,
        // so the fragment must be given arguments.
        if (b != null) {
            // get controller data
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);


            // Manage view elements

            mEvvivoSDK = new EvvivoSDK(this);

            final NativeStartupConfiguration startupConfiguration = new NativeStartupConfiguration();
            // Sets the back camera, automatic resolution and the license key declared at the
            // bottom of the class, all before the SDK's onCreate receives the configuration.
            startupConfiguration.setLicenseKey(MY_SDK_LICENSE_KEY);
            startupConfiguration.setCameraPosition(CameraSettings.CameraPosition.BACK);
            startupConfiguration.setCameraResolution(CameraSettings.CameraResolution.AUTO);

            mEvvivoSDK.onCreate(getActivity().getApplicationContext(), getActivity(), startupConfiguration);


            // The assets suffix is both the starting value and the fallback: a storage type
            // outside 1 to 4 leaves it unchanged.
            String baseUrl = assetManager.getAssetsSuffix();

            // Pick the location of the tracker file from the default storage type
            switch (assetManager.getDefaultStorageType()) {
                case 1:
                    baseUrl = assetManager.getAssetsSuffix();
                    break;
                case 2:
                    baseUrl = assetManager.getExternalPublicStorageSuffix();
                    break;
                case 3:
                    baseUrl = assetManager.getExternalPrivateStorageSuffix();
                    break;
                case 4:
                    baseUrl = assetManager.getObbSuffix();
                    break;
            }

            // The final path is storage suffix, then extension directory, then tracker.wtc. These
            // parts are joined directly, so each must carry its own separator.
            baseUrl = baseUrl + assetManager.getExtensionDirectory();

            Log.e(TAG, "url loaded WTC : " + baseUrl + "tracker.wtc");

            // Loading is asynchronous, so the tracker can only be built in onFinish, once the
            // collection resource is ready. Passing this fragment as the listener routes the
            // recognition callbacks below to it.
            mTargetCollectionResource = mEvvivoSDK.getTrackerManager().createTargetCollectionResource(baseUrl + "tracker.wtc", new TargetCollectionResourceLoadingCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A load failure is only logged, so no tracker is created and no image will be
                    // recognized.
                    Log.e(TAG, "Failed to load target collection resource. Reason: " + errorMessage);
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "Success loading collections");
                    mEvvivoSDK.getTrackerManager().createImageTracker(mTargetCollectionResource, ARFragment.this, null);
                }
            });
        }
    }

    @Override
    protected void initDesign(String classPath) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the SDK, then the GL surface, then the render driver; onPause stops them in the
        // same order.
        mEvvivoSDK.onResume();
        mView.onResume();
        mDriver.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mEvvivoSDK.onPause();
        mView.onPause();
        mDriver.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mEvvivoSDK.clearCache();
        mEvvivoSDK.onDestroy();
    }


    @Override
    public void onRenderExtensionCreated(RenderExtension renderExtension) {
        // The RenderExtension has been created - it is now time to create the user part of the rendering
        Log.e(TAG, "GLView added");

        // get the renderer and assign the render extension of Evvivo (this is the OpenGL renderer)
        mGLRenderer = new GLRenderer(renderExtension);

        // Create a custom view for the rendering
        mView = new CustomSurfaceView(getActivity().getApplicationContext(), mGLRenderer);

        // The surface view and driver are created only here, after the SDK reports its render
        // extension, yet onResume and onPause use them.
        mDriver = new Driver(mView, 12);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ar_layout);
        // The GL surface becomes visible only once it is added to the ar_layout container of the
        // inflated fragment view.
        linearLayout.addView(mView);
    }


    /**
     * METHODS OF TRACKER
     */


    @Override
    public void onTargetsLoaded(ImageTracker imageTracker) {
        Log.e(TAG, "Image tracker loaded");
    }

    @Override
    public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
        Log.v(TAG, "Unable to load image tracker. Reason: " + errorMessage);
    }

    @Override
    public void onImageRecognized(ImageTracker imageTracker, ImageTarget imageTarget) {
        Log.e(TAG, "Image recognized : " +  imageTarget.getName());

        // Only names that split into exactly two parts on underscore are handled: "x_12" opens POI
        // 12, while "a_b_3" is ignored. "5_" also yields a single part, because String.split drops
        // trailing empty strings.
        if ( imageTarget.getName() != null && imageTarget.getName().split("_").length == 2) {

            Log.e(TAG, "poi : " + imageTarget.getName().split("_")[1]);

            try {
                int poiIdx = Integer.parseInt(imageTarget.getName().split("_")[1]);
                Bundle b = new Bundle();
                // The parsed number is looked up directly as a POI index in the app content and
                // wrapped as a restricted tour POI. Its title, player_type, tour_idx and idx then
                // build the controller passed to the new activity.
                RestrictedTourPOI restrictedTourPOI = new RestrictedTourPOI(appContent.getPOI(poiIdx), 0);
                b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.player_type, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                startActivitySmartGuide(BackNavBarActivity.class, b);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Tracking, loss and quality updates trigger nothing; only recognition leads to navigation.
     */
    @Override
    public void onImageTracked(ImageTracker imageTracker, ImageTarget imageTarget) {

    }

    @Override
    public void onImageLost(ImageTracker imageTracker, ImageTarget imageTarget) {

    }

    @Override
    public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget imageTarget, int previousQuality, int newQuality) {

    }

    private static final String MY_SDK_LICENSE_KEY = "YOUR_EVVIVO_LICENSE_KEY";

}
