/*
 * Runs a screen that cancels an order and refunds it, with a reason, a note and up to three
 * uploaded voucher images. onCreate reads the order from the launch intent and fills the views. It
 * then starts the refund-amount query and creates the single voucher group with one "+" cell.
 * Tapping a "+" cell records selectedGroup and selectedRow, opens the camera/album popup, asks for
 * a permission and opens PictureSelector. onActivityResult uploads the picked file, and
 * uploadSingleFileSuccess replaces the recorded cell with a sample cell, while count tracks the
 * cells in the group. Submit gathers the uploaded ids and the chosen reason, sends the cancel
 * request, and on success sets the application cancel flags and finishes.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, the reason field and the submit button, as the
 * touch interceptor for all three popups, and as the dismiss listener that restores window
 * brightness after any of them closes.
 */
public class CancelOrderActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {
    /**
     * Order passed under the intent key "iSerializable"; it supplies the order number, time, cell
     * number, status and the orderId sent with both requests.
     */
    private ISerializable iSerializableExtra;
    /**
     * Built on the main looper in gConfiguration; the shown code only creates it and clears its
     * queue in onDestroy.
     */
    private BSAccessHandler iBSAccessHandler;
    private IApplication iApplication;
    /**
     * Progress HUD shown by showHud before an upload or submit and dismissed by hideHud in the
     * success and failure paths.
     */
    private CustomProgressDialog m_pDialog;
    private CommonUtils commonUtils;
    private DBUtils iDBUtils;

    private View top;
    private TextView titletv;
    private LinearLayout left;
    private RelativeLayout backRel;
    private ImageView backiv;
    private LinearLayout right;

    private TextView orderNumbertv;
    private TextView timetv;
    private TextView nametv;
    private TextView cellNumbertv;
    private TextView orderStatustv;
    private TextView refundReasontv;
    private TextView refundAmounttv;
    private TextView tipsl;
    private EditText supplementaryDescriptionet;
    private TextView numLimittv;
    private RecyclerView recyclerView;
    private COGroupedRecyclerViewAdapter recyclerViewAdapter;
    private TextView handlertv;
    private TextView contacttv;
    private ImageView submitiv;

    private PopupWindow popupWindow;
    private PopupWindow refundReasonPW;
    private TextView unableToUnlocktv;
    private TextView equipmentFailuretv;
    private TextView vehicleFailuretv;
    private TextView othertv;
    private TextView closetv;
    private PopupWindow refundReasonOtherPW;
    private EditText otheret;
    private TextView canceltv;
    private TextView configtv;

    /**
     * Added to the text length for the counter but never assigned, so it stays 0.
     */
    private int num = 0;
    /**
     * Character limit for the supplementary note, also shown as the counter's denominator.
     */
    private int mMaxNum = 200;                // 最大输入数量
    /**
     * Holds one group, created by voucher(), whose rows are "+" cells and uploaded sample cells;
     * the adapter gets this same list and is notified after each change.
     */
    private List<CORecyclerHeaderData> recyclerHeaders = new ArrayList<>();        // 数据源
    /**
     * Tracks how many rows the voucher group holds: 1 after voucher(), plus one for each "+" cell
     * appended, minus one for each delete. Example: 1 → upload → 2 → upload → 3, after which no
     * new "+" is added, so at most three cells exist.
     */
    private Integer count = 0;                                                // 样本计数器
    /**
     * Group and row of the cell last tapped for adding or deleting; uploadSingleFileSuccess reads
     * them to choose which cell to replace.
     */
    private Integer selectedGroup = 0;                                        // 选中章节
    private Integer selectedRow = 0;                                        // 选中行
    // popup window
    private List<PWItemData> pw_items = new ArrayList<PWItemData>();
    private ListView pw_listView;
    private PWListViewAdapter pw_adapter;
    private TextView pw_canceltv;
    /**
     * Index 0 opens the camera and index 1 the album; onItemClick in showPW branches on these same
     * indexes.
     */
    private String[] pw_titles = new String[]{"拍照","从相册选择"};
    // async loader
    private UploadSingleFileAsyncLoader uploadSingleFileAsyncLoader = new UploadSingleFileAsyncLoader();
    private QueryUserMoneyAsyncLoader queryUserMoneyAsyncLoader = new QueryUserMoneyAsyncLoader();
    private AdminCancelOrderAsyncLoader adminCancelOrderAsyncLoader = new AdminCancelOrderAsyncLoader();
    // refund reason
    private Integer cancelCode = 0;         // 退款理由
    private String cancelDescription = "";  // 退款理由
    // life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. gConfiguration sets iApplication, commonUtils and iSerializableExtra,
        // which initAllViews reads, and initAllViews creates the adapter that voucher() in
        // loadData notifies.
        super.onCreate(savedInstanceState);
        // The layout must be set before setNav and initAllViews call findViewById, or every lookup
        // returns null.
        setContentView(R.layout.cancel_order_layout);
        // g configuration
        gConfiguration();
        // nav
        setNav("取消订单");
        // all views
        initAllViews();
        // load data
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断登录信息是否过期
        if (isExpired()) {
            // isExpired runs on every resume, including the first one after onCreate. A missing
            // login row or a token an hour old clears the registered activities and opens the
            // login screen.
            iApplication.removeAllActivities();
            startActivity(new Intent(this, LoginActivity.class));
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
        // A null token removes every pending message and runnable on this handler, so none runs
        // after the activity is gone.
        iBSAccessHandler.removeCallbacksAndMessages(null);
    }

    // g configuration
    private void gConfiguration() {
        iApplication = (IApplication) getApplication();     // IApplication
        iApplication.addActivity(this);                     // add activity
        iBSAccessHandler = new BSAccessHandler(this, Looper.getMainLooper());
        iDBUtils = DBUtils.getSharedInstance();
        commonUtils = CommonUtils.getInstance();           // CommonUtils
        //
        Intent intent = getIntent();
        // The extra must be present, because initAllViews and every request read iSerializableExtra
        // without a null check.
        iSerializableExtra = (ISerializable)intent.getSerializableExtra("iSerializable");
        // hud
        m_pDialog = CustomProgressDialog.createDialog(this);
        // createLayout is called right after createDialog so that setTips and show in showHud have
        // a built layout.
        m_pDialog.createLayout();
        // refresh
        iApplication.isCanceledByMap = false;
        iApplication.isCanceledByOrder = false;
        iApplication.isReturnedByMap = false;
        iApplication.isReturnedByOrder = false;
    }

    // nav
    private void setNav(String text) {
        //
        top = findViewById(R.id.top);
        // Sizes the top spacer to the status bar height in pixels, so the content is laid out
        // below the status bar.
        ViewGroup.LayoutParams ps = top.getLayoutParams();
        ps.height = getStatusBarHeight(this);
        top.setLayoutParams(ps);
        //
        titletv = findViewById(R.id.titletv);
        titletv.setText(text);
        //
        left = findViewById(R.id.left);
        backRel = left.findViewById(R.id.backRel);
        backRel.setOnClickListener(this);
        backiv = left.findViewById(R.id.backiv);
        right = findViewById(R.id.right);
    }

    // init all views
    private void initAllViews() {
        // order number
        orderNumbertv = findViewById(R.id.orderNumbertv);
        orderNumbertv.setText(iSerializableExtra.orderNumber);
        // time
        timetv = findViewById(R.id.timetv);
        timetv.setText(iSerializableExtra.time);
        // name
        nametv = findViewById(R.id.nametv);
        // The name field is always cleared; the intent's data is not used for it.
        nametv.setText("");
        // cell number
        cellNumbertv = findViewById(R.id.cellNumbertv);
        cellNumbertv.setText(iSerializableExtra.cellNumber);
        // order status
        orderStatustv = findViewById(R.id.orderStatustv);
        // Only the counting and counting-finished statuses get a label; any other status keeps the
        // text from the layout.
        if (iSerializableExtra.orderStatus == OrderStatus.OrderStatusCounting || iSerializableExtra.orderStatus == OrderStatus.OrderStatusCountingFinished) {
            orderStatustv.setText("进行中");
        }
        // refund reason
        refundReasontv = findViewById(R.id.refundReasontv);
        // This placeholder text doubles as the "nothing chosen" marker that the submit branch of
        // onClick tests for.
        refundReasontv.setText("请选择");
        refundReasontv.setOnClickListener(this);
        // refund amount
        refundAmounttv = findViewById(R.id.refundAmounttv);
        // Both the amount and this tip are filled later by queryUserMoneySuccess, and only if its
        // response parses.
        tipsl = findViewById(R.id.tipsl);
        // et && num limit
        supplementaryDescriptionet = findViewById(R.id.supplementaryDescriptionet);
        numLimittv = findViewById(R.id.numLimittv);
        //
        supplementaryDescriptionet = findViewById(R.id.supplementaryDescriptionet);
        supplementaryDescriptionet.addTextChangedListener(new TextWatcher() {
            // Holds the whole text after each change; afterTextChanged compares its length with
            // mMaxNum.
            private CharSequence wordNum;// 记录输入的内容
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Index of the character just before the cursor, e.g. cursor at 5 → index 4. The
                // check needs at least 1 so that the two-character delete below starts at index 0
                // or later.
                int inputEnd = supplementaryDescriptionet.getSelectionStart() - 1; // 光标输入结束位置
                if (inputEnd > 0) {
                    char tempSelection = s.charAt(inputEnd);
                    if (commonUtils.isEmojiCharacter(tempSelection)) {
                        // This deletes the two chars before the cursor, which are the two UTF-16
                        // halves of the emoji just typed. The delete fires this watcher again, and
                        // that nested call refreshes the counter.
                        supplementaryDescriptionet.getText().delete(inputEnd - 1, inputEnd + 1);
                        showToast("不支持输入表情符号");
                        return;
                    }
                }
                // num is never changed from 0 here, so curNum is just the text length; for
                // example, 15 characters show "15/200".
                int curNum = num + s.length();
                numLimittv.setText(curNum + "/" + mMaxNum);
                selectionStart = supplementaryDescriptionet.getSelectionStart();
                selectionEnd = supplementaryDescriptionet.getSelectionEnd();

                // Runs only when the text is longer than mMaxNum, for example on the 201st
                // character.
                if (wordNum.length() > mMaxNum) {
                    // 删除掉多出来的字符
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    supplementaryDescriptionet.setText(s);
                    supplementaryDescriptionet.setSelection(tempSelection);// 设置光标位置
                }
            }
        });
        // recycler view
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal, so the voucher cells sit side by side in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerViewAdapter = new COGroupedRecyclerViewAdapter(this, recyclerHeaders, this);
        recyclerViewAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                Log.i("水木易租", "groupPosition " + groupPosition + " childPosition " + childPosition);
                // Positions index directly into recyclerHeaders, which holds the same rows the
                // adapter displays.
                CORecyclerItemData model = (recyclerHeaders.get(groupPosition)).rows.get(childPosition);
                // Only a "+" cell opens the photo popup; tapping a sample cell only logs.
                if (model.style == CORecyclerItemStyle.CORecyclerItemAddStyle) {
                    Log.i("水木易租", "原来是 add style");
                    // These positions must be recorded before the picker opens, because the upload
                    // result comes back later and uses them to know which cell to replace.
                    selectedGroup = groupPosition;
                    selectedRow = childPosition;
                    showPW(holder.get(R.id.sampleiv), childPosition);
                }
                else if (model.style == CORecyclerItemStyle.CORecyclerItemSampleStyle) {
                    Log.i("水木易租", "原来是 sample style");
                }
            }
        });
        // delete
        recyclerViewAdapter.setOnClickListener(new COGroupedRecyclerViewAdapter.onClickListener() {
            @Override
            public void onClick(final Integer groupPosition, final Integer childPosition) {
                Log.i("水木易租","groupPosition " + groupPosition + " childPosition " + childPosition);
                selectedGroup = groupPosition;
                selectedRow = childPosition;
                // check whether the last cell is a sample, i.e. no + sign is shown
                boolean containAddSign = false;
                for (int i = 0; i < count; i++) {
                    if (i == count - 1) {
                        if ((recyclerHeaders.get(selectedGroup)).rows.get(i).style == CORecyclerItemStyle.CORecyclerItemSampleStyle) {
                            containAddSign = true;
                        }
                    }
                }
                // remove selected cell
                CORecyclerHeaderData recyclerHeaderData = recyclerHeaders.get(selectedGroup);
                CORecyclerItemData recyclerItemData = recyclerHeaderData.rows.get(selectedRow);
                // Example: rows [sample, sample, sample] with count 3, deleting row 1, gives
                // [sample, sample] and count 2. Because the last row was a sample, a "+" is
                // appended and count is back to 3.
                recyclerHeaderData.rows.remove(recyclerItemData);
                count--;
                // if the last cell was a sample, append a + sign
                if (containAddSign == true) {
                    recyclerHeaderData.rows.add(defaultRecyclerItemData());
                    count++;
                }
                // notify data set changed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerViewAdapter.notifyDataChanged();
                    }
                });
            }
        });
        recyclerView.setAdapter(recyclerViewAdapter);
        // handler
        handlertv = findViewById(R.id.handlertv);
        handlertv.setText(iApplication.username);
        // contact
        contacttv = findViewById(R.id.contacttv);
        contacttv.setText(iApplication.cellNumber);
        // submit btn
        submitiv = findViewById(R.id.submitiv);
        submitiv.setOnClickListener(this);
    }

    // load data 加载数据
    private void loadData() {
        // 查询用户余额
        queryUserMoney();
        // 凭证图片
        voucher();
    }

    // async load query user money 查询用户余额
    private void queryUserMoney() {
        // The loader reports back through exactly one of success, failure or error; only success
        // changes the screen.
        queryUserMoneyAsyncLoader.load("", iApplication.token, iSerializableExtra.orderId, new QueryUserMoneyAsyncLoader.Callback() {
            @Override
            public void success(String token, String message, String data) {
                queryUserMoneySuccess(token, message, data);
            }

            @Override
            public void failure(String message) {
                queryUserMoneyFailure(message);
            }

            @Override
            public void error(String message) {
                queryUserMoneyError(message);
            }
        });
    }

    // query user money 查询用户余额
    private void queryUserMoneySuccess(String token, String message, String data) {
        Log.i("水木易租", " \nmessage "+message+"\n"+"data "+data);
        // 添加总金额
        try {
            // data must be a JSON object. A JSONException is swallowed, which leaves the amount
            // and the tips empty.
            final JSONObject jsonObject = new JSONObject(data);
            // UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The amounts under the keys returnMoney, deposit and reserveFund are
                    // formatted by CommonUtils.numberObject and posted to the UI thread.
                    refundAmounttv.setText(commonUtils.numberObject(jsonObject, "returnMoney", true, true) + "元");
                    tipsl.setText("不可修改，默认全额退款，其中含预付押金￥" + commonUtils.numberObject(jsonObject, "deposit", true, true) + "，预付租金￥" + commonUtils.numberObject(jsonObject, "reserveFund", true, true) + "。");
                }
            });
        } catch (JSONException e) { }

    }
    /**
     * Failure and error only log, so the amount and tip keep whatever the layout set.
     */
    private void queryUserMoneyFailure(String message) {
        Log.i("水木易租", "message "+message);
    }
    private void queryUserMoneyError(String message) {
        Log.i("水木易租", "message "+message);
    }

    // vouchers 上传图片
    // voucher ( sample )
    private void voucher() {
        // Builds the only voucher group, with one "+" cell. The count++ below takes count from 0
        // to 1 to match that single row.
        CORecyclerHeaderData recyclerHeaderData = new CORecyclerHeaderData();
        recyclerHeaderData.rows = new ArrayList<>();

        recyclerHeaderData.rows.add(defaultRecyclerItemData());
        recyclerHeaders.add(recyclerHeaderData);
        // notify data set changed
        recyclerViewAdapter.notifyDataChanged();
        // 样本计数
        count++;
    }
    // default recycler item data 默认的 recycler item data
    private CORecyclerItemData defaultRecyclerItemData() {
        CORecyclerItemData recyclerItemData = new CORecyclerItemData();
        recyclerItemData.token = iApplication.token;
        recyclerItemData.sampleId = "";
        recyclerItemData.sampleUrl = "";
        recyclerItemData.isShowDelete = false;
        recyclerItemData.row = 0;
        recyclerItemData.style = CORecyclerItemStyle.CORecyclerItemAddStyle;
        return recyclerItemData;
    }
    // show popup window 显示拍照 PW
    private void showPW(View view, Integer childPosition) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pwView = layoutInflater.inflate(R.layout.pw_layout, null, false);
        // The popup is focusable and fills the width, and its height wraps the list; it is
        // anchored to the bottom of the window below.
        popupWindow = new PopupWindow(pwView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(this);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.b_clear_style));
        // list view
        pw_items.clear();
        for (int i = 0; i < pw_titles.length; i++) {
            PWItemData currentPWItemData = new PWItemData();
            currentPWItemData.title = pw_titles[i];
            pw_items.add(currentPWItemData);
        }
        pw_listView = pwView.findViewById(R.id.pw_listView);
        pw_adapter = new PWListViewAdapter(this, pw_items);
        pw_listView.setAdapter(pw_adapter);
        pw_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
                // Dismissing first calls onDismiss, which restores brightness before any
                // permission dialog or picker appears.
                popupWindow.dismiss();
                Log.i("水木易租", "pw i " + String.valueOf(i) + " l " + String.valueOf(l));
                // camera
                if (i == 0){
                    // The camera choice needs the CAMERA runtime permission; if it is denied, only
                    // a toast is shown and no picker opens.
                    AndPermission.with(CancelOrderActivity.this)
                            .runtime()
                            .permission(Manifest.permission.CAMERA)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    Log.i("水木易租", "onGranted");
                                    // The camera image type opens the camera and the image type
                                    // the gallery. showSelector does nothing for any other first
                                    // value, and it never reads its second argument.
                                    showSelector(PictureSelectorType.PICTURE_SELECTOR_TYPE_CAMERA_IMAGE,0);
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
                }
                // photo album
                else if (i == 1){
                    // The album choice needs READ_EXTERNAL_STORAGE; the flow is the same as the
                    // camera branch, with its own denial toast.
                    AndPermission.with(CancelOrderActivity.this)
                            .runtime()
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    Log.i("水木易租", "onGranted");
                                    showSelector(PictureSelectorType.PICTURE_SELECTOR_TYPE_IMAGE,0);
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
        pw_canceltv = pwView.findViewById(R.id.pw_canceltv);
        pw_canceltv.setText("取消");
        pw_canceltv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePW();
            }
        });
        // Dims the window before showing; the dismiss listener set next restores it however the
        // popup closes.
        darken();
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnimationStyle(R.style.pwAnim);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    // hide popup window
    private void hidePW() {
        // The field is null until showPW first runs, so the check keeps the cancel path from
        // failing before that.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    // show selector
    private void showSelector(Integer style, int recyclerSelection) {
        //
        switch (style) {
            // Both the camera and the gallery use the request code PictureConfig.CHOOSE_REQUEST,
            // so onActivityResult handles their results the same way.
            case PictureSelectorType.PICTURE_SELECTOR_TYPE_CAMERA_IMAGE://拍照
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .imageEngine(new GlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case PictureSelectorType.PICTURE_SELECTOR_TYPE_IMAGE://相册
                // The gallery is limited to exactly one image in single-selection mode, with no
                // camera tile inside it.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(new GlideEngine())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)//是否可预览图片
                        .previewVideo(true)//是否可预览视频
                        .isCamera(false)//是否显示拍照按钮
                        .isZoomAnim(false)//图片列表点击 缩放效果
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without RESULT_OK, so no HUD is shown and no upload starts.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                //
                showHud("上传中...");
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的

                // 我这里倾向于用原图上传
                for (LocalMedia media : selectList) {
                    Log.i("水木易租", "media " + media.getPath());
                    if (media.isCut()){
                        Log.i("水木易租", "裁减了");
                    }
                    else {
                        Log.i("水木易租", "没有裁减");
                    }
                    if (media.isCompressed()){
                        Log.i("水木易租", "压缩了");
                    }
                    else {
                        Log.i("水木易租", "没有压缩");
                    }
                    if (media.getPath().contains("content://")){
                        String imgPath = CommonUtils.getFilePathByUri_BELOWAPI11(Uri.parse(media.getPath()), this);
                        uploadSingleFile(imgPath);
                    }
                    else {
                        uploadSingleFile(media.getPath());
                    }
                }
            }
        }
    }

    // upload single file 上传单个文件
    private void uploadSingleFile(String filePath) {
        // Each upload sends the application token and the fixed file name "voucher_image.jpg", and
        // reports back through one of the three callbacks below.
        uploadSingleFileAsyncLoader.load("", iApplication.token, 25001, 0, filePath, "voucher_image.jpg", new UploadSingleFileAsyncLoader.Callback() {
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
        Log.i("水木易租", " \nmessage "+message+"\n"+"data "+data);
        // The HUD is hidden first, so the spinner goes away on the parse-failure and missing-id
        // paths as well.
        hideHud();
        // +
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A response without an "id" counts as a failed upload and leaves the "+" cell
            // unchanged.
            if (CommonUtils.getInstance().isObjectNull(jsonObject, "id")) {
                failure("上传失败");
                return;
            }
            //
            Log.i("水木易租", "上传成功");
            CORecyclerHeaderData recyclerHeaderData = recyclerHeaders.get(selectedGroup);
            CORecyclerItemData oldRecyclerItemData = recyclerHeaderData.rows.get(selectedRow);
            //
            CORecyclerItemData recyclerItemData = new CORecyclerItemData();
            recyclerItemData.token = oldRecyclerItemData.token;
            recyclerItemData.sampleId = CommonUtils.getInstance().stringObject(jsonObject, "id");
            // sampleUrl is copied from the replaced cell, so a cell that was a default "+" keeps
            // an empty URL.
            recyclerItemData.sampleUrl = oldRecyclerItemData.sampleUrl;
            recyclerItemData.isShowDelete = true;
            recyclerItemData.row = selectedRow;
            recyclerItemData.style = CORecyclerItemStyle.CORecyclerItemSampleStyle;
            //
            recyclerHeaderData.rows.remove(oldRecyclerItemData);
            recyclerHeaderData.rows.add(selectedRow, recyclerItemData);
            //
            if (count >= 3) {
                Log.i("水木易租", "已达上限，不再添加 + 号！！！");
            }
            else {
                Log.i("水木易租", "未达上限，添加 + 号！！！");
                recyclerHeaderData.rows.add(defaultRecyclerItemData());
                count++;
            }
            // notify data set changed
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerViewAdapter.notifyDataChanged();
                }
            });
            //
        } catch (JSONException e) {
            e.printStackTrace();
            failure("上传失败");
        }
    }
    private void uploadSingleFileFailure(String message) {
        Log.i("水木易租", "message "+message);
        failure("上传失败");
    }
    private void uploadSingleFileError(String message) {
        Log.i("水木易租", "message "+message);
        failure("上传失败");
    }
    // failure
    private void failure(String message) {
        hideHud();
        showToast(message);
    }

    // on click
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRel:
                {
                    goBack();
                }
            break;
            case R.id.refundReasontv:
                {
                    showRefundReasonPW(v);
                }
            break;
            case R.id.submitiv:
                {
                    // Submit is refused while the label still shows the placeholder. A custom
                    // "other" text typed as exactly that placeholder is refused the same way.
                    if (refundReasontv.getText().toString().equals("请选择")) {
                        showToast("请选择退款原因");
                        return;
                    }
                    // 数据收集
                    List<String> sampleIds = new ArrayList<String>();
                    // 凭证图：模拟数据来源于首先默认创建一个章节一开始就必须创建一个行
                    CORecyclerHeaderData recyclerHeaderData = recyclerHeaders.get(0);
                    for (int i = 0; i < recyclerHeaderData.rows.size(); i++) {
                        CORecyclerItemData recyclerItemData = recyclerHeaderData.rows.get(i);
                        // Only uploaded cells have a non-empty id, so sampleIds lists the uploaded
                        // images in cell order and may be empty.
                        if (!recyclerItemData.sampleId.equals("")) {
                            sampleIds.add(recyclerItemData.sampleId);
                        }
                    }
                    // 退款原因
                    // supplementaryDescription
                    // 凭证
                    // handler 处理人信息
                    // contact 联系方式
                    Log.i("水木易租","@@@\n退款原因 " + cancelCode + " " + cancelDescription +
                            "\n补充描述 " + supplementaryDescriptionet.getText().toString() +
                            "\n凭证 " + sampleIds.toArray() +
                            "\n处理人 " + iApplication.userId + " " + iApplication.username +
                            "\n联系方式 " + iApplication.cellNumber);
                    // 显示 hud
                    showHud("提交中...");
                    // 发送请求
                    adminCancelOrder(sampleIds);
                }
            break;
        }
    }
    // show refund reason popup window 显示退款理由 PW
    private void showRefundReasonPW(View view) {
        // A new popup and new listeners are built on each tap; the fields are simply reassigned.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pwView = layoutInflater.inflate(R.layout.refund_reason_pw_layout, null, false);
        refundReasonPW = new PopupWindow(pwView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        refundReasonPW.setFocusable(true);
        refundReasonPW.setTouchable(true);
        refundReasonPW.setTouchInterceptor(this);
        refundReasonPW.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_clear_style));
        // 无法解锁
        unableToUnlocktv = pwView.findViewById(R.id.unableToUnlocktv);
        unableToUnlocktv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefundReasonPW();
                // Each fixed reason sets its code and its label together, and shows the label in
                // refundReasontv so that submit accepts it.
                cancelCode = 1;
                cancelDescription = "无法解锁";
                refundReasontv.setText(cancelDescription);
            }
        });
        // 设备故障
        equipmentFailuretv = pwView.findViewById(R.id.equipmentFailuretv);
        equipmentFailuretv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefundReasonPW();
                cancelCode = 2;
                cancelDescription = "设备故障";
                refundReasontv.setText(cancelDescription);
            }
        });
        // 车辆故障
        vehicleFailuretv = pwView.findViewById(R.id.vehicleFailuretv);
        vehicleFailuretv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefundReasonPW();
                cancelCode = 3;
                cancelDescription = "车辆故障";
                refundReasontv.setText(cancelDescription);
            }
        });
        // 其他
        othertv = pwView.findViewById(R.id.othertv);
        othertv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefundReasonPW();
                // Hiding this popup brightens the window through onDismiss, and the "other" popup
                // then darkens it again when it opens.
                showRefundReasonOtherPW(v);
            }
        });
        // 关闭
        closetv = pwView.findViewById(R.id.closetv);
        closetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefundReasonPW();
            }
        });
        //
        darken();
        refundReasonPW.setOnDismissListener(this);
        refundReasonPW.setAnimationStyle(R.style.pwAnim);
        refundReasonPW.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    // hide refund reason popup window
    private void hideRefundReasonPW() {
        if (refundReasonPW != null) {
            refundReasonPW.dismiss();
        }
    }
    // show other refund reason popup window 显示其它退款原因 PW
    private void showRefundReasonOtherPW(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View pwView = layoutInflater.inflate(R.layout.refund_reason_other_pw_layout, null, false);
        refundReasonOtherPW = new PopupWindow(pwView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        refundReasonOtherPW.setFocusable(true);
        refundReasonOtherPW.setTouchable(true);
        refundReasonOtherPW.setTouchInterceptor(this);
        refundReasonOtherPW.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_clear_style));
        // et
        otheret = pwView.findViewById(R.id.otheret);
        // 取消
        canceltv = pwView.findViewById(R.id.canceltv);
        canceltv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                hideRefundReasonOtherPW();
            }
        });
        // 确认
        configtv = pwView.findViewById(R.id.configtv);
        configtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and keeps the popup open with the earlier reason
                // unchanged.
                if (otheret.getText().toString().equals("")) {
                    showToast("请输入描述...");
                    return;
                }
                hideInput();
                hideRefundReasonOtherPW();
                // Code 4 pairs with the user's own text, which is also sent as the cancel
                // description.
                cancelCode = 4;
                cancelDescription = otheret.getText().toString();
                refundReasontv.setText(cancelDescription);
            }
        });
        // 显示
        darken();
        refundReasonOtherPW.setOnDismissListener(this);
        refundReasonOtherPW.setAnimationStyle(R.style.pwAnim);
        refundReasonOtherPW.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    // hide other refund reason popup window
    private void hideRefundReasonOtherPW() {
        if (refundReasonOtherPW != null) {
            refundReasonOtherPW.dismiss();
        }
    }
    // darken 变暗
    private void darken() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 0.7 alpha dims the whole activity window while a popup is open; brighten sets it back to
        // 1.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
    }
    // 变亮
    private void brighten() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.f;
        getWindow().setAttributes(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false means the interceptor never consumes a touch, so the popups handle
        // touches as usual.
        return false;
    }

    @Override
    public void onDismiss() {
        // All three popups register this activity as their dismiss listener, so any close, however
        // triggered, restores full brightness.
        brighten();
    }
    // async load admin cancel order 管理员取消订单
    private void adminCancelOrder(List<String> sampleIds) {
        // Sends the order id, reason code and text, note, uploaded image ids, and the handler's
        // user id and cell number with the current token.
        adminCancelOrderAsyncLoader.load("",
                iApplication.token,
                iSerializableExtra.orderId,
                cancelCode,
                cancelDescription,
                supplementaryDescriptionet.getText().toString(),
                sampleIds,
                iApplication.userId,
                iApplication.cellNumber,
                new AdminCancelOrderAsyncLoader.Callback()
                {
                    @Override
                    public void success(String token,String message,String data)
                    {
                        adminCancelOrderSuccess(token,message,data);
                    }

                    @Override
                    public void failure(String message)
                    {
                        adminCancelOrderFailure(message);
                    }

                    @Override
                    public void error(String message)
                    {
                        adminCancelOrderError(message);
                    }
                });
    }
    // admin cancel order
    private void adminCancelOrderSuccess(String token,String message,String data) {
        Log.i("水木易租", " \nmessage "+message+"\n"+"data "+data);
        // token
        hideHud();
        // An empty token keeps the current one; a non-empty token replaces it.
        if (!token.equals("")){
            iApplication.token = token;
        }
        // result
        boolean result = Boolean.parseBoolean(data);
        if (result){
            showToast("提交成功");
            // update
            iApplication.isCanceledByMap = true;
            iApplication.isCanceledByOrder = true;
            // back
            goBack();
        }
        else {
            showToast("提交失败");
        }
    }
    private void adminCancelOrderFailure(String message) {
        Log.i("水木易租", "message "+message);
        failure("提交失败");
    }
    private void adminCancelOrderError(String message) {
        Log.i("水木易租", "message "+message);
        failure("提交失败");
    }
    // go next 去下一个
    private void gotoNext(Class<?> classType, ISerializable iSerializable) {
        // The order is passed under the same "iSerializable" key that gConfiguration reads.
        Intent intent = new Intent(this, classType);
        intent.putExtra("iSerializable",iSerializable);
        startActivity(intent);
    }
    // go back 返回
    private void goBack() {
        // The activity is removed from the application's list before finishing, both on the back
        // button and after a successful submit.
        iApplication.removeSingleActivity(this);
        setResult(RESULT_CANCELED);
        finish();
    }
    // show hud 显示 hud
    private void showHud(final String tips) {
        // Posting to the UI thread lets this run from loader callbacks; the HUD calls, the toast
        // and the adapter notifications use the same pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.setTips(tips);
                m_pDialog.show();
            }
        });
    }
    // hide hud 隐藏 hud
    private void hideHud() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pDialog.dismiss();
            }
        });
    }
    // toast 显示 Toast
    private void showToast(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CancelOrderActivity.this, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }
    // getStatusBarHeight 获取状态栏高度
    public static int getStatusBarHeight(Context context){
        // getIdentifier returns 0 when the platform has no such dimen, and getDimensionPixelSize
        // then throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }
    // 获取屏幕宽度像素
    private int getScreenWidth(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    // dip2px 将dip或dp值转换为px的值，保证尺寸大小不变
    private int dip2px(Context context, float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5
        // = 28px.
        return (int) (dpValue * scale + 0.5f);
    }
    // px2dip 将px值转换为dip或dp值，保证尺寸大小不变
    private int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28px at density 2.75 gives 10.18 + 0.5, which truncates to
        // 10dp.
        return (int) (pxValue / scale + 0.5f);
    }
    // dp2px
    private int dp2px(int dp){ //dp为单位的数
        // applyDimension's float result is truncated with no rounding, so 10dp at density 2.75
        // gives 27px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    // 隐藏键盘
    protected void hideInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor yet, and then the keyboard is
        // left alone.
        View v = getWindow().peekDecorView();
        if(null != v){
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    // expired
    private boolean isExpired() {
        // open db
        iDBUtils.openSQLiteDatabase(this);
        // query
        Cursor cursor = iDBUtils.rawQuery("select * from UserInfoNew order by sorted_key desc", null);
        // judge if empty 判断是不是空
        if (!cursor.moveToFirst()) {
            // No stored row means no login has happened, which counts as expired.
            Log.i("水木易租", "@@@没有登录过...");
            cursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }
        //
        if (cursor.moveToFirst()) {
            // origin token time 原来的 token 时间
            long tokenTime = cursor.getLong(cursor.getColumnIndex("token_time"));
            // 当前的时间戳
            long currentTime = System.currentTimeMillis() / 1000;
            long delay = currentTime - tokenTime;
            Log.i("水木易租", "@@@原来的token时间戳 " + tokenTime + " 当前的时间戳 " + currentTime + " 相差 " + delay);
            // Token 不过期
            if (delay < 3600) {
                Log.i("水木易租", "@@@token 未过期" + "\n" +
                        "token " + iApplication.cellNumber + "\n" +
                        "手机号 " + iApplication.cellNumber + "\n" +
                        "userId " + iApplication.userId + "\n" +
                        "username " + iApplication.username + "\n" +
                        "realname " + iApplication.realname
                );
                // Every return path closes both the cursor and the database, because isExpired
                // opens them again on each resume.
                cursor.close();
                iDBUtils.closeSQLiteDatabase();
                return false;
            }
            // Token 已过期
            else {
                Log.i("水木易租", "@@@token 已过期");
                cursor.close();
                iDBUtils.closeSQLiteDatabase();
                return true;
            }
        } else {
            cursor.close();
            iDBUtils.closeSQLiteDatabase();
            return true;
        }
    }
}
