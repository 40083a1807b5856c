/*
 * Hosts the map and order fragments in one container and swaps them by visibility, so each keeps
 * its view and state while hidden. onCreate first registers the screen with the application's
 * list, then builds the tabs: both fragments are added in one transaction and selectTab then hides
 * the order fragment. The tab labels are coloured to match whichever fragment is shown.
 */
package com.pridenor.easyrent.Controller.EasyRent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Controller.BaseActivity;
import com.pridenor.easyrent.Controller.EasyRent.Map.MapFragment;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderFragment;
import com.pridenor.easyrent.R;

/**
 * The main screen after a login: the map tab (地图, shown first) and the order tab (订单) under a
 * bottom tab bar, switched by showing one fragment and hiding the other.
 */
public class EasyRentActivity extends BaseActivity implements View.OnClickListener {
    private IApplication iApplication;

    private TextView mapTabtv;
    private TextView orderTabtv;

    private MapFragment mapFragment;
    private OrderFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_rent_layout);

        gConfiguration();
        initAllViews();
    }

    private void gConfiguration() {
        iApplication = (IApplication) getApplication();
        // Being in the list lets removeAllActivities finish this screen together with the others.
        iApplication.addActivity(this);
    }

    private void initAllViews() {
        mapTabtv = findViewById(R.id.mapTabtv);
        mapTabtv.setOnClickListener(this);
        orderTabtv = findViewById(R.id.orderTabtv);
        orderTabtv.setOnClickListener(this);

        mapFragment = new MapFragment();
        orderFragment = new OrderFragment();
        // Both fragments are added at once so a tab switch needs only show and hide; without the
        // hide they would lie on top of each other in the container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, mapFragment)
                .add(R.id.container, orderFragment)
                .commit();
        // Transactions run in the order they are committed, so this hide finds both fragments
        // already added.
        selectTab(mapFragment, orderFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapTabtv:
                selectTab(mapFragment, orderFragment);
                break;
            case R.id.orderTabtv:
                selectTab(orderFragment, mapFragment);
                break;
            default:
                break;
        }
    }

    private void selectTab(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        // Each label is coloured by comparing the shown fragment with its own, so exactly one
        // label has the main colour.
        mapTabtv.setTextColor(getResources().getColor(shown == mapFragment ? R.color.mainColor : R.color.unSelectedColor));
        orderTabtv.setTextColor(getResources().getColor(shown == orderFragment ? R.color.mainColor : R.color.unSelectedColor));
    }

    // Hide input
    public void hideInputByChild() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        // peekDecorView returns null while the window has no decor yet; then there is no window
        // token and nothing to hide.
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
