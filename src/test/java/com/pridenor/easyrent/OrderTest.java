/*
 * Robolectric tests of the order screens reached from the main screen: the details screen,
 * cancelling with a refund reason, forcing a return at a chosen time, and uploading voucher
 * photos. A typical path is login, openOrder from the base class, a button click, and then next,
 * which asserts which activity was launched and starts it. Popups are read as the app's latest
 * PopupWindow right after the click that opens them. After a submit, lastLog asks the server for
 * the order through the app's own NetworkUtils and checks the note that was recorded. Each test
 * works on its own seed order.
 */
package com.pridenor.easyrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;
import com.pridenor.easyrent.Controller.EasyRent.Map.MapFragment;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder.CancelOrderActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.Force.ForceActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.OrderDetailsActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderFragment;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Order details, cancelling, forcing the return, voucher photos.
 */
public class OrderTest extends AppTestCase {

    /**
     * Reads the text of the TextView with the given id; it throws if the view is missing or isn't
     * a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the newest PopupWindow shown in the app, so it must be called after the click that
     * opens the wanted popup.
     */
    private PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /**
     * Asserts that the activity launched last from `from` has the given class, then starts it from
     * the same intent. If nothing was started, the intent is null and the call throws.
     */
    private <T extends AppCompatActivity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * The order's operation log as the server keeps it, read with the app's own network code.
     */
    private String lastLog(String miniSerialNo) throws Exception {
        // The result is read straight after POST returns, so this only works if POST has called
        // success by then. If failure or error runs instead, data[0] stays null and new JSONObject
        // throws.
        Map<String, Object> params = new HashMap<>();
        params.put("token", app().token);
        params.put("miniSerialNo", miniSerialNo);
        // A one-element array lets the anonymous callback store a result, since a captured local
        // must stay effectively final.
        String[] data = new String[1];
        NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_QUERY_ORDER_DETAIL), params, new NetworkUtils.Callback() {
            public void success(String token, String msg, String d) {
                data[0] = d;
            }

            public void failure(String msg) {
            }

            public void error(String errorMsg) {
            }
        });
        JSONArray logs = new JSONObject(data[0]).getJSONArray("scenicOrderLogs");
        // Returns the note of the last entry in scenicOrderLogs.
        return logs.getJSONObject(logs.length() - 1).getString("note");
    }

    /**
     * Opens the order's details, taps cancel, and returns the started CancelOrderActivity.
     */
    private CancelOrderActivity cancelScreen(EasyRentActivity main, String orderNumber) {
        OrderDetailsActivity details = openOrder(main, orderNumber);
        details.findViewById(R.id.cancelOrderiv).performClick();
        return next(details, CancelOrderActivity.class);
    }

    @Test
    public void theDetailsShowTheAmountsAndTheLog() {
        EasyRentActivity main = login();
        OrderDetailsActivity details = openOrder(main, "QY2026121703");
        // The amounts arrive after a server call, so the test waits for the deposit before reading
        // the other fields.
        idleUntil(() -> text(details, R.id.advancedDeposittv).equals("300.0元"));
        assertEquals("进行中", text(details, R.id.orderStatustv));
        assertEquals("13912340003", text(details, R.id.cellNumbertv));
        assertEquals("30.0元", text(details, R.id.advancedRenttv));
        // 85 minutes at 30 yuan an hour, at most the 30 prepaid
        assertEquals("30.0元", text(details, R.id.usedRenttv));
        assertEquals("0.0元", text(details, R.id.remainingAvailableRenttv));
        // Accepting 84 to 86 minutes allows for the time that passes between seeding and this
        // check.
        assertTrue(text(details, R.id.timeSpenttv).matches("8[4-6]分钟"));
        ListView log = details.findViewById(R.id.listView);
        assertEquals(2, rows(log));
        // The row view is built directly through the adapter, so no layout pass is needed to read
        // it.
        assertEquals("解锁", ((TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.operationtv)).getText().toString());

        details.findViewById(R.id.forceiv).performClick();
        assertEquals(ForceActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Forcing finishes the details screen, which is why the checks below each use a new
        // details activity started from the same intent.
        assertTrue(details.isFinishing());

        OrderDetailsActivity again = start(OrderDetailsActivity.class, details.getIntent());
        again.findViewById(R.id.cancelOrderiv).performClick();
        assertEquals(CancelOrderActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        OrderDetailsActivity third = start(OrderDetailsActivity.class, details.getIntent());
        // The back button finishes the screen instead of launching anything.
        third.findViewById(R.id.backRel).performClick();
        assertTrue(third.isFinishing());
    }

    @Test
    public void cancellingAnOrderRefundsItAndReloadsTheLists() throws Exception {
        EasyRentActivity main = login();
        CancelOrderActivity cancel = cancelScreen(main, "QY2026121704");
        // 260 is the 200 deposit plus the 60 prepaid rent named in the tip text.
        idleUntil(() -> text(cancel, R.id.refundAmounttv).equals("260.0元"));
        assertEquals("不可修改，默认全额退款，其中含预付押金￥200.0，预付租金￥60.0。", text(cancel, R.id.tipsl));
        assertEquals("QY2026121704", text(cancel, R.id.orderNumbertv));
        assertEquals("wangming", text(cancel, R.id.handlertv));
        assertEquals(STAFF, text(cancel, R.id.contacttv));

        click(cancel, R.id.submitiv);
        // Submitting without a reason is refused with a toast.
        idleUntilToast("请选择退款原因");

        // 其他 with its own text
        click(cancel, R.id.refundReasontv);
        // Choosing 其他 replaces the popup's content with a text box, so popup() is read again.
        popup().getContentView().findViewById(R.id.othertv).performClick();
        View other = popup().getContentView();
        // Confirming with an empty text box gives a toast; after text is typed, that text becomes
        // the reason.
        other.findViewById(R.id.configtv).performClick();
        idleUntilToast("请输入描述...");
        ((EditText) other.findViewById(R.id.otheret)).setText("车辆无法启动");
        other.findViewById(R.id.configtv).performClick();
        assertEquals("车辆无法启动", text(cancel, R.id.refundReasontv));

        click(cancel, R.id.submitiv);
        idleUntilToast("提交成功");
        assertTrue(cancel.isFinishing());
        // The note records the reason text and the voucher count, 0 here because no photo was
        // added.
        assertEquals("管理员取消订单：车辆无法启动  凭证0张", lastLog("MS000004"));

        // back on the main screen both tabs reload
        returnTo(main);
        // After the return to the main screen the flag is false again, and both tabs refetch.
        assertFalse(app().isCanceledByMap);
        AMap map = ((MapView) fragment(main, MapFragment.class).getView().findViewById(R.id.map)).getMap();
        idleUntil(() -> hasNoOrder(map, "苏A10005"));
        ListView list = fragment(main, OrderFragment.class).getView().findViewById(R.id.listView);
        idleUntil(() -> rows(list) == 0);
    }

    /**
     * Matches by substring on the raw JSON title. Either the car or the label of the plate can
     * satisfy it, and the match relies on the title being written with no space around the colon.
     */
    private static boolean hasNoOrder(AMap map, String plate) {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getTitle().contains(plate) && marker.getTitle().contains("\"orderStatus\":0")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDescriptionCountsCharactersAndRefusesEmoji() {
        EasyRentActivity main = login();
        CancelOrderActivity cancel = cancelScreen(main, "QY2026121705");
        EditText description = cancel.findViewById(R.id.supplementaryDescriptionet);

        // The four characters give 4/200.
        typeAtCursor(description, "锁坏了，");
        assertEquals("4/200", text(cancel, R.id.numLimittv));
        // An emoji at the end is removed and reported with a toast; one inserted in the middle is
        // removed too.
        typeAtCursor(description, "😀");
        idleUntilToast("不支持输入表情符号");
        assertEquals("锁坏了，", description.getText().toString());
        typeAt(description, 2, "😀");
        assertEquals("锁坏了，", description.getText().toString());

        StringBuilder longText = new StringBuilder();
        // 196 characters plus the 4 already there make exactly 200, the limit.
        for (int i = 0; i < 196; i++) {
            longText.append('长');
        }
        typeAtCursor(description, longText.toString());
        assertEquals("200/200", text(cancel, R.id.numLimittv));
        // A 201st character is dropped, so the length and the counter stay at 200.
        typeAtCursor(description, "多");
        assertEquals(200, description.length());
        assertEquals("200/200", text(cancel, R.id.numLimittv));

        click(cancel, R.id.refundReasontv);
        popup().getContentView().findViewById(R.id.unableToUnlocktv).performClick();
        assertEquals("无法解锁", text(cancel, R.id.refundReasontv));
    }

    /**
     * Places the cursor at the end of the text.
     */
    private static void typeAtCursor(EditText editText, String text) {
        typeAt(editText, editText.length(), text);
    }

    /**
     * Inserting through the Editable applies the field's input filters and fires its text
     * watchers, as typing would.
     */
    private static void typeAt(EditText editText, int cursor, String text) {
        editText.setSelection(cursor);
        editText.getText().insert(editText.getSelectionStart(), text);
    }

    @Test
    public void forcingAReturnPricesTheChosenTime() {
        EasyRentActivity main = login();
        OrderDetailsActivity details = openOrder(main, "QY2026121702");
        details.findViewById(R.id.forceiv).performClick();
        // %tR formats as HH:MM. Taking the time before and after the start lets the check pass
        // when a minute ticks over in between.
        String before = String.format("%tR", Calendar.getInstance());
        ForceActivity force = next(details, ForceActivity.class);
        String after = String.format("%tR", Calendar.getInstance());

        // the return time starts at now
        String shown = text(force, R.id.actualReturnTimetv);
        assertTrue(shown.equals(before) || shown.equals(after));
        idleUntil(() -> text(force, R.id.expectedRefundAmounttv).endsWith("元"));
        // The amounts are read as numbers once the "元" suffix is stripped.
        double cost = Double.parseDouble(text(force, R.id.actualRentalAmounttv).replace("元", ""));
        double refund = Double.parseDouble(text(force, R.id.expectedRefundAmounttv).replace("元", ""));
        // about 90 minutes at 20 yuan an hour; deposit 200 and the 40 prepaid less the rent
        assertEquals(30, cost, 0.5);
        assertEquals(240 - cost, refund, 0.001);

        // returned at the minute it started: no rent when that was today, the whole 40 when the
        // order began yesterday
        String started = text(force, R.id.timetv);
        // Relies on the start time text beginning with the date in yyyy-MM-dd form. Characters
        // 11–13 then hold the hour and 14–16 the minute.
        boolean today = started.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        click(force, R.id.actualReturnTimetv);
        View picker = popup().getContentView();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(Integer.parseInt(started.substring(11, 13)));
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(Integer.parseInt(started.substring(14, 16)));
        picker.findViewById(R.id.configiv).performClick();
        assertEquals(started.substring(11, 16), text(force, R.id.actualReturnTimetv));
        // At the same clock time the next day, the 24 hours cost more than the 40 prepaid, so the
        // rent is capped at 40 and the refund is just the 200 deposit.
        idleUntil(() -> text(force, R.id.actualRentalAmounttv).equals(today ? "0.0元" : "40.0元"));
        assertEquals(today ? "240.0元" : "200.0元", text(force, R.id.expectedRefundAmounttv));
        assertEquals("不可修改，预计退款金额，含预付押金￥200.0，剩余可用租金￥" + (today ? "40.0" : "0.0") + "。", text(force, R.id.tipsl));

        EditText description = force.findViewById(R.id.supplementaryDescriptionet);
        typeAtCursor(description, "停在门口");
        // An emoji inserted in the middle is rejected here as well.
        typeAt(description, 2, "😀");
        assertEquals("停在门口", description.getText().toString());
        click(force, R.id.submitiv);
        idleUntilToast("提交成功");
        assertTrue(force.isFinishing());
        // Both flags are true after a forced return.
        assertTrue(app().isReturnedByMap && app().isReturnedByOrder);
    }

    @Test
    public void voucherPhotosAreUploadedUpToThreeAndSentWithTheSubmit() throws Exception {
        // AsyncTasks then run inline on the calling thread, so image work is finished before the
        // next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Camera and storage permissions are granted so the picker can be launched.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = File.createTempFile("voucher", ".jpg");
        // The file is named .jpg but holds an 8×8 PNG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);

        EasyRentActivity main = login();
        CancelOrderActivity cancel = cancelScreen(main, "QY2026121706");
        RecyclerView vouchers = cancel.findViewById(R.id.recyclerView);

        // On each pass, cell equals the number of photos already added, which is also the index of
        // the + cell.
        for (int picked = 0; picked < 3; picked++) {
            int cell = picked;
            // The list shows one cell per photo plus a + cell.
            idleUntil(() -> vouchers.getChildCount() == cell + 1);
            vouchers.getChildAt(cell).performClick();
            ListView sources = popup().getContentView().findViewById(R.id.pw_listView);
            assertEquals(2, rows(sources));
            // the first one photographed, the others from the album
            sources.performItemClick(null, cell == 0 ? 0 : 1, cell == 0 ? 0 : 1);
            idleUntil(() -> shadowOf(cancel).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult picker = shadowOf(cancel).getNextStartedActivityForResult();
            assertEquals(PictureConfig.CHOOSE_REQUEST, picker.requestCode);
            assertEquals(cell == 0 ? PictureSelectorCameraEmptyActivity.class.getName() : PictureSelectorActivity.class.getName(),
                    picker.intent.getComponent().getClassName());

            LocalMedia media = new LocalMedia();
            media.setPath(photo.getPath());
            ArrayList<LocalMedia> selection = new ArrayList<>();
            selection.add(media);
            // The picker's answer is a single LocalMedia pointing at the temp file, delivered as
            // the RESULT_OK result.
            shadowOf(cancel).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, selection));
            // After cell + 1 photos, the list holds min(cell + 2, 3) cells. On the third pass that
            // is min(4, 3) = 3, with no + cell left, and the new photo's cell shows its delete
            // button.
            idleUntil(() -> vouchers.getAdapter().getItemCount() == Math.min(cell + 2, 3) && vouchers.getChildCount() == Math.min(cell + 2, 3)
                    && vouchers.getChildAt(cell).findViewById(R.id.deleteRel).getVisibility() == View.VISIBLE);
            // the picker takes no second request within 800 ms
            Thread.sleep(850);
        }
        // three photos and no + cell
        for (int cell = 0; cell < 3; cell++) {
            assertEquals(View.VISIBLE, vouchers.getChildAt(cell).findViewById(R.id.deleteRel).getVisibility());
        }
        ImageView first = vouchers.getChildAt(0).findViewById(R.id.sampleiv);
        // The thumbnail loads after the cell appears, so the test waits for a drawable.
        idleUntil(() -> first.getDrawable() != null);

        // a deleted photo gives its place back to a + cell
        vouchers.getChildAt(0).findViewById(R.id.deleteRel).performClick();
        // Two photos remain, and the third cell has turned back into a + cell with its delete
        // button invisible.
        idleUntil(() -> vouchers.getChildCount() == 3 && vouchers.getChildAt(2).findViewById(R.id.deleteRel).getVisibility() == View.INVISIBLE);

        click(cancel, R.id.refundReasontv);
        popup().getContentView().findViewById(R.id.equipmentFailuretv).performClick();
        click(cancel, R.id.submitiv);
        idleUntilToast("提交成功");
        // The note counts the 2 photos left after the delete, so the submit sends the current
        // list.
        assertEquals("管理员取消订单：设备故障  凭证2张", lastLog("MS000006"));
    }
}
