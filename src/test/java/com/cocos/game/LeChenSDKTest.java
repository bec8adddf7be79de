/*
 * Starts AppActivity under Robolectric with a fresh bridge and channel SDK for each test, and
 * plays the script's side. Script events go in through dispatchEventToNative, and every reply
 * native sends under a GameStart.REPLIES name is collected per name. XmSdk settings that shape
 * init or login are set before start(), because onCreate runs both. After one event and a drained
 * main looper, the assertions read the replies, XmSdk's records, toasts, the clipboard, the
 * vibrator or started intents.
 */
package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.c.b_2;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;

import com.cocos.lib.JsbBridgeWrapper;
import com.xingma.sdk.XmSdk;
import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs, started from AppActivity with the script's side played through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class LeChenSDKTest {
    /**
     * Shared role JSON; roleDataReachesTheSdk expects uid, uName, level, title, gold and
     * createTime to land in RoleInfo's id, name, level, level string, balance and create time.
     */
    private static final String ROLE = "{\"uid\": \"u1\", \"uName\": \"勇者\", \"level\": 3, \"title\": \"三级\", \"gold\": 50, \"createTime\": 1700000000}";

    /**
     * Replies per event name, in arrival order, filled by the listeners added in resetSingletons.
     */
    private final Map<String, List<String>> replies = new HashMap<>();
    private JsbBridgeWrapper bridge;
    private XmSdk sdk;
    private AppActivity activity;

    /**
     * Each singleton holds its listeners and records in a static instance field, so a test would
     * otherwise see the previous test's listeners and settings. The fields are nulled before
     * getInstance is called, and listeners must be added before start(), since the login reply is
     * sent during onCreate.
     */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {LeChenSDK.class, JsbBridgeWrapper.class, XmSdk.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        bridge = JsbBridgeWrapper.getInstance();
        sdk = XmSdk.getInstance();
        for (String name : GameStart.REPLIES) {
            bridge.addNativeEventListener(name, data -> replies.computeIfAbsent(name, k -> new ArrayList<>()).add(data));
        }
    }

    /**
     * setup() runs create, start and resume, so initSDK and the login reply happen inside this
     * call.
     */
    private void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * idle() runs what the listener posted to the main looper without moving the clock, so delayed
     * work stays queued.
     */
    private void send(String event, String data) {
        bridge.dispatchEventToNative(event, data);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Gives an empty list for a name with no reply, so size and isEmpty checks need no null check;
     * the list isn't stored.
     */
    private List<String> replies(String name) {
        return replies.getOrDefault(name, new ArrayList<>());
    }

    @Test
    public void startLogsInAndSendsTheUser() throws Exception {
        start();
        // The sign is XmSdk's SHA-256 of uid plus timestamp as 64 hex digits, and the timestamp is
        // in seconds, so it must lie within a minute of now.
        JSONObject login = new JSONObject(replies("js_login_result").get(0));
        assertEquals("guest", login.getString("channel"));
        assertFalse(login.getString("user_id").isEmpty());
        assertEquals(64, login.getString("sign").length());
        assertTrue(Math.abs(Long.parseLong(login.getString("timestamp")) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void failedLoginSendsFalse() {
        sdk.loginError = "网络错误";
        start();
        assertEquals(List.of("false"), replies("js_login_result"));
    }

    @Test
    public void failedInitSendsInitErrorAfterTwoSeconds() {
        sdk.initError = "初始化失败";
        start();
        // The init-error reply must be absent at 1900 ms and present once by 2100 ms, which pins
        // its delay between the two; no login reply follows a failed init.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(replies("js_init_error").isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, replies("js_init_error").size());
        assertTrue(replies("js_login_result").isEmpty());
    }

    @Test
    public void videoAdAnswersTrueOnlyAfterItFinishes() {
        start();
        // XmSdk.showAd calls onAdFinish at once, so the reply and the reward toast both come
        // within one idle.
        send("jsb_video_ad", "激励视频");
        assertEquals(List.of("true"), replies("js_video_ad"));
        assertEquals("广告播放完毕，发送奖励！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoAdWithoutAdAnswersFalse() {
        // hasAd answers false, and the test expects a false reply with no toast, so the ad must
        // not be played.
        sdk.adReady = false;
        start();
        send("jsb_video_ad", "激励视频");
        assertEquals(List.of("false"), replies("js_video_ad"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void adReadyAnswersUnderItsOwnName() {
        start();
        send("jsb_have_video_ad", "");
        assertEquals(List.of("true"), replies("js_have_video_ad"));
        assertEquals(1, replies("js_login_result").size());
    }

    @Test
    public void unpaidOrderAnswersFalseWithTheOrderInFen() {
        start();
        // 0.29 must reach PayInfo as 29; in double arithmetic 0.29 * 100 is 28.999…, so plain
        // truncation would give 28. XmSdk answers unpaid without letPayForTest, so the reply is
        // false while the order is still kept in sdk.payInfo.
        send("jsb_pay", "{\"pay\": {\"money\": 0.29, \"cName\": \"钻石\", \"bNum\": 10, \"shopId\": \"pid.1\", "
                + "\"orderDesc\": \"10钻石\", \"orderNo\": \"A1\"}, \"roleData\": " + ROLE + "}");
        assertEquals(List.of("false"), replies("js_pay_result"));
        PayInfo order = sdk.payInfo;
        assertEquals(29, order.getAmount());
        assertEquals(10, order.getCount());
        assertEquals("pid.1", order.getProductId());
        assertEquals("钻石", order.getProductName());
        assertEquals("10钻石", order.getProductDesc());
        // extraInfo is expected to be the script's orderNo, a dash and digits.
        assertTrue(order.getExtraInfo().matches("A1-\\d+"));
        assertEquals("u1", order.getRoleInfo().getRoleId());
    }

    @Test
    public void paidOrderAnswersTrueWithToast() {
        start();
        // letPayForTest only sets XmSdk's paid flag; pay is called on LeChenSDK directly, not
        // through the bridge, so the looper is idled by hand.
        sdk.letPayForTest();
        LeChenSDK.getInstance().pay("{\"pay\": {\"money\": 6, \"cName\": \"钻石\", \"bNum\": 1, \"shopId\": \"pid.6\", "
                + "\"orderDesc\": \"钻石\", \"orderNo\": \"A2\"}, \"roleData\": " + ROLE + "}");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("true"), replies("js_pay_result"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithoutPayKeySendsNothing() {
        start();
        // With no pay key, no order reaches XmSdk and no reply is sent.
        send("jsb_pay", "{\"roleData\": " + ROLE + "}");
        assertNull(sdk.payInfo);
        assertTrue(replies("js_pay_result").isEmpty());
    }

    @Test
    public void roleDataReachesTheSdk() {
        start();
        send("jsb_role_data", "{\"type\": \"levelUp\", \"roleData\": " + ROLE + "}");
        assertEquals("levelUp", sdk.roleType);
        RoleInfo role = sdk.roleInfo;
        assertEquals("u1", role.getRoleId());
        assertEquals("勇者", role.getRoleName());
        assertEquals(3, role.getRoleLevel());
        assertEquals("三级", role.getRoleLevelStr());
        assertEquals(50, role.getBalance());
        assertEquals(1700000000L, role.getCreateTime());
        assertEquals("0", role.getZoneId());
        assertEquals("无区服", role.getZoneName());
    }

    @Test
    public void roleWithMissingKeyStillReachesTheSdkWithDefaults() {
        start();
        // Only uid is given, yet the expected role id is null as well as the zone, so a missing
        // key gives the whole RoleInfo defaults.
        send("jsb_role_data", "{\"type\": \"createRole\", \"roleData\": {\"uid\": \"u1\"}}");
        assertEquals("createRole", sdk.roleType);
        assertNull(sdk.roleInfo.getRoleId());
        assertNull(sdk.roleInfo.getZoneId());
    }

    @Test
    public void shareWithoutTapTapSendsNothing() {
        start();
        // No activity resolves the share intent here, so b_2.Share.b returns 1 and nothing is
        // replied or started.
        send("jsb_share_result", "{\"title\": \"标题\", \"content\": \"内容\"}");
        assertTrue(replies("js_share_result").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareToTapTapAnswers() {
        start();
        // A ResolveInfo for the exact intent b_2 builds (ACTION_SEND, b_2.TAP_PACKAGE, text/plain)
        // lets resolveActivity succeed, so Share.b starts it and returns 0.
        ResolveInfo tap = new ResolveInfo();
        tap.activityInfo = new ActivityInfo();
        tap.activityInfo.packageName = b_2.TAP_PACKAGE;
        tap.activityInfo.name = "ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setPackage(b_2.TAP_PACKAGE).setType("text/plain"), tap);
        send("jsb_share_result", "{\"title\": \"标题\", \"content\": \"内容\"}");
        assertEquals(1, replies("js_share_result").size());
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("标题", shared.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("内容", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyPutsTextOnClipboard() {
        start();
        send("jsb_copy_data", "邀请码123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibratesOnlyForNumbers() {
        start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Non-numeric data must be ignored; 50 must start a 50 ms vibration.
        send("jsb_vibrator", "abc");
        assertFalse(shadowOf(vibrator).isVibrating());
        send("jsb_vibrator", "50");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void restartStartsTheLaunchIntentClearingTheTask() {
        start();
        send("jsb_restart_app", "");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        // Only these two flags are masked out, so other flags may also be set.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, restart.getFlags() & flags);
    }

    @Test
    public void shareSwitchIsOnOnlyForTap() {
        start();
        // XmSdk's extraAction code 98 answers platform_flag, or an error when the flag is null;
        // only tap gives 1, and both xm and the error give 0.
        sdk.platformFlag = "tap";
        send("jsb_share_switch", "");
        sdk.platformFlag = "xm";
        send("jsb_share_switch", "");
        sdk.platformFlag = null;
        send("jsb_share_switch", "");
        assertEquals(List.of("1", "0", "0"), replies("js_share_switch"));
    }

    @Test
    public void backAsksTheScriptToShowExit() {
        start();
        // Back must send only the exit-prompt reply; AppActivity's override skips super, so the
        // activity keeps running.
        activity.onBackPressed();
        assertEquals(1, replies("js_show_exit_game").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutReachesTheSdk() {
        start();
        LeChenSDK.getInstance().logout();
        assertTrue(sdk.calls.contains("logout"));
    }

    @Test
    public void uriFromFileUsesTheFileProvider() throws Exception {
        start();
        // The file must exist to get a content Uri, with the activity class name as authority; a
        // missing file or null gives null.
        File file = new File(activity.getFilesDir(), "share.png");
        assertTrue(file.createNewFile());
        Uri uri = LeChenSDK.getUriFromFile(activity, file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.cocos.game.AppActivity", uri.getAuthority());
        assertNull(LeChenSDK.getUriFromFile(activity, new File(activity.getFilesDir(), "missing.png")));
        assertNull(LeChenSDK.getUriFromFile(activity, null));
    }
}
