/*
 * Robolectric tests of the calibrated map screen: a home tile is tapped through its adapter-bound
 * row, the map is drawn into a recording canvas to see which tile bitmaps it uses, pin feet are
 * compared with map pixels multiplied by map.getScale(), and the callout opened from a pin must
 * start the POI screen. Expected positions treat the map image as 512 by 384 pixels before
 * scaling. openHomeTile, markers and foot are package-level helpers that MapGPSFragmentTest and
 * MapboxFragmentTest also call. The second test edits the session's content before building each
 * activity, so every map it builds reads the changed data.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.commonlib.map.SMAMapView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** Taps the home tile at that position and starts the screen it opens. */
    static ActivityController<BackNavBarActivity> openHomeTile(int position) {
        // setup() drives the home screen through create, start and resume, so its list has an
        // adapter before a row is taken from it.
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        // Tiles.row binds a fresh view holder through the adapter instead of finding a laid-out
        // child, so the tile need not be on screen; its click makes the home screen start an
        // activity, which the shadow records.
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), position).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The controller is returned rather than the activity so that callers can pause and resume
        // the screen.
        return Robolectric.buildActivity(BackNavBarActivity.class, intent).setup();
    }

    /** The marker layer of the map: its pins (and callout, user pin) in the order added. */
    static ViewGroup markers(SMAMapView map) {
        // Relies on the marker layer being the map view's third child; if the layer order changes,
        // every pin lookup in these tests reads the wrong view.
        return (ViewGroup) map.getChildAt(2);
    }

    /** Bottom centre of a pin, in map pixels. */
    static String foot(View pin) {
        // Integer halving of left plus right, then the bottom edge: a pin spanning x 100 to 133
        // with bottom 200 gives "116,200", in the same "x,y" form as the Math.round strings it is
        // compared with.
        return (pin.getLeft() + pin.getRight()) / 2 + "," + pin.getBottom();
    }

    @Test
    public void tiledMapShowsTheTilesAndTheTourPinsAndTheCalloutOpensThePOI() {
        // Position 13 is the row Tiles.open(14) would tap, matching view controller 14 used in the
        // second test.
        Activity activity = openHomeTile(13).get();
        SMAMapView map = (SMAMapView) activity.findViewById(R.id.map);
        // A positive width shows layout has run; Bitmap.createBitmap rejects a zero width and the
        // pin coordinates below would all be zero.
        assertTrue(map.getWidth() > 0);

        // the tiles of the level matching the scale are drawn (100% level: 256x256 then 256x128)
        final List<String> drawn = new ArrayList<>();
        // Both drawBitmap overloads are overridden to record the bitmap size instead of drawing,
        // so tiles are caught whichever of the two the map uses; other overloads are not recorded.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        // Only membership is checked, not order or count; the list is the failure message so a
        // mismatch shows what was drawn.
        assertTrue(drawn.toString(), drawn.contains("256x256") && drawn.contains("256x128"));

        // tour 0: POI 1 and POI 2, each at its calibrated place
        ViewGroup markers = markers(map);
        // Two children before any tap: the two tour pins, with no callout or user pin yet.
        assertEquals(2, markers.getChildCount());
        float scale = map.getScale();
        View pin = markers.getChildAt(0);
        // At scale 1 this expects "128,115": 0.25 × 512 = 128 and 0.3 × 384 = 115.2, rounded to
        // 115.
        assertEquals(Math.round(0.25 * 512 * scale) + "," + Math.round(0.3 * 384 * scale), foot(pin));

        pin.performClick();
        // The click adds the callout after the two pins, at index 2; its first child holds the
        // title.
        LinearLayout callout = (LinearLayout) markers.getChildAt(2);
        assertEquals("1. Main square", ((TextView) callout.getChildAt(0)).getText().toString());
        callout.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        ViewControllerDescription poiScreen = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals(1, poiScreen.getDescription("poi_poi_idx"));
    }

    @Test
    public void pinsStandAtLongitudeLatitudeWithThreeCalibrationPointsElseAtMapXY() {
        // The content is edited before any activity is built, so the map reads the changed
        // coordinates.
        AppContent content = MainApp.getSession(0).appContent;
        // POI 2 moved to the map's east edge in longitude only
        content.getPOI(2).mapPoint(0).map_lng = 6.19;
        ViewControllerDescription vc = MainApp.getSession(0).appStructure.getViewControllerDescription(14);
        Intent intent = new Intent().putExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, vc);

        // The activity is built straight from the view controller, skipping the home screen.
        SMAMapView map = (SMAMapView) Robolectric.buildActivity(BackNavBarActivity.class, intent).setup().get().findViewById(R.id.map);
        float scale = map.getScale();
        // Child 1 is POI 2's pin; only x moves to the east edge, y stays at 0.6 of the height.
        assertEquals(Math.round(512 * scale) + "," + Math.round(0.6 * 384 * scale), foot(markers(map).getChildAt(1)));

        // without calibration the pin goes by map_x / map_y
        content.getMap(0).calibration_points.remove(1);
        // A new activity is built so the map lays out its pins from the changed calibration.
        map = (SMAMapView) Robolectric.buildActivity(BackNavBarActivity.class, intent).setup().get().findViewById(R.id.map);
        ImageView pin = (ImageView) markers(map).getChildAt(1);
        assertNotNull(pin.getDrawable());
        // x is back at 0.7 of the width, so the edited longitude 6.19 is ignored; the first map's
        // scale is reused, which assumes both maps scale alike.
        assertEquals(Math.round(0.7 * 512 * scale) + "," + Math.round(0.6 * 384 * scale), foot(pin));
    }
}
