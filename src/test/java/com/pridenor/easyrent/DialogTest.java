/*
 * Checks the two pop-up dialogs on a live screen: the login screen is launched and its consent
 * dialog agreed to, so the test's dialog is the newest one. Each test builds a dialog through its
 * factory, sets its texts and listener, calls setClickAction, shows it and reads the texts back by
 * view id before tapping its buttons. The config dialog must call its listener once and close; the
 * following dialog must call one listener method per button and stay open.
 */
package com.pridenor.easyrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pridenor.easyrent.Controller.Login.LoginActivity;
import com.pridenor.easyrent.Utils.CustomPopUpDialog.CustomPopUpConfigDialog;
import com.pridenor.easyrent.Utils.CustomPopUpDialog.CustomPopUpFollowingDialog;

import org.junit.Test;

/**
 * The pop-up dialogs the app offers its screens (the HUD is in LoginTest).
 */
public class DialogTest extends AppTestCase {

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theConfigDialogCallsItsListenerAndCloses() {
        LoginActivity screen = launch();
        agreeToTerms();
        // One-element arrays let the listeners count clicks from inside a lambda or anonymous
        // class.
        int[] clicks = new int[1];
        CustomPopUpConfigDialog dialog = CustomPopUpConfigDialog.createPopUpConfigDialog(screen);
        dialog.setTitle("提示");
        dialog.setMessage("订单已取消");
        dialog.setConfig("知道了");
        dialog.setOnPopUpConfigDialogButtonClickListener(() -> clicks[0]++);
        // Both tests set the listener before setClickAction and only then show the dialog.
        dialog.setClickAction();
        dialog.show();
        assertEquals("提示", text(dialog, R.id.titletv));
        assertEquals("订单已取消", text(dialog, R.id.messagetv));
        assertEquals("知道了", text(dialog, R.id.configtv));

        dialog.findViewById(R.id.configtv).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theFollowingDialogTicksAndCallsItsListeners() {
        LoginActivity screen = launch();
        agreeToTerms();
        int[] clicks = new int[2];
        CustomPopUpFollowingDialog dialog = CustomPopUpFollowingDialog.createPopUpFollowingDialog(screen);
        dialog.setChild();
        dialog.setTitle("提示");
        dialog.setMessage("是否关注该车辆");
        dialog.setTips("不再提示");
        dialog.setConfig("确认");
        // 1 ticks the box and 0 clears it, as the two drawable checks below confirm.
        dialog.setSelectedBy(1);
        dialog.setOnPopUpConfigDialogClickListener(new CustomPopUpFollowingDialog.OnPopUpConfigDialogClickListener() {
            public void configClick() {
                clicks[0]++;
            }

            public void selectedRelClick() {
                clicks[1]++;
            }
        });
        dialog.setClickAction();
        dialog.show();
        assertEquals("是否关注该车辆", text(dialog, R.id.messagetv));
        assertEquals("不再提示", text(dialog, R.id.tipstv));
        // Robolectric records which resource a drawable was created from, so the tick state is
        // read from the background's resource id.
        assertEquals(R.drawable.selected, shadowOf(dialog.findViewById(R.id.selectediv).getBackground()).getCreatedFromResId());
        dialog.setSelectedBy(0);
        assertEquals(R.drawable.unselected, shadowOf(dialog.findViewById(R.id.selectediv).getBackground()).getCreatedFromResId());

        dialog.findViewById(R.id.selectedRel).performClick();
        dialog.findViewById(R.id.configtv).performClick();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
        // Unlike the config dialog, a tap on confirm leaves this dialog open.
        assertTrue(dialog.isShowing());
    }
}
