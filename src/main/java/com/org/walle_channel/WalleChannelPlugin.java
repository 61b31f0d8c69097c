/*
 * Answers the "getChannel" and "getChannelInfo" calls on the "walle_channel" Flutter method
 * channel with data from a JSON payload embedded in the installed APK. The application context
 * saved at attach time is handed to a shared background executor, which reads and parses the APK,
 * and the reply is posted back through a main-looper handler. The parsed map is kept in a static
 * field for the life of the process, and each caller gets its own copy.
 */
package com.org.walle_channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class WalleChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String CHANNEL = "walle_channel";
    /**
     * One shared thread, so calls arriving through the channel read the APK one after another,
     * never at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Null until the first lookup. An empty result is cached too, so a missing or unreadable
     * payload is never read again.
     */
    private static volatile Map<String, String> cachedInfo;
    private Context context;
    private MethodChannel channel;

    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
        context = null;
    }

    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        boolean channelOnly = "getChannel".equals(call.method);
        if (!channelOnly && !"getChannelInfo".equals(call.method)) {
            result.notImplemented();
        } else {
            // Copied into a local so that a detach, which nulls the field while the task is still
            // queued, leaves this task with a consistent value.
            final Context ctx = context;
            // Read the APK off the main thread, reply on the main thread.
            EXECUTOR.execute(new Runnable() {
                public void run() {
                    // With no context the map is empty, so "getChannel" answers null and
                    // "getChannelInfo" answers null as well.
                    final Map<String, String> info = ctx == null ? new HashMap<>() : getChannelInfo(ctx);
                    MAIN.post(new Runnable() {
                        public void run() {
                            if (channelOnly) {
                                result.success(info.get("channel"));
                            } else {
                                // An empty map is sent to Dart as null rather than as an empty
                                // map.
                                result.success(info.isEmpty() ? null : info);
                            }

                        }
                    });
                }
            });
        }
    }

    public static Map<String, String> getChannelInfo(Context context) {
        if (cachedInfo == null) {
            String sourceDir = context.getApplicationInfo().sourceDir;
            // A null source directory becomes a null file, which the reader treats as no payload
            // and answers with null.
            File apk = sourceDir == null ? null : new File(sourceDir);
            cachedInfo = parse(WalleChannelReader.readJson(apk));
        }

        // Returns a copy, so callers may change it without touching the cache.
        return new HashMap<>(cachedInfo);
    }

    public static String getChannel(Context context) {
        return getChannelInfo(context).get("channel");
    }

    /**
     * Null or malformed JSON yields an empty map. If the JSON itself is invalid, the exception is
     * swallowed and nothing is collected.
     */
    private static Map<String, String> parse(String json) {
        Map<String, String> info = new HashMap<>();
        if (json == null) {
            return info;
        } else {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString gives non-string values their string form, and empty values are
                    // dropped. For example, {"channel":"a","x":""} yields only channel=a.
                    String value = object.optString(key, "");
                    if (!value.isEmpty()) {
                        info.put(key, value);
                    }
                }
            } catch (Exception ignored) {
            }

            return info;
        }
    }
}
