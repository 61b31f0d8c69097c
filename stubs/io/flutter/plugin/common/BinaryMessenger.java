// Stand-in for the Flutter engine's messenger: it keeps the handler of each channel name and lets
// the host side (the example, in Dart's place) deliver a call to it. Not the engine's own code.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's BinaryMessenger is an interface sending ByteBuffer messages; this class hands
 * MethodCall objects directly to handlers.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a call to the channel's handler; a channel with no handler answers notImplemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
