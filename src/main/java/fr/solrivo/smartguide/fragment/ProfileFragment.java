/*
 * Builds the visit-profile screen: four toggles choose a visit type and three image toggles choose
 * a visit intensity. One shared listener keeps at most one toggle checked per group and records
 * the chosen codes in mainValue and secondaryValue. onCreateView inflates the layout, resets and
 * loads the PackageSelector singleton, and only then runs initContentViews, which needs the
 * inflated view. When both codes are set, the validate button joins them into a package ID, turns
 * it into a view controller and starts MultiPackagesActivity; if either code is missing it shows a
 * toast instead.
 */
package fr.solrivo.smartguide.fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.MultiPackagesActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.PackageSelector;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;

public class ProfileFragment extends BaseFragment {

    /**
     * The first four toggles form the visit-type group and the last three the visit-time group;
     * all seven use the same listener, which checks which one fired.
     */
    protected ToggleButton buttonMasterpiece, buttonEye, buttonTheme, buttonCentury, buttonFew, buttonMore, buttonAll;
    /**
     * Holds "co", "re", "th" or "si" for the checked visit-type toggle, or null when none of the
     * four is checked.
     */
    protected String mainValue;
    /**
     * Holds "up", "be" or "pa" for the checked visit-time toggle, or null when none of the three
     * is checked.
     */
    protected String secondaryValue;
    protected TextView buttonValidateText;

    /**
     * Labels drawn over the three image toggles, since those toggles have their own text cleared;
     * the listener paints the checked one's label white and the others black.
     */
    protected TextView buttonFewText, buttonMoreText, buttonAllText;
    /**
     * Containers of the three visit-time toggles, resized at the end of initContentViews to a
     * height derived from screen width.
     */
    protected RelativeLayout buttonFewLayout, buttonMoreLayout, buttonAllLayout;
    /**
     * Root view from onCreateView; every findViewById in initContentViews goes through it.
     */
    protected View view;

    // Keeps a single selection per group (visit type, visit time) and tracks the chosen codes
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked(false) fires this listener again with isChecked false, but only for a
            // toggle that was checked. So each branch unchecks its siblings first and assigns its
            // code last. Example: eye is checked (mainValue "re") and masterpiece is tapped.
            // Unchecking eye re-enters below and sets mainValue to null, then this branch sets it
            // to "co".
            if (isChecked) {
                if (buttonView == ProfileFragment.this.buttonMasterpiece) {
                    ProfileFragment.this.buttonEye.setChecked(false);
                    ProfileFragment.this.buttonTheme.setChecked(false);
                    ProfileFragment.this.buttonCentury.setChecked(false);
                    mainValue = "co";
                }
                if (buttonView == ProfileFragment.this.buttonEye) {
                    ProfileFragment.this.buttonMasterpiece.setChecked(false);
                    ProfileFragment.this.buttonTheme.setChecked(false);
                    ProfileFragment.this.buttonCentury.setChecked(false);
                    mainValue = "re";
                }
                if (buttonView == ProfileFragment.this.buttonTheme) {
                    ProfileFragment.this.buttonMasterpiece.setChecked(false);
                    ProfileFragment.this.buttonEye.setChecked(false);
                    ProfileFragment.this.buttonCentury.setChecked(false);
                    mainValue = "th";
                }
                if (buttonView == ProfileFragment.this.buttonCentury) {
                    ProfileFragment.this.buttonMasterpiece.setChecked(false);
                    ProfileFragment.this.buttonEye.setChecked(false);
                    ProfileFragment.this.buttonTheme.setChecked(false);
                    mainValue = "si";
                }
                // The label colours are set after the sibling unchecks because each uncheck
                // re-enters and blackens all three labels; painting white first would be undone.
                if (buttonView == ProfileFragment.this.buttonFew) {
                    ProfileFragment.this.buttonMore.setChecked(false);
                    ProfileFragment.this.buttonAll.setChecked(false);
                    ProfileFragment.this.buttonFewText.setTextColor(Color.parseColor("#ffffff"));
                    ProfileFragment.this.buttonMoreText.setTextColor(Color.parseColor("#000000"));
                    ProfileFragment.this.buttonAllText.setTextColor(Color.parseColor("#000000"));
                    secondaryValue = "up";
                }
                if (buttonView == ProfileFragment.this.buttonMore) {
                    ProfileFragment.this.buttonFew.setChecked(false);
                    ProfileFragment.this.buttonAll.setChecked(false);
                    ProfileFragment.this.buttonMoreText.setTextColor(Color.parseColor("#ffffff"));
                    ProfileFragment.this.buttonFewText.setTextColor(Color.parseColor("#000000"));
                    ProfileFragment.this.buttonAllText.setTextColor(Color.parseColor("#000000"));

                    secondaryValue = "be";
                }
                if (buttonView == ProfileFragment.this.buttonAll) {
                    ProfileFragment.this.buttonFew.setChecked(false);
                    ProfileFragment.this.buttonMore.setChecked(false);
                    ProfileFragment.this.buttonAllText.setTextColor(Color.parseColor("#ffffff"));
                    ProfileFragment.this.buttonFewText.setTextColor(Color.parseColor("#000000"));
                    ProfileFragment.this.buttonMoreText.setTextColor(Color.parseColor("#000000"));
                    secondaryValue = "pa";
                }
            } else {
                // Unchecking any visit-time toggle blackens all three labels; a toggle that is
                // being checked repaints its own label white after this runs.
                if (buttonView == ProfileFragment.this.buttonFew || buttonView == ProfileFragment.this.buttonAll || buttonView == ProfileFragment.this.buttonMore) {
                    ProfileFragment.this.buttonAllText.setTextColor(Color.parseColor("#000000"));
                    ProfileFragment.this.buttonFewText.setTextColor(Color.parseColor("#000000"));
                    ProfileFragment.this.buttonMoreText.setTextColor(Color.parseColor("#000000"));
                }
                // A code is cleared only when it belongs to the toggle being unchecked, so tapping
                // the checked toggle again leaves its group with no selection.
                if (mainValue != null) {
                    if (buttonView == ProfileFragment.this.buttonMasterpiece && mainValue.equals("co")) {
                        mainValue = null;
                    }
                    if (buttonView == ProfileFragment.this.buttonEye && mainValue.equals("re")) {
                        mainValue = null;
                    }
                    if (buttonView == ProfileFragment.this.buttonTheme && mainValue.equals("th")) {
                        mainValue = null;
                    }
                    if (buttonView == ProfileFragment.this.buttonCentury && mainValue.equals("si")) {
                        mainValue = null;
                    }
                }

                // The same clearing rule as above, for the visit-time group; after this,
                // validation will refuse until one of the three is checked again.
                if (secondaryValue != null) {
                    if (buttonView == ProfileFragment.this.buttonFew && secondaryValue.equals("up")) {
                        secondaryValue = null;
                    }
                    if (buttonView == ProfileFragment.this.buttonMore && secondaryValue.equals("be")) {
                        secondaryValue = null;
                    }
                    if (buttonView == ProfileFragment.this.buttonAll && secondaryValue.equals("pa")) {
                        secondaryValue = null;
                    }

                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_profile, container, false);

        // The selector is reset, then filled from SMAPackageManager before any widget exists;
        // getPackageUrl in the validate handler reads what this loaded.
        PackageSelector.getInstance().initPackageSelector();
        SMAPackageManager packageManager = SMAPackageManager.getInstance(getActivity().getApplicationContext());
        PackageSelector.getInstance().loadPackages(packageManager, getActivity());

        // initDesign does nothing in this class, so initContentViews is the step that builds the
        // screen, and it must follow the inflate above.
        initDesign(getClass().getName());
        initContentViews();

        return view;
    }

    @Override
    protected void initDesign(String classpath)
    {
    }

    /**
     * Looks up and styles every widget, wires the shared listener, sets up validation and sizes
     * the visit-time containers; view must already be inflated.
     */
    @Override
    protected void initContentViews(){
        // One typeface object is reused for every text widget on the screen.
        Typeface avenir = assetManager.getTypeFace("AvenirLTStd-Medium.otf");

        ImageView visitTypeImage = (ImageView)view.findViewById(R.id.image_visit_type);
        visitTypeImage.setImageDrawable(assetManager.getDrawable("visit_type.png"));

        TextView visitTypeText = (TextView)view.findViewById(R.id.text_visit_type);
        visitTypeText.setTypeface(avenir);

        buttonMasterpiece = (ToggleButton)view.findViewById(R.id.button_masterpiece);
        buttonMasterpiece.setTypeface(avenir);
        // State-list styling: dark background with white text while checked, light background with
        // black text otherwise; the same pair is repeated for the other three visit-type toggles.
        buttonMasterpiece.setBackground(assetManager.getStateListDrawable().checked("#2f2e33").inverse("#e7e8e9"));
        buttonMasterpiece.setTextColor(assetManager.getStateListColor().checked("#FFFFFF").inverse("#000000"));
        buttonMasterpiece.setOnCheckedChangeListener(onCheckedChangeListener);

        buttonEye = (ToggleButton)view.findViewById(R.id.button_eye);
        buttonEye.setTypeface(avenir);
        buttonEye.setBackground(assetManager.getStateListDrawable().checked("#2f2e33").inverse("#e7e8e9"));
        buttonEye.setTextColor(assetManager.getStateListColor().checked("#FFFFFF").inverse("#000000"));
        buttonEye.setOnCheckedChangeListener(onCheckedChangeListener);


        buttonTheme = (ToggleButton)view.findViewById(R.id.button_theme);
        buttonTheme.setTypeface(avenir);
        buttonTheme.setBackground(assetManager.getStateListDrawable().checked("#2f2e33").inverse("#e7e8e9"));
        buttonTheme.setTextColor(assetManager.getStateListColor().checked("#FFFFFF").inverse("#000000"));
        buttonTheme.setOnCheckedChangeListener(onCheckedChangeListener);


        buttonCentury = (ToggleButton)view.findViewById(R.id.button_century);
        buttonCentury.setTypeface(avenir);
        buttonCentury.setBackground(assetManager.getStateListDrawable().checked("#2f2e33").inverse("#e7e8e9"));
        buttonCentury.setTextColor(assetManager.getStateListColor().checked("#FFFFFF").inverse("#000000"));
        buttonCentury.setOnCheckedChangeListener(onCheckedChangeListener);

        TextView visitTimeText = (TextView)view.findViewById(R.id.text_visit_time);
        visitTimeText.setTypeface(avenir);

        ImageView visitTimeImage = (ImageView)view.findViewById(R.id.image_visit_time);
        visitTimeImage.setImageDrawable(assetManager.getDrawable("visit_time.png"));
        
        buttonFew = (ToggleButton)view.findViewById(R.id.button_few);
        // The visit-time toggles show an image per state, and their on, off and current text is
        // set to null so ToggleButton draws no label over the image.
        buttonFew.setBackgroundDrawable(assetManager.getStateListDrawable().checked("unPeu_selected.png").inverse("unPeu.png"));
        buttonFew.setTextOff(null);
        buttonFew.setTextOn(null);
        buttonFew.setText(null);
        buttonFew.setOnCheckedChangeListener(onCheckedChangeListener);

        buttonMore = (ToggleButton)view.findViewById(R.id.button_more);
        buttonMore.setBackground(assetManager.getStateListDrawable().checked("beaucoup_selected.png").inverse("beaucoup.png"));
        buttonMore.setTextOff(null);
        buttonMore.setTextOn(null);
        buttonMore.setText(null);
        buttonMore.setOnCheckedChangeListener(onCheckedChangeListener);

        buttonAll = (ToggleButton)view.findViewById(R.id.button_all);
        buttonAll.setBackground(assetManager.getStateListDrawable().checked("passionnement_selected.png").inverse("passionnement.png"));
        buttonAll.setTextOff(null);
        buttonAll.setTextOn(null);
        buttonAll.setText(null);
        buttonAll.setOnCheckedChangeListener(onCheckedChangeListener);


        //Bouton Validation
        ImageButton validateButton = (ImageButton)view.findViewById(R.id.validate_button);
        validateButton.setImageDrawable(assetManager.getDrawable("validate_profile.png"));

        //texts for Buttons

        buttonFewLayout = (RelativeLayout) view.findViewById(R.id.button_few_layout);
        buttonMoreLayout = (RelativeLayout) view.findViewById(R.id.button_more_layout);
        buttonAllLayout = (RelativeLayout) view.findViewById(R.id.button_all_layout);


        // These overlay labels carry the visible text for the three image toggles; their colour is
        // driven by the listener, not by a state list.
        buttonFewText = (TextView) view.findViewById(R.id.button_few_text);
        buttonMoreText = (TextView) view.findViewById(R.id.button_more_text);
        buttonAllText = (TextView) view.findViewById(R.id.button_all_text);

        buttonFewText.setTypeface(avenir);
        buttonMoreText.setTypeface(avenir);
        buttonAllText.setTypeface(avenir);

        buttonFewText.setText(R.string.NANCY_MYVISIT_BUTTON_LITTLE);
        buttonMoreText.setText(R.string.NANCY_MYVISIT_BUTTON_LOT);
        buttonAllText.setText(R.string.NANCY_MYVISIT_BUTTON_PASSION);

        buttonValidateText = (TextView) view.findViewById(R.id.validate_button_text);
        buttonValidateText.setTypeface(avenir);



        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both groups need a selection; a null in either code sends control to the toast
                // branch.
                if (mainValue != null && secondaryValue != null) {


                    // get url from mainValue + secondaryValue
                    String url = PackageSelector.getInstance().getPackageUrl(mainValue, secondaryValue);
                    // ID is the fixed prefix, then the type code, the time code and the current
                    // locale; for "th" and "pa" it starts "com.nancy.thpa", with
                    // MainApp.currentLocale appended.
                    String packageID = "com.nancy.";
                    packageID += mainValue;
                    packageID += secondaryValue;
                    packageID += MainApp.currentLocale;

                    // Select PackageClass
                    Bundle bundle = new Bundle();
                    // StructureManager builds the controller for that ID; it travels as a
                    // Serializable extra under INTENT_EXTRA_VIEW_CONTROLLER to
                    // MultiPackagesActivity.
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getProfileViewController(getActivity().getApplicationContext(), packageID));
                    startActivitySmartGuide(MultiPackagesActivity.class, bundle, appSessionIdx, false);

                    // The URL looked up from the two codes is logged after the activity start is
                    // requested.
                    Log.d("URL", url);


                } else {

                    // Shown when at least one group has nothing checked.
                    Toast.makeText(getActivity().getApplicationContext(), RString(R.string.NANCY_PROFILE_NOTHING_SELECTED), Toast.LENGTH_LONG).show();

                }
            }
        });

        // Screen width from the default display drives the height of the three visit-time
        // containers.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        float density  = getActivity().getResources().getDisplayMetrics().density;

        Point size = new Point();
        display.getSize(size);
        //we want it to be 3 per row
        double width_pix = size.x / 3;
        double height_pix = width_pix * 0.85;

        // Only the height changes; the width stays as the layout defines it. Reassigning the
        // modified params makes the layout apply the new height.
        ViewGroup.LayoutParams params = buttonFewLayout.getLayoutParams();
        params.height = (int) (height_pix);
        buttonFewLayout.setLayoutParams(params);

        params = buttonMoreLayout.getLayoutParams();
        params.height = (int) (height_pix);
        buttonMoreLayout.setLayoutParams(params);

        params = buttonAllLayout.getLayoutParams();
        params.height = (int) (height_pix);
        buttonAllLayout.setLayoutParams(params);
    }

}
