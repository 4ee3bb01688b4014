/*
 * Reads and writes length-delimited protobuf ControlEnvelope frames over the socket streams that
 * StreamTransport opens. Sending leaves framing to writeDelimitedTo and flushes after each frame.
 * Reading takes a two-byte header, decodes the varint length, then fills a frame buffer that
 * parseDelimitedFrom decodes. Read progress is kept in fields, so a read that hits the socket
 * timeout returns null and the next readMessage call resumes mid-frame. setupStreams must run
 * before reading or writing, and it resets that progress.
 */
package mobi.normerio.lib.net.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import mobi.normerio.lib.log.AppLog;
import mobi.normerio.lib.util.ClientUtils;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.tikl.wire.control.proto.ControlEnvelope;

public class ProtoStreamTransport extends StreamTransport {
    /**
     * Bytes of the current frame consumed so far, kept across calls; zero means a new frame
     * starts.
     */
    private int readOffset = 0;
    private byte[] sizeHeader = new byte[2];
    /**
     * Holds the whole frame, header bytes included, so it can be handed to parseDelimitedFrom as
     * it is.
     */
    private byte[] frameBuffer;
    private int msgLen;
    
    public ProtoStreamTransport(Socket socket, AppLog log, int socketTimeout) {
    	super(socket, log, socketTimeout);
    }
    
    // Total frame length: the decoded length plus the size of its header
    private int decodeLength(byte[] sizeBuf) {
        int len = ClientUtils.varintReader(sizeBuf).readVarint();
        // For a decoded length of 100, if sizeOf returns 1 the frame is 101 bytes.
        int headerSize = Varint.sizeOf(len);
        return len + headerSize;
    }
    
    @Override
	public synchronized void sendMessage(ControlMessage message) throws IOException {
		// A missing output stream drops the message after a trace log instead of throwing.
		if (out==null) {
			log.trace("out is NULL..message dropped: ");
			return;
		}
		try {	
			ClientUtils.toEnvelope(message).writeDelimitedTo(out);
			
			log.debug("writing message");			
			out.flush();							
		
			if (log.isTraceEnabled())
				log.trace("Sent proto buf msg");
		} catch (MessageConversionException ex) {
			// A message that can't be converted to an envelope is logged and dropped, and the
			// caller sees no exception.
			log.logThrowable("Discarded Java msg:", ex);
		} 	
	}

    @Override
	public void sendEnvelope(ControlEnvelope envelope) throws IOException {
    	if (out==null) {
			log.trace("out is NULL..message dropped");
			return;
		}
    	envelope.writeDelimitedTo(out);
    	out.flush();
    	
    	if (log.isTraceEnabled())
			log.trace("Sent proto buf msg");
	}

	@Override
	protected void closeStreams() {
    	super.closeIoStreams();
	}

    @Override
	public ControlEnvelope readMessage() throws IOException {
        try {
            // Two bytes are always read even when the varint takes one; the extra byte is the
            // first payload byte and is kept because both are copied into frameBuffer.
            while (readOffset < 2) {
                int read = in.read();
                if (read == -1) {
                    throw new IOException("Broken Connection While Reading Message Size..");
                }
                sizeHeader[readOffset++] = (byte) read;
            }
            // True only right after the header completes; after a timeout mid-body readOffset is
            // past 2, so the partly filled buffer is kept rather than reallocated.
            if (readOffset == 2) {
                msgLen = decodeLength(sizeHeader);  
                
                if (msgLen < sizeHeader.length) {
                	// Resetting makes the next call read a fresh header rather than reuse this
                	// one.
                	readOffset = 0;
                	throw new IOException("Invalid Message Size.." + msgLen);
                }
                
                if (msgLen > 4096)
                	log.warn("Warning: we got a very big message.."+msgLen);
                
               	frameBuffer = new byte[msgLen];
               	frameBuffer[0] = sizeHeader[0];
               	frameBuffer[1] = sizeHeader[1];
            }
            // With msgLen 101 and two bytes in hand this asks for 99 more; a short read just loops
            // with the smaller remainder.
            while (readOffset < msgLen) {            	
            	int nleft = msgLen-readOffset;
            	int read = in.read(frameBuffer, readOffset, nleft);
            	if (read == -1 ) {
            		throw new IOException("Broken Connection While Reading Message Body..");
            	}
            	readOffset += read;
            }                      
            // Reset only after a full frame; a SocketTimeoutException from either loop skips this,
            // leaving offset and buffers for the next call.
            readOffset=0;
        } catch (SocketTimeoutException ex) {
            // timeout, so return null
            return null;
        }

        final ControlEnvelope pm = ControlEnvelope.parseDelimitedFrom(new ByteArrayInputStream(frameBuffer));
        // parseDelimitedFrom returns null when the stream ends before any byte, and that is
        // reported here as a broken socket.
        if (pm == null) {
            throw new SocketException("ProtoBuf Transport's socket broken");
        }
        return pm;
    }

	@Override
	public boolean setupStreams(boolean buffered) throws IOException {
		super.setupStreams(buffered);
		super.configureSocket();
		// Discards any partial frame left from an earlier stream.
		readOffset=0;		
		return true;
	}
}
