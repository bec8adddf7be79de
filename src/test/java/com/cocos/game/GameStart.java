package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.cocos.lib.JsbBridgeWrapper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's start, out of the default test run: launches AppActivity under Robolectric, plays the
 * script's side by sending each line of the events file (-Devents=FILE, lines "event data") through
 * the bridge, and prints every reply the script receives and every toast shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    static final String[] REPLIES = {"js_login_result", "js_init_error", "js_video_ad", "js_have_video_ad",
            "js_pay_result", "js_share_result", "js_share_switch", "js_show_exit_game"};

    private int toasts;

    @Test
    public void run() throws Exception {
        JsbBridgeWrapper bridge = JsbBridgeWrapper.getInstance();
        for (String name : REPLIES) {
            bridge.addNativeEventListener(name, data -> System.out.println("script <- " + name + " " + data));
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        String events = System.getProperty("events");
        for (String line : events == null ? new String[0] : Files.readAllLines(Paths.get(events)).toArray(new String[0])) {
            String[] event = line.split(" ", 2);
            System.out.println("script -> " + line);
            bridge.dispatchEventToNative(event[0], event.length > 1 ? event[1] : "");
            settle();
        }
    }

    private void settle() {
        shadowOf(getMainLooper()).runToEndOfTasks();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
