package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.io.InputStream;

/** How the control stream's bytes are read: the stream is plain, so what arrives passes as it is. */
public enum StreamCodec {
	INSTANCE;

	public int decode(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		return in.read(buffer, offset, length);
	}
}
