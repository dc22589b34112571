/*
 * Shows the splash image and then moves to the next screen, either after DURATION milliseconds or
 * as soon as the image is tapped. The next screen is the introduction activity when the structure
 * enables it and the first_launch preference is still true; otherwise it is the structure's main
 * action. The tap handler, the timer and the back handler share the cancelRunnable flag, so the
 * next screen starts at most once. startActivitySmartGuide finishes the splash, so Back from the
 * next screen does not return to it.
 */
package fr.solrivo.smartguide.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fr.solrivo.lib.glide.SMAFile;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.SharedPref;

public class SplashActivity extends BaseActivity{

    private String TAG = SplashActivity.class.getSimpleName();

    ImageView splashImage;

    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Delay in milliseconds before the automatic hand-off (5 s).
     */
    private final int DURATION = 5000;
    /**
     * Becomes true after the first hand-off, tap or confirmed back exit; any later trigger then
     * does nothing.
     */
    private boolean cancelRunnable = false;

    protected boolean firstLaunch = true;
    protected final String SHARED_PREF_FIRST_LAUNCH = "first_launch";
    protected boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initContentViews();
    }

    protected void initContentViews()
    {
        splashImage = (ImageView) findViewById(R.id.splash_image);
        // Both the Glide memory cache and disk cache are skipped, so the image is read from the
        // asset each time.
        Glide.with(this).load(new SMAFile(appStructure.backgroundSplash, assetManager)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(splashImage);

        SharedPref.init(getApplicationContext());
        // A missing key reads as true, so a fresh install counts as a first launch.
        firstLaunch = SharedPref.read(SHARED_PREF_FIRST_LAUNCH, true);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cancelRunnable) {
                    if (appStructure.introductionActivity && firstLaunch) {
                        startActivitySmartGuide("fr.solrivo.smartguide.activity.minor.IntroductionActivity");
                    } else {
                        startActivitySmartGuide(appStructure.action);
                    }
                }
                cancelRunnable = true;
            }
        });
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!cancelRunnable) {
                    if (appStructure.introductionActivity && firstLaunch) {
                        startActivitySmartGuide("fr.solrivo.smartguide.activity.minor.IntroductionActivity");
                    } else {
                        startActivitySmartGuide(appStructure.action);
                    }
                }
                cancelRunnable = true;
            }
        };
        // The Handler is bound to the main looper, so the timer and the tap handler never run at
        // the same time and the flag needs no locking.
        mHandler.postDelayed(mRunnable,DURATION);

    }

    /**
     * Open an activity
     */
    protected void startActivitySmartGuide(String action){
        // Uses the three-argument overload with an empty bundle and the current session index,
        // then replaces the default transition with a fade; overridePendingTransition must follow
        // the start call to apply to it.
        Bundle bundle = new Bundle();
        startActivitySmartGuide(action, bundle, appSessionIdx);
        overridePendingTransition(R.anim.enter_fade_in,R.anim.exit_fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A screen recreated by a rotation posts its own delay, so this one's is dropped.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within the 2000 ms window blocks the pending hand-off and leaves.
        if (doubleBackToExitPressedOnce) {
            cancelRunnable = true;
            super.onBackPressed();
            return;
        }
        // The first press only arms the flag and shows a hint; the delayed runnable disarms it
        // after 2000 ms.
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
