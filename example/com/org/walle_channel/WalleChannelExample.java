/*
 * run sets the application's sourceDir from the "apk" property, attach puts a new plugin on a
 * fresh messenger, and call sends each named method over walle_channel. The reply comes back
 * through an anonymous Result that writes into a one-slot array. call polls that array while
 * idling the main looper. The plugin tests reuse attach, call and NOT_IMPLEMENTED.
 */
package com.org.walle_channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Flutter engine's part for the plugin under Robolectric: attaches it to a messenger and
 * sends it the calls that the system property "methods" names, for the APK that "apk" names.
 */
@RunWith(RobolectricTestRunner.class)
public class WalleChannelExample {
    static final String NOT_IMPLEMENTED = "not implemented";
    /**
     * Sentinel that no reply can equal, so even success(null) ends the wait.
     */
    private static final Object PENDING = new Object();

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = System.getProperty("apk");
        BinaryMessenger messenger = attach(app);
        // Names are split on commas without trimming, so "a, b" sends " b".
        for (String method : System.getProperty("methods", "getChannel,getChannelInfo").split(",")) {
            System.out.println(method + " -> " + call(messenger, method));
        }
    }

    static BinaryMessenger attach(Application app) {
        BinaryMessenger messenger = new BinaryMessenger();
        new WalleChannelPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        return messenger;
    }

    /** Delivers one call to walle_channel and idles the main looper until its reply has come. */
    static Object call(BinaryMessenger messenger, String method) throws InterruptedException {
        final Object[] reply = {PENDING};
        messenger.send("walle_channel", new MethodCall(method), new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        // The loop runs up to 1000 rounds of 10 ms, about ten seconds. Idling runs anything posted
        // to the main looper, where a reply may arrive.
        for (int wait = 0; reply[0] == PENDING; wait++) {
            if (wait == 1000) {
                throw new IllegalStateException("no reply to " + method);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }
}
