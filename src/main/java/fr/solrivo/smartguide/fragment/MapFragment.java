/*
 * Builds a zoomable tiled map for one tour from the view-controller description passed in the
 * fragment arguments. onCreateView inflates the layout, applies callout styling in initDesign, and
 * then initContentViews loads the tour, its map and the map media and sets up the map view. With
 * exactly three calibration points the bounds are geographic and pins use longitude/latitude;
 * otherwise the bounds are the unit square and pins use x/y. With no POI index in the description,
 * every POI of the tour gets a pin and tapping a callout opens that POI's screen; with one, only
 * that POI is pinned and its callout shown.
 */
package fr.solrivo.smartguide.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.widgets.ZoomPanLayout;

import fr.solrivo.commonlib.map.SMAMapView;
import fr.solrivo.commonlib.map.listener.BitmapProviderListener;
import fr.solrivo.commonlib.map.listener.MapCalloutClickListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.CalibrationPoint;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.MapPoint;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment {

    private String TAG = "MapFragment";

    /**
     * Set in initContentViews from the tour index in the description; subclasses read it after
     * onCreateView.
     */
    public Tour  currentTour;
    protected int tourIdx;
    protected View view;
    protected Map map;
    protected Media mediaMap;
    protected List<CalibrationPoint> calibrationPoints;

    /**
     * Scale factor passed to every pin and disclosure drawable, chosen from Utils.getDp in
     * initContentViews.
     */
    int  density ;
    protected SMAMapView mapView;
    protected ViewControllerDescription viewController;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_map_view, container, false);

        // Runs after inflation because initDesign looks up the map view inside view. It runs
        // before initContentViews so the static callout styles are set before the map is built.
        initDesign(this.getClass().getName());

        initContentViews();

        return view;
    }

    @Override
    protected void initContentViews() {

        Bundle args = getArguments();
        if (args != null) {
            viewController = (ViewControllerDescription) args.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // Without a view controller nothing is loaded and the map view is left uninitialised.
        if(viewController!=null) {

            // The cast to int unboxes the stored value, so the description must hold this key as
            // an Integer.
            tourIdx = (int) viewController.getDescription(RString(R.string.map_tour));
            currentTour = appContent.getTour(tourIdx);
            map = appContent.getMap(currentTour.map_idx);
            mediaMap = appContent.getMedia(map.media_role.media_idx);

            float density_dpi = Utils.getDp(getActivity());
            // Below 2.0 gives 1, exactly 2.0 gives 3, and anything above gives 5; e.g. 1.5 → 1,
            // 2.0 → 3, 3.0 → 5.
            if(density_dpi < 2.0f){
                density = 1;
            }else if(density_dpi == 2.0f){
                density = 3;
            }else{
                density = 5;
            }

            /*--------- MAP COMPUTATION ---------*/

            mapView = (SMAMapView) view.findViewById(R.id.map);
            // The map is sized by the map media's full width and height, and tiles are loaded from
            // the app assets through assetManager.
            mapView.init(mediaMap.full_width, mediaMap.full_height, new BitmapProviderListener() {
                @Override
                public Drawable getDrawable(String fileName, Context context) {
                    return assetManager.getDrawable(fileName);
                }
            },new MapCalloutClickListener() {
                @Override
                public void onCalloutClick(int idx) {

                    // Callout taps open a POI screen only in whole-tour mode; when the description
                    // names a single POI, or the tapped index has no POI, the tap does nothing.
                    if (viewController.getDescription(RString(R.string.poi_poi_idx)) == null) {
                        Bundle b = new Bundle();
                        POI poi = appContent.getPOI(idx);
                        if (poi != null) {
                            RestrictedTourPOI tourPoi = new RestrictedTourPOI(poi,tourIdx);
                            // The POI screen's description is built from a RestrictedTourPOI tied
                            // to tourIdx and opened inside a BackNavBarActivity.
                            ViewControllerDescription viewControllerDescription = StructureManager.getPOIViewController(getActivity(), tourPoi.title, tourPoi.player_type, tourPoi.tour_idx, tourPoi.idx, true);
                            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewControllerDescription);
                            startActivitySmartGuide(BackNavBarActivity.class, b);
                        }
                    }
                }

                @Override
                public Drawable getCalloutDisclosureDrawable() {
                    // The disclosure image uses the same density factor as the pins.
                    return assetManager.getDrawable("map_disclosure.png").density(density);
                }
            });

            // The tile format is chosen by probing one tile: if <filename>_100_01.png exists the
            // detail levels use .png, otherwise .jpg is assumed.
            if(Utils.assetExists(mediaMap.filename + "_100_01.png", assetManager))
                mapView.addDetailLevels(mediaMap.filename,".png");
            else
                mapView.addDetailLevels(mediaMap.filename,".jpg");

            mapView.setScaleLimits(0f, 3f);
            mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FILL);
            // Asking for scale 0 under the FILL minimum mode starts at the smallest scale the
            // limits and the mode allow.
            mapView.setScale(0.0f);

            calibrationPoints = new ArrayList<>();
            // Null or any count other than three is treated below as an uncalibrated map.
            calibrationPoints = map.getCalibration_points();

            if(viewController.getDescription(RString(R.string.poi_poi_idx)) == null) {

                /*----------- DEFINE MAP BOUNDS AND ADD PINS -----------*/
                if (calibrationPoints != null && calibrationPoints.size() == 3) {
                    // The first and third points supply the corner coordinates passed to
                    // defineBounds; the second point is not used here.
                    CalibrationPoint calibrationPoint = calibrationPoints.get(0);
                    CalibrationPoint calibrationPoint2 = calibrationPoints.get(2);
                    mapView.defineBounds(calibrationPoint.lng, calibrationPoint.lat, calibrationPoint2.lng, calibrationPoint2.lat);

                    MapPoint mapPoint;
                    POI poi;
                    // A POI without a point on this tour's map gets no pin.
                    for (int poiIdx : currentTour.pois_idx) {
                        poi = appContent.getPOI(poiIdx);
                        mapPoint = poi.mapPoint(currentTour.map_idx);
                        if (mapPoint != null) {
                            // A pin_media_idx of 0 means the default pin; any other value names
                            // the image xhdpi/media<idx>.png, e.g. 12 gives xhdpi/media12.png.
                            if (mapPoint.pin_media_idx == 0) {
                                mapView.addPin(mapPoint.map_lng, mapPoint.map_lat, assetManager.getDrawable("map_pin.png").density(density), poi.getTitleCartel(), poi.idx);
                            } else {
                                mapView.addPin(mapPoint.map_lng, mapPoint.map_lat, assetManager.getDrawable("xhdpi/media" + mapPoint.pin_media_idx + ".png").density(density), poi.getTitleCartel(), poi.idx);
                            }
                        }
                    }
                } else {
                    // With unit-square bounds, map_x and map_y are fractions of the map size, e.g.
                    // 0.5, 0.5 is the centre.
                    mapView.defineBounds(0, 0, 1, 1);
                    MapPoint mapPoint;
                    POI poi;

                    for (int poiIdx : currentTour.pois_idx) {
                        poi = appContent.getPOI(poiIdx);
                        mapPoint = poi.mapPoint(currentTour.map_idx);
                        if (mapPoint != null) {
                            if (mapPoint.pin_media_idx == 0) {
                                mapView.addPin(mapPoint.map_x, mapPoint.map_y, assetManager.getDrawable("map_pin.png").density(density), poi.getTitleCartel(), poi.idx);
                            } else {
                                mapView.addPin(mapPoint.map_x, mapPoint.map_y, assetManager.getDrawable("xhdpi/media" + mapPoint.pin_media_idx + ".png").density(density), poi.getTitleCartel(), poi.idx);
                            }
                        }
                    }
                }
            } else {
                if (calibrationPoints != null && calibrationPoints.size() == 3) {

                    CalibrationPoint calibrationPoint = calibrationPoints.get(0);
                    CalibrationPoint calibrationPoint2 = calibrationPoints.get(2);
                    mapView.defineBounds(calibrationPoint.lng, calibrationPoint.lat, calibrationPoint2.lng, calibrationPoint2.lat);

                    MapPoint mapPoint;
                    // Single-POI mode: the index in the description must name a POI that has a
                    // point on this tour's map.
                    POI poi = appContent.getPOI((int) viewController.getDescription(RString(R.string.poi_poi_idx)));
                    mapPoint = poi.mapPoint(currentTour.map_idx);
                    double point[] = {mapPoint.map_lng, mapPoint.map_lat};

                    if (mapPoint.pin_media_idx == 0) {
                        mapView.addPin(point[0], point[1], assetManager.getDrawable("map_pin.png").density(density), poi.title, poi.idx);
                    } else {
                        mapView.addPin(point[0], point[1], assetManager.getDrawable("xhdpi/media" + mapPoint.pin_media_idx + ".png").density(density), poi.title, poi.idx);
                    }
                    // The callout opens on the same coordinates as the pin.
                    mapView.showCallout((int) viewController.getDescription(RString(R.string.poi_poi_idx)), view.getContext(), point, poi.getTitleCartel(), false);
                }
                else{
                    mapView.defineBounds(0, 0, 1, 1);
                    MapPoint mapPoint;
                    POI poi = appContent.getPOI((int) viewController.getDescription(RString(R.string.poi_poi_idx)));
                    mapPoint = poi.mapPoint(currentTour.map_idx);
                    double point[] = {mapPoint.map_x, mapPoint.map_y};
                    // This branch always uses the default pin, whatever pin_media_idx holds.
                    mapView.addPin(point[0], point[1], assetManager.getDrawable("map_pin.png").density(density), poi.title, poi.idx);
                    mapView.showCallout((int) viewController.getDescription(RString(R.string.poi_poi_idx)), view.getContext(), point, poi.getTitleCartel(), false);
                }
            }
        }
    }

    @Override
    protected void initDesign(final String classPath) {

        //CLASS STYLE
        ClassStyleDescription classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(RString(R.string.map_color_callout_bkg)) != null) {
                SMAMapView.BACKGROUND_MAP_CALLOUT = (String) classStyleDescription.getDescription(RString(R.string.map_color_callout_bkg));
            }
            if (classStyleDescription.getDescription(RString(R.string.map_color_callout_text)) != null) {
                SMAMapView.COLOR_MAP_CALLOUT_TEXT = (String) classStyleDescription.getDescription(RString(R.string.map_color_callout_text));
            }
            if (classStyleDescription.getDescription(RString(R.string.map_file_callout_disclosure)) != null) {
                SMAMapView.FILE_MAP_CALLOUT_DISCLOSURE = (String) classStyleDescription.getDescription(RString(R.string.map_file_callout_disclosure));
            }
        }

        //VIEW CONTROLLER STYLE
        Bundle args = getArguments();
        if (args != null) {
            viewController = (ViewControllerDescription) args.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if (viewController != null) {
            // Fetched here if still null, since view is already inflated when onCreateView calls
            // this.
            if (mapView == null)
                mapView = (SMAMapView) view.findViewById(R.id.map);

            if (viewController.getDescription(RString(R.string.map_color_callout_bkg)) != null) {
                SMAMapView.BACKGROUND_MAP_CALLOUT = (String) viewController.getDescription(RString(R.string.map_color_callout_bkg));
            }

            if (viewController.getDescription(RString(R.string.map_color_callout_text)) != null) {
                SMAMapView.COLOR_MAP_CALLOUT_TEXT = (String) viewController.getDescription(RString(R.string.map_color_callout_text));
            }

            if (viewController.getDescription(RString(R.string.map_file_callout_disclosure)) != null) {
                SMAMapView.FILE_MAP_CALLOUT_DISCLOSURE = (String) viewController.getDescription(RString(R.string.map_file_callout_disclosure));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is refused: rotating into it requests portrait again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
