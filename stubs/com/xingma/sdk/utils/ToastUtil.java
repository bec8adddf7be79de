/*
 * Stand-in for the channel SDK's toast helper: a short toast on the context the SDK was given in
 * onCreate or init.
 */
package com.xingma.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static Context context;

    public static void showShort(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
