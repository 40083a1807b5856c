/*
 * A Robolectric test of the order tab list, run as one scenario on a logged-in main screen: the
 * first page loads, the next page is loaded on scrolling even after a failed try, a
 * pull-to-refresh reloads page 1, a search filters the list and clearing it restores the list, and
 * a card opens its order. The pull helper fakes a finger drag on the MFSwipeRefreshLayout and then
 * ends the spinner's animation by reflection. Rows are counted through the base class's rows,
 * while orderNumber reads the laid-out child views.
 */
package com.pridenor.easyrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridenor.easyrent.Controller.Common.Search.MFFairySearchView;
import com.pridenor.easyrent.Controller.Common.SwipeRefreshLayout.MFSwipeRefreshLayout;
import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderFragment;
import com.pridenor.easyrent.Serializable.ISerializable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * The running orders, paged, refreshed and searched.
 */
public class OrderListTest extends AppTestCase {

    /**
     * child is an index among the views currently laid out, not an adapter position, so it only
     * works once the list has children.
     */
    private String orderNumber(ListView list, int child) {
        return ((TextView) list.getChildAt(child).findViewById(R.id.orderNumbertv)).getText().toString();
    }

    /**
     * All events share the same timestamp. The drag goes from y 20 to 600 in 40-pixel steps, far
     * enough for the layout to start refreshing.
     */
    private void pull(MFSwipeRefreshLayout layout) throws Exception {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(layout.isRefreshing());
        // the spinner's animation ends, as it would on the next frames
        View spinner = layout.getChildAt(layout.getChildAt(0) instanceof ListView ? 1 : 0);
        // getMethod finds only public methods. setAccessible still lets the call go through when
        // the spinner's class itself isn't public.
        Method onAnimationEnd = spinner.getClass().getMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        onAnimationEnd.invoke(spinner);
    }

    @Test
    public void runningOrdersArePagedRefreshedAndSearched() throws Exception {
        EasyRentActivity main = login();
        OrderFragment orders = orderTab(main);
        ListView list = orders.getView().findViewById(R.id.listView);
        MFSwipeRefreshLayout refresh = orders.getView().findViewById(R.id.swipeRefreshLayout);

        // the first page, newest first
        idleUntil(() -> rows(list) == 15 && !refresh.isRefreshing() && list.getChildCount() > 0);
        assertEquals("QY2026121717", orderNumber(list, 0));
        assertEquals("进行中", ((TextView) list.getChildAt(0).findViewById(R.id.orderStatustv)).getText().toString());

        // scrolled to the end: the next page is added, also when the first try failed
        String token = app().token;
        // With the lapsed token the next-page request fails with the expired-login message. After
        // the real token is restored, the wait below shows a later try brings the total to 17
        // rows.
        app().token = "lapsed";
        // Selecting the last row, index 14, counts as reaching the end of the list.
        list.setSelection(14);
        idleUntil(() -> ShadowLog.getLogsForTag("水木易租").stream().anyMatch(log -> log.msg.equals("message 登录已失效,请重新登录")));
        app().token = token;
        idleUntil(() -> rows(list) == 17);

        // pulled down at the top: page 1 again
        list.setSelection(0);
        // The pull only counts as a refresh when the list is at its top, so the test waits until
        // position 0 is first visible.
        idleUntil(() -> list.getFirstVisiblePosition() == 0);
        pull(refresh);
        idleUntil(() -> rows(list) == 15 && !refresh.isRefreshing());

        // typed in the search box: filtered by order number; cleared: all again
        MFFairySearchView search = orders.getView().findViewById(R.id.searchView);
        ((EditText) search.getChildAt(0)).setText("21705");
        idleUntil(() -> rows(list) == 1 && list.getChildCount() == 1);
        assertEquals("QY2026121705", orderNumber(list, 0));
        // The search view's second child acts as the clear button: the text empties and all 15
        // rows return.
        search.getChildAt(1).performClick();
        idleUntil(() -> rows(list) == 15);
        assertEquals("", ((EditText) search.getChildAt(0)).getText().toString());

        // a tapped card opens its order
        idleUntil(() -> list.getChildCount() > 1);
        // Card 1 is the second newest order. Its serialized order carries status 2, which the list
        // shows as 进行中.
        list.getChildAt(1).findViewById(R.id.maincv).performClick();
        ISerializable order = (ISerializable) shadowOf(main).getNextStartedActivity().getSerializableExtra("iSerializable");
        assertEquals("MS000016", order.orderId);
        assertEquals("QY2026121716", order.orderNumber);
        assertEquals("13912340016", order.cellNumber);
        assertEquals(Integer.valueOf(2), order.orderStatus);
    }
}
