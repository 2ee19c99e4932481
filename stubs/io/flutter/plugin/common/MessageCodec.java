// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec: the in-process messenger passes values as they are,
// so a codec only names how a platform view's creation arguments are meant to be encoded.
package io.flutter.plugin.common;

/**
 * Declares no encodeMessage or decodeMessage, unlike Flutter's MessageCodec.
 */
public interface MessageCodec<T> {
}
