/*
 * Shows an agenda read from an XML feed as a pull-to-refresh list grouped under date headers, and
 * opens a detail screen for a tapped entry. The last downloaded feed is kept as a string in shared
 * preferences, so the list is drawn from that copy at once while a fresh download runs. Downloads
 * go through OkHttp with this fragment as the callback. The callbacks run off the main thread and
 * pass their view updates to it with runOnUiThread. A new body replaces the cache and rebuilds the
 * list only when it differs from the stored text. Failures show a snackbar whose retry action
 * starts another download.
 */
package fr.solrivo.smartguide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.xmlfeed.Entry;
import fr.solrivo.smartguide.data.xmlfeed.Feed;
import fr.solrivo.smartguide.utils.CalendarUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AgendaListFragment extends ListFragment implements Callback,SwipeRefreshLayout.OnRefreshListener {

	private String TAG = "AgendaListFragment";
	protected String xmlString;
	protected SharedPreferences sharedPreferences;
	/**
	 * Handed to OkHttp by doRefresh. It is this fragment, so responses arrive in onResponse and
	 * onFailure below.
	 */
	protected Callback callback = this;
	protected String url,urlTemplate;
	protected TextView noConnectionTextView = null;
	/**
	 * Layout variant passed to getCellLayout for each entry row. It stays 1 unless the view
	 * controller gives a list_cell_type, which is read again on every parse.
	 */
	protected int cellType = 1;
	/**
	 * Hex colour strings fed to Color.parseColor when a snackbar is shown. initDesign may replace
	 * them from the view controller, so they must stay strings that parseColor accepts.
	 */
	protected String SNACK_BAR_TEXT_COLOR = "#FFFFFF";
	protected String SNACK_BAR_ACTION_TEXT_COLOR = "#ABCABC";
	/**
	 * Entries of the last parsed feed. Row ids are indices into this list, so it must come from
	 * the same parse as the rows on screen.
	 */
	protected List<Entry> feedEntries;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected CoordinatorLayout coordinatorLayout;
	/**
	 * Last snackbar shown, kept so that a later response can dismiss it.
	 */
	protected Snackbar snackbar;


	public static AgendaListFragment newInstance() {
		return new AgendaListFragment();
	}

	public AgendaListFragment() {}

	/**
	 * initContentViews must run before initDesign, because swipeRefreshLayout is found there and
	 * initDesign sets its colours.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list_refresh, container, false);
		initContentViews();
		initDesign(getClass().getName());
		return view;
	}

	@Override
	protected void initContentViews() {
		// The cached feed is read first, so xmlString holds the stored copy, or null when none was
		// ever saved, before the list is built or a download starts.
		xmlString = getSharedPreferenceString(InitConfig.SHARED_PREFERENCE_LIST_DATA_AGENDA);
		super.initContentViews();
		if(viewController != null) {
			if(viewController.getDescription(RString(R.string.list_url)) != null)
				url = (String) viewController.getDescription(RString(R.string.list_url));
			if(viewController.getDescription(RString(R.string.list_url_template)) != null)
				urlTemplate = (String) viewController.getDescription(RString(R.string.list_url_template));

			swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
			swipeRefreshLayout.setOnRefreshListener(this);

			// A download starts each time the view is created, even when a cached copy exists.
			doRefresh();
		}
		// With no cached feed the list stays empty until a download succeeds, so the connection
		// error text is shown meanwhile. The success path hides it again.
		if(xmlString == null)
			showErrorConnexionMessage();
	}

	@Override
	protected void initDesign(String classPath) {
		super.initDesign(classPath);
		// Each colour is optional. A missing description keeps the spinner's default colour or the
		// snackbar string set above.
		if(viewController != null) {
			if(viewController.getDescription(RString(R.string.list_color_refresh_icon)) != null)
				swipeRefreshLayout.setColorSchemeColors(Color.parseColor((String)viewController.getDescription(RString(R.string.list_color_refresh_icon))));
			if(viewController.getDescription(RString(R.string.list_color_bkg_refresh_icon)) != null)
				swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor((String)viewController.getDescription(RString(R.string.list_color_bkg_refresh_icon))));

			if(viewController.getDescription(RString(R.string.list_color_snack_bar_text)) != null)
				SNACK_BAR_TEXT_COLOR = (String) viewController.getDescription(RString(R.string.list_color_snack_bar_text));
			if(viewController.getDescription(RString(R.string.list_color_snack_bar_action_text)) != null)
				SNACK_BAR_ACTION_TEXT_COLOR = (String) viewController.getDescription(RString(R.string.list_color_snack_bar_action_text));
		}
	}

	@Override
	public List<SMADataView> getDataView() {
		List<SMADataView> dataViews;
		// When nothing is cached yet, the method returns an empty list instead of parsing null.
		if(xmlString == null) {
			dataViews = new ArrayList<>();
		} else {
			if(noConnectionTextView != null)
				hideErrorConnexionMessage();
			dataViews = getDataFromXml(xmlString);
		}
		return dataViews;
	}

	@Override
	public void onItemClick(SMADataView dataView) {
		Bundle bundle = new Bundle();
		// The row id is the entry's index in feedEntries, set in getDataFromXml, so the tapped row
		// maps back to its Entry. urlTemplate goes along for the detail page.
		bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getAgendaPOIViewController(getActivity(), dataView.getTitle(), feedEntries.get(dataView.getId()), urlTemplate));
		startActivitySmartGuide(BackNavBarActivity.class, bundle);
	}


	/**
	 * ___________________________________
	 * Callback implementation
	 * -----------------------------------
	 */

	@Override
	public void onFailure(Call call, IOException e) {
		// The screen may have been left while the request ran.
		if (getActivity() == null)
			return;
		// OkHttp calls this off the main thread, so the snackbar and the spinner are touched only
		// inside runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSnackBarErrorMessage(getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		InputStream is = response.body().byteStream();
		// An error page is no feed: like a body cut short, it is a failed download, and the
		// cached copy stays.
		String remoteXmlString = response.isSuccessful() ? getStringFromInputStream(is) : null;
		// Closing the response releases the body stream once it has been read.
		response.close();
		if (remoteXmlString == null) {
			// A non-2xx status and an unreadable body both end here. A 404, for example, shows the
			// same download error snackbar as a network failure and leaves the cached feed in
			// xmlString.
			onFailure(call, new IOException("HTTP " + response.code()));
			return;
		}
		if (getActivity() == null)
			return;
		// An identical body only stops the spinner: the cache write and the list rebuild are
		// skipped.
		if (remoteXmlString != null && !remoteXmlString.equals(xmlString)) {
			xmlString = remoteXmlString;
			// The new text is stored before the UI task runs, so the next opening of the screen
			// starts from it.
			putSharedPreferenceString(InitConfig.SHARED_PREFERENCE_LIST_DATA_AGENDA, xmlString);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// getDataView parses xmlString again, which also replaces feedEntries and so
					// keeps row ids matching the new entries.
					reloadData(getDataView());
					if(noConnectionTextView != null)
						hideErrorConnexionMessage();
					swipeRefreshLayout.setRefreshing(false);
				}
			});
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			});
		}
		// Any earlier error snackbar is dismissed once a body has been received, whether it
		// changed or not.
		if(snackbar != null)
			snackbar.dismiss();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh path. The layout already shows its spinner, so only the request to url
		// is sent, with this fragment as the callback.
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url(url)
				.build();
		client.newCall(request).enqueue(this);
	}

	/**
	 * Builds the rows: one header per date from the feed, each followed by every entry whose
	 * startDate or updated equals that date string. For dates ["D1", "D2"], with entry 0 starting
	 * on D1 and entry 1 on D2, the result is header D1, row 0, header D2, row 1. An entry whose
	 * startDate and updated match two listed dates appears under both, with the same id each time.
	 */
	protected List<SMADataView> getDataFromXml(String xmlString) {
		Feed feed = Utils.parseXmlString(xmlString, Feed.class);
		feedEntries = feed.entries;
		if(viewController != null && viewController.getDescription(RString(R.string.list_cell_type)) != null) {
			cellType = (int) viewController.getDescription(RString(R.string.list_cell_type));
		}

		List<SMADataView> dataViews = new ArrayList<>();
		List<String> dates = feed.getEntriesStringDate();
		for (String dateString : dates) {
			String formattedDateString = CalendarUtils.getFormattedDateString(dateString, "dd/MM/yyyy");
			SMADataView dataViewHeader = new SMADataView(R.layout.list_row_header);
			dataViewHeader.setTitle("Le " + formattedDateString);
			dataViews.add(dataViewHeader);
			for (int i = 0; i < feedEntries.size(); i++) {
				Entry entry = feedEntries.get(i);
				if (dateString.equals(entry.startDate) || dateString.equals(entry.updated)) {
					SMADataView dataView = new SMADataView(getCellLayout(cellType));
					// Index in feedEntries, read back by onItemClick. Header rows get no id here.
					dataView.setId(i);
					dataView.setTitle(entry.title);
					// An entry without a category gets a null subtitle, and the thumbnail is
					// preferred over the full image URL.
					dataView.setSubtitle(entry.category == null ? null : entry.category.term);
					dataView.setImage(entry.thumbnail != null ? entry.thumbnail : entry.imageUrl);
					dataViews.add(dataView);
				}
			}
		}
		return dataViews;
	}

	protected void doRefresh(){
		// Posting to the layout runs the work on the UI thread once the view is attached, so
		// setRefreshing(true) takes effect. The request itself is asynchronous.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url(url)
						.build();
				client.newCall(request).enqueue(callback);
			}
		});
	}

	protected String getSharedPreferenceString(String key) {
		String value = null;
		// Preferences are opened on first use. A missing key returns null, which callers treat as
		// no cached feed.
		if (sharedPreferences == null)
			sharedPreferences = getActivity().getSharedPreferences(InitConfig.SHARED_PREFERENCE_BUNDLE, Context.MODE_PRIVATE);
		if (sharedPreferences != null)
			value = sharedPreferences.getString(key, null);
		return value;
	}

	protected void putSharedPreferenceString(String key, String value) {
		sharedPreferences = getActivity().getSharedPreferences(InitConfig.SHARED_PREFERENCE_BUNDLE, Context.MODE_PRIVATE);
		@SuppressLint("CommitPrefEdits") SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
		// apply writes to disk in the background, while later reads see the new value at once.
		sharedPreferenceEditor.putString(key, value).apply();
	}

	protected void showSnackBarErrorMessage(String message) {
		// The layout is looked up once and reused for later snackbars.
		if(coordinatorLayout == null)
			coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
		snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
				.setAction(getString(R.string.WORDING_RETRY), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doRefresh();
					}
				});
		snackbar.setActionTextColor(Color.parseColor(SNACK_BAR_ACTION_TEXT_COLOR));
		View sbView = snackbar.getView();
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.parseColor(SNACK_BAR_TEXT_COLOR));
		snackbar.show();
	}

	protected void showErrorConnexionMessage(){
		// Setting the field here is what lets getDataView and onResponse hide this text later.
		// Both skip hiding while the field is null.
		noConnectionTextView = (TextView) view.findViewById(R.id.error_connexion_textview);
		noConnectionTextView.setText(getString(R.string.TWO_STEPS_DOWNLOAD_ERROR));
	}

	protected void hideErrorConnexionMessage() {
		// Requires showErrorConnexionMessage to have run first, because noConnectionTextView is
		// only set there.
		noConnectionTextView.setText("");
		noConnectionTextView.setVisibility(View.GONE);
	}

	protected String getStringFromInputStream(InputStream is) {
		String line;
		StringBuilder total = null;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			total = new StringBuilder();
			// readLine drops line breaks, so lines are joined with nothing between them:
			// "<a>\n<b>" becomes "<a><b>". The reader decodes with the platform default charset.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "error : " + e.getMessage());
			// Any read error gives null instead of a partial body, and onResponse treats that as a
			// failed download.
			total = null;
		}
		return (total == null) ? null : total.toString();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning the device to landscape requests portrait, which keeps the list screen upright.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
