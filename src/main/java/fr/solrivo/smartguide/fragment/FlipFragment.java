package fr.solrivo.smartguide.fragment;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.commonlib.pager.Transition;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.List;

public class FlipFragment extends BaseFragment {


	private String TAG = FlipFragment.class.getSimpleName(); // tag


	protected SMAViewPager pager; // pager
	protected View view; // global view
	protected List<Fragment> fragmentList; // children fragments
	protected int eventIdx = 0; // id of this viewcontroller
	protected ViewControllerDescription viewController; // view controller description object
	protected ImageButton btnAction;
	protected List<String> flipIcons;

	/**
	 * Create a new instance of the FlipFragment has an entry point.
	 */
	public static FlipFragment newInstance() {
		return new FlipFragment();
	}

	/**
	 * Initialize the contents's view when create FlipFragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment.
		view = inflater.inflate(R.layout.fragment_flip, container, false);
		// Runs before initActionButton, which reads viewController, pager, fragmentList and
		// btnAction; those are only set here, from the arguments bundle.
		initContentViews();
		initDesign(getClass().getName());
		// A page created off screen leaves the host's button alone; setUserVisibleHint wires it when shown.
		if (getUserVisibleHint())
			initActionButton();
		return view;
	}

	/**
	 * Handle view detachment
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Refresh the action button when this fragment becomes visible to the user
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible() is false before the view exists, so a hint that arrives before onCreateView
		// does not touch the unset pager or icons.
		if(isVisible() && isVisibleToUser) {
			initActionButton();
		}

	}

	/**
	 * Initialize fragment ui elements
	 */

	@Override
	protected void initContentViews() {
		Bundle b = getArguments();
		if(b != null){
			viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
		}

		pager = (SMAViewPager) view.findViewById(R.id.pager_flip);
		if(viewController != null){
			eventIdx = viewController.getIdx();
			List<Integer> viewControllers = (List<Integer>) viewController.getDescription(RString(R.string.default_view_controllers));
			if(viewControllers != null) {
				// Only built when the description lists child view controllers; otherwise
				// fragmentList stays null and the pager is left empty.
				fragmentList = StructureManager.getOrderedFragmentChildren(viewController, getActivity(), appSessionIdx, appStructure);

				// The pager gets the controller index as its id, so each FlipFragment on screen
				// gets its own pager id.
				pager.setId(eventIdx);

				// disable the "swipe"
				pager.swipeable(false);

				// set the fragment manager and the views transformer
				pager.fragmentManager(getFragmentManager()).transformer(Transition.FLIP_HORIZONTAL).setFragments(fragmentList).create();

				// set the number of offscreen pages
				pager.setOffscreenPageLimit(fragmentList.size() - 1);
			}
			// The action button belongs to the host activity's layout, not this fragment's view,
			// so it may be null.
			btnAction = (ImageButton) getActivity().findViewById(R.id.btn_action);
		}
	}

	@Override
	protected void initDesign(String classPath) {
	}

	public void initActionButton(){
		// The icon list is fetched again on every call, so the rotation below is applied only once
		// per list.
		flipIcons = viewController.getChildrenIcons(getActivity(), appStructure);
		// the button shows the icon of the next child, so shift the first icon to the end
		flipIcons.add(flipIcons.remove(0));
		final SwitchTitleView switchTitleView = (SwitchTitleView)getActivity().findViewById(R.id.title);
		if(btnAction != null) {
			btnAction.setImageDrawable(assetManager.getDrawable(flipIcons.get(pager.getCurrentItem())));
			btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// From the last page the click wraps round to page 0, so the pages cycle
					// endlessly in one direction.
					if (pager.getCurrentItem() == fragmentList.size() - 1) {
						pager.setCurrentItem(0);
						switchTitleView.setText((String) viewController.getOrderedViewControllerChildren(getActivity(), appStructure).get(0).getDescription(RString(R.string.default_title)));
					} else {
						pager.setCurrentItem(pager.getCurrentItem() + 1);
						// The title is read after setCurrentItem, so it matches the page just
						// shown.
						switchTitleView.setText((String) viewController.getOrderedViewControllerChildren(getActivity(), appStructure).get(pager.getCurrentItem()).getDescription(RString(R.string.default_title)));
					}
					if (flipIcons != null) {
						btnAction.setImageDrawable(assetManager.getDrawable(flipIcons.get(pager.getCurrentItem())));
					}
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape is refused by asking the activity to go back to portrait.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
