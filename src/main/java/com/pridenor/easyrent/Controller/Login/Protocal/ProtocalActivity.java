/*
 * Shows the user service agreement page: onCreate sets up shared objects, fits the top bar to the
 * status bar, sets the title and loads a bundled HTML file into a WebView. gConfiguration must run
 * first, because onDestroy and goBack use the handler and application it stores. Tapping back
 * removes the activity from the application's list, sets result 0 and finishes. The remaining
 * helpers cover a loading dialog, toasts, screen and unit conversions, keyboard hiding, and a
 * check of the saved login token's age in the local SQLite table.
 */
package com.pridenor.easyrent.Controller.Login.Protocal;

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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Controller.BaseActivity;
import com.pridenor.easyrent.R;
import com.pridenor.easyrent.Serializable.ISerializable;
import com.pridenor.easyrent.Service.AccessService.BSAccessService.BSAccessHandler;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.CustomProgressDialog.CustomProgressDialog;
import com.pridenor.easyrent.Utils.DBUtils.DBUtils;

public class ProtocalActivity extends BaseActivity implements View.OnClickListener {
    private View top;
    private LinearLayout left;
    private RelativeLayout backRel;
    private ImageView backiv;
    private TextView titletv;
    private LinearLayout right;
    private WebView webView;

    private IApplication iApplication;
    private DBUtils iDBUtils;
    private CommonUtils commonUtils;
    private ISerializable iSerializableExtra;

    private CustomProgressDialog m_pDialog;// 系统风格
    private BSAccessHandler iBSAccessHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocal_layout);
        // Runs before setNav and initAllViews, but after setContentView, since findViewById finds
        // views only once the layout has been inflated.
        gConfiguration();
        setNav("用户服务协议");
        initAllViews();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so nothing queued on the
        // handler runs after the activity is gone.
        iBSAccessHandler.removeCallbacksAndMessages(null);
    }

    private void gConfiguration() {
        iApplication = (IApplication) getApplication();
        // Registers the activity with the application; goBack undoes this with
        // removeSingleActivity.
        iApplication.addActivity(this);
        // The handler is bound to the main looper, so its messages are handled on the UI thread.
        iBSAccessHandler = new BSAccessHandler(this, Looper.getMainLooper());
        iDBUtils = DBUtils.getSharedInstance();
        commonUtils = CommonUtils.getInstance();
        // Reads the same "iSerializable" key that gotoNext writes; this is null if the launching
        // intent carried no such extra.
        iSerializableExtra = (ISerializable) getIntent().getSerializableExtra("iSerializable");
        // Created once and reused by showHud and hideHud.
        m_pDialog = CustomProgressDialog.createDialog(ProtocalActivity.this);
    }

    private void setNav(String navString) {
        // Makes the top view exactly as tall as the system status bar, e.g. a 24dp bar at density
        // 3.0 gives 72 px.
        int statusBarHeight = getStatusBarHeight(ProtocalActivity.this);
        top = this.findViewById(R.id.top);
        ViewGroup.LayoutParams params = top.getLayoutParams();
        params.height = statusBarHeight;
        top.setLayoutParams(params);
        titletv = findViewById(R.id.titletv);
        titletv.setText(navString);
        left = findViewById(R.id.left);
        backRel = left.findViewById(R.id.backRel);
        backRel.setOnClickListener(this);
        backiv = left.findViewById(R.id.backiv);
        right = findViewById(R.id.right);
    }

    private void initAllViews() {
        webView = findViewById(R.id.webView);
    }

    private void loadData() {
        webView.loadUrl("file:///android_asset/Protocal.html");
    }

    @Override
    public void onClick(View view) {
        // backRel is the only view this class registers as a click target.
        int id = view.getId();
        if (id == R.id.backRel) {
            goBack();
        }
    }

    // 页面流转
    private void gotoNext(Class<?> cls, ISerializable iSerializable) {
        Intent intent = new Intent();
        intent.setClass(ProtocalActivity.this, cls);
        intent.putExtra("iSerializable", iSerializable);
        startActivity(intent);
    }

    // 返回
    private void goBack() {
        // Result code 0 is the value of Activity.RESULT_CANCELED.
        iApplication.removeSingleActivity(this);
        ProtocalActivity.this.setResult(0);
        finish();
    }

    // 显示系统风格加载提示
    private void showHud(final String tip) {
        // runOnUiThread runs the task at once on the UI thread, or posts it there, so these
        // helpers can be called from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.setTips(tip);
                m_pDialog.show();
            }
        });
    }

    // 隐藏系统风格加载提示
    private void hideHud() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.dismiss();
            }
        });
    }

    // msg吐丝弹窗
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProtocalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 资源工具
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The height is looked up by name in the framework's "android" package, not through the
        // app's R class.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Width of the default display in physical pixels, not dp.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5
        // plus 0.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Reverse of dip2px with the same rounding: 100px at density 2.75 is 36.36 plus 0.5, which
        // gives 36.
        return (int) (pxValue / scale + 0.5f);
    }

    private int dp2px(int dpValue){
        // The float result is truncated, not rounded: 10dp at density 2.75 gives 27, where dip2px
        // gives 28.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, this.getResources().getDisplayMetrics());
    }

    protected void hideInput(){
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor view exists, so the keyboard is
        // hidden only once there is a window token.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private boolean isExpired(){
        // Opens the database for this check; each return path below closes both the cursor and the
        // database.
        iDBUtils.openSQLiteDatabase(ProtocalActivity.this);
        // Sorting by sorted_key descending puts the newest row first, and only that row is read.
        String sql = "select * from UserInfoNew order by sorted_key desc";
        Cursor mCursor = iDBUtils.rawQuery(sql, null);
        // An empty table means no login is stored, which counts as expired.
        if (!mCursor.moveToFirst()){
            Log.i("水木易租", "@@@没有登录过...");
            mCursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }else {
            if (mCursor.moveToFirst()){
                long timestamp = mCursor.getLong(mCursor.getColumnIndex("token_time"));
                // token_time is stored in seconds, so the current millisecond clock is divided by
                // 1000 before subtracting.
                long now = System.currentTimeMillis()/1000;
                long diff = now - timestamp;
                Log.i("水木易租", "@@@原来的token时间戳 " + timestamp + " 当前的时间戳 " + now + " 相差 " + diff);
                // A token is fresh for under 3600 seconds: token_time 1000 with now 4599 gives
                // 3599, so false; now 4600 gives true. A negative difference from a future
                // token_time also counts as fresh.
                if (diff < 3600){
                    Log.i("水木易租", "@@@token 未过期" +
                            "\ntoken " + iApplication.cellNumber +
                            "\n手机号 " + iApplication.cellNumber +
                            "\nuserId " + iApplication.userId +
                            "\nusername " + iApplication.username +
                            "\nrealname " + iApplication.realname);
                    mCursor.close();
                    iDBUtils.closeSQLiteDatabase();
                    return false;
                }else {
                    Log.i("水木易租", "@@@token 已过期");
                    mCursor.close();
                    iDBUtils.closeSQLiteDatabase();
                    return true;
                }
            }
            mCursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }
    }
}
