/*
 * Runs the SMS-code login screen. On first start it shows a terms and privacy dialog and records
 * consent in the Prompted table; after that it reads the newest UserInfoNew row to prefill the
 * phone number, and skips login when that row's token is under one hour old. Tapping the code
 * button sends the number through CaptchSendAsyncLoader; on success the button is disabled and a
 * one-second Timer posts countdown messages to the main-looper handler, while two broadcast
 * receivers redraw the button and re-enable it. Submitting checks phone, code and the consent
 * tick, then CaptchCheckAsyncLoader verifies the code. A non-empty user JSON is saved to
 * UserInfoNew, copied into IApplication, and EasyRentActivity is started after all tracked
 * activities are removed.
 */
package com.pridenor.easyrent.Controller.Login;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridenor.easyrent.Application.IApplication;
import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Controller.BaseActivity;
import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;
import com.pridenor.easyrent.Controller.Login.Privacy.PrivacyActivity;
import com.pridenor.easyrent.Controller.Login.Protocal.ProtocalActivity;
import com.pridenor.easyrent.Model.Login.UserInfoItem;
import com.pridenor.easyrent.R;
import com.pridenor.easyrent.Serializable.ISerializable;
import com.pridenor.easyrent.Service.AccessService.BSAccessService.BSAccessHandler;
import com.pridenor.easyrent.Utils.ClickableSpan.MyClickableSpan;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.CustomPopUpDialog.PromptedDialog;
import com.pridenor.easyrent.Utils.CustomProgressDialog.CustomProgressDialog;
import com.pridenor.easyrent.Utils.DBUtils.DBUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view registered in setNav and initAllViews;
 * onClick dispatches on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	// 全局变量
	private IApplication iApplication;
	/**
	 * Built on the main looper, so messages the Timer thread sends to it are handled on the UI
	 * thread.
	 */
	private BSAccessHandler iBSAccessHandler;
	private DBUtils iDBUtils;
	private CommonUtils commonUtils;
	/**
	 * Read from the "iSerializable" extra, the same key gotoNext writes for the screens this one
	 * opens.
	 */
	private ISerializable iSerializableExtra;
	
	// All Views
	private CustomProgressDialog m_pDialog;
	
	private View top;
	
	private TextView titletv;
	
	private LinearLayout left;
	private RelativeLayout backRel;
	private ImageView backiv;
	
	private LinearLayout right;
	
	private EditText cellNumberet;
	
	private EditText verificationet;
	private TextView getVerificationtv;
	
	private RelativeLayout selectedRel;
	private ImageView selectediv;
	
	private TextView protocaltv;
	
	private TextView privacytv;
	
	/**
	 * The login button; its clicks go through checkNullByQuick before any network call.
	 */
	private ImageView submitiv;
	
	// 本地变量
	private int selectType = SelectType.SELECT_TYPE_UNSELECTED;
	
	//倒计时
	private Timer timer;
	/**
	 * timer and timerTask are null whenever no countdown runs; startTimer creates both and
	 * stopTimer cancels and clears both, so a later startTimer builds a fresh pair.
	 */
	private TimerTask timerTask;
	private int countDownNumber;	// 倒计时(秒)
	/**
	 * Fresh receiver instances are made on each onResume and unregistered in onPause.
	 */
	private CountdownBR countdownBR;
	private CountdownFinishedBR countdownFinishedBR;
	
	//接口
	private CaptchSendAsyncLoader captchSendAsyncLoader = new CaptchSendAsyncLoader();
	/**
	 * Both loaders report back through success, failure and error callbacks, each of which this
	 * class forwards to its own handler method.
	 */
	private CaptchCheckAsyncLoader captchCheckAsyncLoader = new CaptchCheckAsyncLoader();
	
	// 生命周期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		// 全局变量
		gConfiguration();
		// Nav
		setNav("登录");
		// 屏幕
		initAllViews();
		// 加载数据
		loadData();
		// The lines from here to the end of onCreate only write the current hour and minute to the
		// log; they change no state.
		Log.i("水木易租", "订单状态 2");
		Calendar iCalendar = Calendar.getInstance();
		Integer hour = iCalendar.getTime().getHours();
		Integer minute = iCalendar.getTime().getMinutes();
		Log.i("水木易租", "hour " + hour + " minute "+ minute);
			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registration here and unregisterReceiver in onPause must stay paired on the same
		// instances, because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		countdownBR = new CountdownBR();
		IntentFilter intentFilter = new IntentFilter(Constants.COUNTDOWN_BROADCAST_RECEIVER);
		registerReceiver(countdownBR, intentFilter);
		
		countdownFinishedBR = new CountdownFinishedBR();
		IntentFilter intentFilter1 = new IntentFilter(Constants.COUNTDOWN_FINISHED_BROADCAST_RECEIVER);
		registerReceiver(countdownFinishedBR, intentFilter1);
		// A countdown that onPause stopped goes on from where it was.
		if (!getVerificationtv.isClickable()) {
			startTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(countdownBR);
		unregisterReceiver(countdownFinishedBR);
		// Leaving the screen cancels the countdown timer, and the two receivers stop listening.
		// onResume starts it again.
		stopTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null drops every pending message and callback on this handler, including
		// countdown messages the Timer thread queued but the UI thread has not yet handled.
		iBSAccessHandler.removeCallbacksAndMessages(null);
	}
	
	// 全局变量
	private void gConfiguration() {
		// iApplication
		iApplication = (IApplication) getApplication();
		// Registers this screen with the application's activity list, which logical and
		// captchCheckSuccess later clear through removeAllActivities.
		iApplication.addActivity(this);
		
		// iBSAccessHandler
		iBSAccessHandler = new BSAccessHandler(this, Looper.getMainLooper());
		
		// iDBUtils
		iDBUtils = DBUtils.getSharedInstance();
		
		// iCommonUtils
		commonUtils = CommonUtils.getInstance();
		
		// iSerializableExtra
		iSerializableExtra = (ISerializable) getIntent().getSerializableExtra("iSerializable");
		
		// HUD
		m_pDialog = CustomProgressDialog.createDialog(this);
		// The progress dialog is created once here and reused by every showHud and hideHud call.
		m_pDialog.createLayout();
		
	}
	
	// Nav
	private void setNav(String title) {
		// top
		top = findViewById(R.id.top);
		ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
		// Sets the top spacer to the status bar's height so the title bar starts below the status
		// bar.
		layoutParams.height = getStatusBarHeight(this);
		top.setLayoutParams(layoutParams);
		
		// titletv
		titletv = findViewById(R.id.titletv);
		titletv.setText(title);
		
		// left
		left = findViewById(R.id.left);
		
		// backRel
		backRel = left.findViewById(R.id.backRel);
		backRel.setOnClickListener(this);
		
		// backiv
		backiv = left.findViewById(R.id.backiv);
		
		// The login screen has no working back control: the back area stops taking clicks and its
		// icon is hidden, although it keeps its space in the layout.
		backRel.setClickable(false);
		backiv.setVisibility(View.INVISIBLE);
		
		// right
		right = findViewById(R.id.right);
		
	}
	
	// 屏幕
	private void initAllViews() {
		cellNumberet = findViewById(R.id.cellNumberet);
		
		verificationet = findViewById(R.id.verificationet);
		
		getVerificationtv = findViewById(R.id.getVerificationtv);
		getVerificationtv.setOnClickListener(this);
		
		selectedRel = findViewById(R.id.selectedRel);
		selectedRel.setOnClickListener(this);
		
		selectediv = findViewById(R.id.selectediv);
		
		protocaltv = findViewById(R.id.protocaltv);
		protocaltv.setOnClickListener(this);
		
		privacytv = findViewById(R.id.privacytv);
		privacytv.setOnClickListener(this);
		
		// Draws the tick box for the starting selectType, which is unselected, so the user must
		// tap it before checkNullByQuick lets a login through.
		layoutSelect();
		
		submitiv = findViewById(R.id.submitiv);
		submitiv.setOnClickListener(this);
		
	}
	
	private void layoutSelect() {
		// Only the two known values change the image; any other value leaves the current
		// background unchanged.
		switch (selectType) {
		case SelectType.SELECT_TYPE_UNSELECTED:
			selectediv.setBackgroundResource(R.drawable.unselected);
			break;
		case SelectType.SELECT_TYPE_SELECTED:
			selectediv.setBackgroundResource(R.drawable.selected);
			break;

		default:
			break;
		}
	}
	
	// 加载数据
	private void loadData() {
		// The rest of startup runs from isPrompted, either directly or through the consent
		// dialog's agree button.
		isPrompted();
		
	}
	
	// 初次使用提示
	private void isPrompted() {
		iDBUtils.openSQLiteDatabase(this);
		// Any row in Prompted means consent was already given; the table's contents are not
		// checked.
		Cursor cursor = iDBUtils.rawQuery("select * from Prompted", null);
		// The two checks are exclusive: an empty table shows the dialog, and a non-empty one goes
		// straight to logical. The database is closed before the user answers, so agreeClick
		// reopens it.
		if (!cursor.moveToFirst()) {
			Log.i("水木易租", "没有提示过");
			showPrompted();
		}
		
		if (cursor.moveToFirst()) {
			Log.i("水木易租", "提示过");
			logical();
		}
		cursor.close();
		iDBUtils.closeSQLiteDatabase();
		
	}
	
	// 初次使用提示
	private void showPrompted() {
		PromptedDialog iPromptedDialog = PromptedDialog.createDialog(this);
		iPromptedDialog.setCtx(this);
		iPromptedDialog.setChild();
		iPromptedDialog.setTitle("服务协议及隐私政策");
		SpannableString iSpannableString = new SpannableString("在您使用水木易租之前，请认真阅读并了解用户服务协议和隐私政策。\n请务必仔细阅读、充分理解相关条款内容。如您不同意相关协议，请点击退出。");
		// Span offsets are character indices into the message, end exclusive: 19 to 25 covers the
		// six characters of the user service agreement phrase and 26 to 30 the four of the privacy
		// policy phrase, so any change to the text means recounting both ranges.
		iSpannableString.setSpan(new MyClickableSpan(this, Color.parseColor("#4a90d6"), false){
			@Override
			public void onClick(View widget) {
				super.onClick(widget);
				gotoNext(ProtocalActivity.class, null);
			}
		}, 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		iSpannableString.setSpan(new MyClickableSpan(this, Color.parseColor("#4a90d6"), false){
			@Override
			public void onClick(View widget) {
				super.onClick(widget);
				gotoNext(PrivacyActivity.class, null);
			}
		}, 26, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		iPromptedDialog.setMessage(iSpannableString);
		iPromptedDialog.setAgree("同意");
		iPromptedDialog.setDisagree("不同意并退出 app");
		iPromptedDialog.setClickAction();
		iPromptedDialog.setOnClickListener(new PromptedDialog.OnClickListener() {
			@Override
			public void agreeClick() {
				Log.i("水木易租", "同意");
				// SQLite
				iDBUtils.openSQLiteDatabase(LoginActivity.this);
				ContentValues iContentValues = new ContentValues();
				iContentValues.put("is_prompted", 1);
				// The insert result is only logged; logical runs even when the row was not
				// written, in which case the dialog is shown again on the next start.
				long status = iDBUtils.insert("Prompted", null, iContentValues);
				if (status == -1) {
					Log.i("水木易租", "Prompted（表）插入失败");
				} else {
					Log.i("水木易租", "Prompted（表）插入成功");
				}
				iDBUtils.closeSQLiteDatabase();
				logical();
			}
			
			@Override
			public void disagreeClick() {
				Log.i("水木易租", "不同意并退出 app");
				finish();
			}
		});
		iPromptedDialog.show();
		
	}
	
	// 读取上次登录信息，token 未过期则直接进入
	private void logical() {
		iDBUtils.openSQLiteDatabase(this);
		// Ordering by sorted_key descending makes the first row the most recent login, since
		// captchCheckSuccess writes the current epoch second into sorted_key.
		Cursor cursor = iDBUtils.rawQuery("select * from UserInfoNew order by sorted_key desc",null);
		if (!cursor.moveToFirst()) {
			Log.i("水木易租","没有登录过...");
		}
		
		if (cursor.moveToFirst()) {
			// The phone number is prefilled even when the token turns out to be expired.
			cellNumberet.setText(cursor.getString(cursor.getColumnIndex("cell_number")));
			
			long lastTime = cursor.getLong(cursor.getColumnIndex("token_time"));
			long nowTime = System.currentTimeMillis() / 1000;
			long differenceTime = nowTime - lastTime;
			Log.i("水木易租", "原来的 token 时间戳 " + lastTime + " 当前的时间戳 " + nowTime + " 相差 " + differenceTime);
			// Both timestamps are in seconds, so the limit is 3600 seconds. For example, with
			// token_time 1000, a current time of 4599 gives 3599 and logs straight in, while 4600
			// gives 3600 and falls through to the expired branch.
			if (differenceTime < 1 * 60 * 60) {
				// Only this branch restores the stored token into the application; after an
				// expired check iApplication.token keeps whatever value it had before.
				iApplication.token = cursor.getString(cursor.getColumnIndex("token"));
				iApplication.cellNumber = cursor.getString(cursor
						.getColumnIndex("cell_number"));
				iApplication.userId = cursor.getInt(cursor
						.getColumnIndex("userid"));
				iApplication.username = cursor.getString(cursor
						.getColumnIndex("username"));
				iApplication.realname = cursor.getString(cursor
						.getColumnIndex("realname"));
				Log.i("水木易租", 
						"token 未过期" + "\n" +
						"token " + iApplication.cellNumber + "\n" +
						"手机号 " + iApplication.cellNumber + "\n" +
						"userId " + iApplication.userId + "\n" +
						"username " + iApplication.username + "\n" +
						"realname " + iApplication.realname);
				// 最后 必须移除本剧的所有信息
				iApplication.removeAllActivities();
				startActivity(new Intent(LoginActivity.this,
						EasyRentActivity.class));
			} else {
				Log.i("水木易租", "token 已过期");
			}
		}
		cursor.close();
		iDBUtils.closeSQLiteDatabase();
		
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getVerificationtv:
			// An empty field is refused locally; the number's format is left to the server, whose
			// reply captchSendFailure maps.
			if (cellNumberet.getText().toString().equals("")) {
				showToast("请输入手机号");
			} else {
				// 发送短信验证码
				showHud("发送中...");
				captchSend();
			}
			break;
		case R.id.selectedRel:
			// Each tap flips the consent tick between the two states and redraws it.
			switch (selectType) {
			case SelectType.SELECT_TYPE_UNSELECTED:
				selectType = SelectType.SELECT_TYPE_SELECTED;
				break;
			case SelectType.SELECT_TYPE_SELECTED:
				selectType = SelectType.SELECT_TYPE_UNSELECTED;
				break;

			default:
				break;
			}
			layoutSelect();
			break;
		case R.id.protocaltv:
			gotoNext(ProtocalActivity.class, null);
			break;
		case R.id.privacytv:
			gotoNext(PrivacyActivity.class, null);
			break;
		case R.id.submitiv:
			// The progress dialog appears only after validation passes, so a rejected form has no
			// dialog to hide.
			if (checkNullByQuick()) {
				// 验证表单
				Log.i("水木易租", "快捷登录中...");
				showHud("登录中...");
				captchCheck();
			}
			break;

		default:
			break;
		}
	}
	
	// 发送短信验证码
	private void captchSend() {
		// The current application token is sent along with the typed phone number; the first
		// argument is always an empty string here.
		captchSendAsyncLoader.load("", iApplication.token, cellNumberet.getText().toString(), new CaptchSendAsyncLoader.Callback() {
			@Override
			public void success(String token, String message, String data) {
				captchSendSuccess(token, message, data);
			}
			
			@Override
			public void failure(String message) {
				captchSendFailure(message);
			}
			
			@Override
			public void error(String message) {
				captchSendError(message);
			}
			
		});
	}
	
	// 发送短信验证码
	private void captchSendSuccess(String token, String message, String data) {
		Log.i("水木易租", " \nmessage " + message + "\ndata " + data);
		hideHud();
		showToast("发送成功");
		
		// token
		if (token.equals("") == false) {
			iApplication.token = token;
		}
		
		// 验证码获取状态
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The button's clickable flag marks a running countdown: onResume restarts the
				// timer while it is false, and CountdownFinishedBR sets it back to true.
				getVerificationtv.setClickable(false);
				getVerificationtv.setText("已发送(60)s");
				countDownNumber = 60;
			}
		});
		// The first tick comes one second after scheduling, so the first redraw shows 59.
		startTimer();
	}
	
	// 发送短信验证码
	private void captchSendFailure(String message) {
		Log.i("水木易租", "message " + message);
		// Only an exact match on the server's phone-format text is shown to the user; every other
		// failure text becomes a generic send failure.
		if (message.equals("手机号码格式错误")) {
			failure("手机号码格式错误");
		} else {
			failure("发送失败");
		}
	}
	
	// 发送短信验证码
	private void captchSendError(String message) {
		Log.i("水木易租", "message " + message);
		failure("发送失败");
	}

	// failure
	private void failure(String message) {
		hideHud();
		showToast(message);
	}
	
	// 倒计时
	private void startTimer() {
		// Calling this while a countdown is already scheduled does nothing, because a new task is
		// scheduled only when timerTask was null.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Starting from 60, ticks 59 down to 0 send WHAT_COUNTDOWN to the main-looper
					// handler. The tick that reaches -1 stops the timer and sends
					// WHAT_COUNTDOWN_FINISHED instead, so there are 61 ticks in all. The task runs
					// on the Timer thread, not the UI thread.
					countDownNumber--;
					if (countDownNumber == -1) {
						stopTimer();
						Message message = new Message();
						message.what = Constants.WHAT_COUNTDOWN_FINISHED;
						iBSAccessHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = Constants.WHAT_COUNTDOWN;
						iBSAccessHandler.sendMessage(message);
					}
				}
			};
			if (timer != null && timerTask != null) {
				// One-second delay and one-second period, so with countDownNumber at 60 the
				// finished message comes about 61 seconds later.
				timer.schedule(timerTask, 1 * 1000, 1 * 1000);
			}
		}
	}
	
	// 倒计时
	private void stopTimer() {
		if (timer != null) {
			// Cancelling both the Timer and its task ends the Timer's background thread; a
			// cancelled Timer cannot be reused, so the field is cleared and startTimer creates a
			// new one.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	// 验证表单
	private boolean checkNullByQuick() {
		// Checks run in order and stop at the first failure, so the user sees one toast at a time:
		// phone, then code, then the consent tick.
		if (cellNumberet.getText().toString().equals("")) {
			showToast("请输入手机号");
			return false;
		}
		
		if (verificationet.getText().toString().equals("")) {
			showToast("请输入验证码");
			return false;
		}
		
		if (selectType == SelectType.SELECT_TYPE_UNSELECTED) {
			showToast("请先勾选");
			return false;
		}
		return true;
	}
	
	// 快捷登录
	private void captchCheck() {
		// The code is checked against the phone number as typed now, which may differ from the
		// number the code was sent to.
		captchCheckAsyncLoader.load("", iApplication.token, cellNumberet.getText().toString(), verificationet.getText().toString(), new CaptchCheckAsyncLoader.Callback() {
			@Override
			public void success(String token, String message, String data) {
				captchCheckSuccess(token, message, data);
			}
			
			@Override
			public void failure(String message) {
				captchCheckFailure(message);
			}
			
			@Override
			public void error(String message) {
				captchCheckError(message);
			}
			
		});
	}
	
	// 快捷登录
	private void captchCheckSuccess(String token, String message, String data) {
		Log.i("水木易租", " \nmessage " + message + "\ndata " + data);
		hideHud();
		
		// token
		if (token.equals("") == false) {
			iApplication.token = token;
		}

		// A missing or empty user object, including the literal text "null", means the number has
		// no account and no login happens.
		if (data == null || data.equals("") || data.equals("null")) {
			Log.i("水木易租", "未注册");
			showToast("您的手机号暂无权限，请联系管理员后重试");
		} else {
			Log.i("水木易租", "已注册");
			showToast("登录成功");
			
			JSONObject userInfo;
			try {
				// 讲userInfo存放进数据库
				userInfo = new JSONObject(data);
				// One epoch-second value fills both token_time and sorted_key, so logical's
				// newest-row order and its one-hour age check rest on the same moment.
				long sortedKey = System.currentTimeMillis() / 1000;
				
				UserInfoItem iUserInfoItem = new UserInfoItem();
				iUserInfoItem.loginStatus = LoginStatus.LOGIN_STATUS_QUICK_LOGIN;
				iUserInfoItem.cellNumber = cellNumberet.getText().toString();
				// The numeric "id" field becomes userId; the true argument and the handling of a
				// missing field are left to CommonUtils.
				iUserInfoItem.userId = commonUtils.numberObject(userInfo, "id", true).intValue();
				iUserInfoItem.username = commonUtils.stringObject(userInfo, "username");
				iUserInfoItem.realname = commonUtils.stringObject(userInfo, "realName");
				iUserInfoItem.token = token;
				iUserInfoItem.tokenTime = sortedKey;
				iUserInfoItem.tokenTimeDescription = "";
				iUserInfoItem.sortedKey = sortedKey;
				
				saveUserInfo(iUserInfoItem);
				
				iApplication.cellNumber = iUserInfoItem.cellNumber;
				iApplication.userId = iUserInfoItem.userId;
				iApplication.username = iUserInfoItem.username;
				iApplication.realname = iUserInfoItem.realname;
				// 最后 必须移除本剧的所有信息
				iApplication.removeAllActivities();
				startActivity(new Intent(LoginActivity.this,
						EasyRentActivity.class));
				
				
			} catch (JSONException e) {
				failure("登录失败");
			}
			
		}
	}
	
	// failure
	private void captchCheckFailure(String message) {
		Log.i("水木易租", "message " + message);
		hideHud();
		// The server's exact failure texts map to shorter user messages; any other text becomes a
		// generic login failure.
		if (message.equals("校验失败,验证码已失效")) {
			failure("验证码已失效");
		} else if (message.equals("校验失败,验证码错误")) {
			failure("验证码输入错误");
		} else if (message.equals("校验失败,请重新发送短信验证码")) {
			failure("请重新发送短信验证码");
		} else if (message.equals("手机号码格式错误")) {
			failure("手机号码格式错误");
		} else {
			failure("登录失败");
		}
	}
	
	// failure
	private void captchCheckError(String message) {
		Log.i("水木易租", "message " + message);
		failure("登录失败");
	}
	
	// 保存用户信息到 UserInfoNew 表
	private void saveUserInfo(UserInfoItem iUserInfoItem) {
		// SQLite
		iDBUtils.openSQLiteDatabase(this);
		// Rows are matched by username, not phone number, so the same account logging in from a
		// new number updates its existing row.
		Cursor cursor = iDBUtils.rawQuery("select * from UserInfoNew where username = ?", new String[] { iUserInfoItem.username });
		if (cursor.getCount() == 0) {
			// 插入一条数据
			ContentValues iContentValues = new ContentValues();
			iContentValues.put("login_status", iUserInfoItem.loginStatus);
			iContentValues.put("cell_number", iUserInfoItem.cellNumber);
			iContentValues.put("userid", iUserInfoItem.userId);
			iContentValues.put("username", iUserInfoItem.username);
			iContentValues.put("realname", iUserInfoItem.realname);
			iContentValues.put("token", iUserInfoItem.token);
			iContentValues.put("token_time", iUserInfoItem.tokenTime);
			iContentValues.put("token_time_description", iUserInfoItem.tokenTimeDescription);
			iContentValues.put("sorted_key", iUserInfoItem.sortedKey);
			long status = iDBUtils.insert("UserInfoNew", null, iContentValues);
			if (status == -1) {
				Log.i("水木易租", "UserInfoNew（表）插入失败");
			} else {
				Log.i("水木易租", "UserInfoNew（表）插入成功");
			}
		} else if (cursor.getCount() == 1) {
			ContentValues iContentValues = new ContentValues();
			iContentValues.put("login_status", iUserInfoItem.loginStatus);
			iContentValues.put("cell_number", iUserInfoItem.cellNumber);
			iContentValues.put("userid", iUserInfoItem.userId);
			iContentValues.put("realname", iUserInfoItem.realname);
			iContentValues.put("token", iUserInfoItem.token);
			iContentValues.put("token_time", iUserInfoItem.tokenTime);
			iContentValues.put("token_time_description", iUserInfoItem.tokenTimeDescription);
			iContentValues.put("sorted_key", iUserInfoItem.sortedKey);
			int status = iDBUtils.update("UserInfoNew", iContentValues, "username = ?", new String[]{iUserInfoItem.username});
			// update returns the number of rows changed, so 0 means no row matched.
			if (status == 0) {
				Log.i("水木易租", "UserInfoNew（表）更新失败");
			} else {
				Log.i("水木易租", "UserInfoNew（表）更新成功");
			}
		}
		cursor.close();
		iDBUtils.closeSQLiteDatabase();
		
	}
	
	// 跳转
	private void gotoNext(Class<?> targetActivity, ISerializable iSerializable) {
		Intent intent = new Intent(this, targetActivity);
		// A null extra is allowed; every caller in this class passes null.
		intent.putExtra("iSerializable", iSerializable);
		startActivity(intent);
	}
	
	// 返回
	private void goBack() {
		// Removes only this screen from the application's list before finishing with
		// RESULT_CANCELED.
		iApplication.removeSingleActivity(this);
		setResult(RESULT_CANCELED);
		finish();
	}
	
	// HUD
	private void showHud(final String message) {
		// Posting through runOnUiThread lets loader callbacks call this from any thread; on the UI
		// thread it runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_pDialog.setTips(message);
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
	
	// showToast
	private void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 获取状态栏高度
	public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The height is the platform's own status_bar_height dimension; if the platform has no
        // such resource, getIdentifier returns 0 and the lookup throws
        // Resources.NotFoundException.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }
	
	private int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Width in physical pixels of the default display.
		return outMetrics.widthPixels;
	}
	
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
		// 2.75 is 27.5, plus 0.5 gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	private int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way in reverse: 28 px at density 2.75 is about 10.18, plus 0.5 gives 10.
		return (int) (pxValue / scale + 0.5f);
	}

	private int dp2px(int dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The cast truncates without rounding. For example, 10 dp at density 2.75 gives 27.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	protected void hideInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor exists, and then there is nothing
        // to hide.
        View v = getWindow().peekDecorView();
        if(null != v){
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0 );
        }
    }
	
	// 广播
	private class CountdownBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}
			Bundle bundle = intent.getExtras();
			// A broadcast without a "data" bundle is ignored; the bundle's contents are not read.
			if (null == (Bundle) bundle.get("data")) {
				return;
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The text shows countDownNumber as it is when the broadcast arrives, not a
					// value carried in the intent.
					getVerificationtv.setText("已发送(" + String.valueOf(countDownNumber) + ")s");
				}
			});
		}
	}
	
	// 广播
	private class CountdownFinishedBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}
			Bundle bundle = intent.getExtras();
			if (null == (Bundle) bundle.get("data")) {
				return;
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Making the button clickable again ends the countdown state that onResume
					// checks, and the listener is set again so taps reach onClick.
					getVerificationtv.setClickable(true);
					getVerificationtv.setOnClickListener(LoginActivity.this);
					getVerificationtv.setText("获取验证码");
				}
			});
			
		}
	}
	
}
