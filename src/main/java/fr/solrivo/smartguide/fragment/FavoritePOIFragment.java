/*
 * Lists the POIs marked as favourites for the current package, read from a "/"-separated string of
 * POI indices in shared preferences. The list is rebuilt on each resume, so favourites changed on
 * another screen appear on return. A tap opens the POI's detail screen.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

public class FavoritePOIFragment extends ListFragment {
	private View mView;
	private TextView mEmptyStateTextView;
	private SMAListView mListView;
	/**
	 * Key prefix. The full key appends the package name with "packages/" removed.
	 */
	private String FAVORITE_SHARED_PREF_KEY = "favorites/";

	public static FavoritePOIFragment newInstance() {
		return new FavoritePOIFragment();
	}

	public FavoritePOIFragment(){}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up favourites added or removed elsewhere.
		super.reloadData(getDataView());
	}

	@Override
	public List<SMADataView> getDataView() {
		SharedPref.init(getActivity().getApplicationContext());
		List<SMADataView> datas = new ArrayList<>();

		String packageName = appSession.packageName.replaceAll("packages/","");
		// The stored value is POI indices joined by "/", so "/3/7" splits into "", "3" and "7". A
		// missing or empty value gives a single empty piece and therefore no rows.
		String[] favoritesArray = SharedPref.read(FAVORITE_SHARED_PREF_KEY+packageName,"").split("/");

		for (String favorite : favoritesArray) {
			SMADataView dataView = new SMADataView(R.layout.list_row_default);
			// Empty pieces are skipped. Every other piece must parse as an integer and name a POI
			// known to appContent.
			if(! favorite.isEmpty()){
				POI poi = appContent.getPOI(Integer.valueOf(favorite));
				// The row id is the POI index, which onItemClick passes back to appContent.getPOI.
				dataView.setId(poi.idx);
				dataView.setTitle(poi.getTitleCartel());
				dataView.setSubtitle(poi.subtitle);
				dataView.setImage(poi.listPhoto() != null ? poi.listPhoto().filename : "");
				datas.add(dataView);
			}
		}
		return datas;
	}

	@Override
	public void onBindView(View itemView, SMADataView dataView) {
		super.onBindView(itemView, dataView);
	}

	@Override
	public void onItemClick(SMADataView dataView) {
		Bundle bundle = new Bundle();
		// The POI is wrapped in a RestrictedTourPOI with 0 as the second argument. Its title,
		// player type, tour index and index then build the detail screen's view controller.
		RestrictedTourPOI poi = new RestrictedTourPOI(appContent.getPOI(dataView.getId()), 0);
		bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity().getApplicationContext(), poi.title, poi.player_type, poi.tour_idx, poi.idx));
		startActivitySmartGuide(BackNavBarActivity.class, bundle);
	}

}
