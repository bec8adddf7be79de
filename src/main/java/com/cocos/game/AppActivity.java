package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/**
 * The game's start: the SDK is initialised, and login follows, as soon as the activity is created.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeChenSDK.getInstance().initSDK(this);
    }

    /**
     * Back only asks the script to show its exit prompt.
     */
    @Override
    public void onBackPressed() {
        LeChenSDK.getInstance().exitGame();
    }
}
