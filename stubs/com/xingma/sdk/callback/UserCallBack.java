/*
 * Stand-in for the channel SDK's login callback.
 */
package com.xingma.sdk.callback;

import com.xingma.sdk.bean.User;

public interface UserCallBack {

    void onLoginSuccess(User user);

    void onLoginFailed(String errMsg);

    void onLogout();
}
