/*
 * Starts MainActivity under Robolectric with a fresh XmSdk for each test. It clicks the layout's
 * buttons and drains the main looper after each click, then reads toasts, dialogs, finishing state
 * and XmSdk's records. Settings that affect init or login are set before open(), because setup()
 * runs onCreate and with it init and the forwarded lifecycle calls.
 */
package com.demo.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.EditText;

import com.xingma.sdk.XmSdk;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The demo screen's jobs, clicked through MainActivity and its layout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private XmSdk sdk;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * XmSdk keeps settings and records in a static instance, so it is nulled before each test;
     * otherwise calls, payInfo and error settings would carry over.
     */
    @Before
    public void resetSdk() throws Exception {
        Field instance = XmSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sdk = XmSdk.getInstance();
    }

    private void open() {
        // The controller is kept so the lifecycle test can pause, stop, restart and destroy the
        // same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The text is set before the click, so pay reads whatever is typed, even an empty string.
     */
    private void pay(String money) {
        ((EditText) activity.findViewById(R.id.ed_demo_money)).setText(money);
        click(R.id.tv_demo_pay);
    }

    @Test
    public void openAndInitAgainShowInitToast() {
        open();
        // Opening shows the first init toast; clicking init again must show a second with the same
        // text.
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_demo_init);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedInitShowsMessage() {
        sdk.initError = "无网络";
        open();
        assertEquals("初始化失败：无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adButtonsFollowAdAvailability() {
        open();
        click(R.id.tv_demo_has_ad);
        assertEquals("有广告", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_demo_show_ad);
        assertEquals("广告播放完毕，发送奖励！", ShadowToast.getTextOfLatestToast());
        sdk.adReady = false;
        click(R.id.tv_demo_has_ad);
        assertEquals("无广告", ShadowToast.getTextOfLatestToast());
        // With no ad, show must add no toast, so the count is compared rather than the text.
        int shown = ShadowToast.shownToastCount();
        click(R.id.tv_demo_show_ad);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void loginShowsUserAndLogoutShowsLogout() {
        open();
        click(R.id.tv_demo_login);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast lists uid, a 64-hex-digit sign, a seconds timestamp and the channel on
        // separate lines; (?s) lets the regex cross the newlines.
        assertTrue(toast, toast.matches("(?s)登录成功:uid: \\S+\nsign: [0-9a-f]{64}\ntimestamp: \\d+\nsdkFlag: guest"));
        click(R.id.tv_demo_logout);
        assertTrue(sdk.calls.contains("logout"));
        assertEquals("退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoginShowsMessage() {
        sdk.loginError = "账号异常";
        open();
        click(R.id.tv_demo_login);
        assertEquals("登录失败：账号异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleButtonsSendTheirTypesWithDemoRole() {
        open();
        int[] buttons = {R.id.tv_demo_role_create, R.id.tv_demo_role_enter_server, R.id.tv_demo_role_level_up};
        String[] types = {"createRole", "enterServer", "levelUp"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(types[i], sdk.roleType);
            // Each button sends its own type with the same demo role, whose level time is in
            // seconds within a minute of now.
            assertEquals("0520111", sdk.roleInfo.getRoleId());
            assertTrue(Math.abs(sdk.roleInfo.getLevelTime() - System.currentTimeMillis() / 1000) < 60);
        }
    }

    @Test
    public void payUnpaidShowsFailureWithTheOrder() {
        open();
        // Typed 100 must reach PayInfo as amount 100, with count 10 and product id pid.100; XmSdk
        // answers unpaid, so the toast starts with the failure prefix.
        pay("100");
        assertEquals(100, sdk.payInfo.getAmount());
        assertEquals(10, sdk.payInfo.getCount());
        assertEquals("pid.100", sdk.payInfo.getProductId());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败："));
    }

    @Test
    public void payAllowedShowsSuccess() {
        open();
        sdk.letPayForTest();
        pay("100");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payRejectsNonIntegerAmounts() {
        open();
        // An empty field and 1.5 get the same toast, and no order reaches XmSdk, so payInfo stays
        // null.
        for (String money : new String[] {"", "1.5"}) {
            pay(money);
            assertEquals("输入有误，请输入数字", ShadowToast.getTextOfLatestToast());
        }
        assertNull(sdk.payInfo);
    }

    @Test
    public void gameExitDialogCancelKeepsAndConfirmFinishes() {
        open();
        click(R.id.tv_demo_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
        // In this dialog the positive button keeps the game open; on the second dialog, opened by
        // back, the negative button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkExitFinishesAtOnce() {
        // With sdkExit set, XmSdk calls onSdkExit, and the activity must finish without a dialog.
        sdk.sdkExit = true;
        open();
        click(R.id.tv_demo_exit);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleIsForwardedToTheSdk() {
        open();
        // The expected list shows restart() forwarding onRestart, then onStart, before resume's
        // onResume.
        controller.pause().stop().restart().resume();
        // These callbacks are called directly, so they are forwarded in call order, whatever the
        // lifecycle state.
        activity.onActivityResult(1, 0, null);
        activity.onNewIntent(new Intent());
        activity.onSaveInstanceState(new Bundle());
        activity.onRestoreInstanceState(new Bundle());
        activity.onConfigurationChanged(new Configuration());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        controller.pause().stop().destroy();
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onActivityResult", "onNewIntent", "onSaveInstanceState", "onRestoreInstanceState",
                "onConfigurationChanged", "onRequestPermissionsResult", "onPause", "onStop", "onDestroy"), sdk.calls);
    }
}
