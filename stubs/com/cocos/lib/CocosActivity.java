/*
 * Stand-in for the Cocos engine's activity, which hosts the game's renderer and script. Here it is a
 * plain Activity, so that the game's native side can run without the engine.
 */
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
