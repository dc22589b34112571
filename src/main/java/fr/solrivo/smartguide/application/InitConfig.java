/*
 * Collects the key names used for intent extras and shared preference entries as public static
 * fields that are not final, so any class can read or reassign them.
 */
package fr.solrivo.smartguide.application;

public class InitConfig {
    public static String INTENT_EXTRA_VIEW_CONTROLLER = "extra_view_controller";
    public static String INTENT_EXTRA_RESTRICTED_TOUR_POI = "extra_restricted_tour_poi";
    public static String INTENT_EXTRA_FEED_AGENDA_ENTRY = "extra_feed_agenda_poi";
    public static String INTENT_EXTRA_TEMPLATE_HTML = "extra_template_html";
    public static String INTENT_EXTRA_TITLE = "extra_title";
    public static String INTENT_EXTRA_APP_SESSION_IDX = "extra_app_session_idx";
    public static String INTENT_EXTRA_TOUR_IDX = "extra_tour_idx";
    public static String SHARED_PREFERENCE_BUNDLE = "my_preferences";
    public static String SHARED_PREFERENCE_LIST_DATA_AGENDA = "list_data_agenda";
    public static String SHARED_PREFERENCE_LOCAL_PACKAGES = "local_packages_list";
    /**
     * MainApp.onCreate uses a non-empty value stored under this key as the locale, exactly as
     * stored.
     */
    public static String SHARED_PREFERENCE_APP_LOCALE = "app_locale";

}
