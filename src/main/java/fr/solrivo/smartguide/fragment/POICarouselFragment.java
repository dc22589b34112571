/*
 * Shows a point of interest's additional images in a cover-flow carousel that starts on its main
 * photo, and puts the summary of the centered image into the short text view. onCreateView applies
 * the short text POI screen's style before building content. initContentViews rotates the image
 * list so the main photo comes first, and passes that same order to both the adapter and the
 * scroll callback.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.coverflow.CoverFlowAdapter;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.List;

public class POICarouselFragment extends POIBaseFragment {

    public POICarouselFragment() {
    }

    public static POICarouselFragment newInstance() {
        return new POICarouselFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_poi_slideshow, container, false);

        // Styles come from the short text POI fragment's style description, not from this class's
        // own name.
        initDesign("fr.solrivo.smartguide.fragment.POIShortTextFragment");
        initContentViews();

        return view;
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();

        coverflowGallery = (FeatureCoverFlow) view.findViewById(R.id.coverflow);
        if (coverflowGallery != null) {
            List<String> imageFilenameList = new ArrayList<>();
            List<Media> mediaImageList = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryImage);
            // The list is rotated to start at the main photo: with 4 images and the main photo at
            // position 2, the order becomes 2, 3, 0, 1. The modulo wraps the index to 0 past the
            // end, and an empty list adds nothing.
            int firstItemPosition = getFirstImagePositionToShow(mediaImageList); // recherche de la position de l'item en cours du carousel

            List<Media> mediaImageListOrdered = new ArrayList<>();

            for (int position = 0; position < mediaImageList.size(); position++) {
                firstItemPosition = firstItemPosition % mediaImageList.size();
                mediaImageListOrdered.add(appContent.getMedia(mediaImageList.get(firstItemPosition).idx));
                imageFilenameList.add(Utils.getImageNameToLoad(
                    appContent.getMedia(mediaImageList.get(firstItemPosition).idx).filename,
                    3,
                    assetManager
                ));
                firstItemPosition++;
            }

            // The adapter gets file names and the listener gets media in the same rotated order,
            // so a scroll position indexes both alike.
            final List<Media> mediaImageListOrderedImmutable = mediaImageListOrdered;
            CoverFlowAdapter mAdapter = new CoverFlowAdapter(getActivity(), assetManager, imageFilenameList);
            coverflowGallery.setAdapter(mAdapter);
            coverflowGallery.setReflectionOpacity(0);
            // Position 0 of the rotated list is the main photo.
            coverflowGallery.scrollToPosition(0);
            coverflowGallery.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {

                @Override
                public void onScrolledToPosition(int position) {
                    shortTextPOI.setText(Html.fromHtml(mediaImageListOrderedImmutable.get(position).summary));
                }

                @Override
                public void onScrolling() {

                }
            });
        }
    }

    /**
     * Returns the index of the media whose idx matches the POI's main photo, or 0 when none
     * matches or the list is empty.
     */
    protected int getFirstImagePositionToShow(List<Media> mediaImageList) {
        int result = 0;

        for (Media media : mediaImageList) {
            if (media.idx == restrictedTourPOI.mainPhoto().idx) {
                return result;
            }
            result++;
        }
        result = 0;
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is refused by requesting portrait on the host activity.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Force l'affichage de l'activité en portrait
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
