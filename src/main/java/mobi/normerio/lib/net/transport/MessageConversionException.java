package mobi.normerio.lib.net.transport;

/** A message that has no form on the wire. */
public class MessageConversionException extends Exception {
	public MessageConversionException(String message) {
		super(message);
	}
}
