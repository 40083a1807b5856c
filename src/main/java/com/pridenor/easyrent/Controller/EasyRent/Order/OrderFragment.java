/*
 * Shows the paged, searchable order list inside the host activity. On each resume it first checks
 * the local database that the saved login token is under an hour old. Only then does it build the
 * views, once, and reload page one. Refresh, search edits and load-more all go through
 * queryOrderListPage, which sends token, page size, page and search key to
 * QueryOrderListPageAsyncLoader. The shared isLoadMore and currPage decide whether results replace
 * or append rows, which spinner stops and how a failure is undone. Tapping a row opens the order
 * details screen.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Controller.Common.Search.MFFairySearchView;
import com.pridenor.easyrent.Controller.Common.SwipeRefreshLayout.MFSwipeRefreshLayout;
import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.OrderDetailsActivity;
import com.pridenor.easyrent.R;
import com.pridenor.easyrent.Serializable.ISerializable;
import com.pridenor.easyrent.Service.AccessService.BSAccessService.BSAccessHandler;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.CustomProgressDialog.CustomProgressDialog;
import com.pridenor.easyrent.Utils.DBUtils.DBUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements View.OnClickListener,ListView.OnItemClickListener {

    private IApplication iApplication;
    /**
     * Bound to the main looper in gConfiguration; its pending callbacks and messages are all
     * dropped in onDestroy.
     */
    private BSAccessHandler iBSAccessHandler;
    private DBUtils iDBUtils;
    private CommonUtils commonUtils;
    private CustomProgressDialog m_pDialog;

    private View baseView;
    private View top;
    private TextView titletv;
    private LinearLayout left;
    private RelativeLayout backRel;
    private ImageView backiv;
    private LinearLayout right;
    /**
     * Read from the host activity's intent under the key "iSerializable" when the fragment is
     * created.
     */
    private ISerializable iSerializableExtra;

    private MFFairySearchView searchView;
    /**
     * Sent with every page request; it starts empty, each search edit replaces it and the clear
     * button empties it.
     */
    private String searchKey = "";
    
    private TextView canceltv;


    private MFSwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private OrderListViewAdapter adapter;
    /**
     * Backs the adapter. A refresh clears it before new rows arrive, while load-more appends to
     * it.
     */
    private List<OrderItemData> items = new ArrayList<>();

    /**
     * Set by loadMoreData and cleared by loadData. It chooses between append and replace on
     * success, between step-back and clear on failure, and which indicator endMJRefreshing stops.
     */
    private boolean isLoadMore = false;
    private Integer pageSize = 15;
    /**
     * One-based page number; loadData resets it to 1 and loadMoreData advances it.
     */
    private int currPage = 1;

    private QueryOrderListPageAsyncLoader queryOrderListPageAsyncLoader = new QueryOrderListPageAsyncLoader();

    /**
     * Makes setNav and initAllViews run on the first non-expired resume only, so listeners and the
     * adapter are not created twice.
     */
    private boolean isFirstLoad = true;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the host activity already attached, since gConfiguration reads its application and
        // intent.
        gConfiguration();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        baseView = inflater.inflate(R.layout.order_fragment,container,false);
        return baseView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // With an expired or missing login nothing is built or loaded, and the views stay
        // uninitialized until a later resume passes this check.
        if (!isExpired()) {


            if (isFirstLoad) {
                isFirstLoad = false;

                setNav("订单");
                initAllViews();
            }


            // Both branches reload page one; the branch only clears the two application-wide flags
            // so that they do not carry over to the next resume.
            if (iApplication.isCanceledByOrder || iApplication.isReturnedByOrder) {
                Log.i("水木易租", "取消订单或者强制还车了");
                iApplication.isCanceledByOrder = false;
                iApplication.isReturnedByOrder = false;
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
            else {
                Log.i("水木易租", "没有取消订单、没有强制还车");

                swipeRefreshLayout.setRefreshing(true);
                loadData();

            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops anything still queued on the handler so that nothing runs against this fragment
        // after it is destroyed.
        iBSAccessHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    private void gConfiguration () {

        // Cast to the app's Application subclass, which holds the shared token and the order flags
        // read in onResume.
        iApplication = (IApplication)getActivity().getApplication();
        iBSAccessHandler = new BSAccessHandler(getActivity(), Looper.getMainLooper());
        iDBUtils = DBUtils.getSharedInstance();
        commonUtils = CommonUtils.getInstance();

        iSerializableExtra = (ISerializable)getActivity().getIntent().getSerializableExtra("iSerializable");

    }

    private void setNav(String title) {

        top = baseView.findViewById(R.id.top);
        ViewGroup.LayoutParams topParams = top.getLayoutParams();
        // The top spacer is made exactly as tall as the system status bar.
        topParams.height = getStatusBarHeight(getActivity());
        top.setLayoutParams(topParams);

        titletv = baseView.findViewById(R.id.titletv);
        titletv.setText(title);
        titletv.setTextColor(getResources().getColor(R.color.whiteColor));

        left = baseView.findViewById(R.id.left);

        backRel = left.findViewById(R.id.backRel);
        backRel.setOnClickListener(this);


        backiv = left.findViewById(R.id.backiv);

        // The click listener stays attached, but the back area is made unclickable and its icon
        // hidden, so it shows and does nothing.
        backRel.setClickable(false);
        backiv.setVisibility(View.INVISIBLE);

        right = baseView.findViewById(R.id.right);

    }

    private void initAllViews() {


        searchView = baseView.findViewById(R.id.searchView);

        // Clearing hides the keyboard, empties the key and writes the empty text back into the
        // view.
        searchView.setOnClearClickListener(new MFFairySearchView.OnClearClickListener() {
            @Override
            public void onClick(String clearText) {
                ((EasyRentActivity)getActivity()).hideInputByChild();
                Log.i("水木易租", "清空");
                searchKey = "";
                searchView.setSearchText(searchKey);

            }
        });
        searchView.setOnCancelClickListener(new MFFairySearchView.OnCancelClickListener() {
            @Override
            public void onClick() {

            }
        });
        // Each text change starts a fresh query: rows are emptied at once and loadData requests
        // page one filtered by the new key.
        searchView.setOnEditChangeListener(new MFFairySearchView.OnEditChangeListener() {
            @Override
            public void onEditChanged(String text) {
                Log.i("水木易租", "@@搜索关键字 " + text);
                searchKey = text;
                items.clear();
                adapter.notifyDataSetChanged();
                loadData();

            }
        });

        searchView.setOnEnterClickListener(new MFFairySearchView.OnEnterClickListener() {
            @Override
            public void onEnterClick(String text) {

                Log.i("水木易租", "@@@搜索关键字 " + text);

                ((EasyRentActivity)getActivity()).hideInputByChild();

            }
        });


        canceltv = baseView.findViewById(R.id.canceltv);

        canceltv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((EasyRentActivity)getActivity()).hideInputByChild();
            }
        });


        swipeRefreshLayout = baseView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(R.color.mainColor);


        listView = baseView.findViewById(R.id.listView);

        // The adapter is built over this fragment's items list; every later update still goes
        // through setDataSource or notifyDataSetChanged.
        adapter = new OrderListViewAdapter(getActivity(),items,getActivity());
        adapter.setOnItemClickListener(new OrderListViewAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, Integer position) {

                Log.i("水木易租", "@@@@@@@@ position " + position);

                ISerializable iSerializable = new ISerializable();
                // The tapped row's fields are copied into a serializable holder that gotoNext
                // passes to the details screen.
                iSerializable.orderId = items.get(position).orderId;
                iSerializable.orderNumber = items.get(position).orderNumber;
                iSerializable.time = items.get(position).time;
                iSerializable.name = items.get(position).name;
                iSerializable.cellNumber = items.get(position).cellNumber;
                iSerializable.orderStatus = items.get(position).orderStatus;

                gotoNext(OrderDetailsActivity.class,iSerializable);
            }
        });

        listView.setAdapter(adapter);

        // Passes the page size (15) to the custom refresh layout.
        swipeRefreshLayout.setItemCount(pageSize);
        swipeRefreshLayout.measure(0,0);
        swipeRefreshLayout.setRefreshing(true);

        initialization();

    }

    private void initialization() {

        // Pull-to-refresh restarts from page one, and reaching the bottom asks for the next page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        swipeRefreshLayout.setOnLoadMoreListener(new MFSwipeRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });

        swipeRefreshLayout.setListViewScrollListener(new MFSwipeRefreshLayout.onListViewScrollListener() {
            @Override
            public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Clearing isLoadMore before the request makes its result replace the list instead of
     * appending.
     */
    private void loadData() {
        isLoadMore = false;
        currPage = 1;
        queryOrderListPage();
    }

    /**
     * The page number is advanced before the request; a failed load-more steps it back.
     */
    private void loadMoreData() {
        isLoadMore = true;
        currPage++;
        queryOrderListPage();
    }

    /**
     * Fills the list with 15 fixed placeholder rows, all with the counting status, without any
     * network call.
     */
    private void loadFakeData() {

        endMJRefreshing();

        items.clear();

        for (int i=0; i<15; i++) {
            OrderItemData orderItemData = new OrderItemData();
            orderItemData.token = "";
            orderItemData.orderNumber = "QY2021062201";
            orderItemData.time = "2021年06月24号";
            orderItemData.name = "测试用户";
            orderItemData.cellNumber = "138****0000";
            orderItemData.orderStatus = OrderStatus.OrderStatusCounting;

            items.add(orderItemData);
        }

        adapter.setDataSource(items);

    }


    private void queryOrderListPage() {

        // The first argument is passed as an empty string. Results come back through the three
        // callbacks, which route to the success, failure and error handlers below.
        queryOrderListPageAsyncLoader.load("", iApplication.token, pageSize, currPage, searchKey, new QueryOrderListPageAsyncLoader.Callback() {
            @Override
            public void success(String token, String message, String data) {

                queryOrderListPageSuccess(token,message,data);
            }

            @Override
            public void failure(String message) {

                queryOrderListPageFailure(message);
            }

            @Override
            public void error(String message) {

                queryOrderListPageError(message);
            }
        });
    }


    private void queryOrderListPageSuccess(String token, String message, String data) {

        Log.i("水木易租", " \nmessage " + message + "\ndata " + data);

        // An answer that comes after the fragment left its activity is dropped.
        if (getActivity() == null) {
            return;
        }

        endMJRefreshing();

        // A non-empty token in the answer replaces the shared one, so later requests use it.
        if (!token.equals("")) {
            iApplication.token = token;
        }

        try {

            // Rows are read from the "records" array of the data object; a missing key or
            // malformed data throws JSONException and falls to failure.
            JSONArray jsonArray =  new JSONObject(data).getJSONArray("records");

            // On refresh, old rows are dropped only once a valid answer arrives, so a parse error
            // before this point leaves them for failure to clear.
            if (!isLoadMore) {
                items.clear();
            }

            for (int i=0; i<jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                OrderItemData orderItemData = new OrderItemData();
                orderItemData.token = iApplication.token;
                // Each record's miniSerialNo becomes the order id and showNo the displayed number.
                // The name stays empty and every row gets the counting status, whatever the record
                // holds.
                orderItemData.orderId = commonUtils.stringObject(jsonObject,"miniSerialNo");
                orderItemData.orderNumber = commonUtils.stringObject(jsonObject,"showNo");;
                orderItemData.time = commonUtils.stringObject(jsonObject,"createTime");
                orderItemData.name = "";
                orderItemData.cellNumber = commonUtils.stringObject(jsonObject,"telephone");
                orderItemData.orderStatus = OrderStatus.OrderStatusCounting;

                items.add(orderItemData);

            }

            // The adapter is updated on the UI thread because this callback may arrive on another
            // thread.
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setDataSource(items);
                }
            });

        }
        catch (JSONException e) {
            // A parse error is handled like a failed request, including the page step-back on
            // load-more.
            failure("");
        }



    }

    private void queryOrderListPageFailure(String message) {
        Log.i("水木易租", "message " + message);
        failure("");
    }

    private void queryOrderListPageError(String message) {
        Log.i("水木易租", "message " + message);
        failure("");
    }


    /**
     * The error text is not shown. A failed refresh empties the list, while a failed load-more
     * keeps the rows already loaded and steps the page number back, so the next try asks for the
     * same page.
     */
    private void failure(String error) {

        if (getActivity() == null) {
            return;
        }

        endMJRefreshing();

        if (!isLoadMore) {
            items.clear();
        } else {
            currPage--;
        }

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setDataSource(items);
            }
        });

    }

    /**
     * Only one indicator is stopped: the pull spinner after a refresh, if it is still spinning, or
     * the loading footer after load-more. isLoadMore is read when the posted task runs, not when
     * it is queued.
     */
    private void endMJRefreshing() {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isLoadMore) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                if (isLoadMore) {
                    swipeRefreshLayout.setLoading(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

    }

    /**
     * The holder travels under the same "iSerializable" key that gConfiguration reads back from an
     * intent.
     */
    private void gotoNext(Class activity,ISerializable iSerializable) {

        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra("iSerializable", iSerializable);
        startActivity(intent);

    }

    private void showHud(final String tips) {

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.setTips(tips);
                m_pDialog.show();
            }
        });

    }

    private void hideHud() {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.dismiss();
            }
        });
    }

    private void showToast(final String message){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private int getScreenWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 10.3 dp gives 20.6
     * + 0.5 = 21.1, so 21.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in reverse: at density 2.0, 31 px gives 15.5 + 0.5 = 16.0, so 16.
     */
    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Lets the framework convert using the current display metrics; the cast truncates instead of
     * rounding.
     */
    private int dp2px(int dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    /**
     * Opens the database for the duration of the check, and every return path closes both the
     * cursor and the database first.
     */
    private boolean isExpired() { // token 有效期一个小时

        iDBUtils.openSQLiteDatabase(getActivity());
        // Only the first row is read, which is the one with the highest sorted_key.
        String sql = "select * from UserInfoNew order by sorted_key desc";
        Cursor cursor = iDBUtils.rawQuery(sql,null);

        // An empty table means no login was ever saved, which counts as expired.
        if (!cursor.moveToFirst()) {
            Log.i("水木易租", "@@@没有登录过...");

            cursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }

        if (cursor.moveToFirst()) {

            long tokenTime = cursor.getLong(cursor.getColumnIndex("token_time"));
            // token_time is compared in seconds, so the current time is divided down from
            // milliseconds.
            long currentTime = System.currentTimeMillis() / 1000;
            long timeDifference = currentTime - tokenTime;

            Log.i("水木易租", "@@@原来的token时间戳 " + tokenTime + " 当前的时间戳 " + currentTime + " 相差 " + timeDifference);

            // Expiry is strict at 3600 seconds. With token_time 1000 and now 4000, the difference
            // is 3000 and the token is still valid; at now 4600 it is 3600 and the token has
            // expired.
            if (timeDifference < 3600) { // 没有过期
                Log.i("水木易租", "@@@token 未过期" + "\ntoken " + iApplication.cellNumber + "\n手机号 " + iApplication.cellNumber + "\nuserId " + iApplication.userId + "\nusername " + iApplication.username + "\nrealname " + iApplication.realname);

                cursor.close();
                iDBUtils.closeSQLiteDatabase();
                return false;
            }
            else { //过期了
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
