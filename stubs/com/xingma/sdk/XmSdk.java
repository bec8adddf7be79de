/*
 * Stand-in for the channel SDK, whose sign-in, billing and ad services can't be had here. It answers
 * from what it is given: a guest sign-in kept in the app's preferences, billing that answers unpaid
 * unless a test's own call lets it pay, and an ad that plays at once. The public fields are the
 * settings that tests change and the records they read.
 */
package com.xingma.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;
import com.xingma.sdk.bean.User;
import com.xingma.sdk.callback.AdPalyCallback;
import com.xingma.sdk.callback.ExitCallBack;
import com.xingma.sdk.callback.ExtraActionCallback;
import com.xingma.sdk.callback.InitCallback;
import com.xingma.sdk.callback.PayCallBack;
import com.xingma.sdk.callback.UserCallBack;
import com.xingma.sdk.utils.ToastUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XmSdk {
    private static XmSdk instance;

    /** Settings: a non-null message makes init or login fail with it. */
    public String initError;
    public String loginError;
    public boolean adReady = true;
    public String channel = "guest";
    public String platformFlag = "none";
    /** When set, the SDK owns the exit and calls onSdkExit. */
    public boolean sdkExit;

    /** Records: the last role report, order and action map, and each lifecycle and logout call. */
    public String roleType;
    public RoleInfo roleInfo;
    public PayInfo payInfo;
    public Map<String, Object> action;
    public final List<String> calls = new ArrayList<>();

    private boolean paid;
    private UserCallBack userCallBack;

    public static synchronized XmSdk getInstance() {
        if (instance == null) {
            instance = new XmSdk();
        }
        return instance;
    }

    /** Billing answers unpaid; only a test lets it pay. */
    public void letPayForTest() {
        paid = true;
    }

    public void init(Activity context, InitCallback callback) {
        ToastUtil.context = context;
        if (initError != null) {
            callback.onError(initError);
        } else {
            callback.onSuccess();
        }
    }

    public void setLoginCallBack(UserCallBack callback) {
        userCallBack = callback;
    }

    /** Signs in a guest whose id is made once and kept in the app's preferences. */
    public void login(Activity context) {
        if (loginError != null) {
            userCallBack.onLoginFailed(loginError);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("xmsdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("user_id", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", uid).apply();
        }
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        userCallBack.onLoginSuccess(new User(uid, digest(uid + timestamp), timestamp, channel));
    }

    /** Signs in the user that the map names: sdk_uid, sdk_time, sdk_sign and sdk_flag. */
    public void login(Activity context, Map<String, Object> params) {
        userCallBack.onLoginSuccess(new User(String.valueOf(params.get("sdk_uid")), String.valueOf(params.get("sdk_sign")),
                String.valueOf(params.get("sdk_time")), String.valueOf(params.get("sdk_flag"))));
    }

    public void logout(Activity context) {
        calls.add("logout");
        if (userCallBack != null) {
            userCallBack.onLogout();
        }
    }

    public String getChannel() {
        return channel;
    }

    public boolean hasAd() {
        return adReady;
    }

    public void showAd(Activity context, String adPosition, AdPalyCallback callback) {
        callback.onAdFinish();
    }

    public void pay(Activity context, PayInfo info, PayCallBack callback) {
        payInfo = info;
        if (paid) {
            callback.onSuccess();
        } else {
            callback.onError("未支付");
        }
    }

    public void setRoleInfo(String type, RoleInfo role) {
        roleType = type;
        roleInfo = role;
    }

    /** 98 answers the platform info (an error when no flag is set), 99 keeps the action map. */
    public void extraAction(Activity context, int code, Map<String, Object> params, ExtraActionCallback callback)
            throws JSONException {
        if (code == 98 && platformFlag != null) {
            callback.onSuccess(code, new JSONObject().put("platform_flag", platformFlag).toString());
        } else if (code == 99) {
            action = params;
            callback.onSuccess(code, "");
        } else {
            callback.onError(code, "no answer for action " + code);
        }
    }

    public void exit(Activity context, ExitCallBack callback) {
        if (sdkExit) {
            callback.onSdkExit();
        } else {
            callback.onGameExit();
        }
    }

    public void onCreate(Activity context) {
        ToastUtil.context = context;
        calls.add("onCreate");
    }

    public void onStart(Activity context) {
        calls.add("onStart");
    }

    public void onRestart(Activity context) {
        calls.add("onRestart");
    }

    public void onResume(Activity context) {
        calls.add("onResume");
    }

    public void onPause(Activity context) {
        calls.add("onPause");
    }

    public void onStop(Activity context) {
        calls.add("onStop");
    }

    public void onDestroy(Activity context) {
        calls.add("onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    public void onSaveInstanceState(Bundle outState) {
        calls.add("onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        calls.add("onRestoreInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        calls.add("onConfigurationChanged");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult");
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
