package mobi.normerio.lib.wire.control;

/** A chat message of the second protocol version; it holds the same fields. */
public final class ChatMessageV2 extends ChatMessageV1 {
}
