/*
 * Screen that shows the privacy policy from a bundled HTML asset in a WebView, with a back button
 * in a custom top bar. onCreate sets the layout, then fetches shared helpers and the ISerializable
 * extra, then builds the top bar, finds the WebView and loads the page. The back button removes
 * the screen from the application's activity list before finishing. The remaining helpers cover
 * UI-thread dialogs and toasts, unit conversion, the status bar height, hiding the keyboard and
 * checking a stored login time against a one-hour limit.
 */
package com.pridenor.easyrent.Controller.Login.Privacy;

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

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    /** global configuration */
    private IApplication iApplication;
    /** BSAccessService */
    private BSAccessHandler iBSAccessHandler;
    /** DBUtils */
    private DBUtils iDBUtils;
    /** CommonUtils */
    private CommonUtils commonUtils;
    /** serializable */
    private ISerializable iSerializableExtra;
    /** hud */
    private CustomProgressDialog m_pDialog;

    /** top */
    private View top;
    /** title */
    private TextView titletv;
    /** left */
    private LinearLayout left;
    /** back button */
    private RelativeLayout backRel;
    /** backiv */
    private ImageView backiv;
    /** right */
    private LinearLayout right;

    /** webView */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: the layout must be set before any findViewById, and initAllViews
        // must set webView before loadData uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocal_layout);
        gConfiguration();
        setNav("隐私政策");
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
        // Drops any pending messages on the handler so that none is handled after the screen is
        // destroyed.
        iBSAccessHandler.removeCallbacksAndMessages(null);
    }

    private void gConfiguration() {
        iApplication = (IApplication)getApplication();
        // Registers the screen with the application; goBack removes it again.
        iApplication.addActivity(this);
        iBSAccessHandler = new BSAccessHandler(PrivacyActivity.this, Looper.getMainLooper());
        iDBUtils = DBUtils.getSharedInstance();
        commonUtils = CommonUtils.getInstance();
        Intent intent = this.getIntent();
        // Reads the extra under the same key that gotoNext writes it to.
        iSerializableExtra = (ISerializable) intent.getSerializableExtra("iSerializable");
        m_pDialog = CustomProgressDialog.createDialog(this);
    }

    private void setNav(String title) {
        top = findViewById(R.id.top);
        ViewGroup.LayoutParams params = top.getLayoutParams();
        // The top view is made exactly as tall as the status bar, so the title bar below it starts
        // under the status bar.
        params.height = PrivacyActivity.getStatusBarHeight(this);
        top.setLayoutParams(params);
        titletv = findViewById(R.id.titletv);
        titletv.setText(title);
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
        // The page is read from the app's assets folder, so no network is needed.
        webView.loadUrl("file:///android_asset/Privacy.html");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRel:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the ISerializable under the key iSerializable, the key that gConfiguration reads in
     * the started screen.
     */
    private void gotoNext(Class<?> tclass, ISerializable iSerializable) {
        Intent intent = new Intent(this, tclass);
        intent.putExtra("iSerializable", iSerializable);
        startActivity(intent);
    }

    private void goBack() {
        // Unregisters before finishing, and result code 0 is Activity.RESULT_CANCELED, so a caller
        // waiting for a result sees a cancel.
        iApplication.removeSingleActivity(this);
        setResult(0);
        finish();
    }

    /**
     * Wrapped in runOnUiThread so it can be called from a worker thread; hideHud and showToast do
     * the same.
     */
    private void showHud(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.setTips(tips);
                m_pDialog.show();
            }
        });
    }

    private void hideHud() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.dismiss();
            }
        });
    }

    private void showToast(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PrivacyActivity.this, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 状态栏高度
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own status_bar_height dimension by name, then reads it as a size
        // in whole pixels.
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return 屏幕宽度
     */
    private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5
        // + 0.5 = 23.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: at density 1.5, 23 px gives 15.33 + 0.5, which truncates to 15.
        return (int) (px / scale + 0.5f);
    }
    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // Unlike dip2px this truncates without rounding: at density 1.5, 15 dp gives 22.5, which
        // becomes 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /* 隐藏输入框 */
    protected void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor view yet, so nothing is hidden
        // then.
        View vf = getWindow().peekDecorView();
        if(vf != null){
            inputMethodManager.hideSoftInputFromWindow(vf.getWindowToken(), 0);
        }
    }

    private boolean isExpired() {
        iDBUtils.openSQLiteDatabase(this);
        // Sorting by sorted_key descending puts the newest row first, and only that row is
        // checked.
        Cursor cursor = iDBUtils.rawQuery("select * from UserInfoNew order by sorted_key desc", null);
        /** 判断游标是否为空 */
        if(cursor.moveToFirst() == false) {
            // An empty table means no stored login, which counts as expired.
            Log.i("水木易租", "@@@没有登录过...");
            cursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }
        if(cursor.moveToFirst()) {
            long tokenTime = cursor.getLong(cursor.getColumnIndex("token_time"));
            // token_time is compared in seconds, so the current time in milliseconds is divided by
            // 1000.
            long now = System.currentTimeMillis() / 1000;
            long diff = now - tokenTime;
            Log.i("水木易租", "@@@原来的token时间戳 " + tokenTime + " 当前的时间戳 " + now + " 相差 " + diff);
            // Within one hour (3600 s) the token counts as valid: stored 1000 and now 4000 gives
            // diff 3000, so false; now 4700 gives 3700, so true.
            if(diff < 1 * 60 * 60) {
                Log.i("水木易租", "@@@token 未过期\n" + "token " + iApplication.cellNumber + "\n" + "手机号 " + iApplication.cellNumber + "\n" + "userId " + iApplication.userId + "\n" + "username " + iApplication.username + "\n" + "realname " + iApplication.realname);
                cursor.close();
                iDBUtils.closeSQLiteDatabase();
                return false;
            } else if(diff >= 1 * 60 * 60) {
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
