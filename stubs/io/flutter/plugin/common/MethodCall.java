/*
 * Stand-in for the Flutter engine's io.flutter.plugin.common.MethodCall: a method name and its
 * arguments, as the Dart side sent them.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key; null when there are no arguments or no such key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // A JSONObject also throws here, where Flutter's MethodCall reads the key from it.
        throw new ClassCastException("The arguments are not a map: " + arguments);
    }
}
