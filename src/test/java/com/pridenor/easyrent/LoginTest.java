/*
 * Drives the login screen from the launcher against the local rental server started for each test.
 * The tests cover the consent dialog and its stored answer in the Prompted table, the two linked
 * pages and their assets, sending the SMS code with its progress HUD and countdown, the form
 * checks, wrong codes and unknown numbers, and the saved login that skips the form until it is an
 * hour old. Ageing is done by moving the stored login time back with ageLogin instead of waiting.
 */
package com.pridenor.easyrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;
import com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.OrderDetailsActivity;
import com.pridenor.easyrent.Controller.Login.LoginActivity;
import com.pridenor.easyrent.Controller.Login.Privacy.PrivacyActivity;
import com.pridenor.easyrent.Controller.Login.Protocal.ProtocalActivity;
import com.pridenor.easyrent.Service.AccessService.BSAccessService.BSAccessHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Consent, the two pages, the SMS code, the login and staying logged in.
 */
public class LoginTest extends AppTestCase {

    @Test
    public void firstStartAsksForConsentOnceAndAgreeingIsStored() {
        LoginActivity login = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("服务协议及隐私政策", ((TextView) dialog.findViewById(R.id.titletv)).getText().toString());

        agreeToTerms();
        assertFalse(dialog.isShowing());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("EasyRent.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select is_prompted from Prompted", null);
        // Agreeing stores exactly one row.
        assertEquals(1, cursor.getCount());
        cursor.close();
        db.close();

        launch();
        // The second launch shows no new dialog: the newest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeingClosesTheScreen() {
        LoginActivity login = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagreetv).performClick();
        // Disagreeing closes the login screen itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void theConsentLinksOpenTheAgreementAndPrivacyPages() throws Exception {
        LoginActivity login = launch();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messagetv);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The message holds two links: the first opens the service agreement, the second the
        // privacy policy.
        assertEquals(2, links.length);

        links[0].onClick(message);
        // getNextStartedActivity removes the intent it returns, so the next call reads only the
        // privacy page's intent.
        Intent protocal = shadowOf(login).getNextStartedActivity();
        assertEquals(ProtocalActivity.class.getName(), protocal.getComponent().getClassName());
        links[1].onClick(message);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ProtocalActivity page = start(ProtocalActivity.class, protocal);
        assertEquals("用户服务协议", ((TextView) page.findViewById(R.id.titletv)).getText().toString());
        page.findViewById(R.id.backRel).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePagesShowTheirAssets() throws Exception {
        LoginActivity login = launch();
        agreeToTerms();
        click(login, R.id.protocaltv);
        ProtocalActivity protocal = start(ProtocalActivity.class, shadowOf(login).getNextStartedActivity());
        // Robolectric's WebView records the URL without rendering it, so the asset's title is
        // checked by reading the file directly.
        assertEquals("file:///android_asset/Protocal.html", shadowOf((WebView) protocal.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(asset("Protocal.html").contains("<title>用户服务协议</title>"));

        click(login, R.id.privacytv);
        PrivacyActivity privacy = start(PrivacyActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.titletv)).getText().toString());
        assertEquals("file:///android_asset/Privacy.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(asset("Privacy.html").contains("<title>隐私政策</title>"));
        privacy.findViewById(R.id.backRel).performClick();
        assertTrue(privacy.isFinishing());
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theSmsCodeIsSentAndTheButtonCountsDown() {
        LoginActivity login = launch();
        agreeToTerms();
        TextView button = login.findViewById(R.id.getVerificationtv);

        type(login.getWindow().getDecorView(), R.id.cellNumberet, STAFF);
        button.performClick();
        idleUntilToast("发送成功");
        // The server records the code it would text; it has six characters.
        assertEquals(6, server.sentCode(STAFF).length());
        // The first tick shows 59 seconds left.
        idleUntil(() -> button.getText().toString().equals("已发送(59)s"));
        // away to read the SMS and back: the countdown goes on
        returnTo(login);
        idleUntil(() -> button.getText().toString().equals("已发送(58)s"));

        // the countdown's last tick, as the timer hands it to the handler
        new BSAccessHandler(login, Looper.getMainLooper()).sendEmptyMessage(Constants.WHAT_COUNTDOWN_FINISHED);
        // Delivers the message just sent, so the assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void theSmsCodeNeedsANumberTheServerAccepts() {
        LoginActivity login = launch();
        agreeToTerms();
        click(login, R.id.getVerificationtv);
        // With the number empty, the screen answers before any request is made.
        idleUntilToast("请输入手机号");

        type(login.getWindow().getDecorView(), R.id.cellNumberet, "12345");
        click(login, R.id.getVerificationtv);
        idleUntilToast("手机号码格式错误");
        // A rejected number starts no countdown: the button keeps its first label.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.getVerificationtv)).getText().toString());
    }

    @Test
    public void theProgressHudShowsWhileTheCodeIsSent() {
        LoginActivity login = launch();
        agreeToTerms();
        type(login.getWindow().getDecorView(), R.id.cellNumberet, STAFF);
        click(login, R.id.getVerificationtv);
        // One idle pass lets the HUD appear before the server's answer is waited for.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertEquals("发送中...", ((TextView) hud.findViewById(R.id.tipstv)).getText().toString());
        idleUntilToast("发送成功");
        // The HUD closes once the send result comes.
        assertFalse(hud.isShowing());
    }

    @Test
    public void aRegisteredNumberLogsInAndIsSaved() {
        EasyRentActivity main = login();
        assertEquals(STAFF, app().cellNumber);
        // These values come from the server's seed data for STAFF.
        assertEquals(Integer.valueOf(1), app().userId);
        assertEquals("wangming", app().username);
        assertEquals("王明", app().realname);
        assertTrue(app().token.length() > 0);
        assertFalse(main.isFinishing());
    }

    @Test
    public void theLoginFormIsCheckedBeforeSending() {
        LoginActivity login = launch();
        agreeToTerms();
        type(login.getWindow().getDecorView(), R.id.cellNumberet, STAFF);
        click(login, R.id.submitiv);
        idleUntilToast("请输入验证码");

        type(login.getWindow().getDecorView(), R.id.verificationet, "123456");
        click(login, R.id.submitiv);
        idleUntilToast("请先勾选");

        click(login, R.id.selectedRel);
        click(login, R.id.submitiv);
        // The checks come in order: code typed, box ticked, then a code requested; here all fields
        // are filled but no code was asked for, so the screen asks for a new SMS code.
        idleUntilToast("请重新发送短信验证码");
    }

    @Test
    public void wrongCodesAndUnknownNumbersDoNotLogIn() {
        LoginActivity login = launch();
        agreeToTerms();
        type(login.getWindow().getDecorView(), R.id.cellNumberet, STAFF);
        click(login, R.id.getVerificationtv);
        idleUntil(() -> server.sentCode(STAFF) != null);
        String code = server.sentCode(STAFF);
        // Picks a code that surely differs from the one sent: "000000", or "111111" when the sent
        // code is "000000".
        type(login.getWindow().getDecorView(), R.id.verificationet, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.selectedRel);
        click(login, R.id.submitiv);
        idleUntilToast("验证码输入错误");

        // a number that is no staff user's, on a new start
        String stranger = "13900000099";
        // Consent was stored by the first launch, so this start shows no dialog to agree to.
        LoginActivity again = launch();
        type(again.getWindow().getDecorView(), R.id.cellNumberet, stranger);
        click(again, R.id.getVerificationtv);
        idleUntil(() -> server.sentCode(stranger) != null);
        type(again.getWindow().getDecorView(), R.id.verificationet, server.sentCode(stranger));
        click(again, R.id.selectedRel);
        click(again, R.id.submitiv);
        idleUntilToast("您的手机号暂无权限，请联系管理员后重试");
        // A refused login opens no screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aLoginStaysForOneHour() {
        login();
        String token = app().token;

        LoginActivity again = launch();
        // Within the hour the launch goes straight to the main screen, keeping the same token.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(EasyRentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, app().token);

        // Moving the login back 3600 seconds makes it exactly one hour old, which already counts
        // as expired.
        ageLogin(3600);
        LoginActivity expired = launch();
        assertNull(shadowOf(expired).getNextStartedActivity());
        // The expired login stays on the form, with the saved number filled in.
        assertEquals(STAFF, ((EditText) expired.findViewById(R.id.cellNumberet)).getText().toString());
    }

    @Test
    public void aScreenThatFindsTheLoginExpiredGoesBackToLogin() {
        EasyRentActivity main = login();
        // An order number from the server's seed data.
        OrderDetailsActivity details = openOrder(main, "QY2026121702");
        ageLogin(3600);
        // On resuming, the details screen finds the login expired: it opens the login screen and
        // every registered screen, the main one included, is finished.
        returnTo(details);
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
        assertTrue(main.isFinishing());
    }
}
