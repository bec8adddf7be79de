/*
 * Stand-in for the channel SDK's exit callback: who confirms the exit.
 */
package com.xingma.sdk.callback;

public interface ExitCallBack {

    void onGameExit();

    void onSdkExit();
}
