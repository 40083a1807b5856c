package com.pridenor.easyrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Controller.Common.Search.MFFairySearchView;
import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.OrderDetailsActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderFragment;
import com.pridenor.easyrent.Controller.Login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;
import standin.RentalServer;

/**
 * Every test runs the app as its users start it: the launcher activity in Robolectric, against the
 * server stand-in on this machine, which the easyrent.server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String STAFF = "13800000001";

    protected RentalServer server;
    private final List<ActivityController<? extends AppCompatActivity>> started = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        String url = System.getProperty("easyrent.server");
        if (url == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + socket.getLocalPort();
            }
            System.setProperty("easyrent.server", url);
        }
        server = new RentalServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), new File("stubs/server/seed.json"));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /**
     * Leaves the screens a test started, as a person leaving the app would, so that no countdown
     * timer runs on into the next test.
     */
    @After
    public void stopServer() {
        for (ActivityController<? extends AppCompatActivity> controller : started) {
            if (controller.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                controller.pause();
            }
        }
        server.stop();
    }

    protected <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected IApplication app() {
        return (IApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; loader answers arrive from pool threads.
     */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The manifest's launcher activity, started as the launcher starts it.
     */
    protected LoginActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return start(LoginActivity.class, intent);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void agreeToTerms() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agreetv).performClick();
    }

    /**
     * Types the number, asks for the SMS code, reads it where the SMS gateway's stand-in writes
     * it, and logs in; returns the screen the login opens.
     */
    protected Intent loginFrom(LoginActivity login, String mobile) {
        type(login.getWindow().getDecorView(), R.id.cellNumberet, mobile);
        click(login, R.id.getVerificationtv);
        idleUntil(() -> server.sentCode(mobile) != null);
        type(login.getWindow().getDecorView(), R.id.verificationet, server.sentCode(mobile));
        click(login, R.id.selectedRel);
        click(login, R.id.submitiv);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * First start, consent, SMS-code login: the main screen it opens.
     */
    protected EasyRentActivity login() {
        LoginActivity login = launch();
        agreeToTerms();
        Intent next = loginFrom(login, STAFF);
        assertEquals(EasyRentActivity.class.getName(), next.getComponent().getClassName());
        return start(EasyRentActivity.class, next);
    }

    protected <T extends Fragment> T fragment(EasyRentActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected int rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Back on a screen after another one closed: it pauses and resumes.
     */
    protected void returnTo(Activity activity) {
        for (ActivityController<? extends AppCompatActivity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /**
     * Leaves a screen for good: it pauses, stops and is destroyed.
     */
    protected void leave(Activity activity) {
        for (ActivityController<? extends AppCompatActivity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * The order tab, once its first page has come.
     */
    protected OrderFragment orderTab(EasyRentActivity main) {
        main.findViewById(R.id.orderTabtv).performClick();
        OrderFragment orders = fragment(main, OrderFragment.class);
        ListView list = orders.getView().findViewById(R.id.listView);
        idleUntil(() -> rows(list) == 15);
        return orders;
    }

    /**
     * The order tab, searched for one order, whose card is tapped: the details screen it opens.
     */
    protected OrderDetailsActivity openOrder(EasyRentActivity main, String orderNumber) {
        OrderFragment orders = orderTab(main);
        ListView list = orders.getView().findViewById(R.id.listView);
        MFFairySearchView search = orders.getView().findViewById(R.id.searchView);
        ((EditText) search.getChildAt(0)).setText(orderNumber);
        idleUntil(() -> rows(list) == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.maincv).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        return start(OrderDetailsActivity.class, details);
    }

    /**
     * Moves the newest login back by the given seconds, as time passing would.
     */
    protected void ageLogin(long seconds) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("EasyRent.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update UserInfoNew set token_time = token_time - ?, sorted_key = sorted_key - ?", new Object[]{seconds, seconds});
        db.close();
    }
}
