/*
 * Screen with a dropdown title listing a view controller's children, plus a container that shows
 * one child fragment at a time. The view controller description comes from the fragment arguments;
 * titles are built from its child index list, and the ordered child fragments come from
 * StructureManager. Selections arrive as SpinnerItemSelectedEvent on the EventBus, and only events
 * whose idx matches eventIdx switch the container, with a fade. currentFragmentPosition is saved
 * in the instance bundle, and on recreation a non-zero position is reapplied without animation and
 * the title is updated to match.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;
import fr.solrivo.smartguide.widgetcontroller.text.eventbus.SpinnerItemSelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class SpinnerFragment extends BaseFragment
{
	///////////////
	// CONSTANTS //
	///////////////
	private String 								TAG                         = "ToggleFragment";

	//////////////
	// ELEMENTS //
	//////////////
	// New Instance
	public static SpinnerFragment newInstance()
	{
		// No arguments are set here, so the caller must supply the view controller description;
		// without it initContentViews builds no title or fragments.
		return new SpinnerFragment();
	}
	// Views
	protected View 								view;
	protected SwitchTitleView 			switchTitleView;				
	protected FragmentContainer 	fragmentContainer;
	// Bus
	protected EventBus 							bus = EventBus.getDefault();
	// Toolbar
	protected LinearLayout 					navBar;
	// Event id.
	protected int 							eventIdx = 0;
	// View Controller.
	protected ViewControllerDescription 			viewController;
	/**
	 * Index into fragmentList of the child on screen; it is written to the saved state and
	 * compared against incoming selections.
	 */
	protected int									currentFragmentPosition = 0;
	// Fragments.
	protected List<Fragment> 						fragmentList;
	
	/////////////
	// GENERAL //
	/////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Get view.
		view = inflater.inflate(R.layout.fragment_spinner, container, false);
		// Register to the bus.
		if (!bus.isRegistered(this))
		{
			// The guard avoids a second registration when the view is rebuilt while the fragment
			// is still registered; onDetach unregisters.
			bus.register(this);
		}
		// Restore instance save.
		if (savedInstanceState != null)
		{
			// Restored before initContentViews, so the first setCurrentFragment call there already
			// uses the saved position.
			currentFragmentPosition = savedInstanceState.getInt("currentFragmentPosition");
		}
		// Initialize design;
		initDesign(this.getClass().getName());
		// Initialize content views.
		initContentViews();
		// Set current fragment to saved fragment position.
		if (currentFragmentPosition > 0)
		{
			// Set new current fragment position.
			setCurrentFragment(currentFragmentPosition, false);
			// Set new title and icon.
			List<String> titles = (List<String>)getSpinnerTitles().get(0).title;
			// Replaces the title entry so the dropdown shows the restored position instead of the
			// default 0.
			switchTitleView.replaceDataTitleAtPosition(new DataTitle(titles, eventIdx, currentFragmentPosition));
		}
		// Return view.
		return view;
	}
	@Override
	public void onDetach()
	{
		super.onDetach();

		// Pairs with the registration in onCreateView, so events stop after detach.
		bus.unregister(this);
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("currentFragmentPosition", currentFragmentPosition);
	}
	@Override
	protected void initContentViews()
	{
		// Arguments view controller.
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// Optional view controller.
			viewController = (ViewControllerDescription)bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
		}
		// Without a view controller, switchTitleView styling is all that happens and
		// fragmentContainer stays null, which setCurrentFragment tolerates.
		if (viewController != null)
		{
			// Event Idx.
			eventIdx = viewController.getIdx();
			// Title.
			switchTitleView = (SwitchTitleView)view.findViewById(R.id.title);
			switchTitleView.initData(getSpinnerTitles(), assetManager);
			// Events raised by this title view carry this idx, and onEvent ignores events whose
			// idx differs.
			switchTitleView.eventIdx = eventIdx;
			// Fragments.
			List<Integer> viewControllers = (List)viewController.getDescription(this.RString(R.string.default_view_controllers));
			if (viewControllers != null)
			{
				// Fragment content.
				fragmentList = StructureManager.getOrderedFragmentChildren(viewController, this.getActivity(), appSessionIdx, appStructure);
				fragmentContainer = (FragmentContainer)view.findViewById(R.id.fragment_layout);
				fragmentContainer.initData(fragmentList, eventIdx);
				// Set current fragment.
				setCurrentFragment(currentFragmentPosition, false);
			}
		}
	}
	@Override
	protected void initDesign(String classPath)
	{
		// Content layout.
		navBar = (LinearLayout)view.findViewById(R.id.toolbar);
		if (navBar != null)
		{
			// A value starting with "#" is treated as a colour; any other value is loaded as a
			// drawable asset.
			if (appSession.BACKGROUND_NAVBAR.startsWith("#"))
			{
				navBar.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_NAVBAR));
			}
			else
			{
				navBar.setBackground(assetManager.getDrawable(appSession.BACKGROUND_NAVBAR));
			}
		}
		// Title.
		switchTitleView = (SwitchTitleView)view.findViewById(R.id.title);
		if (switchTitleView != null)
		{
			switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
			switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
			switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
			switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
			switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
			switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
			switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
		}
	}

	/////////////
	// METHODS //
	/////////////
	// FRAGMENT CURRENT ITEM //
	protected void setCurrentFragment(int currentFragmentPosition, boolean animation)
	{
		// Animation.
		if (fragmentContainer != null)
		{
			// Only user selections from onEvent animate; initial display and restoration pass
			// false.
			if (animation)
			{
				fragmentContainer.replaceCurrentFragment(currentFragmentPosition, FragmentAnimation.FADE);
			}
			else
			{
				fragmentContainer.replaceCurrentFragment(currentFragmentPosition, FragmentAnimation.NULL);
			}
		}
	}
	// EVENEMENTS HANDLING //
	public void onEvent(SpinnerItemSelectedEvent event)
	{
		// Check event item listener.
		if (eventIdx == event.getIdx())
		{
			// Check number fragments compatible with current item selected.
			if (fragmentList != null && fragmentList.size() > event.getCurrentItem())
			{
				// Check current position.
				if (event.getCurrentItem() != currentFragmentPosition)
				{
					// Set new current fragment position.
					currentFragmentPosition = event.getCurrentItem();
					// Example: with three fragments and position 0, selecting item 2 fades to
					// fragment 2; item 3 is out of range and selecting 0 again changes nothing.
					setCurrentFragment(currentFragmentPosition, true);
				}
			}
		}
	}

	// TOOLS //
	protected List<DataTitle> getSpinnerTitles()
	{
		List<DataTitle> result = new ArrayList<>();

		// Each child index is looked up in appStructure, and its title description becomes one
		// dropdown entry, in list order.
		List<Integer> viewControllersIdx = (List<Integer>)viewController.getDescription(getActivity().getResources().getString(R.string.default_view_controllers));

		// Without a child list there is no title.
		if (viewControllersIdx == null)
		{
			// A missing child list is treated as empty, so the method returns an empty list.
			viewControllersIdx = new ArrayList<>();
		}

		List<String> titles = new ArrayList<>();

		for (int viewControllerIdx : viewControllersIdx)
		{
			// Tab description.
			ViewControllerDescription viewControllerChild = appStructure.getViewControllerDescription(viewControllerIdx);
			// Title.
			String title = (String)viewControllerChild.getDescription(getActivity().getResources().getString(R.string.default_title));

			titles.add(title);
		}

		if (titles.size() != 0)
		{
			// Several titles become one DataTitle holding the whole list, and a single title
			// becomes a DataTitle holding that one string; both start at item 0.
			if (titles.size() > 1)
			{
				result.add(new DataTitle(titles, viewController.getIdx(), 0));
			}
			else if (titles.size() == 1)
			{
				result.add(new DataTitle(titles.get(0), viewController.getIdx(), 0));
			}
		}

		return result;
	}
}
