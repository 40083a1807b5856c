/*
 * Robolectric tests of the vehicle map tab. Each test first calls openMap, which logs in through
 * the AppTestCase helpers, takes the MapFragment and its AMap into the shared fields, and waits
 * until every placed vehicle has both of its markers. The tests then check the map state: marker
 * titles parsed as JSON with a registrationNumber, icon resource ids, and the camera position.
 * They also drive the fragment directly through onMarkerClick, onTouch and onCameraChange, and
 * look at the views and started intents that result.
 */
package com.pridenor.easyrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;
import com.pridenor.easyrent.Controller.EasyRent.Map.MapFragment;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.OrderDetailsActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderFragment;
import com.pridenor.easyrent.Serializable.ISerializable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * The vehicle map and the vehicles at a spot.
 */
public class MapTest extends AppTestCase {
    /** vehicles of the seed with a position fix */
    private static final int PLACED = 18;

    /**
     * Shared by all test methods and set only by openMap, so each test has to call openMap before
     * it reads them.
     */
    private EasyRentActivity main;
    private MapFragment mapFragment;
    private AMap map;

    private void openMap() {
        main = login();
        mapFragment = fragment(main, MapFragment.class);
        // The AMap is reached through the MapView with id map; every later marker and camera check
        // reads this object.
        map = ((MapView) mapFragment.getView().findViewById(R.id.map)).getMap();
        awaitMarkers();
    }

    /**
     * Waits until the loader has drawn a car and a label per vehicle, then lets the camera move
     * and the map redraw them for its zoom.
     */
    private void awaitMarkers() {
        // A 15-second deadline, so a loader that never finishes fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 15000;
        // Two markers per vehicle, so 2 × 18 = 36 markers. The loop stops at 36 or more; the
        // assertion below then demands exactly 36, which catches duplicates left by a redraw.
        while (map.getMapScreenMarkers().size() < 2 * PLACED) {
            if (System.currentTimeMillis() > end) {
                fail("no markers");
            }
            // idle() runs the tasks posted to the paused main looper, such as response handling.
            // The sleep gives background threads real time to make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        sleep();
        // Moving the looper clock 500 ms forward runs AMap's delayed camera callbacks, including
        // an animated move posted 250 ms ahead, so icons are redrawn for the final zoom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2 * PLACED, map.getMapScreenMarkers().size());
    }

    /**
     * An InterruptedException is rethrown as an AssertionError, so callers need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A vehicle's car and its label share the registration number in their JSON title, so the car
     * is picked as the one whose icon has a non-zero resource id. A title that isn't JSON makes
     * JSONObject throw, and a missing plate ends in an AssertionError.
     */
    private Marker car(String registrationNumber) throws Exception {
        for (Marker marker : map.getMapScreenMarkers()) {
            JSONObject title = new JSONObject(marker.getTitle());
            if (title.getString("registrationNumber").equals(registrationNumber) && marker.getOptions().getIcon().getResourceId() != 0) {
                return marker;
            }
        }
        throw new AssertionError("no car " + registrationNumber);
    }

    @Test
    public void everyPlacedVehicleIsDrawnAndTheCameraFitsThem() throws Exception {
        openMap();
        // the map tab comes first
        assertFalse(mapFragment.isHidden());
        assertTrue(fragment(main, OrderFragment.class).isHidden());
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            String plate = new JSONObject(marker.getTitle()).getString("registrationNumber");
            // Neither plate may appear on any marker, car or label.
            assertFalse(plate.equals("苏A10019") || plate.equals("苏A10020"));
        }
        // GPS turned into the map's coordinates
        Marker first = car("苏A10001");
        // The tolerance is 0.001 degrees of latitude or longitude.
        assertEquals(32.0379, first.getPosition().latitude, 0.001);
        assertEquals(118.7852, first.getPosition().longitude, 0.001);

        CameraPosition camera = map.getCameraPosition();
        // The camera must have zoomed past 3 and be centred within 0.03 degrees of the vehicles.
        assertTrue(camera.zoom > 3);
        assertEquals(32.04, camera.target.latitude, 0.03);
        assertEquals(118.785, camera.target.longitude, 0.03);
        // The expected icon tier follows the zoom: 11 or more gives the 3x drawable, 7 to just
        // under 11 the 2x, and anything lower the base one. At zoom 12, for example, an online car
        // expects car_online_3x.
        int online = camera.zoom >= 11 ? R.drawable.car_online_3x : camera.zoom >= 7 ? R.drawable.car_online_2x : R.drawable.car_online;
        int offline = camera.zoom >= 11 ? R.drawable.car_offline_3x : camera.zoom >= 7 ? R.drawable.car_offline_2x : R.drawable.car_offline;
        assertEquals(online, first.getOptions().getIcon().getResourceId());
        assertEquals(offline, car("苏A10004").getOptions().getIcon().getResourceId());
    }

    @Test
    public void theRefreshButtonReloadsTheVehicles() {
        openMap();
        mapFragment.getView().findViewById(R.id.refreshiv).performClick();
        // The click clears the map at once, before any reply arrives, so the count is 0 here and
        // only then grows back.
        assertEquals(0, map.getMapScreenMarkers().size());
        awaitMarkers();
    }

    @Test
    public void tappingAMarkerListsTheVehiclesWithin50Metres() throws Exception {
        openMap();
        View view = mapFragment.getView();
        // The fragment's listener method is called directly with the car's marker, and idle() then
        // runs what it posted.
        mapFragment.onMarkerClick(car("苏A10001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, map.getCameraPosition().zoom, 0);
        // After the tap the zoom is 18, which is at least 11, so the 3x icon applies.
        assertEquals(R.drawable.car_online_3x, car("苏A10001").getOptions().getIcon().getResourceId());

        ListView list = view.findViewById(R.id.listView);
        // Two vehicles lie within 50 metres of the tapped car.
        assertEquals(2, rows(list));
        assertEquals(View.VISIBLE, view.findViewById(R.id.showLin).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.detailsLin).getVisibility());
        assertEquals("苏A10001", ((TextView) view.findViewById(R.id.registrationNumbertv)).getText().toString());
        assertEquals("QY2026121701", ((TextView) view.findViewById(R.id.orderNumbertv)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.usedTimetv)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(((TextView) view.findViewById(R.id.remainingAvailableRenttv)).getText().toString().endsWith("元"));

        // the vehicle beside it has no running order
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, view.findViewById(R.id.noOrdertv).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.detailsLin).getVisibility());
        view.findViewById(R.id.checkCard).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.detailsLin).getVisibility());
        view.findViewById(R.id.checkCard).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The order travels to the details screen as a Serializable extra under the key
        // "iSerializable".
        assertEquals("MS000001", ((ISerializable) details.getSerializableExtra("iSerializable")).orderId);
    }

    @Test
    public void aTouchOnTheMapHidesTheVehicleList() throws Exception {
        openMap();
        mapFragment.onMarkerClick(car("苏A10001"));
        shadowOf(Looper.getMainLooper()).idle();
        View view = mapFragment.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.showLin).getVisibility());

        View mapView = view.findViewById(R.id.map);
        // The touch is a single ACTION_DOWN at (10, 10); the camera change after it is what the
        // fragment reacts to by hiding the list.
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        mapFragment.onCameraChange(map.getCameraPosition());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.showLin).getVisibility());

        // a main screen opened after the login expired draws nothing, and a drag leaves it so
        ageLogin(3600);
        // A second EasyRentActivity is started from the same intent after the login has been aged
        // by 3600.
        MapFragment expired = fragment(start(EasyRentActivity.class, main.getIntent()), MapFragment.class);
        // No assertion follows, so this part passes as long as onTouch and onCameraChange return
        // without throwing.
        expired.onTouch(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        expired.onCameraChange(map.getCameraPosition());
    }

    @Test
    public void leavingTheScreenWhileTheVehiclesLoadIsSafe() {
        openMap();
        // Clearing the log means the search below can only match lines written after this refresh.
        ShadowLog.clear();
        // the server answers only once the screen is gone
        synchronized (server) {
            mapFragment.getView().findViewById(R.id.refreshiv).performClick();
            leave(main);
        }
        // Waits for a log line under the app's tag that contains "\ndata [", which shows the reply
        // was still handled after the activity was left.
        idleUntil(() -> ShadowLog.getLogsForTag("水木易租").stream().anyMatch(log -> log.msg.contains("\ndata [")));
    }
}
