// Stand-in for Flutter's MessageCodec. The stand-in messenger carries objects, so nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
