/*
 * Keypad screen that looks up a typed cartel number among the POIs of the tours listed under the
 * keypad_tours description of the view controller. onButtonClick runs the search with the current
 * input, shows the title of a matching POI or a no-match or no-input message, and enables or greys
 * the OK button. onButtonOkClick repeats the same search and opens the first match in a
 * BackNavBarActivity. Both methods compare against the text in textInputView, and a landscape
 * rotation is turned back to portrait.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.fragment.base.KeypadFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class KeypadPOIFragment extends KeypadFragment {

    private String      TAG = KeypadPOIFragment.class.getSimpleName();

    /**
     * Tour indices read again from the view controller on every click, so a changed description
     * takes effect without recreating the fragment.
     */
    protected List<Integer> toursIdx;
    protected Button buttonOk;

    public static KeypadPOIFragment newInstance() {
        return new KeypadPOIFragment();
    }

    @Override
    protected void onButtonClick(String input) {
        // With no view controller nothing is updated, and the OK button keeps whatever state it
        // had.
        if (viewController != null) {
            toursIdx = (List<Integer>) viewController.getDescription(RString(R.string.keypad_tours));
            List<Tour> tours = new ArrayList<>();
            for (int tourIdx : toursIdx){
                // A tour without a POI list has no cartel to match.
                Tour tour = appContent.getTour(tourIdx);
                if (tour != null && tour.pois_idx != null)
                    tours.add(tour);
            }
            // Looked up on every call instead of once, so the field always points at the button of
            // the current view.
            buttonOk = (Button) view.findViewById(R.id.pad_ok);
            if (input.length()>0) {
                // Each match overwrites the feedback text, so when two POIs share cartel 12 the
                // title shown is the last one in tour order.
                boolean matchPOI=false;
                for (Tour tour : tours){
                    for (int poiIdx : tour.pois_idx){
                        POI poi = appContent.getPOI(poiIdx);
                        // Dots and spaces are stripped before the digit check, so "1.2 3" becomes
                        // "123" and can match the input 123.
                        String cartel_rework = (poi != null && poi.cartel_number != null)
                                ? poi.cartel_number.replace(".","").replace(" ","") : "";
                        // Comparison is numeric, so leading zeros are ignored ("012" matches
                        // "12"); a cartel left with non-digit characters never matches.
                        if  (poi != null && poi.cartel_number != null && cartel_rework.matches("\\d+") &&
                                Integer.parseInt(cartel_rework) == Integer.parseInt(String.valueOf(textInputView.getText()))){
                            textFeedbackView.setText(poi.title);
                            matchPOI=true;
                        }
                    }
                }
                if (matchPOI) {
                    buttonOk.setEnabled(true);
                    // The same colour is passed for both states of the list, so a pressed button
                    // looks the same as an idle one.
                    buttonOk.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON_OK,BACKGROUND_BUTTON_OK, assetManager));
                }
                else {
                    buttonOk.setEnabled(false);
                    textFeedbackView.setText(TEXT_NO_MATCH);
                    // Grey for both states marks the button as unusable until a cartel matches.
                    buttonOk.setBackground(Utils.getIconStateList("#777777","#777777", assetManager));
                }
            }
            else{
                buttonOk.setEnabled(false);
                textFeedbackView.setText(TEXT_NO_INPUT);
                // An empty input sets a plain colour rather than a state list, unlike the two
                // branches above.
                buttonOk.setBackgroundColor(Color.parseColor("#777777"));
            }
        }
    }

    @Override
    protected void onButtonOkClick(String input) {
        // The tour list is rebuilt with the same filter as onButtonClick, so OK searches exactly
        // the POIs that enabled the button.
        toursIdx = (List<Integer>) viewController.getDescription(RString(R.string.keypad_tours));
        List<Tour> tours = new ArrayList<>();
        for (int tourIdx : toursIdx){
            Tour tour = appContent.getTour(tourIdx);
            if (tour != null && tour.pois_idx != null)
                tours.add(tour);
        }
        // Opens the first POI whose cartel number matches the input
        for (Tour tour : tours){
            for (int poiIdx : tour.pois_idx){
                POI poi = appContent.getPOI(poiIdx);
                String cartel_rework = (poi != null && poi.cartel_number != null)
                        ? poi.cartel_number.replace(".","").replace(" ","") : "";
                if  (poi != null && poi.cartel_number != null && cartel_rework.matches("\\d+") &&
                        Integer.parseInt(cartel_rework) == Integer.parseInt(String.valueOf(textInputView.getText()))){
                    Bundle bundle = new Bundle();
                    // The POI is tied to the tour it was found in, so a POI listed in two tours
                    // opens with the index of the first of those tours in list order.
                    RestrictedTourPOI restrictedTourPOI = new RestrictedTourPOI(poi, tour.idx);
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(),
                            restrictedTourPOI.title,restrictedTourPOI.player_type,restrictedTourPOI.tour_idx,restrictedTourPOI.idx));
                    startActivitySmartGuide(BackNavBarActivity.class, bundle);
                    // Only the first match is opened; if nothing matches, pressing OK does
                    // nothing.
                    return;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any switch to landscape requests portrait again, keeping the keypad layout upright.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
