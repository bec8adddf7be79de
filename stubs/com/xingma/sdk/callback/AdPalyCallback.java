/*
 * Stand-in for the channel SDK's ad callback.
 */
package com.xingma.sdk.callback;

public interface AdPalyCallback {

    void onAdFinish();
}
