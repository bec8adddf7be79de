/*
 * Stand-in for the channel SDK's callback for extra actions.
 */
package com.xingma.sdk.callback;

public interface ExtraActionCallback {

    void onError(int status, String msg);

    void onSuccess(int status, String msg);
}
