/*
 * Bridges the Cocos script layer to the XmSdk channel SDK through one process-wide instance.
 * initSDK stores the activity, starts SDK initialization, which on success goes straight into
 * login, and registers script listeners that route each jsb_* event to a handler. Handlers parse
 * JSON payloads, call XmSdk or Android services, and answer by sending js_* events back through
 * the same bridge. Every handler uses the stored activity, so initSDK must run before any script
 * event arrives. In most handlers a JSON parsing failure is printed and no reply event is sent.
 */
package com.cocos.game;

import a.c.b_2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridgeWrapper;
import com.xingma.sdk.XmSdk;
import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;
import com.xingma.sdk.bean.User;
import com.xingma.sdk.callback.AdPalyCallback;
import com.xingma.sdk.callback.ExtraActionCallback;
import com.xingma.sdk.callback.InitCallback;
import com.xingma.sdk.callback.PayCallBack;
import com.xingma.sdk.callback.UserCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LeChenSDK {
    /**
     * Created once by setUserLoginCallBack and registered with XmSdk; repeated login calls reuse
     * it, so it is registered only once.
     */
    private UserCallBack userLoginCallBack;
    /**
     * Host activity assigned by initSDK and null until then; every SDK call, toast and
     * system-service lookup here passes or dereferences it.
     */
    private CocosActivity context;
    /**
     * Bridge obtained once in the constructor; it both registers script listeners and sends
     * results back to script.
     */
    private JsbBridgeWrapper jbw;

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile LeChenSDK instance = null;

    private LeChenSDK() {
        jbw = JsbBridgeWrapper.getInstance();
    }

    //广告
    private void onVideoAd(String data) {
        showAd(data);
    }

    /**
     * Maps each script event name to its handler. Every handler receives the raw string payload;
     * the have-video-ad, restart and share-switch handlers ignore it.
     */
    private void addEvent() {
        jbw.addScriptEventListener("jsb_video_ad", this::onVideoAd);
        jbw.addScriptEventListener("jsb_have_video_ad", this::onHaveVideoAd);
        jbw.addScriptEventListener("jsb_pay", this::onPay);
        jbw.addScriptEventListener("jsb_role_data", this::onRoleData);
        jbw.addScriptEventListener("jsb_share_result", this::onShareResult);
        jbw.addScriptEventListener("jsb_copy_data", this::onCopyData);
        jbw.addScriptEventListener("jsb_vibrator", this::onVibrator);
        jbw.addScriptEventListener("jsb_restart_app", this::onRestartApp);
        jbw.addScriptEventListener("jsb_share_switch", this::onShareSwitch);
    }

    private void onHaveVideoAd(String data) {
        // Answers at once with "true" or "false" from XmSdk.hasAd(); the payload sent by script is
        // not read.
        jbw.dispatchEventToScript("js_have_video_ad", Boolean.toString(hasAd()));
    }

    private void onPay(String data) {
        pay(data);
    }

    private void onRoleData(String data) {
        setRoleInfo(data);
    }

    public static LeChenSDK getInstance() {
        // The first check skips locking on the common path; the second check, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (LeChenSDK.class) {
                if (instance == null) {
                    instance = new LeChenSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 获取平台信息 (分享是否开启)
     */
    private void getPlatformInfo() {
        try {
            // Action code 98 goes to the SDK's extra-action hook; the outcome reaches script as
            // js_share_switch with "1" or "0".
            XmSdk.getInstance().extraAction(context, 98, null, new ExtraActionCallback() {
                @Override
                public void onError(int status, String msg) {
                    jbw.dispatchEventToScript("js_share_switch", "0");
                }

                @Override
                public void onSuccess(int status, String msg) {
                    String platformFlag = "";
                    String ret = "0";
                    try {
                        // Only a platform_flag of exactly "tap" gives "1". Any other value, a
                        // missing key or an unparsable msg leaves ret at "0", which is still sent.
                        JSONObject jsonObject = new JSONObject(msg);
                        platformFlag = jsonObject.getString("platform_flag");
                        if (platformFlag.equals("tap")) {
                            ret = "1";
                        } else {
                            ret = "0";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jbw.dispatchEventToScript("js_share_switch", ret);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // A throw from extraAction itself is also reported as "0", so script gets an answer
            // even when no callback runs.
            jbw.dispatchEventToScript("js_share_switch", "0");
        }
    }

    /**
     * Builds a RoleInfo from the script's role JSON (uid, uName, level, title, gold, createTime).
     * All six reads come before any setter, so a missing or mistyped key skips every setter and
     * returns an unpopulated RoleInfo rather than null. Zone, VIP and party get fixed values
     * because the JSON carries none of them.
     */
    private RoleInfo getRoleInfo(JSONObject jsonObject) {
        RoleInfo roleInfo = new RoleInfo();
        try {
            String uid = jsonObject.getString("uid");
            String uname = jsonObject.getString("uName");
            int level = jsonObject.getInt("level");
            String title = jsonObject.getString("title");
            int gold = jsonObject.getInt("gold");
            int createTime = jsonObject.getInt("createTime");

            roleInfo.setRoleId(uid);
            roleInfo.setRoleName(uname);
            roleInfo.setRoleLevel(level);
            roleInfo.setRoleLevelStr(title);
            roleInfo.setZoneId("0");
            roleInfo.setZoneName("无区服");
            roleInfo.setBalance(gold);
            roleInfo.setVip(0);
            roleInfo.setPartyName("");
            roleInfo.setCreateTime(createTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return roleInfo;
    }

    /**
     * Returns null when the file is null or does not exist. From API 24 (N) onward it builds a
     * FileProvider content URI under the authority shown, which needs a matching provider
     * declaration; older versions get a plain file URI.
     */
    public static Uri getUriFromFile(Context ctx, File file) {
        if (file != null && file.exists()) {
            //7.0 版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(ctx, "com.cocos.game.AppActivity", file);
            } else {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    private boolean hasAd() {
        return XmSdk.getInstance().hasAd();
    }

    private void onShareResult(String data) {
        share2Tap(data);
    }

    /**
     * 初始化
     */
    private void init() {
        // On success, login starts at once, so script receives js_login_result without asking for
        // it. On error, script gets js_init_error with no payload.
        XmSdk.getInstance().init(context, new InitCallback() {

            @Override
            public void onError(String errMsg) {

                // new Handler() binds to the looper of the thread running onError and sends the
                // event 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jbw.dispatchEventToScript("js_init_error");
                    }
                }, 2000);
            }

            @Override
            public void onSuccess() {
                login();
            }
        });
    }

    private void onCopyData(String data) {
        setClipboard(data);
    }

    /**
     * 登录
     */
    private void login() {
        // Registers the login listener before calling login so the result callback is in place
        // when the SDK reports back.
        setUserLoginCallBack();
        XmSdk.getInstance().login(context);
    }

    /**
     * 带参数登录
     */
    private void loginWithParam() {
        setUserLoginCallBack();

        Map<String, Object> map = new HashMap<>();
        map.put("sdk_time", 1649385807);
        map.put("sdk_uid", "testuid123");
        map.put("sdk_sign", "SDK_SIGN_PLACEHOLDER");
        map.put("sdk_flag", "cptest");
        XmSdk.getInstance().login(context, map);
    }

    private void onVibrator(String data) {
        try {
            // The payload is a duration in milliseconds; for example "200" vibrates for 200 ms. A
            // non-numeric payload is swallowed and nothing vibrates.
            long time = Long.parseLong(data);
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        } catch (NumberFormatException e) {
        }

    }

    private void onRestartApp(String data) {
        restartApp();
    }

    private void onShareSwitch(String none) {
        getPlatformInfo();
    }

    private void restartApp() {
        // Launch intent for this app's own package; the added flags clear the existing task's
        // activities as it starts again.
        Intent intent = context.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(context.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    private void showToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    private void setBehaviorAction() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "测试打点行为");
        try {
            XmSdk.getInstance().extraAction(context, 99, map, new ExtraActionCallback() {
                @Override
                public void onError(int status, String msg) {

                }

                @Override
                public void onSuccess(int status, String msg) {

                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    private void setClipboard(String data) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the payload as plain text under a fixed label, then confirms through toast, which
        // moves the toast onto the UI thread.
        ClipData clip = ClipData.newPlainText("Label", data);
        manager.setPrimaryClip(clip);
        toast("复制成功");
    }

    //设置角色数据
    private void setRoleInfo(String data) {

        try {
            // The payload is {"type": ..., "roleData": {...}}. type is passed to XmSdk unchanged
            // and roleData goes through getRoleInfo; a missing type or roleData stops before the
            // SDK call.
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.getString("type");
            RoleInfo roleInfo = getRoleInfo(jsonObject.getJSONObject("roleData"));
            XmSdk.getInstance().setRoleInfo(type, roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * A failure whose message contains the cancel-login text ends the process, and other failures
     * send "false". Success sends a JSON string with channel, user_id, sign and timestamp; a
     * JSONException while building it sends nothing.
     */
    private void setUserLoginCallBack() {
        if (userLoginCallBack == null) {
            userLoginCallBack = new UserCallBack() {

                @Override
                public void onLoginFailed(String errMsg) {
                    //取消登录时直接退出进程
                    if (errMsg.contains("取消登录")) {
                        System.exit(0);
                    } else {
                        jbw.dispatchEventToScript("js_login_result", "false");
                    }

                }

                @Override
                public void onLoginSuccess(User user) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("channel", XmSdk.getInstance().getChannel());
                        jsonObject.put("user_id", user.getUser_id());
                        jsonObject.put("sign", user.getSign());
                        jsonObject.put("timestamp", user.getTimestamp());
                        jbw.dispatchEventToScript("js_login_result", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLogout() {
                }

            };

            XmSdk.getInstance().setLoginCallBack(userLoginCallBack);
        }

    }


    public void exitGame() {
        // Only asks script to show its exit prompt; no SDK exit call is made here.
        jbw.dispatchEventToScript("js_show_exit_game");

    }

    //分享到TapTap
    private void share2Tap(String str) {

        try {
            JSONObject json = new JSONObject(str);
            String title = json.getString("title");
            String content = json.getString("content");
            // Title and content come from the payload. The last chained call returns a request
            // code; only 0 sends js_share_result (no payload), and any other code sends nothing.
            b_2 tapShareBuilder = new b_2();
            tapShareBuilder.d(title);
            tapShareBuilder.b(content);
            tapShareBuilder.a("TAP_ID_PLACEHOLDER");
            tapShareBuilder.c("TAP_TOKEN_PLACEHOLDER");
            int requestCode = tapShareBuilder.e().b(context);
            if (requestCode == 0) {
                jbw.dispatchEventToScript("js_share_result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //展示广告
    private void showAd(String str) {
        // With no ad, "false" is sent at once. With an ad, str is passed as the ad position and
        // "true" is sent only from onAdFinish. This callback overrides nothing else, so an ad that
        // does not finish sends no reply.
        if (hasAd()) {
            XmSdk.getInstance().showAd(context, str, new AdPalyCallback() {
                @Override
                public void onAdFinish() {
                    toast("广告播放完毕，发送奖励！");
                    jbw.dispatchEventToScript("js_video_ad", "true");
                }
            });
        } else {
            jbw.dispatchEventToScript("js_video_ad", "false");
        }
    }

    private void toast(String msg) {
        // runOnUiThread runs showToast directly when already on the UI thread and posts it
        // otherwise, so bridge and SDK callbacks can call this from any thread.
        context.runOnUiThread(() -> showToast(msg));

    }

    public void initSDK(CocosActivity obj) {
        // Order matters: context must be set before init, which passes it to XmSdk. Listeners are
        // added only after init has started.
        context = obj;
        init();
        addEvent();
    }

    /**
     * 登出
     */
    public void logout() {
        XmSdk.getInstance().logout(context);
    }


    /**
     * 支付
     */
    public void pay(String str) {

        try {
            // The payload holds "pay" (money, cName, bNum, shopId, orderDesc, orderNo) and
            // "roleData". Any missing pay key stops here with no js_pay_result.
            JSONObject jsonData = new JSONObject(str);
            JSONObject payData = jsonData.getJSONObject("pay");
            double money = payData.getDouble("money");
            String cName = payData.getString("cName");
            int count = payData.getInt("bNum");
            String shopId = payData.getString("shopId");
            String orderDesc = payData.getString("orderDesc");
            String orderNo = payData.getString("orderNo");

            //构建支付参数
            PayInfo payInfo = new PayInfo();
            // money is in yuan and is converted to fen; rounding absorbs floating error. For
            // example, 0.1 * 100 = 10.000000000000002 rounds to 10, and 6.0 gives 600.
            payInfo.setAmount((int) Math.round(money * 100));//设置支付参数:支付的金额(单位:分)
            payInfo.setProductId(shopId);//设置支付参数:商品ID
            payInfo.setProductName(cName);//设置支付参数:商品名称
            payInfo.setCount(count);//设置支付参数:商品数量
            payInfo.setProductDesc(orderDesc);//设置支付参数:商品描述
            // Appending the current millis makes the pass-through string differ on each attempt,
            // even for the same orderNo, as orderNo-<millis>.
            payInfo.setExtraInfo(orderNo + "-" + System.currentTimeMillis());//设置透传信息:订单号-时间戳
            // A missing roleData throws here, before pay is called. A roleData that lacks inner
            // keys still goes ahead with an unpopulated RoleInfo.
            payInfo.setRoleInfo(getRoleInfo(jsonData.getJSONObject("roleData")));//设置支付参数:支付的角色信息
            //支付
            XmSdk.getInstance().pay(context, payInfo, new PayCallBack() {

                @Override
                public void onError(String errMsg) {
                    // Any SDK error becomes "false"; the error message is not forwarded to script.
                    jbw.dispatchEventToScript("js_pay_result", "false");
                }

                @Override
                public void onSuccess() {
                    toast("支付成功");
                    jbw.dispatchEventToScript("js_pay_result", "true");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
