/*
 * Shows a POI's additional image medias as a swipeable gallery. The POI arrives serialized in the
 * launching intent, and each additional media of the image category becomes a MediaImageFragment
 * in an SMAViewPager, with a title reading "n/total". Optional previous and next arrow images move
 * the pager one page at a time and are dimmed to half alpha at the ends. Swipes and arrow clicks
 * both go through updateUI, which keeps the arrows and the title in step. Taps reported by an
 * image fragment through onViewClicked show or hide the two arrows.
 */
package fr.solrivo.smartguide.activity.minor;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.fragment.MediaImageFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerActivity extends BaseActivity implements MediaImageFragment.MediaImageListener
{
	//--- LOG TAG
	private String TAG = "MediaPagerActivity";

	protected RestrictedTourPOI restrictedTourPOI;

	protected LinearLayout background;

	protected SMAViewPager pager;

	protected ImageView previousImage;
	protected ImageView nextImage;

	/**
	 * Tracks whether the arrows are shown; onViewClicked stores the inverse of the value it
	 * receives when both arrows exist.
	 */
	protected boolean isUIVisible = true;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_pager);

		// Init (first the design)
		initDesign(this.getClass().getName());
		initContentViews();
	}

	protected void initDesign(String classPath)
	{
		initDesignNavBar();
	}

	protected void initContentViews()
	{
		initBackNavBar();

		// Get the intent bundle
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			restrictedTourPOI = (RestrictedTourPOI) bundle.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
		}

		// Content
		background = (LinearLayout) findViewById(R.id.background);

		// Without a POI in the extras no pages, title or arrows are set up, so pager,
		// previousImage and nextImage stay null.
		if (restrictedTourPOI != null) {

			List<Fragment> fragmentList = new ArrayList<>();

			for (Media.MediaRole media : restrictedTourPOI.medias_roles) {

				// Only additional-role medias of the image category get a page; other roles and
				// categories are skipped, so the page count can be lower than the number of
				// medias.
				if (media.role == Media.MediaRoleType.MediaRoleAdditional)
				{
					switch (media.media.media_category) {

						case MediaCategoryImage:
						{
							// The analytics open event fires for every image while the list is
							// built, not when its page is shown.
							AnalyticsUtils.get().sendMediaOpen("" + media.media_idx, "image");

							Bundle b = new Bundle();
							b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
									StructureManager.getMediaImageViewController(this, restrictedTourPOI.title, media.media_idx));
							b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);

							Fragment f = new MediaImageFragment();
							f.setArguments(b);

							fragmentList.add(f);
						}
						break;

						default:
							break;
					}
				}
			}

			switchTitleView = (SwitchTitleView) findViewById(R.id.title);
			// The pager opens on its first page, so the title starts at 1; with no image medias it
			// reads "1/0".
			switchTitleView.initData("1/"+fragmentList.size(), assetManager);

			pager = (SMAViewPager) findViewById(R.id.pager);
			pager.fragmentManager(getFragmentManager())
					.setFragments(fragmentList)
					.create();

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					//Ignored
				}

				@Override
				public void onPageSelected(int position) {
					// Update UI based on position
					MediaPagerActivity.this.updateUI(position, pager.getAdapter().getCount());
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					//Ignored
				}
			});

			// Previous Image and Next image
			previousImage = (ImageView) findViewById(R.id.previousImage);
			if (previousImage != null) {

				// Arrows are offered only when the POI reports more than one additional media;
				// this count comes from the POI, not from fragmentList.
				if (restrictedTourPOI.additionalMediasCount() > 1) {

					previousImage.setImageDrawable(assetManager.getDrawable("gallery_previous_image.png").density(3));
					previousImage.setVisibility(View.VISIBLE);

					// If the asset is missing the drawable is null, and the arrow is hidden rather
					// than shown blank.
					if (previousImage.getDrawable() == null) {
						previousImage.setVisibility(View.GONE);
					}
					else {
						// Starts dimmed because the pager opens on page 0, where there is no
						// earlier page.
						previousImage.setAlpha(0.5f);

						previousImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Example: on page 1 of 3 a click moves to page 0, dims previous
								// and restores next to full alpha; on page 0 the click does
								// nothing.
								if (pager.getCurrentItem() > 0) {

									int position = pager.getCurrentItem() - 1;

									if (position == 0) {
										previousImage.setAlpha(0.5f);
									}
									if (nextImage != null) {
										nextImage.setAlpha(1.0f);
									}

									pager.setCurrentItem(position);

									// Update UI based on position
									updateUI(position, pager.getAdapter().getCount());
								}
							}
						});
					}
				}
				else {
					previousImage.setVisibility(View.GONE);
				}
			}

			nextImage = (ImageView) findViewById(R.id.nextImage);
			if (nextImage != null) {

				if (restrictedTourPOI.additionalMediasCount() > 1) {
					nextImage.setImageDrawable(assetManager.getDrawable("gallery_next_image.png").density(3));

					if (nextImage.getDrawable() == null) {
						nextImage.setVisibility(View.GONE);
					}
					else {
						nextImage.setVisibility(View.VISIBLE);

						nextImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Moves only while a later page exists: with 3 pages, clicks on
								// pages 0 and 1 go ahead, and a click on page 2 does nothing.
								if (pager.getCurrentItem() < (pager.getAdapter().getCount() - 1 )) {

									int position = pager.getCurrentItem() + 1;
									pager.setCurrentItem(position);

									// Update UI based on position
									updateUI(position, pager.getAdapter().getCount());
								}
							}
						});
					}
				}
				else {
					nextImage.setVisibility(View.GONE);
				}
			}
		}
	}

	protected void updateUI(int currentPage, int totalPages)
	{
		// With a single page or a missing arrow nothing changes, not even the title text.
		if (totalPages > 1 && nextImage != null && previousImage != null) {
			// Example: with totalPages 3 and currentPage 2, next is dimmed, previous is at full
			// alpha and the title becomes 3/3.
			if (currentPage == 0) {
				previousImage.setAlpha(0.5f);
				nextImage.setAlpha(1.0f);
			}
			else if (currentPage == totalPages - 1) {
				nextImage.setAlpha(0.5f);
				previousImage.setAlpha(1.0f);
			}
			else {
				previousImage.setAlpha(1.0f);
				nextImage.setAlpha(1.0f);
			}

			switchTitleView.setText((currentPage + 1) + "/" + pager.getAdapter().getCount());
		}
	}

	@Override public void onViewClicked(boolean isUIVisible)
	{
		this.isUIVisible = isUIVisible;

		// A true argument hides both arrows and stores false, and a false one shows them and
		// stores true; if either arrow is null, the value passed in is kept.
		if (this.isUIVisible) {
			if (previousImage != null && nextImage != null) {
				previousImage.setVisibility(View.GONE);
				nextImage.setVisibility(View.GONE);
				// Fullscreen => false
				this.isUIVisible = false;
			}
		}
		else {
			if (previousImage != null && nextImage != null) {
				previousImage.setVisibility(View.VISIBLE);
				nextImage.setVisibility(View.VISIBLE);
				// Fullscreen => true
				this.isUIVisible = true;
			}
		}
	}
}
