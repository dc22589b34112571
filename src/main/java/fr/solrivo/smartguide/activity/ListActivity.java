/*
 * Shows the app structure's view controllers as a list of image rows and opens the matching screen
 * when a row is tapped. onCreate sets the layout, then runs initDesign, initContentViews and
 * initGeofence in that order. getDataViews wraps each ordered controller in an SMADataView that
 * carries its image name and the controller itself under DATA_VIEW_CONTROLLER, and the row's click
 * listener reads that controller back. Back must be pressed twice within two seconds to leave.
 */
package fr.solrivo.smartguide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends BaseActivity
{
    private String TAG = "ListActivity";
    protected SMAListView listView;

    protected ListActivity getActivity()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        // The runtime class name is passed, so a subclass looks up its own style description.
        initDesign(getClass().getName());

        initContentViews();

        // Called after the content views are set up.
        initGeofence();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Set by the first back press and cleared 2000 ms later. Only a second press while it is set
     * leaves the screen.
     */
    protected boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed()
    {
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
        }
        else
        {
            doubleBackToExitPressedOnce = true;

            Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();

            // Created on the UI thread, where onBackPressed runs, so the reset runs there too.
            new android.os.Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Key under which each SMADataView carries its ViewControllerDescription. getDataViews writes
     * it and the click listener reads it back.
     */
    protected final String DATA_VIEW_CONTROLLER = "view controller";

    protected void initContentViews()
    {
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        // A title that names a string resource is shown translated, else the raw title.
        int resId = getResources().getIdentifier(appStructure.title, "string", getPackageName());
        switchTitleView.initData(resId != 0 ? getString(resId) : appStructure.title, assetManager);

        listView = (SMAListView) findViewById(R.id.list);
        // The rows come from getDataViews and are built once, here.
        listView.initData(2, getDataViews(), new SMAListListener()
        {
            @Override
            public void onBindViewHolder(View itemView, final SMADataView dataView)
            {
                // Only rows with the list_main_default layout get an image and click handling.
                // getDataViews builds every row with that layout.
                if (dataView.resourceViewIdx == R.layout.list_main_default)
                {
                    try
                    {
                        ImageView imageView = (ImageView) itemView.findViewById(R.id.row_image);
                        // The focused and pressed states show the same image at alpha 100 and the
                        // normal state at full opacity, so a tap dims the row's image.
                        imageView.setImageDrawable(assetManager.getStateListDrawable()
                                .focused(assetManager.getDrawable(dataView.getImage()).alpha(100))
                                .pressed(assetManager.getDrawable(dataView.getImage()).alpha(100))
                                .inverse(assetManager.getDrawable(dataView.getImage())));
                        imageView.setPadding(10, 10, 10, 10);
                    }
                    catch (OutOfMemoryError e)
                    {
                        // If building the images runs out of memory, the row gets no new image and
                        // garbage collection is requested. The click handler below is still
                        // attached.
                        System.gc();
                    }

                    itemView.setClickable(true);
                    itemView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ViewControllerDescription viewController = (ViewControllerDescription) dataView.get(DATA_VIEW_CONTROLLER);
                            // Controllers whose action names MultiPackagesActivity open that
                            // screen, and all others open BackNavBarActivity. Both receive the
                            // same controller.
                            if (viewController.action.contains("MultiPackagesActivity") == false)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, (ViewControllerDescription) dataView.get(DATA_VIEW_CONTROLLER));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx, false);
                            }
                            else
                            {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, (ViewControllerDescription) dataView.get(DATA_VIEW_CONTROLLER));
                                startActivitySmartGuide(MultiPackagesActivity.class, bundle, appSessionIdx, false);
                            }
                        }
                    });
                }
            }
        });

        imageButton = (ImageButton) findViewById(R.id.agenda_button);
        // The agenda button's image is always the fixed asset "agenda_btn.png".
        imageButton.setImageDrawable(assetManager.getDrawable("agenda_btn.png"));
    }

    protected ClassStyleDescription classStyleDescription;

    protected ImageButton imageButton;

    protected void initDesign(String classPath)
    {
        initDesignNavBar();

        // Keeps the style description for classPath in the field. initDesignNavBar has already run
        // at this point.
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null)
        {

        }
    }

    protected List<SMADataView> getDataViews()
    {
        // The rows follow the order StructureManager returns.
        List<ViewControllerDescription> viewControllerDescriptionList = StructureManager.getOrderedViewControllers(appStructure);

        List<SMADataView> dataViewList = new ArrayList<SMADataView>();
        for (ViewControllerDescription viewController: viewControllerDescriptionList)
        {
            SMADataView dataView = new SMADataView(R.layout.list_main_default);
            // The image name is read from the controller's description, under the key given by the
            // default_image string resource.
            dataView.setImage((String) viewController.getDescription(getString(R.string.default_image)));
            dataView.set(DATA_VIEW_CONTROLLER, viewController);
            dataViewList.add(dataView);
        }

        return dataViewList;
    }
}
