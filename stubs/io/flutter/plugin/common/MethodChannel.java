// Stand-in for the Flutter engine's method channel: only the members that this plugin and its
// example call. Not the engine's own code.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Puts the handler on this channel's name in the messenger; null takes it off. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The engine's Result also declares error(code, message, details); this stub omits it.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
