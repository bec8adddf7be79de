/*
 * Stand-in for the channel SDK's signed-in user.
 */
package com.xingma.sdk.bean;

public class User {
    private final String user_id;
    private final String sign;
    private final String timestamp;
    private final String sdk_flag;

    public User(String user_id, String sign, String timestamp, String sdk_flag) {
        this.user_id = user_id;
        this.sign = sign;
        this.timestamp = timestamp;
        this.sdk_flag = sdk_flag;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSdk_flag() {
        return sdk_flag;
    }
}
