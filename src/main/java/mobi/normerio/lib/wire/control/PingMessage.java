/*
 * A control message without fields; toEnvelope turns it into a timestamped heartbeat.
 */
package mobi.normerio.lib.wire.control;

public final class PingMessage extends ControlMessage {
}
