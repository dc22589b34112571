package fr.solrivo.smartguide.fragment.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;

/**
 * Classe définissant le comportement de base d'un fragment de l'application
 */
abstract public class BaseFragment extends Fragment {
    private final String TAG = "BaseFragment";

    /**
     * appSession contient les objets initialisés et utilisés pour le run global de l'Application
     * appSession contient : assetManager, appStructure, appContent
     */
    protected AppSession appSession;

    /**
     * appSessionIdx correspond à l'index de l'appSession
     */
    protected int appSessionIdx = 0;

    /**
     * Variable donnant l'information si une autre activité est en train d'être lancer
     */
    protected boolean newActivityLaunched = false;

    /**
     * appStructure contient les noeuds descriptifs du ou des styles utilisés par l'application ou individuels (textes, images, variables etc....)
     */
    protected AppStructure appStructure;

    /**
     * appContent contient les noeuds de contenus applicatifs (Textes, images, actualités, vidéos ...)
     */
    protected AppContent appContent;

    /**
     * assetManager pointe sur la classe utilitaire qui se charge notamment d'ouvrir les fichiers du dossier Asset dans les Assets de l'Application
     */
    protected SMAAssetManager assetManager;

    protected abstract void initContentViews();

    protected abstract void initDesign(final String basePath);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is set up here, before the subclass builds its views, so appStructure,
        // appContent and assetManager are ready when initContentViews and initDesign run.
        initSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the launch guard when the user comes back to this screen, so a new child activity
        // can be started again.
        newActivityLaunched = false;
    }

    /**
     * Returns the string only when the id points to a string resource, otherwise null; callers use
     * the result as a description key.
     */
    protected String RString(int idResource) {
        String string = null;
        if (getResources().getResourceTypeName(idResource).equals("string")) {
            string = getResources().getString(idResource);
        }
        return string;
    }

    /**
     * Initialisation de la session
     */
    public void initSession() {

        // Récupération des paramètres envoyés par l'activité parent
        Bundle b = getArguments();
        if (b != null) {
            // The index is replaced only when the argument is present; without it the fragment
            // uses session 0.
            if (b.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX) != null)
                appSessionIdx = (Integer) b.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX);
        }

        Log.e(TAG, "appSessionIdx : " + appSessionIdx);

        // Initialisation / récupération de la session
        appSession = MainApp.getSession(appSessionIdx);
        // These are copied once from the session at creation and are not refreshed afterwards.
        appStructure = appSession.appStructure;
        appContent = appSession.appContent;
        assetManager = appSession.assetManager;
    }

    /**
     * Lance une activité enfant
     *
     * @param activityClass
     * @param bundle
     */
    protected void startActivitySmartGuide(Class activityClass, Bundle bundle) {

        startActivitySmartGuide(activityClass, bundle, appSessionIdx);
    }

    /**
     * Lance une activité enfant
     *
     * @param activityClass
     * @param bundle
     * @param appSessionIdx
     */
    protected void startActivitySmartGuide(Class activityClass, Bundle bundle, int appSessionIdx) {

        // Only one launch is allowed until onResume clears the flag, so repeated taps open a
        // single activity.
        if (!newActivityLaunched) {

            newActivityLaunched = true;

            Intent intent = new Intent(getActivity(), activityClass);
            // The caller's bundle is modified in place and must not be null.
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            intent.putExtras(bundle);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    /**
     * Lance une activité enfant
     *
     * @param action
     * @param bundle
     * @param appSessionIdx
     */
    protected void startActivitySmartGuide(String action, Bundle bundle, int appSessionIdx) {

        try {
            // The action must be a fully qualified class name; if no such class exists, only the
            // stack trace is printed, nothing starts and the guard stays unset.
            Class activityClass = Class.forName(action);
            startActivitySmartGuide(activityClass, bundle, appSessionIdx);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Lance une activité enfant, sans animation de transition
     *
     * @param activityClass
     * @param bundle
     * @param appSessionIdx
     * @param newAssetManager
     */
    protected void startActivitySmartGuide(Class activityClass, Bundle bundle, int appSessionIdx, boolean newAssetManager) {

        // Same launch as above, but without overriding the transition, so the default animation
        // plays.
        if (!newActivityLaunched) {
            newActivityLaunched = true;
            Intent intent = new Intent(getActivity(), activityClass);
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
