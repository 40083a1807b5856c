/*
 * Shows one order's details. It reads the order passed in the launching intent and fills the
 * header from it. It then asks QueryOrderDetailAsyncLoader for the order's amounts and log entries
 * and renders them. Results reach queryOrderDetailSuccess, queryOrderDetailFailure or
 * queryOrderDetailError, and the two failure routes end in failure, which empties the log list.
 * Every UI change on these routes goes through runOnUiThread. The log ListView is sized to its row
 * count inside an outer ScrollView, which is then scrolled back to the top. Each resume checks the
 * stored login time and opens the login screen once that time is an hour old.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Controller.BaseActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.CancelOrderActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.Force.ForceActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderStatus;
import com.pridenor.easyrent.Controller.Login.LoginActivity;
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

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener
{
    private IApplication iApplication;
    private BSAccessHandler iBSAccessHandler;
    private DBUtils iDBUtils;
    private CommonUtils commonUtils;
    private QueryOrderDetailAsyncLoader queryOrderDetailAsyncLoader;
    /**
     * Order handed in by the previous screen under the "iSerializable" extra. initAllViews and
     * queryOrderDetail read it, and onClick copies it field by field when moving on.
     */
    private ISerializable iSerializableExtra;

    // customizable
    private View top;
    private TextView titletv;
    private LinearLayout left;
    private RelativeLayout backRel;
    private ImageView backiv;
    private LinearLayout right;

    // layouts
    private ScrollView scrollView;
    private TextView orderStatustv__, nametv, cellNumbertv, orderStatustv;
    private TextView advancedDeposittv, advancedRenttv, usedRenttv, remainingAvailableRenttv, timeSpenttv;
    private ListView listView;
    private OrderDetailsListViewAdapter adapter;
    private ImageView cancelOrderiv, forceiv;

    /**
     * Progress dialog created once in gConfiguration and shown or dismissed only through showHud
     * and hideHud, which both post to the main thread.
     */
    private CustomProgressDialog m_pDialog;

    /**
     * Log rows for the list, owned by this activity. Each load or failure clears and refills it,
     * then hands it to the adapter through setDataSource on the main thread.
     */
    private List<OrderDetailsItemData> items = new ArrayList<OrderDetailsItemData>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_layout);
        // The loader must exist before loadData. gConfiguration must run before initAllViews,
        // which reads iSerializableExtra.
        queryOrderDetailAsyncLoader = new QueryOrderDetailAsyncLoader();
        gConfiguration();
        // setNav also wires the back button to this activity's onClick.
        setNav("订单详情");
        initAllViews();

        loadData();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, not only after creation, so a login that aged past
        // an hour while this screen was hidden also leads to the login screen.
        if (isExpired())
        {
            iApplication.removeAllActivities();
            startActivity(new Intent(OrderDetailsActivity.this, LoginActivity.class));
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Passing null removes every pending message and callback on the handler, so none of them
        // run after the activity is destroyed.
        iBSAccessHandler.removeCallbacksAndMessages(null);
    }

    private void gConfiguration()
    {
        iApplication = (IApplication)getApplication();
        iApplication.addActivity(this);

        // The handler is bound to the main looper, and onDestroy clears its queue.
        iBSAccessHandler = new BSAccessHandler(this, Looper.getMainLooper());
        iDBUtils = DBUtils.getSharedInstance();
        commonUtils = CommonUtils.getInstance();

        // The launching intent must carry an ISerializable under this key. Without it, the log
        // line below fails on a null object. gotoNext uses the same key for the next screen.
        iSerializableExtra = (ISerializable)getIntent().getSerializableExtra("iSerializable");
        Log.i("水木易租", "订单id " + iSerializableExtra.orderId);

        m_pDialog = CustomProgressDialog.createDialog(this);
        m_pDialog.createLayout();
    }

    private void setNav(String titleString)
    {
        top = findViewById(R.id.top);
        ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
        // Sizes the top spacer to the system status bar height so the title bar starts below it.
        layoutParams.height = this.getStatusBarHeight(this);
        top.setLayoutParams(layoutParams);

        titletv = findViewById(R.id.titletv);
        titletv.setText(titleString);

        left = findViewById(R.id.left);
        backRel = left.findViewById(R.id.backRel);
        backRel.setOnClickListener(this);
        backiv = left.findViewById(R.id.backiv);

        right = findViewById(R.id.right);
    }

    private void initAllViews()
    {
        scrollView = findViewById(R.id.scrollView);

        orderStatustv__ = findViewById(R.id.orderStatustv__);
        // Only the counting and counting-finished statuses get text here. Any other status keeps
        // what the layout defines. The same rule applies to orderStatustv below.
        if (iSerializableExtra.orderStatus == OrderStatus.OrderStatusCounting || iSerializableExtra.orderStatus == OrderStatus.OrderStatusCountingFinished)
        {
            orderStatustv__.setText("进行中");
        }

        nametv = findViewById(R.id.nametv);
        nametv.setText("");
        Log.i("水木易租", "name " + iSerializableExtra.name);

        cellNumbertv = findViewById(R.id.cellNumbertv);
        cellNumbertv.setText(iSerializableExtra.cellNumber);

        orderStatustv = findViewById(R.id.orderStatustv);
        if (iSerializableExtra.orderStatus == OrderStatus.OrderStatusCounting || iSerializableExtra.orderStatus == OrderStatus.OrderStatusCountingFinished)
        {
            orderStatustv.setText("进行中");
        }

        advancedDeposittv = findViewById(R.id.advancedDeposittv);
        advancedRenttv = findViewById(R.id.advancedRenttv);
        usedRenttv = findViewById(R.id.usedRenttv);
        remainingAvailableRenttv = findViewById(R.id.remainingAvailableRenttv);
        timeSpenttv = findViewById(R.id.timeSpenttv);

        listView = findViewById(R.id.listView);
        // The adapter receives the shared items list. Rows are pushed to it through setDataSource
        // by the load, failure and loadFakeData paths.
        adapter = new OrderDetailsListViewAdapter(this, items, this);
        listView.setAdapter(adapter);

        cancelOrderiv = findViewById(R.id.cancelOrderiv);
        cancelOrderiv.setOnClickListener(this);
        forceiv = findViewById(R.id.forceiv);
        forceiv.setOnClickListener(this);
    }

    private void loadData()
    {
        // The dialog stays up until hideHud runs in queryOrderDetailSuccess or in failure, and
        // every callback route reaches one of them.
        showHud("获取中...");
        queryOrderDetail();
    }

    /**
     * Fills the list with 30 identical sample rows without any network call. It then applies the
     * same sizing and scroll-to-top steps as a real load.
     */
    private void loadFakeData()
    {
        items.clear();

        for (int i = 0; i < 30; i++)
        {
            OrderDetailsItemData item = new OrderDetailsItemData();
            item.token = "";
            item.time = "2021-06-22 08:04:58";
            item.operation = "解锁";

            items.add(item);
        }

        adapter.setDataSource(items);

        // important
        ViewGroup.LayoutParams listViewLayoutParams = listView.getLayoutParams();
        // Each row gets a fixed 36dp. At density 3.0 that is 108px, so 30 rows make 3240px, tall
        // enough that the ListView shows every row and the outer ScrollView does all the
        // scrolling.
        listViewLayoutParams.height = dp2px(36) * items.size();
        listView.setLayoutParams(listViewLayoutParams);

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Waits half a second off the main thread to give the resized list time to lay
                    // out, then posts the scroll back to the top.
                    sleep(500);
                    OrderDetailsActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // important
                            scrollView.smoothScrollTo(0, 0);
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void queryOrderDetail()
    {
        // The first argument is an empty string. The session token and the order id from the
        // intent identify the request, and each of the three callbacks is forwarded to its handler
        // below.
        queryOrderDetailAsyncLoader.load("", iApplication.token, iSerializableExtra.orderId, new QueryOrderDetailAsyncLoader.Callback()
        {
            @Override
            public void success(String token, String message, String data)
            {
                queryOrderDetailSuccess(token, message, data);
            }

            @Override
            public void failure(String message)
            {
                queryOrderDetailFailure(message);
            }

            @Override
            public void error(String message)
            {
                queryOrderDetailError(message);
            }
        });
    }

    private void queryOrderDetailSuccess(String token, String message, String data)
    {
        Log.i("水木易租", " \nmessage " + message + "\ndata " + data);
        hideHud();
        showToast("获取成功");

        // An empty token in the reply keeps the current session token. Any other value replaces
        // it, both for later requests and for the log rows built below.
        if (!token.equals(""))
        {
            iApplication.token = token;
        }

        try
        {
            // Malformed JSON, or a missing scenicOrder or scenicOrderLogs key, throws
            // JSONException and ends in failure.
            JSONObject jsonObject = new JSONObject(data);

            // scenicOrder
            JSONObject scenicOrder = jsonObject.getJSONObject("scenicOrder");
            // Amounts are printed as doubles with a yuan suffix, so 10 shows as 10.0元. useTime is
            // read as an int and shown as whole minutes.
            double deposit = commonUtils.numberObject(scenicOrder, "deposit", true, true).doubleValue();
            double rentMoney = commonUtils.numberObject(scenicOrder, "rentMoney", true, true).doubleValue();
            double useRentMoney = commonUtils.numberObject(scenicOrder, "useRentMoney", true, true).doubleValue();
            double surplusRentMoney = commonUtils.numberObject(scenicOrder, "surplusRentMoney", true, true).doubleValue();
            Integer useTime = commonUtils.numberObject(scenicOrder, "useTime", true).intValue();
            // The parsed values are captured as effectively final locals. The labels are set on
            // the main thread whichever thread delivered the reply.
            OrderDetailsActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    advancedDeposittv.setText(deposit + "元");
                    advancedRenttv.setText(rentMoney + "元");
                    usedRenttv.setText(useRentMoney + "元");
                    remainingAvailableRenttv.setText(surplusRentMoney + "元");
                    timeSpenttv.setText(String.valueOf(useTime) + "分钟");
                }
            });

            // scenicOrderLogs
            JSONArray scenicOrderLogs = jsonObject.getJSONArray("scenicOrderLogs");
            // Cleared first so a repeated load replaces the rows instead of appending to them. If
            // the scenicOrderLogs key was missing, the amounts posted above stay on screen while
            // failure empties the list.
            items.clear();
            for (int i = 0; i < scenicOrderLogs.length(); i++)
            {
                JSONObject log = scenicOrderLogs.getJSONObject(i);
                OrderDetailsItemData item = new OrderDetailsItemData();
                // Each row carries the current session token, taken after any update above. Time
                // and text come from the log's createTime and note fields.
                item.token = iApplication.token;
                item.time = commonUtils.stringObject(log, "createTime");
                item.operation = commonUtils.stringObject(log, "note");
                items.add(item);
            }
            OrderDetailsActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.setDataSource(items);
                    // important
                    ViewGroup.LayoutParams listViewLayoutParams = listView.getLayoutParams();
                    // Height follows the new row count. For example, 4 log entries at density 2.0
                    // give 4 × 72 = 288px.
                    listViewLayoutParams.height = dp2px(36) * items.size();
                    listView.setLayoutParams(listViewLayoutParams);
                }
            });

            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Same delayed scroll to the top as in loadFakeData, run after the list
                        // height has changed.
                        sleep(500);
                        OrderDetailsActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // important
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
        catch (JSONException e)
        {
            // Parse failures reuse the network failure path, so the user sees the same toast and
            // an empty list.
            failure("获取失败");
        }
    }

    private void queryOrderDetailFailure(String message)
    {
        Log.i("水木易租", "message " + message);
        failure("获取失败");
    }

    /**
     * Error replies are handled exactly like failure replies; only the call site differs.
     */
    private void queryOrderDetailError(String message)
    {
        Log.i("水木易租", "message " + message);
        failure("获取失败");
    }

    /**
     * Shared end of every failed load. It hides the dialog, shows the given text as a toast and
     * empties the list.
     */
    private void failure(String string)
    {
        hideHud();
        showToast(string);
        items.clear();
        OrderDetailsActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.setDataSource(items);
                // important
                ViewGroup.LayoutParams listViewLayoutParams = listView.getLayoutParams();
                // With no rows the height becomes 0, so the list takes no space under the amounts.
                listViewLayoutParams.height = dp2px(36) * items.size();
                listView.setLayoutParams(listViewLayoutParams);
            }
        });

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    sleep(500);
                    OrderDetailsActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // important
                            scrollView.smoothScrollTo(0, 0);
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View view)
    {
        // Only the back button and the cancel and force icons register this activity as their
        // click listener.
        switch (view.getId())
        {
            case R.id.backRel:
                goBack();
                break;
            case R.id.cancelOrderiv:
                // Builds a fresh ISerializable with the same six fields rather than forwarding the
                // received object.
                ISerializable iSerializable = new ISerializable();
                iSerializable.orderId = iSerializableExtra.orderId;
                iSerializable.orderNumber = iSerializableExtra.orderNumber;
                iSerializable.time = iSerializableExtra.time;
                iSerializable.name = iSerializableExtra.name;
                iSerializable.cellNumber = iSerializableExtra.cellNumber;
                iSerializable.orderStatus = iSerializableExtra.orderStatus;
                gotoNext(CancelOrderActivity.class, iSerializable);
                // finish() follows startActivity, so this screen leaves the back stack and Back
                // from the next screen does not return here.
                finish();
                break;
            case R.id.forceiv:
                ISerializable iSerializable_ = new ISerializable();
                iSerializable_.orderId = iSerializableExtra.orderId;
                iSerializable_.orderNumber = iSerializableExtra.orderNumber;
                iSerializable_.time = iSerializableExtra.time;
                iSerializable_.name = iSerializableExtra.name;
                iSerializable_.cellNumber = iSerializableExtra.cellNumber;
                iSerializable_.orderStatus = iSerializableExtra.orderStatus;
                gotoNext(ForceActivity.class, iSerializable_);
                finish();
                break;
        }
    }

    /**
     * Uses the same extra key that gConfiguration reads on arrival.
     */
    private void gotoNext(Class cls, ISerializable iSerializable)
    {
        Intent intent = new Intent(this, cls);
        intent.putExtra("iSerializable", iSerializable);
        startActivity(intent);
    }

    private void goBack()
    {
        // Unregisters before finishing.
        iApplication.removeSingleActivity(this);
        // RESULT_CANCELED is set before finish so that a caller which started this screen for a
        // result receives it.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showHud(String titleString)
    {
        OrderDetailsActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_pDialog.setTips(titleString);
                m_pDialog.show();
            }
        });
    }

    private void hideHud()
    {
        OrderDetailsActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_pDialog.dismiss();
            }
        });
    }

    private void showToast(String msg)
    {
        OrderDetailsActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(OrderDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the platform dimension resource by name. If no such resource exists, the id is 0
     * and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context)
    {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private int getScreenWidth(Context context)
    {
        // Reads the default display's current metrics and returns its width in pixels.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.0, cast to 28.
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    private int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100px at density 2.625 is about 38.1, and adding 0.5 still
        // casts to 38.
        return (int)(pxValue / scale + 0.5f);
    }

    private int dp2px(int dp)
    {
        // Unlike dip2px, the cast here truncates. For example, 36dp at density 2.625 is 94.5px and
        // becomes 94.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // Hide input
    protected void hideInput()
    {
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window has a decor view, and in that case nothing
        // is hidden.
        View v = this.getWindow().peekDecorView();
        if (v != null)
        {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private boolean isExpired()
    {
        // Opens the shared database for this check. Every return path below closes both the cursor
        // and the database.
        iDBUtils.openSQLiteDatabase(this);
        // Sorting by sorted_key descending puts the newest login row first, and only that row is
        // read.
        String queryString = "select * from UserInfoNew order by sorted_key desc";
        Cursor cursor = iDBUtils.rawQuery(queryString, null);
        // An empty table means no stored login, which counts as expired.
        if (!cursor.moveToFirst())
        {
            Log.i("水木易租", "@@@没有登录过...");
            cursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }
        else
        {
            if (cursor.moveToFirst())
            {
                long token_time = cursor.getLong(cursor.getColumnIndex("token_time"));
                // token_time is compared in seconds, so the current time is divided down from
                // milliseconds.
                long now_time = System.currentTimeMillis() / 1000;
                long timeDifference = now_time - token_time;
                Log.i("水木易租", "@@@原来的token时间戳 " + token_time + " 当前的时间戳 " + now_time + " 相差 " + timeDifference);

                // A login is valid for under 3600 seconds. Stored at 1000 and checked at 4599, the
                // difference is 3599 and it passes; checked at 4600, it is expired.
                if (timeDifference < 3600)
                {
                    Log.i("水木易租", "@@@token 未过期" + "\ntoken " + iApplication.cellNumber + "\n手机号 " + iApplication.cellNumber + "\nuserId " + iApplication.userId + "\nusername " + iApplication.username + "\nrealname " + iApplication.realname);
                    cursor.close();
                    iDBUtils.closeSQLiteDatabase();
                    return false;
                }
                else
                {
                    Log.i("水木易租", "@@@token 已过期");
                    cursor.close();
                    iDBUtils.closeSQLiteDatabase();
                    return true;
                }
            }
            else
            {
                cursor.close();
                iDBUtils.closeSQLiteDatabase();
                return true;
            }
        }
    }
}
