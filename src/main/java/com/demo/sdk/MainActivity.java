/*
 * Demonstrates the XmSdk integration in a plain activity. Each button triggers one SDK call (init,
 * ad check and show, login, role reporting, logout, payment or exit), and results appear as
 * toasts. onCreate calls XmSdk.onCreate before init. onStart through onDestroy, plus the
 * activity-result, new-intent, saved-state, configuration and permission callbacks, hand the event
 * to XmSdk before calling the superclass. Payments and role reports share the fixed role built by
 * getRoleInfo, and back presses go through the same SDK exit flow as the exit button.
 */
package com.demo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xingma.sdk.XmSdk;
import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;
import com.xingma.sdk.bean.User;
import com.xingma.sdk.callback.AdPalyCallback;
import com.xingma.sdk.callback.ExitCallBack;
import com.xingma.sdk.callback.InitCallback;
import com.xingma.sdk.callback.PayCallBack;
import com.xingma.sdk.callback.UserCallBack;
import com.xingma.sdk.utils.ToastUtil;

/**
 * 接入相关demo示例
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The same object as this, assigned in onCreate; SDK calls and toasts pass it as the activity.
     */
    private Activity context;

    /**
     * Looked up again by pay on each press; holds the amount typed in fen.
     */
    EditText editText;
    /**
     * Built and registered on the first login only; later logins reuse it.
     */
    private UserCallBack userLoginCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_main);
        // initView runs before context is assigned; it only looks up views and binds click
        // listeners, so it does not need context.
        initView();
        context = this;
        // XmSdk.onCreate is called before init; init can also run again later from the init
        // button.
        XmSdk.getInstance().onCreate(context);
        init();
    }

    //渠道初始化
    private void init() {
        // The result is only shown as a toast and nothing waits on it, so the other buttons can be
        // pressed before init finishes.
        XmSdk.getInstance().init(context, new InitCallback() {

            @Override
            public void onSuccess() {
                toast("初始化成功");
            }

            @Override
            public void onError(String errMsg) {
                toast("初始化失败：" + errMsg);

            }
        });
    }

    private void initView() {
        TextView tv_demo_init = findViewById(R.id.tv_demo_init);
        TextView tv_demo_has_ad = findViewById(R.id.tv_demo_has_ad);
        TextView tv_demo_show_ad = findViewById(R.id.tv_demo_show_ad);
        TextView tv_demo_login = findViewById(R.id.tv_demo_login);
        TextView tv_demo_role_create = findViewById(R.id.tv_demo_role_create);
        TextView tv_demo_role_enter_server = findViewById(R.id.tv_demo_role_enter_server);
        TextView tv_demo_role_level_up = findViewById(R.id.tv_demo_role_level_up);
        TextView tv_demo_logout = findViewById(R.id.tv_demo_logout);
        TextView tv_demo_pay = findViewById(R.id.tv_demo_pay);
        TextView tv_demo_exit = findViewById(R.id.tv_demo_exit);
        tv_demo_init.setOnClickListener(this);
        tv_demo_has_ad.setOnClickListener(this);
        tv_demo_show_ad.setOnClickListener(this);
        tv_demo_login.setOnClickListener(this);
        tv_demo_role_create.setOnClickListener(this);
        tv_demo_role_enter_server.setOnClickListener(this);
        tv_demo_role_level_up.setOnClickListener(this);
        tv_demo_logout.setOnClickListener(this);
        tv_demo_pay.setOnClickListener(this);
        tv_demo_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each button id maps to one demo action; the three role buttons differ only in the type
        // string passed to setRoleInfo.
        switch (v.getId()) {
            case R.id.tv_demo_init:
                init();
                break;
            case R.id.tv_demo_has_ad:
                hasAd();
                break;
            case R.id.tv_demo_show_ad:
                showAd();
                break;
            case R.id.tv_demo_login:
                login();
                break;
            case R.id.tv_demo_role_create:
                setRoleInfo("createRole");
                break;
            case R.id.tv_demo_role_enter_server:
                setRoleInfo("enterServer");
                break;
            case R.id.tv_demo_role_level_up:
                setRoleInfo("levelUp");
                break;
            case R.id.tv_demo_logout:
                logout();
                break;
            case R.id.tv_demo_pay:
                pay();
                break;
            case R.id.tv_demo_exit:
                exitGame();//游戏出口处调用渠道sdk退出接口
            // The exit case has no break, so control falls into default, which only breaks; the
            // outcome is the same.
            default:
                break;
        }
    }

    /**
     * 判断有无视频广告
     */
    private boolean hasAd() {
        // Toasts the answer as well as returning it; onClick does not use the return value.
        boolean hasAd = XmSdk.getInstance().hasAd();
        if (hasAd) {
            toast("有广告");
        } else {
            toast("无广告");
        }
        return hasAd;
    }

    /**
     * 展示视频广告
     */
    private void showAd() {
        // Checks again rather than relying on the has-ad button; with no ad, the press does
        // nothing visible.
        boolean hasAd = XmSdk.getInstance().hasAd();
        if (hasAd) {
            String adPos = "测试广告位";//广告位
            XmSdk.getInstance().showAd(context, adPos, new AdPalyCallback() {

                @Override
                public void onAdFinish() {
                    toast("广告播放完毕，发送奖励！");
                }
            });
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The callback is built once. A failed login toasts the message, and success shows uid,
        // sign, timestamp and sdk flag joined by newlines.
        if (userLoginCallBack == null) {
            userLoginCallBack = new UserCallBack() {

                @Override
                public void onLoginFailed(String errMsg) {
                    toast("登录失败：" + errMsg);
                }

                @Override
                public void onLoginSuccess(User user) {
                    String uid = user.getUser_id();
                    String sign = user.getSign();
                    String timestamp = user.getTimestamp();
                    String sdkFlag = user.getSdk_flag();

                    String result = "uid: " + uid + "\nsign: " + sign + "\ntimestamp: " + timestamp + "\nsdkFlag: " + sdkFlag;
                    toast("登录成功:" + result);
                }

                @Override
                public void onLogout() {
                    toast("退出登录");
                }

            };
            XmSdk.getInstance().setLoginCallBack(userLoginCallBack);
        }
        // login runs on every press, after the one-time listener registration.
        XmSdk.getInstance().login(context);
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
    public void pay() {
        editText = findViewById(R.id.ed_demo_money);
        // The text is an amount in fen passed straight to setAmount; for example, typing 600
        // charges 600 fen, which is 6 yuan. Empty or non-integer text makes Integer.valueOf throw,
        // which shows a hint and returns before any payment.
        String money = editText.getText().toString();
        int rmb;
        try {
            rmb = Integer.valueOf(money);
        } catch (Exception e){
            ToastUtil.showShort("输入有误，请输入数字");
            return;
        }
        //构建支付参数
        PayInfo payInfo = new PayInfo();
        payInfo.setAmount(rmb);//设置支付参数:支付的金额(单位:分)
        payInfo.setProductId("pid.100");//设置支付参数:商品ID
        payInfo.setProductName("钻石");//设置支付参数:商品名称
        payInfo.setCount(10);//设置支付参数:商品数量
        payInfo.setProductDesc("购买10砖石");//设置支付参数:商品描述
        // Appending the current millis keeps the pass-through string different on each press.
        payInfo.setExtraInfo("自定义订单id-" + System.currentTimeMillis());//设置透传信息
        // Uses the same fixed role as the role-report buttons.
        payInfo.setRoleInfo(getRoleInfo());//设置支付参数:支付的角色信息
        //支付
        XmSdk.getInstance().pay(context, payInfo, new PayCallBack() {

            @Override
            public void onSuccess() {
                toast("支付成功");
            }

            @Override
            public void onError(String errMsg) {
                toast("支付失败：" + errMsg);

            }
        });

    }

    /**
     * 设置角色数据
     */
    //角色创建，进入服务器，升级时调用
    public void setRoleInfo(String type) {
        //构建角色信息
        RoleInfo roleInfo = getRoleInfo();
        // type is createRole, enterServer or levelUp, depending on the button. The role is rebuilt
        // on each call, so levelTime is current.
        XmSdk.getInstance().setRoleInfo(type, roleInfo);
    }

    private RoleInfo getRoleInfo() {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId("0520111");//设置角色信息:角色ID
        roleInfo.setRoleName("灭霸一号");//设置角色信息:角色名
        roleInfo.setRoleLevel(1);//设置角色信息:角色等级
        roleInfo.setZoneId("1");//设置角色信息:区服ID
        roleInfo.setZoneName("灭霸一区");//设置角色信息:区服名
        roleInfo.setBalance(0);//设置角色信息:货币余额
        roleInfo.setVip(0);//设置角色信息:VIP等级
        roleInfo.setPartyName("复仇者联盟");//设置角色信息:工会名称
        roleInfo.setCreateTime(1125050420L);//设置角色信息:角色创建时间
        // Converts milliseconds to whole seconds; for example, 12345678 ms gives 12345.
        long levelTime = System.currentTimeMillis() / 1000;
        roleInfo.setLevelTime(levelTime);//设置角色信息:角色升级时间

        return roleInfo;
    }

    // 游戏出口处调用渠道sdk退出接口
    private void exitGame() {
        // The SDK chooses the path: onGameExit leaves confirmation to the game's own dialog, while
        // onSdkExit finishes straight away.
        XmSdk.getInstance().exit(context, new ExitCallBack() {

            @Override
            public void onGameExit() {
                // 由游戏弹出退出确认框
                gameExitExample();
            }

            @Override
            public void onSdkExit() {
                // 直接退出
                gameExitMethod();
            }
        });
    }

    protected void gameExitExample() {
        // 在此处实现游戏的退出
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("游戏退出逻辑");
        builder.setMessage("是否退出游戏?");
        // The positive slot carries the cancel label and only dismisses. The negative slot carries
        // the confirm label and finishes through gameExitMethod, so pressing confirm is what
        // leaves.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gameExitMethod();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void gameExitMethod() {
        // finish closes this activity only; the process is not ended.
        finish();
    }

    //=============================生命周期方法，转发给SDK===============================

    @Override
    protected void onStart() {
        // This and each forwarder below pass the event to XmSdk first and then to the superclass.
        XmSdk.getInstance().onStart(context);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        XmSdk.getInstance().onRestart(context);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        XmSdk.getInstance().onResume(context);
        super.onResume();
    }

    @Override
    protected void onPause() {
        XmSdk.getInstance().onPause(context);
        super.onPause();
    }

    @Override
    protected void onStop() {
        XmSdk.getInstance().onStop(context);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        XmSdk.getInstance().onDestroy(context);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        XmSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        XmSdk.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        XmSdk.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        XmSdk.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        XmSdk.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; it starts the SDK exit
        // flow, the same as the exit button.
        exitGame();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XmSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void toast(String msg) {
        // Uses context, so it relies on onCreate having assigned it.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
