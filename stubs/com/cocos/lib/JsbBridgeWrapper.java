/*
 * Stand-in for the Cocos engine's script bridge. Native code adds listeners for script events and
 * dispatches events to the script; the script's side, which the starts and the tests play, sends
 * events with dispatchEventToNative and hears native's with addNativeEventListener.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;

    private final Map<String, List<OnScriptEventListener>> scriptEventListeners = new HashMap<>();
    private final Map<String, List<OnScriptEventListener>> nativeEventListeners = new HashMap<>();

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        scriptEventListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public void dispatchEventToScript(String eventName, String arg) {
        deliver(nativeEventListeners, eventName, arg);
    }

    public void dispatchEventToScript(String eventName) {
        dispatchEventToScript(eventName, "");
    }

    /** The script's side: hears what native dispatches under eventName. */
    public void addNativeEventListener(String eventName, OnScriptEventListener listener) {
        nativeEventListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /** The script's side: sends a script event to the listeners native added for it. */
    public void dispatchEventToNative(String eventName, String arg) {
        deliver(scriptEventListeners, eventName, arg);
    }

    private static void deliver(Map<String, List<OnScriptEventListener>> listeners, String eventName, String arg) {
        for (OnScriptEventListener listener : listeners.getOrDefault(eventName, new ArrayList<>())) {
            listener.onScriptEvent(arg);
        }
    }
}
