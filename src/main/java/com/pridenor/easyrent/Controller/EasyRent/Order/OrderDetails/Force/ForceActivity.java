/*
 * Implements a screen where an operator force-ends a running rental order. It shows order details
 * taken from the launching intent and asks the server for the rental cost and refund estimate for
 * a chosen return time. It lets the user attach up to three voucher photos, from the camera or the
 * gallery, each uploaded as soon as it is picked. Finally it submits the return time, description,
 * photo ids and handler details to end the order. The current hour and minute are shared by the
 * time label, the time picker and the refund query. The photo count and the last tapped tile
 * position are shared by the recycler callbacks and the upload result handler.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.Force;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Controller.BaseActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.COGroupedRecyclerViewAdapter;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.CORecyclerHeaderData;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.CORecyclerItemData;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.CORecyclerItemStyle;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.PWItemData;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.PWListViewAdapter;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.PictureSelectorType;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.UploadSingleFileAsyncLoader;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderStatus;
import com.pridenor.easyrent.Controller.Login.LoginActivity;
import com.pridenor.easyrent.R;
import com.pridenor.easyrent.Serializable.ISerializable;
import com.pridenor.easyrent.Service.AccessService.BSAccessService.BSAccessHandler;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.CustomProgressDialog.CustomProgressDialog;
import com.pridenor.easyrent.Utils.DBUtils.DBUtils;
import com.pridenor.easyrent.Utils.GlideEngine.GlideEngine;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button, the return-time label and the submit button. It
 * is the touch interceptor for both popups, and the dismiss listener that restores window
 * brightness when either popup closes.
 */
public class ForceActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {
    private IApplication iApplication;

    private BSAccessHandler iBSAccessHandler;
    private DBUtils iDBUtils;

    private ISerializable iSerializableExtra;

    private CustomProgressDialog m_pDialog;

    /**
     * Each async loader is created once per activity and reused. The refund query runs again every
     * time a new return time is confirmed.
     */
    private QueryUserReturnMoneyAsyncLoader queryUserReturnMoneyAsyncLoader = new QueryUserReturnMoneyAsyncLoader();

    private CommonUtils commonUtils;

    private RelativeLayout backRel;
    private ImageView backiv;
    private View top;
    private LinearLayout left, right;
    private TextView titletv;
    private TextView orderNumbertv, timetv, nametv, cellNumbertv, orderStatustv, actualReturnTimetv, actualRentalAmounttv, expectedRefundAmounttv, tipsl;
    private TextView numLimittv;
    /**
     * num is added to the text length in the character counter and stays 0 here, so the counter
     * shows the plain length. mMaxNum is both the displayed limit and the trimming threshold.
     */
    private int num = 0;
    private int mMaxNum = 200;
    private EditText supplementaryDescriptionet;
    private RecyclerView recyclerView;
    private COGroupedRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Holds a single group in practice, created by voucher(). Submit reads group 0 directly.
     */
    private List<CORecyclerHeaderData> recyclerHeaders = new ArrayList<>();
    /**
     * Number of rows in the voucher group, counting the trailing add tile. It starts at 1 and the
     * upload handler stops adding tiles once it reaches 3.
     */
    private Integer count = 0;
    /**
     * selectedGroup and selectedRow are set when a tile is tapped, either to add or to delete. The
     * upload success handler reads them to decide which row becomes the new photo, so a tap must
     * come before each upload result.
     */
    private Integer selectedGroup = 0;
    private Integer selectedRow = 0;
    private TextView handlertv, contacttv;
    private ImageView submitiv;
    /**
     * hour and minute are 24-hour values, seeded from the device clock and replaced when the time
     * picker is confirmed. They feed the label, the picker preset and the refund query.
     */
    private Integer hour;
    private Integer minute;
    private PopupWindow popupWindow;
    private ListView pw_listView;
    private List<PWItemData> pw_items = new ArrayList<>();
    private PWListViewAdapter pw_adapter;
    private TextView pw_canceltv;
    /**
     * The order matters: onItemClick treats index 0 as the camera branch and index 1 as the
     * gallery branch.
     */
    private String[] pw_titles = new String[]{"拍照", "从相册选择"};
    private UploadSingleFileAsyncLoader uploadSingleFileAsyncLoader = new UploadSingleFileAsyncLoader();
    private RelativeLayout closeRel;
    private ImageView closeiv;
    private PopupWindow actualReturnTimePW;
    private TimePicker timePicker;
    private ImageView configiv;
    private AdminEndOrderAsyncLoader adminEndOrderAsyncLoader = new AdminEndOrderAsyncLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order is required. gConfiguration sets iApplication, the intent extra, hour and
        // minute, which initAllViews reads. initAllViews creates the adapter that voucher() in
        // loadData notifies.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_layout);

        gConfiguration();
        setNav("强制还车");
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


        // Runs on every resume, including the first one after onCreate. Clearing all tracked
        // activities also removes this one, which gConfiguration registered, before the login
        // screen opens.
        if (isExpired()) {

            iApplication.removeAllActivities();

            Intent intent = new Intent(ForceActivity.this, LoginActivity.class);
            startActivity(intent);
        }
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

        // Drops any messages still queued on the handler so none are delivered after the activity
        // is gone.
        iBSAccessHandler.removeCallbacksAndMessages(null);
    }

    private void gConfiguration() {

        iApplication = (IApplication) getApplication();
        iApplication.addActivity(this);

        // The handler is bound to the main looper, so its messages run on the UI thread.
        iBSAccessHandler = new BSAccessHandler(this, Looper.getMainLooper());
        iDBUtils = DBUtils.getSharedInstance();
        commonUtils = CommonUtils.getInstance();

        // Callers must put an ISerializable under this exact key, the same one gotoNext uses,
        // because initAllViews reads its fields immediately.
        iSerializableExtra = (ISerializable) getIntent().getSerializableExtra("iSerializable");

        m_pDialog = CustomProgressDialog.createDialog(this);
        m_pDialog.createLayout();

        // Date.getHours and getMinutes give the local hour 0–23 and minute 0–59, matching the
        // 24-hour picker used later.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.getTime().getHours();
        minute = calendar.getTime().getMinutes();

        Log.i("水木易租", "hour " + hour + " minute " + minute);

        // All four flags are cleared on entry. Only a successful submit sets the two returned
        // flags back to true.
        iApplication.isCanceledByMap = false;
        iApplication.isCanceledByOrder = false;

        iApplication.isReturnedByMap = false;
        iApplication.isReturnedByOrder = false;
    }

    private void setNav(String text) {

        top = findViewById(R.id.top);
        ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
        // The top spacer is resized to the status bar height so the title bar sits just below the
        // status bar.
        layoutParams.height = getStatusBarHeight(this);
        top.setLayoutParams(layoutParams);

        titletv = findViewById(R.id.titletv);
        titletv.setText(text);
        left = findViewById(R.id.left);
        backRel = left.findViewById(R.id.backRel);
        backRel.setOnClickListener(this);
        backiv = left.findViewById(R.id.backiv);
        right = findViewById(R.id.right);
    }

    private void initAllViews() {

        orderNumbertv = findViewById(R.id.orderNumbertv);
        orderNumbertv.setText(iSerializableExtra.orderNumber);
        timetv = findViewById(R.id.timetv);
        timetv.setText(iSerializableExtra.time);
        nametv = findViewById(R.id.nametv);
        nametv.setText("");
        cellNumbertv = findViewById(R.id.cellNumbertv);
        cellNumbertv.setText(iSerializableExtra.cellNumber);

        orderStatustv = findViewById(R.id.orderStatustv);
        // Any other status leaves whatever text the layout defines.
        if (iSerializableExtra.orderStatus == OrderStatus.OrderStatusCounting || iSerializableExtra.orderStatus == OrderStatus.OrderStatusCountingFinished) {
            orderStatustv.setText("进行中");
        }

        actualReturnTimetv = findViewById(R.id.actualReturnTimetv);
        String shour;
        // Zero-pads each part, so 9 hours and 5 minutes become "09:05".
        if (hour < 10) {
            shour = "0" + hour;
        } else {
            shour = String.valueOf(hour);
        }
        String sminute;
        if (minute < 10) {
            sminute = "0" + minute;

        } else {
            sminute = String.valueOf(minute);
        }
        actualReturnTimetv.setText(shour + ":" + sminute);
        actualReturnTimetv.setOnClickListener(this);

        actualRentalAmounttv = findViewById(R.id.actualRentalAmounttv);
        expectedRefundAmounttv = findViewById(R.id.expectedRefundAmounttv);
        tipsl = findViewById(R.id.tipsl);

        supplementaryDescriptionet = findViewById(R.id.supplementaryDescriptionet);
        numLimittv = findViewById(R.id.numLimittv);

        supplementaryDescriptionet = findViewById(R.id.supplementaryDescriptionet);

        // Keeps the character counter current and enforces mMaxNum on the description field.
        supplementaryDescriptionet.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the text as it stood in onTextChanged; afterTextChanged compares its
                // length against the limit.
                wordNum = s;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int position = supplementaryDescriptionet.getSelectionStart() - 1;
                // position is the index of the character just before the cursor. Requiring it to
                // be above 0 keeps position - 1 a valid start for the two-character delete.
                if (position > 0) {
                    // An emoji just typed (its two UTF-16 halves before the cursor) is removed and
                    // the method returns before the counter update. The delete edits the text
                    // again, so this callback runs once more.
                    if (CommonUtils.getInstance().isEmojiCharacter(s.charAt(position))) {
                        supplementaryDescriptionet.getText().delete(position - 1, position + 1);
                        showToast("不支持输入表情符号");
                        return;
                    }
                }

                // With num at 0, twelve characters display as "12/200".
                numLimittv.setText(num + s.length() + "/" + mMaxNum);
                selectionStart = supplementaryDescriptionet.getSelectionStart();
                selectionEnd = supplementaryDescriptionet.getSelectionEnd();
                // Past the limit, the character before the cursor is cut and the text is set
                // again. setText fires this watcher once more with the shortened text.
                if (wordNum.length() > mMaxNum) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    supplementaryDescriptionet.setText(s);
                    supplementaryDescriptionet.setSelection(tempSelection);

                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given the recyclerHeaders list itself, so changing its rows and then
        // calling notifyDataChanged is enough to redraw.
        recyclerViewAdapter = new COGroupedRecyclerViewAdapter(this, recyclerHeaders, this);
        recyclerViewAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                Log.i("水木易租", "groupPosition " + groupPosition + " childPosition " + childPosition);

                // Only the add tile opens the picker popup. Photo tiles are removed through the
                // separate delete listener below.
                CORecyclerItemData data = recyclerHeaders.get(groupPosition).rows.get(childPosition);
                if (data.style == CORecyclerItemStyle.CORecyclerItemAddStyle) {
                    Log.i("水木易租", "原来是 add style");
                    selectedGroup = groupPosition;
                    selectedRow = childPosition;
                    // The tapped tile's image view is the anchor view passed to showPW for the
                    // popup.
                    showPW(holder.get(R.id.sampleiv), childPosition);
                } else if (data.style == CORecyclerItemStyle.CORecyclerItemSampleStyle) {
                    Log.i("水木易租", "原来是 sample style");

                    //点 x 时才做处理

                }
            }
        });

        // Delete button handler. It records the position, removes that row, and restores an add
        // tile if the group was full.
        recyclerViewAdapter.setOnClickListener(new COGroupedRecyclerViewAdapter.onClickListener() {
            @Override
            public void onClick(Integer groupPosition, Integer childPosition) {
                Log.i("水木易租", "groupPosition " + groupPosition + " childPosition " + childPosition);

                selectedGroup = groupPosition;
                selectedRow = childPosition;

                //点 x
                boolean isLastAdd = false;
                // Only the i == count - 1 iteration does anything, so this tests whether the last
                // row is a photo. That happens only when three photos filled the group and no add
                // tile remains.
                for (int i = 0; i < count; i++) {
                    if (i == count - 1) {
                        if (recyclerHeaders.get(selectedGroup).rows.get(i).style == CORecyclerItemStyle.CORecyclerItemSampleStyle) {
                            isLastAdd = true;
                        }
                    }
                }

                CORecyclerHeaderData data = recyclerHeaders.get(selectedGroup);
                CORecyclerItemData mcoRecyclerItemData = data.rows.get(selectedRow);
                // Example: three photos with count 3. Deleting one leaves two photos, then an add
                // tile is appended and count returns to 3. With one photo plus an add tile (count
                // 2), deleting the photo leaves only the add tile and count 1.
                data.rows.remove(mcoRecyclerItemData);
                count--;
                if (isLastAdd) {
                    data.rows.add(defaultRecyclerItemData());
                    count++;
                }

                //再刷新

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerViewAdapter.notifyDataChanged();
                    }
                });
            }
        });

        recyclerView.setAdapter(recyclerViewAdapter);


        handlertv = findViewById(R.id.handlertv);
        handlertv.setText(iApplication.username);

        contacttv = findViewById(R.id.contacttv);
        contacttv.setText(iApplication.cellNumber);

        submitiv = findViewById(R.id.submitiv);
        submitiv.setOnClickListener(this);
    }

    /**
     * Starts the refund estimate request and creates the initial add tile.
     */
    private void loadData() {
        queryUserReturnMoney();
        voucher();

    }

    /**
     * Sends the current hour and minute as "HH:mm", padded the same way as the label, so the
     * estimate matches the displayed time.
     */
    private void queryUserReturnMoney() {

        String shour;
        if (hour < 10) {
            shour = "0" + hour;
        } else {
            shour = String.valueOf(hour);
        }
        String sminute;
        if (minute < 10) {
            sminute = "0" + minute;

        } else {
            sminute = String.valueOf(minute);
        }

        // The three callback outcomes are forwarded to the matching handler methods below.
        queryUserReturnMoneyAsyncLoader.load("",
                iApplication.token,
                iSerializableExtra.orderId,
                shour + ":" + sminute,
                new QueryUserReturnMoneyAsyncLoader.Callback() {
                    @Override
                    public void success(String token, String message, String data) {
                        queryUserReturnMoneySuccess(token, message, data);
                    }

                    @Override
                    public void failure(String message) {
                        queryUserReturnMoneyFailure(message);
                    }

                    @Override
                    public void error(String message) {
                        queryUserReturnMoneyError(message);
                    }
                });

    }

    private void queryUserReturnMoneySuccess(String token, String message, String data) {
        Log.i("水木易租", " \nmessage " + message + "\ndata " + data);

        try {
            // If data is not valid JSON, the catch leaves all three text views with their previous
            // contents.
            final JSONObject returnData = new JSONObject(data);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cost, refund, deposit and remaining-rent values are formatted by
                    // CommonUtils.numberObject. The view updates are posted to the UI thread
                    // because this callback may arrive on another thread.
                    actualRentalAmounttv.setText(CommonUtils.getInstance().numberObject(returnData, "costMoney", true, true) + "元");
                    expectedRefundAmounttv.setText(CommonUtils.getInstance().numberObject(returnData, "returnMoney", true, true) + "元");
                    tipsl.setText("不可修改，预计退款金额，含预付押金￥" + CommonUtils.getInstance().numberObject(returnData, "deposit", true, true) +
                            "，剩余可用租金￥" + CommonUtils.getInstance().numberObject(returnData, "reserveFund", true, true) + "。");
                }
            });

        } catch (JSONException e) {

        }
    }

    /**
     * Failure and error only log; the amount fields keep whatever they showed before.
     */
    private void queryUserReturnMoneyFailure(String message) {
        Log.i("水木易租", "message " + message);
    }

    private void queryUserReturnMoneyError(String message) {
        Log.i("水木易租", "message " + message);
    }

    /**
     * Builds the one voucher group holding a single add tile and sets count to 1. It is called
     * once, from loadData.
     */
    private void voucher() {
        count++;
        final CORecyclerHeaderData data = new CORecyclerHeaderData();


        data.rows = new ArrayList<CORecyclerItemData>();

        data.rows.add(defaultRecyclerItemData());


        recyclerHeaders.add(data);

        recyclerViewAdapter.notifyDataChanged();

    }

    /**
     * An add tile has an empty sampleId, which is how submit tells it apart from uploaded photos.
     */
    private CORecyclerItemData defaultRecyclerItemData() {

        CORecyclerItemData data = new CORecyclerItemData();
        data.token = iApplication.token;
        data.sampleId = "";
        data.sampleUrl = "";
        data.isShowDelete = false;
        data.row = 0;
        data.style = CORecyclerItemStyle.CORecyclerItemAddStyle;

        return data;
    }

    /**
     * A new popup is built on each call and replaces the previous one held in popupWindow.
     */
    private void showPW(View v, final Integer childPosition) {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.pw_layout, null, false);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(this);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.b_clear_style));

        //填充数据
        pw_items.clear();
        for (int i = 0; i < pw_titles.length; i++) {

            PWItemData data = new PWItemData();
            data.title = pw_titles[i];
            pw_items.add(data);

        }

        pw_listView = contentView.findViewById(R.id.pw_listView);
        pw_adapter = new PWListViewAdapter(this, pw_items);
        pw_listView.setAdapter(pw_adapter);
        pw_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Dismissing first fires onDismiss, restoring brightness before any permission
                // dialog appears.
                popupWindow.dismiss();

                Log.i("水木易租", "pw i " + String.valueOf(i) + " l " + String.valueOf(l));

                if (i == 0) {

                    // Asks for the camera permission. Only once it is granted does showSelector
                    // open the camera; a denial shows a toast.
                    AndPermission.with(ForceActivity.this)
                            .runtime()
                            .permission(Manifest.permission.CAMERA)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    Log.i("水木易租", "onGranted");

                                    //拍照
                                    showSelector(PictureSelectorType.PICTURE_SELECTOR_TYPE_CAMERA_IMAGE, 0);

                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    Log.i("水木易租", "onDenied");
                                    showToast("相机未授权");

                                }
                            })
                            .start();

                } else if (i == 1) {

                    // The gallery branch asks for storage read permission before opening the
                    // picker.
                    AndPermission.with(ForceActivity.this)
                            .runtime()
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    Log.i("水木易租", "onGranted");

                                    //从相册选择
                                    showSelector(PictureSelectorType.PICTURE_SELECTOR_TYPE_IMAGE, 0);


                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    Log.i("水木易租", "onDenied");
                                    showToast("相册未授权");

                                }
                            })
                            .start();

                }


            }
        });

        pw_canceltv = contentView.findViewById(R.id.pw_canceltv);
        pw_canceltv.setText("取消");
        pw_canceltv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hidePW();

            }
        });

        // Dims the window before showing the popup. The dismiss listener set next brightens it
        // again however the popup closes.
        darken();
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnimationStyle(R.style.pwAnim);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }

    private void hidePW() {

        if (popupWindow != null)

        {

            popupWindow.dismiss();

        }

    }

    /**
     * The camera image style opens the camera and the image style opens the gallery for exactly
     * one image. Any other style does nothing. Both use CHOOSE_REQUEST, so onActivityResult
     * handles them the same way. recyclerSelection is not read here.
     */
    private void showSelector(Integer style, int recyclerSelection) {
        if (style == PictureSelectorType.PICTURE_SELECTOR_TYPE_CAMERA_IMAGE) {

            PictureSelector.create(ForceActivity.this)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(new GlideEngine())
                    .forResult(PictureConfig.CHOOSE_REQUEST);


        } else if (style == PictureSelectorType.PICTURE_SELECTOR_TYPE_IMAGE) {
            PictureSelector.create(ForceActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(new GlideEngine())
                    .maxSelectNum(1)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.SINGLE)// 单选
                    .previewImage(true)// 是否可预览图片 true or false
                    .previewVideo(true)// 是否可预览视频 true or false
                    .isCamera(false)// 是否显示拍照按钮 true or false
                    .isZoomAnim(false)// 图片列表点击 缩放效果
                    .forResult(PictureConfig.CHOOSE_REQUEST);

        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // The code passed to forResult in showSelector. Cancelled or other results
            // are ignored without showing the progress dialog.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {


                showHud("上传中...");

                // One progress dialog covers the whole batch, and each picked item is uploaded
                // separately. Both selector modes return one image, so normally there is a single
                // upload.
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : localMedia) {
                    Log.i("水木易租", "media " + media.getPath());

                    String filePath = "";
                    if (media.getPath().contains("content://")) {
                        filePath = CommonUtils.getFilePathByUri_BELOWAPI11(Uri.parse(media.getPath()), this);
                    } else {
                        filePath = media.getPath();
                    }

                    uploadSingleFile(filePath);

                }
            }

        }
    }

    /**
     * Uploads one image under a fixed file name, passing the numeric arguments unchanged. Each of
     * the three outcomes leads to hideHud, directly or through failure().
     */
    private void uploadSingleFile(final String filePath) {
        uploadSingleFileAsyncLoader.load("",
                iApplication.token,
                25001,
                0,
                filePath,
                "voucher_image.jpg",
                new UploadSingleFileAsyncLoader.Callback() {
                    @Override
                    public void success(String token, String message, String data) {
                        uploadSingleFileSuccess(token, message, data);
                    }

                    @Override
                    public void failure(String message) {
                        uploadSingleFileFailure(message);
                    }

                    @Override
                    public void error(String message) {
                        uploadSingleFileError(message);
                    }
                });
    }

    private void uploadSingleFileSuccess(String token, String message, String data) {
        Log.i("水木易租", " \nmessage " + message + "\ndata " + data);

        // Hidden before parsing so the dialog closes on every path, including a JSON error.
        hideHud();

        try {
            JSONObject obj = new JSONObject(data);

            // A response without an "id" is reported as an upload failure and the tiles stay
            // unchanged.
            if (CommonUtils.getInstance().isObjectNull(obj, "id")) {
                failure("上传失败");

            } else {
                Log.i("水木易租", "上传成功");

                // Edits the row recorded by the most recent tile tap.
                CORecyclerHeaderData mcoRecyclerHeaderData = recyclerHeaders.get(selectedGroup);

                // 新数据
                CORecyclerItemData mcoRecyclerItemData = mcoRecyclerHeaderData.rows.get(selectedRow);
                CORecyclerItemData data1 = new CORecyclerItemData();
                data1.token = mcoRecyclerItemData.token;
                data1.sampleId = CommonUtils.getInstance().stringObject(obj, "id");
                // The replaced row is normally the add tile, so the copied sampleUrl is the empty
                // string set by defaultRecyclerItemData.
                data1.sampleUrl = mcoRecyclerItemData.sampleUrl;
                data1.isShowDelete = true;
                data1.row = selectedRow;
                data1.style = CORecyclerItemStyle.CORecyclerItemSampleStyle;

                // Removing and then inserting at selectedRow keeps the new photo at the position
                // the user tapped.
                mcoRecyclerHeaderData.rows.remove(mcoRecyclerItemData);
                mcoRecyclerHeaderData.rows.add(selectedRow, data1);

                //判断是否新增
                if (count >= 3) {

                    Log.i("水木易租", "已达上限，不再添加 + 号！！！");

                } else {

                    Log.i("水木易租", "未达上限，添加 + 号！！！");
                    mcoRecyclerHeaderData.rows.add(defaultRecyclerItemData());

                    count++;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerViewAdapter.notifyDataChanged();
                    }
                });


            }

        } catch (JSONException e) {

            failure("上传失败");
        }

    }

    private void uploadSingleFileFailure(String message) {
        Log.i("水木易租", "message " + message);

        failure("上传失败");
    }

    private void uploadSingleFileError(String message) {
        Log.i("水木易租", "message " + message);

        failure("上传失败");
    }

    /**
     * Shared failure path: closes the progress dialog and shows the message.
     */
    private void failure(String message) {

        hideHud();

        showToast(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRel:
                goBack();
                break;
            case R.id.actualReturnTimetv:

                showActualReturnTimePW(view);


                break;
            case R.id.submitiv:


                // Blocks submission while the label still holds the placeholder prompt text.
                if (actualReturnTimetv.getText().toString().equals("请选择")) {
                    showToast("请选择还车时间");
                    return;
                }


                // Collects photo ids from group 0, skipping add tiles, whose sampleId is empty. No
                // photo is required, so the list may be empty.
                List<String> sampleIds = new ArrayList<>();
                CORecyclerHeaderData mcoRecyclerHeaderData = recyclerHeaders.get(0);
                for (int i = 0; i < mcoRecyclerHeaderData.rows.size(); i++) {
                    CORecyclerItemData mcoRecyclerItemData = mcoRecyclerHeaderData.rows.get(i);
                    if (!mcoRecyclerItemData.sampleId.equals("")) {
                        sampleIds.add(mcoRecyclerItemData.sampleId);
                    }

                }


                Log.i("水木易租",
                        "@@@" +
                                "\n实际还车时间 " + actualReturnTimetv.getText().toString() +
                                "\n补充描述 " + supplementaryDescriptionet.getText().toString() +
                                "\n凭证 " + sampleIds.toArray() +
                                "\n处理人 " + iApplication.userId + " " + iApplication.username +
                                "\n联系方式 " + iApplication.cellNumber
                );

                // The dialog shown here is closed by whichever adminEndOrder handler runs.
                showHud("提交中...");
                adminEndOrder(sampleIds);


                break;
            default:
                break;
        }

    }

    /**
     * Shows a bottom popup with a 24-hour time picker. Confirming stores the new time, updates the
     * label and fetches a new refund estimate.
     */
    private void showActualReturnTimePW(View v) {

        // 使用layoutInflater从xml文件获取view
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.actual_return_time_pw_layout, null, false);

        actualReturnTimePW = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);


        actualReturnTimePW.setFocusable(true);
        actualReturnTimePW.setTouchable(true);
        actualReturnTimePW.setTouchInterceptor(this);
        actualReturnTimePW.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_clear_style));

        closeRel = contentView.findViewById(R.id.closeRel);
        closeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActualReturnTimePW();
            }
        });
        closeiv = contentView.findViewById(R.id.closeiv);

        timePicker = contentView.findViewById(R.id.timePicker);
        // Preset to the last confirmed hour and minute, or to the entry time if none has been
        // confirmed.
        timePicker.setIs24HourView(true);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);

        configiv = contentView.findViewById(R.id.configiv);
        configiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirm closes the popup, reads the picker into hour and minute, and formats
                // them as zero-padded "HH:mm".
                hideActualReturnTimePW();


                hour = timePicker.getHour();
                minute = timePicker.getMinute();

                Log.i("水木易租", "hour " + String.valueOf(hour) + " minute " + String.valueOf(minute));

                String shour;
                if (hour < 10) {
                    shour = "0" + String.valueOf(hour);
                } else {
                    shour = String.valueOf(hour);
                }


                String sminute;
                if (minute < 10) {
                    sminute = "0" + String.valueOf(minute);
                } else {
                    sminute = String.valueOf(minute);
                }

                actualReturnTimetv.setText(shour + ":" + sminute);


                /**
                 * When change actualReturnTimetv
                 */

                queryUserReturnMoney();


            }
        });


        darken();
        actualReturnTimePW.setOnDismissListener(this);
        actualReturnTimePW.setAnimationStyle(R.style.pwAnim);
        actualReturnTimePW.showAtLocation(v, Gravity.BOTTOM, 0, 0);


    }

    private void hideActualReturnTimePW() {
        if (actualReturnTimePW != null) {
            actualReturnTimePW.dismiss();
        }
    }

    /**
     * Lowers the whole window's alpha to 0.7 while a popup is open. brighten restores it to 1.
     */
    private void darken() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
    }

    private void brighten() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * Shared by both popups, so closing either one restores full brightness.
     */
    @Override
    public void onDismiss() {

        brighten();
    }

    /**
     * Sends the label text as the return time, along with the description, the photo ids and the
     * handler's id and phone number.
     */
    private void adminEndOrder(List<String> sampleIds) {

        adminEndOrderAsyncLoader.load("",
                iApplication.token,
                iSerializableExtra.orderId,
                actualReturnTimetv.getText().toString(),
                supplementaryDescriptionet.getText().toString(),
                sampleIds,
                iApplication.userId,
                iApplication.cellNumber,
                new AdminEndOrderAsyncLoader.Callback() {
                    @Override
                    public void success(String token, String message, String data) {
                        adminEndOrderSuccess(token, message, data);
                    }


                    @Override
                    public void failure(String message) {
                        adminEndOrderFailure(message);
                    }

                    @Override
                    public void error(String message) {
                        adminEndOrderError(message);
                    }
                });
    }

    /**
     * Closes the dialog, stores any new token, then treats data as a boolean result.
     */
    private void adminEndOrderSuccess(String token, String message, String data) {
        Log.i("水木易租", " \nmessage " + message + "\ndata " + data);

        hideHud();

        // The stored token is replaced only when the server returns a non-empty one.
        if (!token.equals("")) {
            iApplication.token = token;
        }

        // Boolean.parseBoolean is true only for "true" in any letter case. Values such as "1", ""
        // or null all take the failure branch.
        Boolean b = Boolean.parseBoolean(data);
        if (b) {
            showToast("提交成功");
            // These flags are the ones gConfiguration cleared on entry.
            iApplication.isReturnedByMap = true;
            iApplication.isReturnedByOrder = true;
            goBack();

        } else {

            showToast("提交失败");
        }
    }

    private void adminEndOrderFailure(String message) {
        Log.i("水木易租", "message " + message);
        failure("提交失败");
    }

    private void adminEndOrderError(String message) {
        Log.i("水木易租", "message " + message);
        failure("提交失败");
    }

    /**
     * Starts another screen, passing the extra under the same "iSerializable" key that
     * gConfiguration reads.
     */
    private void gotoNext(Class activity, ISerializable iSerializable) {
        Intent intent = new Intent(ForceActivity.this, activity);
        intent.putExtra("iSerializable", iSerializable);
        startActivity(intent);
    }

    private void goBack() {

        iApplication.removeSingleActivity(this);

        // RESULT_CANCELED, even after a successful submit.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * showHud, hideHud and showToast post to the UI thread, so the loader callbacks can call them
     * from any thread.
     */
    private void showHud(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.setTips(text);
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

    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForceActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getDimensionPixelSize throws
     * Resources.NotFoundException if the identifier lookup returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Width in pixels of the default display, read through the window manager.
     */
    private int getScreenWidth(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;

    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5 + 0.5 = 23.0, which becomes
     * 23.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse rounding: at density 1.5, 23 px gives 15.33 + 0.5 = 15.83, which becomes 15.
     */
    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dP转换成px
     */
    private int dp2px(int dp) {
        // Unlike dip2px this truncates, so at density 1.5, 15 dp becomes 22 rather than 23.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * peekDecorView returns null if the window has no decor view yet, and the hide request is then
     * skipped.
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Reports whether the stored login is missing or more than an hour old. The database is opened
     * here and closed before each return.
     */
    private boolean isExpired() {

        iDBUtils.openSQLiteDatabase(this);

        // Descending sorted_key order puts the newest saved login first; only that row is
        // examined.
        Cursor cursor = iDBUtils.rawQuery("select * from UserInfoNew order by sorted_key desc", null);
        if (!cursor.moveToFirst()) {

            Log.i("水木易租", "@@@没有登录过...");

            cursor.close();
            iDBUtils.closeSQLiteDatabase();

            return true;
        }


        if (cursor.moveToFirst()) {
            // token_time is compared with the current time in seconds, not milliseconds.
            long originalToken_time = cursor.getLong(cursor.getColumnIndex("token_time"));
            long nowToken_time = System.currentTimeMillis() / 1000;
            long intervalToken_time = nowToken_time - originalToken_time;

            Log.i("水木易租", "@@@原来的token时间戳 " + originalToken_time + " 当前的时间戳 " + nowToken_time + " 相差 " + intervalToken_time);
            // Valid for less than 3600 seconds. Example: token_time 1000 and now 4700 give 3700,
            // so it counts as expired.
            if (intervalToken_time < 3600L) {
                //没过期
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

    /**
     * Returning false leaves touches unconsumed, so both popups handle touch events normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        return false;
    }
}
