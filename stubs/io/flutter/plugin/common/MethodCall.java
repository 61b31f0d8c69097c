// Stand-in for the Flutter engine's method call: a method name only, as this plugin reads it.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;

    /**
     * The engine's constructor also takes arguments.
     */
    public MethodCall(String method) {
        this.method = method;
    }
}
