// Stand-in for the Flutter engine's MessageCodec; messages cross as plain objects, so it encodes
// nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
