/*
 * Stand-in for the channel SDK's pay callback.
 */
package com.xingma.sdk.callback;

public interface PayCallBack {

    void onSuccess();

    void onError(String errMsg);
}
