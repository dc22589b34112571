/*
 * Shows the app's home screen as a two-lane staggered grid of tiles, one per view controller
 * description that StructureManager returns in order from the app structure, plus a side drawer
 * with a language picker. onCreate builds the grid, spacing and adapter, then sets the screen
 * title, the nav bar and the drawer. For each tile, the adapter picks the lane span from its
 * position, fills the image and label from the description, and on tap opens a web view
 * controller, a detail screen or a multi-package screen. Choosing a different language stores it,
 * deletes all packages and restarts this activity with its own intent.
 */
package fr.solrivo.smartguide.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

public class HomeListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * The same list the adapter holds. Its order is the tile order, and positions in it decide
     * both the lane span and some of the click routing.
     */
    private List<ViewControllerDescription> dataset;

    private DrawerLayout burgerMenu;
    /**
     * Default storage type of the asset manager, read once in onCreate and written back in
     * onResume.
     */
    private int storageType;
    /**
     * Each entry is a display name and a locale code joined by a slash, and startDialogLanguage
     * splits at that slash. For example, "English/en" gives the row title "English" and the
     * subtitle "en", and that subtitle becomes MainApp.currentLocale when picked. A new language
     * must keep this shape.
     */
    private String[] languages = {"Deutsch/de", "English/en", "Fran\u00e7ais/fr"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_list);
        // Read before any tile can be tapped, so onResume restores the value that was in force
        // when this screen was created.
        storageType = assetManager.getDefaultStorageType();

        burgerMenu = (DrawerLayout)findViewById(R.id.burger_drawer);

        dataset = StructureManager.getOrderedViewControllers(appStructure);

        recyclerView = (RecyclerView)findViewById(R.id.home_list_recycler_view);
        // Two vertical lanes. getItemViewType decides which tiles fill one lane and which take
        // both.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Tells RecyclerView that adapter changes do not change its own size, so such changes do
        // not force a relayout of the whole list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 10 px on every side of each tile. EqualSpaceItemDecoration shows how this becomes
        // the gaps between tiles.
        recyclerView.addItemDecoration(new EqualSpaceItemDecoration(10));
        adapter = new HomeAdapter(dataset);
        recyclerView.setAdapter(adapter);

        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        // getIdentifier returns 0 when no string resource has this name, and that case shows the
        // raw title below.
        int resId = getResources().getIdentifier(appStructure.title, "string", getPackageName());
        if (resId != 0)
            switchTitleView.initData(getString(resId), this.assetManager);
        else
            switchTitleView.initData(appStructure.title, this.assetManager);

        // Runs after setContentView, because initBurgerMenu looks up the drawer's views by id in
        // that layout.
        initDesign();
        initBurgerNavBar();
        initBurgerMenu();
    }

    //Spacing between cardviews
    public class EqualSpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offset in pixels applied to each of the four sides.
         */
        private final int mSpaceHeight;

        public EqualSpaceItemDecoration(int mSpaceHeight) {
            this.mSpaceHeight = mSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            // Every item gets the same offset on all sides. Two neighbouring tiles therefore sit
            // twice the space apart, while the outer border gets it once. With 10, that is 20 px
            // between tiles and 10 px at the edge.
            outRect.bottom = mSpaceHeight;
            outRect.top = mSpaceHeight;
            outRect.left = mSpaceHeight;
            outRect.right = mSpaceHeight;
        }
    }

    //Recyclerview adapter
    protected class HomeAdapter extends RecyclerView.Adapter
    {
        /**
         * Only wraps the inflated tile. Its child views are looked up by id on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            private View view;

            public ViewHolder(View itemView)
            {
                super(itemView);
            }
        }

        private List<ViewControllerDescription> dataset;

        public HomeAdapter(List<ViewControllerDescription> dataset)
        {
            this.dataset = dataset;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            // Inflated without attaching. RecyclerView attaches the view later and gives it its
            // layout params, which is why the span is set in a pre-draw pass and only when the
            // params are StaggeredGridLayoutManager ones.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_main_default, parent, false);
            // Runs just before the tile's first draw, once its layout params exist. RecyclerView
            // reuses a holder only for the same view type, so setting the span once at creation
            // stays correct after recycling.
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            switch (viewType) {
                                case 0:
                                    // Occupy just one lane.
                                    ViewGroup.LayoutParams params = view.getLayoutParams();
                                    if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                                        StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams =
                                                (StaggeredGridLayoutManager.LayoutParams) params;
                                        staggeredLayoutParams.setFullSpan(false);
                                        view.setLayoutParams(staggeredLayoutParams);
                                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                                        // Makes the layout manager recompute its lane assignments,
                                        // so the changed full-span flag takes effect instead of
                                        // the old placement.
                                        layoutManager.invalidateSpanAssignments();
                                    }
                                    break;
                                case 1:
                                    // Span over two lanes.
                                    params = view.getLayoutParams();
                                    if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                                        StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams =
                                                (StaggeredGridLayoutManager.LayoutParams) params;
                                        staggeredLayoutParams.setFullSpan(true);
                                        view.setLayoutParams(staggeredLayoutParams);
                                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                                        layoutManager.invalidateSpanAssignments();
                                    }
                                    break;
                            }
                            // The listener removes itself, so the span is set once per inflated
                            // view. Returning true lets that draw go ahead.
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
        {
            // This super call reaches the empty two-argument onBindViewHolder below, so all
            // binding work happens in this method.
            super.onBindViewHolder(holder, position, payloads);
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.list_main_image);

            // A tile whose description has no image entry leaves its ImageView untouched.
            if (dataset.get(position).getDescription("image") != null) {
                // The tile at position 5 ignores its own image entry and uses one of two fixed
                // asset names, chosen by whether the locale is "fr".
                if (position == 5) {
                    if (MainApp.currentLocale.equals("fr"))
                        imageView.setImageDrawable(assetManager.getDrawable("menu_cell_6.png"));
                    else
                        imageView.setImageDrawable(assetManager.getDrawable("menu_cell_6_2.png"));
                }
                else
                    imageView.setImageDrawable(assetManager.getDrawable(dataset.get(position).getDescription("image").toString()));
            }

            // This TextView is not part of the layout. If the type is not 0, 1 or 2, it stays
            // selected, receives the title and never appears on screen.
            TextView textView = new TextView(getApplicationContext());
            // A recycled tile may carry the label of another type: the unused ones go back to gone.
            holder.itemView.findViewById(R.id.list_main_text_over).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.list_main_text_bottom).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.list_main_text_right).setVisibility(View.GONE);

            if (dataset.get(position).getDescription("type") != null) {

                // Screen diagonal in inches, from pixels over dpi on each axis. For example,
                // 1080×1920 px at 400 dpi gives 2.7 × 4.8 in, about 5.5 in, so a bottom label gets
                // 40 px of bottom padding. A diagonal of 6.5 in or more gives 100 px.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float yInches= dm.heightPixels/dm.ydpi;
                float xInches= dm.widthPixels/dm.xdpi;
                double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

                // The type is stored as an object and parsed from its text. A non-numeric value
                // makes Integer.valueOf throw NumberFormatException.
                switch (Integer.valueOf(dataset.get(position).getDescription("type").toString())) {
                    case 0 : textView = (TextView) holder.itemView.findViewById(R.id.list_main_text_over); break;
                    case 1 :
                        textView = (TextView) holder.itemView.findViewById(R.id.list_main_text_bottom);
                        if(diagonalInches>=6.5){
                            textView.setPadding(0,0,0,100);
                        } else {
                            textView.setPadding(0, 0, 0, 40);
                        }
                        ;break;
                    case 2 : textView = (TextView) holder.itemView.findViewById(R.id.list_main_text_right); break;
                }
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    if (dataset.get(position).getDescription("title") != null) {
                        // A title that names a string resource is shown translated. If it does
                        // not, resId is 0 and the raw title is shown, as for the screen title.
                        int resId = getResources().getIdentifier((String) dataset.get(position).getDescription("title"), "string", getPackageName());
                        textView.setText(resId != 0 ? getString(resId) : (String) dataset.get(position).getDescription("title"));
                        // Only tiles with a title get the medium font.
                        textView.setTypeface(assetManager.getTypeFace("AvenirLTStd-Medium.otf"));
                    }
                }
            }
            // A new listener is set on every bind and replaces the one from the tile's previous
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The first matching branch wins, in this order: the fixed package ID outside
                    // French, the museum title, the agenda title, any action that does not name
                    // MultiPackagesActivity, and finally a package-based multi-package screen. An
                    // entry that matches none of these does nothing on tap.
                    ViewControllerDescription viewController = dataset.get(position);
                    // For this one package ID and any locale other than "fr", a web view
                    // controller named "media_informations_" plus the locale is opened instead of
                    // the package. For example, locale "de" gives "media_informations_de".
                    if (viewController.getDescription("packageID") != null && viewController.getDescription("packageID").equals("com.nancy.mbaaa") && !MainApp.currentLocale.equals("fr")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getApplicationContext(), "media_informations_" + MainApp.currentLocale, (String) viewController.getDescription("title"), true));
                        startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx, false);
                    } else if (viewController.getDescription("title") != null && viewController.getDescription("title").equals("NANCY_HOME_BUTTON_MUSEUM") ) {
                        Bundle bundle = new Bundle();
                        // Works like the branch above, with the prefix "media_museum_". This
                        // branch applies in every locale.
                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getApplicationContext(), "media_museum_" + MainApp.currentLocale, (String) viewController.getDescription("title"), true));
                        startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx, false);
                    } else if (viewController.getDescription("title") != null && viewController.getDescription("title").equals("NANCY_HOME_BUTTON_AGENDA") ){
                        Bundle bundle = new Bundle();
                        String url = null;
                        // Only "fr", "de" and "en" have an address. For any other locale, url
                        // stays null and is passed on as it is.
                        if (MainApp.currentLocale.equals("fr"))
                            url = "https://www.city.example/culturelle/a-l-affiche-agenda-culturel-1636.html";
                        else if (MainApp.currentLocale.equals("de"))
                            url = "https://www.city.example/auf-deutsch-997.html";
                        else if (MainApp.currentLocale.equals("en"))
                            url = "https://www.city.example/in-english-995.html";
                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getApplicationContext(), url, (String) viewController.getDescription("title"), true));
                        startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx, false);
                    } else if (!viewController.action.contains("MultiPackagesActivity")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, dataset.get(position));
                        startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx, false);
                    } else if (viewController.getDescription("packageID") != null) {
                        // The locale is appended with no separator. For example, the package ID
                        // "guide_" with locale "en" gives "guide_en", from which
                        // getProfileViewController builds the multi-package screen.
                        String packageIDlocalized = viewController.getDescription("packageID")+MainApp.currentLocale;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getProfileViewController(getApplicationContext(), packageIDlocalized));
                        startActivitySmartGuide(MultiPackagesActivity.class, bundle, appSessionIdx, false);
                    }
                }
            });
        }

        /**
         * Does nothing. All binding runs in the payload overload, whose super call reaches this
         * method.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {}

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);
            // Positions 0 to 5 take one lane each, which makes three rows of two, and every later
            // position spans both lanes. With eight items, positions 6 and 7 each fill a full row.
            return position < 6? 0 : 1;
        }

        @Override
        public int getItemCount()
        {
            // Counts the list passed to the constructor, so the count changes with that list.
            return dataset.size();
        }
    }

    protected void initDesign()
    {
        initDesignNavBar();
    }

    protected void initBurgerMenu()
    {
        TextView burgerText = (TextView) findViewById(R.id.burger_title);
        // Medium font for the drawer title and the language title, and oblique for the language
        // subtitle.
        burgerText.setTypeface(assetManager.getTypeFace("AvenirLTStd-Medium.otf"));

        TextView languageTitle = (TextView) findViewById(R.id.language_title);
        languageTitle.setTypeface(assetManager.getTypeFace("AvenirLTStd-Medium.otf"));
        TextView languageSubtitle = (TextView) findViewById(R.id.language_subtitle);
        languageSubtitle.setTypeface(assetManager.getTypeFace("AvenirLTStd-Oblique.otf"));

        LinearLayout languageButton = (LinearLayout) findViewById(R.id.language_button);
        // Tapping the language row in the drawer opens the language picker dialog.
        languageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startDialogLanguage();
            }
        });
    }

    @Override
    protected void openBurgerMenu()
    {
        super.openBurgerMenu();
        // Opens the drawer from the start edge after the base class's handling.
        burgerMenu.openDrawer(Gravity.START);
    }

    protected void closeBurgerMenu()
    {
        burgerMenu.closeDrawer(Gravity.END);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The asset manager's storage type is reset on every resume to the one the session was
        // created with, so screens started from here cannot leave it changed.
        assetManager.setDefaultStorageType(storageType);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Set by the first back press and cleared 2000 ms later by the posted runnable. A second press
     * while it is set leaves the screen.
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

            // The Handler is created on the UI thread, where onBackPressed runs, so the reset also
            // runs on that thread.
            new android.os.Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    protected void startDialogLanguage()
    {
        // One dialog row per entry in languages, in array order.
        List<SMADataView> dataViews = new ArrayList<SMADataView>();
        for (int i = 0; i < languages.length; ++i)
        {
            SMADataView dataView = new SMADataView(R.layout.list_row_menu);
            dataView.setTitle(languages[i].split("/")[0]);
            dataView.setSubtitle(languages[i].split("/")[1]);
            dataViews.add(dataView);
        }

        // The dialog closes when touched outside, and the list in its custom layout is filled when
        // the dialog is created.
        new SMADialog(this).cancelableOnTouchOutside(true)
                .setCustomlayout(R.layout.dialog_language_choice, new SMADialogListener()
                {
                    @Override
                    public void onCreate(final Dialog dialog)
                    {
                        SMAListView listView = (SMAListView) dialog.findViewById(R.id.list);
                        listView.initData(1, dataViews, new SMAListListener()
                        {
                            @Override
                            public void onBindViewHolder(View itemView, final SMADataView dataView)
                            {
                                TextView titleView = (TextView) itemView.findViewById(R.id.row_title);
                                titleView.setText(dataView.getTitle());

                                // Grey when pressed or focused, white otherwise.
                                itemView.setBackground(assetManager.getStateListDrawable().pressed("#cccccc").focused("#cccccc").inverse("#ffffff"));
                                itemView.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Picking the locale already in use only closes the
                                        // dialog.
                                        if (!MainApp.currentLocale.equals(dataView.getSubtitle()))
                                        {
                                            MainApp.currentLocale = dataView.getSubtitle();
                                            // The new locale is stored under
                                            // SHARED_PREFERENCE_APP_LOCALE after SharedPref.init
                                            // with the application context.
                                            SharedPref.init(getApplicationContext());
                                            SharedPref.write(InitConfig.SHARED_PREFERENCE_APP_LOCALE, dataView.getSubtitle());

                                            // Every package the package manager holds is deleted.
                                            // The activity then finishes and starts again with its
                                            // own intent, so tiles and titles are rebuilt under
                                            // the new locale.
                                            SMAPackageManager.getInstance(getApplicationContext()).deleteAllPackages();
                                            Intent intent = getIntent();
                                            finish();
                                            startActivity(intent);
                                        }
                                        else
                                            dialog.cancel();
                                    }
                                });
                            }
                        });
                    }
                })
                .show();
    }
}
