/*
 * Shows the vehicles returned by a server query on an AMap map, each as a car icon plus a label
 * with its registration number, and lets the user tap a marker to list nearby vehicles and see the
 * selected one's order. On resume, isExpired checks the newest login row in the local database. On
 * the first valid resume the views are set up and loadData sends the query. The success answer is
 * posted to the main thread, parsed into list with GPS coordinates converted for the map, joined
 * by a polyline, fitted into view and turned into markers. Each finished camera move clears the
 * map and rebuilds the markers sized for the new zoom. A marker tap fills items with vehicles
 * within 50 m, and list row taps move the selection. The MapView gets onCreate, onResume, onPause,
 * onDestroy and onSaveInstanceState forwarded from the fragment's own lifecycle.
 */
package com.pridenor.easyrent.Controller.EasyRent.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.OrderDetailsActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderStatus;
import com.pridenor.easyrent.Controller.Login.SelectType;
import com.pridenor.easyrent.R;
import com.pridenor.easyrent.Serializable.ISerializable;
import com.pridenor.easyrent.Service.AccessService.BSAccessService.BSAccessHandler;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.CustomProgressDialog.CustomProgressDialog;
import com.pridenor.easyrent.Utils.DBUtils.DBUtils;
import com.zyp.cardview.YcCardView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, camera, marker and touch listener, so every callback reads and writes the
 * same fields (list, items, idx, zoomLevel, wasZoomBy) on the UI thread.
 */
public class MapFragment extends Fragment implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnMapTouchListener {
    private View baseView;
    private View top;
    private TextView titletv;
    private LinearLayout left;
    private RelativeLayout backRel;
    private ImageView backiv;
    private LinearLayout right;
    private ImageView refreshiv;
    private LinearLayout showLin;
    private ListView listView;
    private MapListViewAdapter adapter;
    private YcCardView checkCard;
    private LinearLayout detailsLin;
    private TextView noOrdertv;
    private TextView registrationNumbertv;
    private TextView orderNumbertv;
    private TextView usedTimetv;
    private TextView remainingAvailableRenttv;
    private CustomProgressDialog m_pDialog;
    private MapView mMapView = null;
    private AMap aMap = null;
    private UiSettings mUiSettings;
    /**
     * Zoom used by the marker builders. It starts at 3, the smallest icon band. It is replaced by
     * the camera zoom when a camera move finishes, and by 18 on a marker tap.
     */
    private float zoomLevel = 3;
    /**
     * Rebuilt from list on each addMarkers call, one entry per vehicle, in the same order as
     * infoMarkers.
     */
    private ArrayList<MarkerOptions> carMarkers = new ArrayList<>();
    private ArrayList<MarkerOptions> infoMarkers = new ArrayList<>();
    /**
     * Vehicles within 50 m of the last tapped marker, which the list view shows. Rows are replaced
     * by copies rather than edited when the selection moves.
     */
    private List<MapData> items = new ArrayList<>();
    /**
     * Index into items of the selected row. onItemClick and the checkCard click both read it, so
     * it has to stay within items' range.
     */
    private Integer idx = 0;
    /**
     * True while the camera moves because of a marker tap, so onCameraChange keeps the panel open.
     * A touch-down or a refresh sets it back to false.
     */
    private boolean wasZoomBy = true;
    /**
     * Ensures the view lookup and the first query in onResume happen only once.
     */
    private boolean isFirstLoad = true;

    /**
     * Polyline points, one per vehicle in list, in the same order.
     */
    private List<LatLng> latLngs = new ArrayList<>();
    /**
     * Every vehicle from the last successful query that had usable coordinates, in server order.
     * Markers and the nearby search both read it.
     */
    private List<MapData> list = new ArrayList<>();

    private IApplication iApplication;
    private BSAccessHandler iBSAccessHandler;
    private DBUtils iDBUtils;
    private CommonUtils commonUtils;
    private ISerializable iSerializableExtra;
    /**
     * Its success answer is re-posted to the main looper before the map is touched.
     */
    private QueryAllVehiclesAsyncLoader queryAllVehiclesAsyncLoader = new QueryAllVehiclesAsyncLoader();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state and must be handed this call. It pairs with
        // mMapView.onCreate(savedInstanceState) in onCreateView.
        mMapView.onSaveInstanceState(outState);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs while the activity is attached, which gConfiguration needs for the application,
        // intent and dialog.
        gConfiguration();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.map_fragment, container, false);
        mMapView = baseView.findViewById(R.id.map);
        // Must come before getMap so the map view can restore its saved state first.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        mUiSettings = aMap.getUiSettings();
        // Only pinch zoom and panning stay on. There are no zoom buttons, rotation or tilt.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        // These three listeners drive the marker rebuild, the nearby list and the panel visibility
        // below.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapTouchListener(this);
        return baseView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        // When isExpired finds no login, or one older than an hour, nothing is set up, loaded or
        // resumed here.
        if (!isExpired()) {
            // Views are looked up and the first query sent only on the first resume. Later resumes
            // keep what is already drawn.
            if (isFirstLoad) {
                isFirstLoad = false;
                setNav("地图");
                initAllViews();

                // Clears the map so a reload does not stack a second set of markers and polylines.
                aMap.clear();
                loadData();
            }
            // Pairs with mMapView.onPause in onPause.
            mMapView.onResume();

            // Flags shared through the application object. If either is set, both are cleared
            // before reloading, so the same flag triggers only one query.
            if (iApplication.isCanceledByMap || iApplication.isReturnedByMap) {
                Log.i("水木易租", "取消订单或者强制还车了");
                iApplication.isCanceledByMap = false;
                iApplication.isReturnedByMap = false;
                aMap.clear();
                loadData();
            } else {
                Log.i("水木易租", "没有取消订单、没有强制还车");
            }
        }
    }

    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
        // Runs before mMapView.onDestroy so no queued answer can reach the destroyed map.
        iBSAccessHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void gConfiguration() {
        iApplication = (IApplication) getActivity().getApplication();
        // Bound to the main looper, so runnables posted to it run on the UI thread.
        iBSAccessHandler = new BSAccessHandler(getActivity(), Looper.getMainLooper());
        iDBUtils = DBUtils.getSharedInstance();
        commonUtils = CommonUtils.getInstance();
        iSerializableExtra = (ISerializable) getActivity().getIntent().getSerializableExtra("iSerializable");
        m_pDialog = CustomProgressDialog.createDialog(getActivity());
        // The dialog's layout is built once here, before showHud ever calls setTips or show.
        m_pDialog.createLayout();
    }

    private void setNav(String title) {
        top = baseView.findViewById(R.id.top);
        ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
        // The top view is given the status bar's height in pixels.
        layoutParams.height = getStatusBarHeight(getActivity());
        top.setLayoutParams(layoutParams);
        titletv = baseView.findViewById(R.id.titletv);
        titletv.setText(title);
        titletv.setTextColor(getResources().getColor(R.color.whiteColor));
        left = baseView.findViewById(R.id.left);
        backRel = left.findViewById(R.id.backRel);
        backRel.setOnClickListener(this);
        backiv = left.findViewById(R.id.backiv);
        // The back button gets a listener but is made unclickable and invisible. onClick has no
        // case for it.
        backRel.setClickable(false);
        backiv.setVisibility(View.INVISIBLE);
        right = baseView.findViewById(R.id.right);
    }

    private void initAllViews() {
        refreshiv = baseView.findViewById(R.id.refreshiv);
        refreshiv.setOnClickListener(this);
        showLin = baseView.findViewById(R.id.showLin);
        listView = baseView.findViewById(R.id.listView);
        // The adapter is built on the same items list that onMarkerClick later refills.
        adapter = new MapListViewAdapter(getActivity(), items, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected changes nothing.
                if (idx == position) {
                    Log.i("水木易租", "点击的是同一项");
                } else {
                    // The previously selected row is replaced by an unselected copy. Removing it
                    // and adding the copy at idx keeps its position.
                    MapData oldItem = items.get(idx);
                    MapData data1 = new MapData();
                    data1.token = oldItem.token;
                    data1.lat = oldItem.lat;
                    data1.lng = oldItem.lng;
                    data1.carStatus = oldItem.carStatus;
                    data1.registrationNumber = oldItem.registrationNumber;
                    data1.deviceNumber = oldItem.deviceNumber;
                    data1.orderStatus = oldItem.orderStatus;
                    data1.orderId = oldItem.orderId;
                    data1.orderNumber = oldItem.orderNumber;
                    data1.usedTime = oldItem.usedTime;
                    data1.traveledMileage = oldItem.traveledMileage;
                    data1.remainingAvailableRent = oldItem.remainingAvailableRent;
                    data1.selectType = SelectType.SELECT_TYPE_UNSELECTED;
                    data1.time = oldItem.time;
                    data1.name = oldItem.name;
                    data1.cellNumber = oldItem.cellNumber;
                    items.remove(oldItem);
                    items.add(idx, data1);

                    // The tapped row is then replaced by a selected copy. For example, with idx 0
                    // and a tap on row 2, row 0 becomes unselected, row 2 becomes selected, and
                    // idx becomes 2.
                    MapData newItem = items.get(position);
                    MapData data2 = new MapData();
                    data2.token = newItem.token;
                    data2.lat = newItem.lat;
                    data2.lng = newItem.lng;
                    data2.carStatus = newItem.carStatus;
                    data2.registrationNumber = newItem.registrationNumber;
                    data2.deviceNumber = newItem.deviceNumber;
                    data2.orderStatus = newItem.orderStatus;
                    data2.orderId = newItem.orderId;
                    data2.orderNumber = newItem.orderNumber;
                    data2.usedTime = newItem.usedTime;
                    data2.traveledMileage = newItem.traveledMileage;
                    data2.remainingAvailableRent = newItem.remainingAvailableRent;
                    data2.selectType = SelectType.SELECT_TYPE_SELECTED;
                    data2.time = newItem.time;
                    data2.name = newItem.name;
                    data2.cellNumber = newItem.cellNumber;
                    items.remove(newItem);
                    items.add(position, data2);

                    idx = position;

                    // Hands the adapter the updated list so the selection marks redraw.
                    adapter.setDataSource(items);

                    Integer orderStatus = data2.orderStatus;
                    // Order details show only for the two counting statuses. Any other status
                    // shows the no-order text instead.
                    if (orderStatus == OrderStatus.OrderStatusCounting || orderStatus == OrderStatus.OrderStatusCountingFinished) {
                        detailsLin.setVisibility(View.VISIBLE);
                        noOrdertv.setVisibility(View.INVISIBLE);
                        MapData data = items.get(idx);
                        registrationNumbertv.setText(data.registrationNumber);
                        orderNumbertv.setText(data.orderNumber);
                        usedTimetv.setText(data.usedTime);
                        remainingAvailableRenttv.setText(data.remainingAvailableRent + "元");
                    } else {
                        detailsLin.setVisibility(View.INVISIBLE);
                        noOrdertv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        checkCard = baseView.findViewById(R.id.checkCard);
        checkCard.setOnClickListener(this);
        detailsLin = baseView.findViewById(R.id.detailsLin);
        registrationNumbertv = baseView.findViewById(R.id.registrationNumbertv);
        orderNumbertv = baseView.findViewById(R.id.orderNumbertv);
        usedTimetv = baseView.findViewById(R.id.usedTimetv);
        remainingAvailableRenttv = baseView.findViewById(R.id.remainingAvailableRenttv);
        noOrdertv = baseView.findViewById(R.id.noOrdertv);

        // The whole panel stays hidden until a marker tap finds nearby vehicles.
        showLin.setVisibility(View.INVISIBLE);
        detailsLin.setVisibility(View.INVISIBLE);
        noOrdertv.setVisibility(View.INVISIBLE);
    }

    private void loadData() {
        // The progress dialog is hidden again by the success path, or by failure() for failed,
        // errored or unparsable answers.
        showHud("获取中...");
        queryAllVehicles();
    }

    private void loadFakeData() {
        latLngs.clear();
        latLngs.add(new LatLng(32.040000, 118.780000));
        latLngs.add(new LatLng(31.950000, 118.830000));
        latLngs.add(new LatLng(32.360000, 118.830000));
        latLngs.add(new LatLng(32.070000, 118.620000));
        latLngs.add(new LatLng(34.260000, 117.200000));
        latLngs.add(new LatLng(34.560000, 119.160000));
        latLngs.add(new LatLng(32.010000, 120.860000));
        latLngs.add(new LatLng(32.320000, 120.620000));
        latLngs.add(new LatLng(31.590000, 120.290000));
        latLngs.add(new LatLng(31.700000, 119.950000));
        list.clear();
        for (int i = 0; i < latLngs.size(); i++) {
            MapData data = new MapData();
            data.token = "";
            data.lat = latLngs.get(i).latitude;
            data.lng = latLngs.get(i).longitude;
            data.carStatus = CarStatus.CarStatusOffline;
            data.orderId = "orderId###" + String.valueOf(i);
            data.orderNumber = "QY2021###" + i;
            data.usedTime = "00:05:15";
            data.traveledMileage = 10.0;
            list.add(data);
        }

        aMap.addPolyline(new PolylineOptions().
                addAll(latLngs).width(5).color(getResources().getColor(R.color.mainClearColor)).
                lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).lineCapType(PolylineOptions.LineCapType.LineCapRound));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < list.size(); i++) {
            MapData data = list.get(i);
            builder.include(new LatLng(data.lat, data.lng));
        }
        LatLngBounds bounds = builder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 139));
    }

    private void queryAllVehicles() {
        // Only the success answer is posted to the handler. Failure and error go straight to
        // failure(), whose hideHud and showToast post to the UI thread themselves.
        queryAllVehiclesAsyncLoader.load("", iApplication.token, new QueryAllVehiclesAsyncLoader.Callback() {
            @Override
            public void success(String token, String message, String data) {
                // Handled on the main thread, where the camera callbacks also rebuild the markers
                // from the same lists. onDestroy drops it with the handler's other messages.
                iBSAccessHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        queryAllVehiclesSuccess(token, message, data);
                    }
                });
            }

            @Override
            public void failure(String message) {
                queryAllVehiclesFailure(message);
            }

            @Override
            public void error(String message) {
                queryAllVehiclesError(message);
            }
        });

    }

    private void queryAllVehiclesSuccess(String token, String message, String data) {
        Log.i("水木易租", " \nmessage " + message + "\ndata " + data);
        // An answer that comes after onDestroy is dropped.
        if (getActivity() == null) {
            return;
        }
        hideHud();
        showToast("获取成功");

        // A non-empty token in the answer replaces the stored one, and every MapData built below
        // carries it.
        if (!token.equals("")) {
            iApplication.token = token;
        }
        try {
            // If the text is not a JSON array, parsing throws before list is cleared, so the
            // previous vehicles stay.
            JSONArray jsonArray = new JSONArray(data);
            list.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Empty or "null" coordinate text skips the vehicle. An absent key makes get
                // throw, which ends the whole parse in the catch below.
                String lat = jsonObject.get("lat").toString();
                String lng = jsonObject.get("lng").toString();
                if (lat == null || lat.equals("") || lat.equals("null") || lng == null || lng.equals("") || lng.equals("null")) {
                    continue;
                }

                double lat_ = CommonUtils.getInstance().numberObject(jsonObject, "lat", true, true).doubleValue();
                double lng_ = CommonUtils.getInstance().numberObject(jsonObject, "lng", true, true).doubleValue();
                // A numeric zero in either coordinate also skips the vehicle. For example, lat 0
                // with lng 118.78 is left out.
                if (lat_ == 0 || lng_ == 0) {
                    continue;
                }

                MapData data1 = new MapData();
                data1.token = iApplication.token;
                double sourceLat = CommonUtils.getInstance().numberObject(jsonObject, "lat", true, true).doubleValue();
                double sourceLng = CommonUtils.getInstance().numberObject(jsonObject, "lng", true, true).doubleValue();
                try {
                    // Converts the GPS point into the coordinate system AMap draws in. A vehicle
                    // whose conversion throws is left out, and the loop continues with the next
                    // one.
                    CoordinateConverter converter = new CoordinateConverter(getActivity());
// CoordType.GPS 待转换坐标类型
                    converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 DPoint类型
                    converter.coord(new DPoint(sourceLat, sourceLng));
// 执行转换操作
                    DPoint desLatLng = converter.convert();

                    data1.lat = desLatLng.getLatitude();
                    data1.lng = desLatLng.getLongitude();
                } catch (Exception error) {
                    continue;
                }

                // carStatus chooses the car icon in carMarkerOptions.
                data1.carStatus = CommonUtils.getInstance().numberObject(jsonObject, "carStatus", true).intValue();
                data1.registrationNumber = CommonUtils.getInstance().stringObject(jsonObject, "vehiidno");
                data1.deviceNumber = CommonUtils.getInstance().stringObject(jsonObject, "devidno");
                // miniSerialNo marks a vehicle with an order, and the order fields are read only
                // then. Otherwise they are blanked and the status is OrderStatusNone, so the label
                // uses the no-order layout.
                if (jsonObject.has("miniSerialNo")) {
                    data1.orderStatus = CommonUtils.getInstance().numberObject(jsonObject, "orderStatus", true).intValue();
                    data1.orderId = CommonUtils.getInstance().stringObject(jsonObject, "miniSerialNo");
                    data1.orderNumber = CommonUtils.getInstance().stringObject(jsonObject, "showNo");
                    data1.usedTime = CommonUtils.getInstance().stringObject(jsonObject, "runningTime");
                    data1.traveledMileage = 0.0;
                    data1.remainingAvailableRent = CommonUtils.getInstance().numberObject(jsonObject, "surplusMoney", true, true).doubleValue();
                    data1.selectType = SelectType.SELECT_TYPE_UNSELECTED;
                    data1.time = CommonUtils.getInstance().stringObject(jsonObject, "createTime");
                    data1.name = "";
                    data1.cellNumber = CommonUtils.getInstance().stringObject(jsonObject, "telephone");
                } else {
                    data1.orderStatus = OrderStatus.OrderStatusNone;
                    data1.orderId = "";
                    data1.orderNumber = "";
                    data1.usedTime = "";
                    data1.traveledMileage = 0.0;
                    data1.remainingAvailableRent = 0.0;
                    data1.selectType = SelectType.SELECT_TYPE_UNSELECTED;
                    data1.time = "";
                    data1.name = "";
                    data1.cellNumber = "";
                }
                list.add(data1);
            }

            // Rebuilt from list so the polyline and bounds use the converted coordinates, in
            // server order.
            latLngs.clear();
            for (int i = 0; i < list.size(); i++) {
                latLngs.add(new LatLng(list.get(i).lat, list.get(i).lng));
            }

            aMap.addPolyline(new PolylineOptions().
                    addAll(latLngs).width(5).color(getResources().getColor(R.color.mainClearColor)).
                    lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).lineCapType(PolylineOptions.LineCapType.LineCapRound));
            // Bounds include every vehicle. The camera then animates to fit them with 139 px of
            // padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngs.size(); i++) {
                builder.include(latLngs.get(i));
            }
            LatLngBounds bounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 139));

            // These markers use the zoom from before the animation. They are replaced in
            // onCameraChangeFinish once the camera settles.
            addMarkers();
        } catch (JSONException error) {
            // A malformed entry ends the parse. The vehicles added so far stay in list, but
            // nothing is drawn for them here.
            failure("获取失败");
        }
    }

    private void queryAllVehiclesFailure(String message) {
        Log.i("水木易租", "message " + message);
        failure("获取失败");
    }

    private void queryAllVehiclesError(String message) {
        Log.i("水木易租", "message " + message);
        failure("获取失败");
    }

    private void failure(String failure) {
        // Returns early once the fragment has left its activity, since hideHud and showToast need
        // it.
        if (getActivity() == null) {
            return;
        }
        hideHud();
        showToast(failure);
    }

    private void addMarkers() {
        // Both option lists are rebuilt from scratch. Callers clear the map first, so old markers
        // are not left under the new ones.
        carMarkers.clear();
        infoMarkers.clear();
        for (MapData data : list) {
            carMarkerOptions(data);
            infoMarkerOptions(data);
        }

        // Cars are added before labels. The false argument leaves the camera where it is.
        aMap.addMarkers(carMarkers, false);
        aMap.addMarkers(infoMarkers, false);
    }

    private void carMarkerOptions(MapData data) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Any carStatus other than offline or online keeps this default offline icon.
        Integer icon = R.drawable.car_offline;
        switch (data.carStatus) {
            case CarStatus.CarStatusOffline:
                // Icon size follows the zoom band: under 7 small, 7 to under 11 medium, and 11 or
                // more, or under 3, large. For example, an online car at zoom 8.2 gets
                // car_online_2x, and one at zoom 18 gets car_online_3x.
                if (zoomLevel >= 3 && zoomLevel < 7) {
                    icon = R.drawable.car_offline;
                } else if (zoomLevel >= 7 && zoomLevel < 11) {
                    icon = R.drawable.car_offline_2x;
                } else if (zoomLevel >= 11 && zoomLevel < 15) {
                    icon = R.drawable.car_offline_3x;
                } else {
                    icon = R.drawable.car_offline_3x;
                }
                break;
            case CarStatus.CarStatusOnline:
                if (zoomLevel >= 3 && zoomLevel < 7) {
                    icon = R.drawable.car_online;
                } else if (zoomLevel >= 7 && zoomLevel < 11) {
                    icon = R.drawable.car_online_2x;
                } else if (zoomLevel >= 11 && zoomLevel < 15) {
                    icon = R.drawable.car_online_3x;
                } else {
                    icon = R.drawable.car_online_3x;
                }
                break;
            default:
                break;
        }
        // Centered on the vehicle point. The title carries the vehicle as JSON for onMarkerClick,
        // and the info window is off.
        markerOptions.
                position(new LatLng(data.lat, data.lng)).
                title(getTitle(data)).
                snippet("").
                draggable(false).
                visible(true).
                anchor(0.5f, 0.5f).
                icon(BitmapDescriptorFactory.fromResource(icon)).
                infoWindowEnable(false);
        carMarkers.add(markerOptions);
    }

    private void infoMarkerOptions(MapData data) {
        // Vehicles with a counting or counting-finished order get the order label layout. All
        // others get the no-order layout.
        if (data.orderStatus == OrderStatus.OrderStatusCounting || data.orderStatus == OrderStatus.OrderStatusCountingFinished) {
            // Inflated fresh on every rebuild and turned into a bitmap by fromView in infoMarker.
            View markerView = getLayoutInflater().inflate(R.layout.info_marker_order_layout, null);
            TextView registrationNumbertv = markerView.findViewById(R.id.registrationNumbertv);
            registrationNumbertv.setText(data.registrationNumber);

            infoMarker(data, markerView);
        } else {
            View markerView = getLayoutInflater().inflate(R.layout.info_marker_no_order_layout, null);
            TextView registrationNumbertv = markerView.findViewById(R.id.registrationNumbertv);
            registrationNumbertv.setText(data.registrationNumber);

            infoMarker(data, markerView);
        }
    }

    private void infoMarker(MapData data, View markerView) {
        MarkerOptions markerOptions = new MarkerOptions();
        // The vertical anchor grows with the zoom band so the label clears the larger car icon.
        // For a 40 px tall label, anchor 1.5 puts its bottom edge 20 px above the point, and 2.1
        // puts it 44 px above.
        if (zoomLevel >= 3 && zoomLevel < 7) {
            markerOptions.
                    position(new LatLng(data.lat, data.lng)).
                    title(getTitle(data)).
                    snippet("").
                    draggable(false).
                    visible(true).
                    anchor(0.5f, 1.5f).
                    icon(BitmapDescriptorFactory.fromView(markerView)).
                    infoWindowEnable(false);
        } else if (zoomLevel >= 7 && zoomLevel < 11) {
            markerOptions.
                    position(new LatLng(data.lat, data.lng)).
                    title(getTitle(data)).
                    snippet("").
                    draggable(false).
                    visible(true).
                    anchor(0.5f, 1.8f).
                    icon(BitmapDescriptorFactory.fromView(markerView)).
                    infoWindowEnable(false);
        } else if (zoomLevel >= 11 && zoomLevel < 15) {
            markerOptions.
                    position(new LatLng(data.lat, data.lng)).
                    title(getTitle(data)).
                    snippet("").
                    draggable(false).
                    visible(true).
                    anchor(0.5f, 2.1f).
                    icon(BitmapDescriptorFactory.fromView(markerView)).
                    infoWindowEnable(false);
        } else {
            markerOptions.
                    position(new LatLng(data.lat, data.lng)).
                    title(getTitle(data)).
                    snippet("").
                    draggable(false).
                    visible(true).
                    anchor(0.5f, 2.1f).
                    icon(BitmapDescriptorFactory.fromView(markerView)).
                    infoWindowEnable(false);
        }
        infoMarkers.add(markerOptions);
    }

    /**
     * Packs every field of the vehicle into the marker title so onMarkerClick can recover the
     * position and order status of the tapped marker.
     */
    private String getTitle(MapData data) {
        JSONObject title = new JSONObject();
        try {
            title.put("token", data.token);
            title.put("lat", data.lat);
            title.put("lng", data.lng);
            title.put("carStatus", data.carStatus);
            title.put("registrationNumber", data.registrationNumber);
            title.put("deviceNumber", data.deviceNumber);
            title.put("orderStatus", data.orderStatus);
            title.put("orderId", data.orderId);
            title.put("orderNumber", data.orderNumber);
            title.put("usedTime", data.usedTime);
            title.put("traveledMileage", data.traveledMileage);
            title.put("remainingAvailableRent", data.remainingAvailableRent);
            title.put("selectType", data.selectType);
            title.put("time", data.time);
            title.put("name", data.name);
            title.put("cellNumber", data.cellNumber);
            return title.toString();
        } catch (JSONException error) {
            error.printStackTrace();
            // Returns an empty title if any put fails.
            return "";
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshiv:
                // Clearing wasZoomBy lets the camera animation after the reload hide the panel.
                // The map is cleared and the vehicles queried again.
                wasZoomBy = false;
                aMap.clear();
                loadData();
                break;
            case R.id.checkCard:
                // Acts on the selected row, and opens the order details only for the two counting
                // statuses.
                MapData data = items.get(idx);
                if (data.orderStatus == OrderStatus.OrderStatusCounting || data.orderStatus == OrderStatus.OrderStatusCountingFinished) {
                    Log.i("水木易租", "有订单信息，跳转");
                    // The order fields travel under the key "iSerializable", the same key
                    // gConfiguration reads from an incoming intent.
                    ISerializable iSerializable = new ISerializable();
                    iSerializable.orderId = data.orderId;
                    iSerializable.orderNumber = data.orderNumber;
                    iSerializable.time = data.time;
                    iSerializable.name = data.name;
                    iSerializable.cellNumber = data.cellNumber;
                    iSerializable.orderStatus = data.orderStatus;
                    gotoNext(OrderDetailsActivity.class, iSerializable);
                } else {
                    Log.i("水木易租", "无订单信息，不跳转");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Only camera moves started by a touch or a refresh hide the panel. The programmatic zoom
        // in onMarkerClick sets wasZoomBy to true to keep it open.
        // showLin is null when the login had expired at resume and the views were never set up.
        if (!wasZoomBy && showLin != null) {
            showLin.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // clear removes every overlay, the polyline included. Only the markers are added back,
        // built for the zoom just reached.
        aMap.clear();
        zoomLevel = cameraPosition.zoom;
        addMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i("水木易租", "onMarkerClick");
        // Set before the camera moves, so the resulting onCameraChange keeps the panel visible.
        wasZoomBy = true;
        aMap.clear();
        // Zoom 18 falls in the top band, so rebuilt markers use the largest icons and anchor 2.1.
        zoomLevel = 18;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        addMarkers();
        try {
            // Reads back the JSON that getTitle stored on the tapped marker.
            JSONObject title = new JSONObject(marker.getTitle());
            LatLng markerLatLng = new LatLng(commonUtils.numberObject(title, "lat", true, true).doubleValue(), commonUtils.numberObject(title, "lng", true, true).doubleValue());
            // items is refilled from the full list on every tap.
            items.clear();
            for (int i = 0; i < list.size(); i++) {
                MapData data = list.get(i);
                LatLng mapLatLng = new LatLng(data.lat, data.lng);
                float distance = AMapUtils.calculateLineDistance(markerLatLng, mapLatLng);
                // A vehicle within 50 m is listed, but only one at distance 0 is marked selected.
                // For example, a vehicle 30 m away is listed unselected, and the tapped vehicle
                // itself is selected.
                if (distance <= 50) {
                    MapData data2 = new MapData();
                    data2.token = data.token;
                    data2.lat = data.lat;
                    data2.lng = data.lng;
                    data2.carStatus = data.carStatus;
                    data2.registrationNumber = data.registrationNumber;
                    data2.deviceNumber = data.deviceNumber;
                    data2.orderStatus = data.orderStatus;
                    data2.orderId = data.orderId;
                    data2.orderNumber = data.orderNumber;
                    data2.usedTime = data.usedTime;
                    data2.traveledMileage = data.traveledMileage;
                    data2.remainingAvailableRent = data.remainingAvailableRent;
                    if (distance == 0) {
                        data2.selectType = SelectType.SELECT_TYPE_SELECTED;
                    } else {
                        data2.selectType = SelectType.SELECT_TYPE_UNSELECTED;
                    }
                    data2.time = data.time;
                    data2.name = data.name;
                    data2.cellNumber = data.cellNumber;
                    items.add(data2);
                }
            }
            // If no vehicle is within range, idx and the panel keep their previous state.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).selectType == SelectType.SELECT_TYPE_SELECTED) {
                        // When several rows are selected, for example two vehicles at the same
                        // point, idx ends on the last one.
                        idx = i;
                    }
                }

                showLin.setVisibility(View.VISIBLE);
                adapter.setDataSource(items);
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                // The list is sized to 28 dp per row. At density 3 that is 84 px per row, so 3
                // rows are 252 px.
                layoutParams.height = dp2px(28) * items.size();
                listView.setLayoutParams(layoutParams);

                // The status comes from the tapped marker's title, while the text shown comes from
                // the row at idx.
                Integer orderStatus = commonUtils.numberObject(title, "orderStatus", true).intValue();
                if (orderStatus == OrderStatus.OrderStatusCounting || orderStatus == OrderStatus.OrderStatusCountingFinished) {
                    detailsLin.setVisibility(View.VISIBLE);
                    noOrdertv.setVisibility(View.INVISIBLE);
                    MapData data = items.get(idx);
                    registrationNumbertv.setText(data.registrationNumber);
                    orderNumbertv.setText(data.orderNumber);
                    usedTimetv.setText(data.usedTime);
                    remainingAvailableRenttv.setText(data.remainingAvailableRent + "元");
                } else {
                    detailsLin.setVisibility(View.INVISIBLE);
                    noOrdertv.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }
        // Returning false leaves the marker's default click handling to the map.
        return false;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Only the touch-down resets the flag, so every user gesture that moves the camera hides
        // the panel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i("水木易租", "MotionEvent.ACTION_DOWN");
            wasZoomBy = false;
        }
    }

    /**
     * Passes the data under the key "iSerializable".
     */
    private void gotoNext(Class cls, ISerializable iSerializable) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("iSerializable", iSerializable);
        startActivity(intent);
    }

    private void showHud(final String tip) {
        // Runs on the UI thread, so callers on any thread can use it, as long as the fragment
        // still has its activity.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                m_pDialog.setTips(tip);
                m_pDialog.show();
            }
        });
    }

    private void hideHud() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                m_pDialog.dismiss();
            }
        });
    }

    private void showToast(final String text) {
        // The activity is kept for the toast, which may run after the fragment is gone.
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the platform dimension "status_bar_height" and returns its size in pixels for the
     * given context.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Converts dp to pixels with the current density and truncates the result. For example, 28 dp
     * at density 2.75 gives 77 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Reports true, meaning no usable login, when the table has no rows or when the newest row's
     * token is an hour old or older. The database is closed on every return path.
     */
    private boolean isExpired() {
        iDBUtils.openSQLiteDatabase(getActivity());
        // Rows are ordered so the first one is the most recent login.
        Cursor cursor = iDBUtils.rawQuery("select * from UserInfoNew order by sorted_key desc", null);
        if (!cursor.moveToFirst()) {
            Log.i("水木易租", "@@@没有登录过...");
            cursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }
        if (cursor.moveToFirst()) {
            // token_time is stored in seconds and compared with the current time in seconds. For
            // example, a stored 1000 with the current time at 4599 gives 3599, which is still
            // valid, while 4600 gives 3600, which counts as expired.
            long oldTokenTime = cursor.getLong(cursor.getColumnIndex("token_time"));
            long currentTokenTime = System.currentTimeMillis() / 1000;
            long tokenTime = currentTokenTime - oldTokenTime;
            Log.i("水木易租", "@@@原来的token时间戳 " + oldTokenTime + " 当前的时间戳 " + currentTokenTime + " 相差 " + tokenTime);
            if (tokenTime < 3600) {
                Log.i("水木易租", "@@@token 未过期" + "\ntoken " + iApplication.cellNumber + "\n手机号 " + iApplication.cellNumber + "\nuserId " + iApplication.userId + "\nusername " + iApplication.username + "\nrealname " + iApplication.realname);
                cursor.close();
                iDBUtils.closeSQLiteDatabase();
                return false;
            } else {
                Log.i("水木易租", "@@@token 已过期");
                cursor.close();
                iDBUtils.closeSQLiteDatabase();
                return true;
            }
        }
        cursor.close();
        iDBUtils.closeSQLiteDatabase();
        return true;
    }

}
