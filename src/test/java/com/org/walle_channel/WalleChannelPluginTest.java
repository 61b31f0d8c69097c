/*
 * writeApk builds one temporary APK per class holding a walle pair. attach points each test's
 * application at it and attaches a fresh plugin through the example's attach. Each test sends a
 * call through the example's call and checks the reply.
 */
package com.org.walle_channel;

import static com.org.walle_channel.WalleChannelExample.NOT_IMPLEMENTED;
import static com.org.walle_channel.WalleChannelExample.call;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One APK for the whole class: the plugin reads it once a process. */
@RunWith(RobolectricTestRunner.class)
public class WalleChannelPluginTest {
    private static File apk;
    private Application app;
    private BinaryMessenger messenger;

    @BeforeClass
    public static void writeApk() throws IOException {
        apk = File.createTempFile("walle", ".apk");
        apk.deleteOnExit();
        // The number and the empty value let getChannelInfo show that values come back as text and
        // that empty ones are left out.
        String json = "{\"channel\":\"huawei\",\"v\":3,\"empty\":\"\"}";
        Files.write(apk.toPath(), TestApk.apk("", TestApk.pair(WalleChannelReader.WALLE_BLOCK_ID, json)));
    }

    @Before
    public void attach() {
        app = RuntimeEnvironment.getApplication();
        // Setting sourceDir is how these tests hand the plugin the APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        messenger = WalleChannelExample.attach(app);
    }

    @Test
    public void getChannelRepliesWithTheChannel() throws InterruptedException {
        assertEquals("huawei", call(messenger, "getChannel"));
    }

    @Test
    public void getChannelInfoRepliesWithNonEmptyValuesAsText() throws InterruptedException {
        assertEquals(Map.of("channel", "huawei", "v", "3"), call(messenger, "getChannelInfo"));
    }

    @Test
    public void otherMethodsAreNotImplemented() throws InterruptedException {
        assertEquals(NOT_IMPLEMENTED, call(messenger, "getVersion"));
    }

    @Test
    public void detachingTakesTheHandlerOff() throws InterruptedException {
        WalleChannelPlugin plugin = new WalleChannelPlugin();
        // A separate messenger keeps the shared one untouched. Once detached, the stub messenger
        // has no handler for the channel and answers notImplemented.
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, new BinaryMessenger());
        plugin.onAttachedToEngine(binding);
        plugin.onDetachedFromEngine(binding);
        assertEquals(NOT_IMPLEMENTED, call(binding.getBinaryMessenger(), "getChannel"));
    }

    @Test
    public void javaCallersGetTheChannel() {
        // The static entry reads the same APK with no channel or messenger involved.
        assertEquals("huawei", WalleChannelPlugin.getChannel(app));
    }
}
