/*
 * Shows one agenda entry as an HTML page. It takes the Entry and a template asset path from the
 * view controller in its arguments, fills the template's %name% placeholders with the entry's
 * fields, and loads the result into a web view. Absent fields are mostly replaced with empty
 * strings. Links tapped in the page are reported to a listener, which opens them on a separate
 * back-navigation screen.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.data.xmlfeed.Entry;
import fr.solrivo.smartguide.utils.StructureManager;

public class AgendaPOIFragment extends WebViewFragment {

	String urlTemplate;
	Entry entry;

	public static AgendaPOIFragment newInstance() {
		return new AgendaPOIFragment();
	}

	public AgendaPOIFragment() {}

	@Override
	protected void initContentViews() {
		// Without arguments or a view controller, entry and urlTemplate stay null and no page is
		// loaded.
		bundle = getArguments();
		if(bundle != null)
			viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
		if(viewController != null){
			entry = (Entry) viewController.getDescription(InitConfig.INTENT_EXTRA_FEED_AGENDA_ENTRY);
			urlTemplate = (String) viewController.getDescription(InitConfig.INTENT_EXTRA_TEMPLATE_HTML);
		}
		if(entry != null && urlTemplate != null){
			// urlTemplate is an asset path read through assetManager into raw HTML. Each replace
			// swaps every occurrence of its placeholder, not just the first.
			String templateHTML = assetManager.getString(urlTemplate);
			// Placeholders come in two sets, with names ending in CSS and in HTML, that mostly
			// carry the same values, so a template may use either name.
			templateHTML = templateHTML.replace("%titleCSS%", entry.title != null ? entry.title : "");
			// Content falls back to the summary's description when the entry has no content, and
			// to an empty string when there is no summary.
			templateHTML = templateHTML.replace("%contentCSS%", entry.content != null ? entry.content : (entry.summary != null ? entry.summary.description : ""));
			templateHTML = templateHTML.replace("%ratingCSS%", entry.rating != null ? entry.rating : "");
			templateHTML = templateHTML.replace("%artistCSS%", entry.artist != null ? entry.artist : "");
			templateHTML = templateHTML.replace("%datesCSS%", entry.startDate != null ? entry.startDate : "");
			templateHTML = templateHTML.replace("%priceurlCSS%", entry.priceUrl != null ? entry.priceUrl : "");
			templateHTML = templateHTML.replace("%poiCSS%", entry.poiIdx != null ? entry.poiIdx : "");
			templateHTML = templateHTML.replace("%categoryCSS%", entry.category != null && entry.category.term != null ? entry.category.term : "");
			templateHTML = templateHTML.replace("%imageCSS%", entry.imageUrl != null ? entry.imageUrl : "");
			templateHTML = templateHTML.replace("%artisturlCSS%", entry.artistUrl != null ? entry.artistUrl : "");
			templateHTML = templateHTML.replace("%priceinfoCSS%", entry.priceInfo != null ? entry.priceInfo : "");
			// %urlplusinfo% receives the same price URL as %priceurl%.
			templateHTML = templateHTML.replace("%urlplusinfoCSS%", entry.priceUrl != null ? entry.priceUrl : "");

			templateHTML = templateHTML.replace("%ratingCSS%", entry.rating != null ? entry.rating : "");
			// The link's description is shown when present, otherwise its href.
			templateHTML = templateHTML.replace("%linksCSS%", entry.link != null ? (entry.link.description != null ? entry.link.description : (entry.link.href != null ? entry.link.href : "")) : "");

			templateHTML = templateHTML.replace("%titleHTML%", entry.title != null ? entry.title : "");
			templateHTML = templateHTML.replace("%contentHTML%", entry.content != null ? entry.content : (entry.summary != null ? entry.summary.description : ""));
			templateHTML = templateHTML.replace("%artistHTML%", entry.artist != null ? entry.artist : "");
			templateHTML = templateHTML.replace("%ratingHTML%", entry.rating != null ? entry.rating : "");
			templateHTML = templateHTML.replace("%categoryHTML%", entry.category != null && entry.category.term != null ? entry.category.term : "");
			templateHTML = templateHTML.replace("%datesHTML%", entry.startDate != null ? entry.startDate : "");
			templateHTML = templateHTML.replace("%priceurlHTML%", entry.priceUrl != null ? entry.priceUrl : "");
			// %locationHTML% exists only in the HTML set.
			templateHTML = templateHTML.replace("%locationHTML%", entry.location != null ? entry.location : "");
			templateHTML = templateHTML.replace("%poiHTML%", entry.poiIdx != null ? entry.poiIdx : "");
			templateHTML = templateHTML.replace("%imageHTML%", entry.imageUrl != null ? entry.imageUrl : "");
			templateHTML = templateHTML.replace("%artisturlHTML%", entry.artistUrl != null ? entry.artistUrl : "");
			templateHTML = templateHTML.replace("%priceinfoHTML%", entry.priceInfo != null ? entry.priceInfo : "");
			templateHTML = templateHTML.replace("%urlplusinfoHTML%", entry.priceUrl != null ? entry.priceUrl : "");

			String linksHTMl = "";
			if(entry.link != null) {
				linksHTMl = entry.link.description != null ? entry.link.description : (entry.link.href != null ? entry.link.href : "");
			}
			templateHTML = templateHTML.replace("%linksHTML%", linksHTMl);

			// The web view is looked up and loaded only when both an entry and a template exist.
			webView = (SMAWebView) view.findViewById(R.id.web_view);
			webView.loadTemplate(templateHTML, assetManager, new SMAWebViewListener() {
				@Override
				public void onUrlLoadProgress(int current, int total) {}

				@Override
				public void onUrlCall(String url) {
					String title = "";
					boolean displayUrlHeader = false;
					if(url.startsWith("https://")) {
						title = url.replace("https://", "");
						displayUrlHeader = true;
					}
					else if(url.startsWith("http://")) {
						title = url.replace("http://", "");
						displayUrlHeader = true;
					}
					if(title.endsWith("/"))
						title = title.substring(0, title.length() - 1);
					Bundle bundle = new Bundle();
					// A default_title in the view controller overrides the title built from the
					// URL.
					if(viewController != null && viewController.getDescription(RString(R.string.default_title)) != null)
						title = (String) viewController.getDescription(RString(R.string.default_title));
					bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getActivity(), url, title, displayUrlHeader));
					startActivitySmartGuide(BackNavBarActivity.class, bundle);
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning the device to landscape requests portrait, which keeps the detail screen
		// upright.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
