package mobi.normerio.lib.net.transport;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/** A buffered stream: a message goes out whole when the transport flushes it. */
public final class CodecOutputStream extends BufferedOutputStream {
	public CodecOutputStream(OutputStream out) {
		super(out);
	}
}
