/*
 * Stand-in for the channel SDK's init callback.
 */
package com.xingma.sdk.callback;

public interface InitCallback {

    void onSuccess();

    void onError(String errMsg);
}
