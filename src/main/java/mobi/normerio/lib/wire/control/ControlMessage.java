package mobi.normerio.lib.wire.control;

/** A message the client sends on the control connection. */
public abstract class ControlMessage {
}
