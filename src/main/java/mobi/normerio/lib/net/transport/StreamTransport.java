/*
 * Base for transports that carry ControlEnvelope messages over one TCP socket. It owns the socket
 * and its input and output streams, while subclasses define the framing and how the streams close.
 * setupStreams opens the streams, either plain or through codec wrappers, configureSocket tunes
 * the socket, and shutDown tears everything down. After shutDown the socket field is null and
 * closeStreams has run, so getName then reports NullSocket.
 */
package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import mobi.normerio.lib.log.AppLog;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.tikl.wire.control.proto.ControlEnvelope;

public abstract class StreamTransport {

	protected Socket socket;
	protected AppLog log;
	private final int timeoutMillis;

	/**
	 * Volatile so a thread reading or sending sees the null written by closeIoStreams.
	 */
	protected volatile InputStream in = null;	
	protected volatile OutputStream out = null;
	
	abstract public ControlEnvelope readMessage() throws IOException;
	protected abstract void closeStreams();
	public abstract void sendMessage(ControlMessage message) throws IOException;
	public abstract void sendEnvelope(ControlEnvelope envelope) throws IOException;
	
	public StreamTransport(Socket socket, AppLog log, int socketTimeout) {
		this.socket = socket;
		this.log = log;
		this.timeoutMillis = socketTimeout;
	}
	
	/**
	 * @return the socket
	 */
	public Socket getSocket() {
		return socket;
	}
	
	public String getName() {
		if (socket == null)
			return "NullSocket";
		else
			return socket.getInetAddress().getHostAddress()+":"+socket.getPort();
	}
	
	protected void configureSocket() throws SocketException {		
	    socket.setTcpNoDelay(true); // Disable Nagle's algorithm.
	    // A timeout of zero or less leaves the socket's read timeout unchanged.
	    if (timeoutMillis > 0)
	    	socket.setSoTimeout(timeoutMillis);
	}
	

	/**
	 * Each stream is closed on its own; a close failure is logged and the field is nulled anyway,
	 * so a second call does nothing.
	 */
	protected void closeIoStreams() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				log.error("error when closing is_:", e);
			} finally {
				in = null;
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				log.error("error when closing os_:", e);
			} finally {
				out = null;
			}
		}
	}	
	

	public boolean setupStreams(boolean buffered) throws IOException {
		if ( buffered ) {		
			in = new CodecInputStream(StreamCodec.INSTANCE, socket.getInputStream());
			out = new CodecOutputStream(socket.getOutputStream());
		} else {
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		return true;
	}
	
	/**
	 * Shuts output, then input, then the socket, each in its own try so one failure doesn't skip
	 * the rest; the finally block nulls socket and closes the streams even if logging throws.
	 */
	public synchronized void shutDown() {
		log.info("Shutting down UserLinkTransport "+this.getName());
		try {
			if (socket != null) {
				try {
					socket.shutdownOutput();
					log.info("shut down output");
				} catch (Exception e) {
					log.logException("Exception while shutting down output ", e);
				}
				try {
					socket.shutdownInput();
					log.info("shut down input");
				} catch (Exception e) {
					log.logException("Exception while shutting down input ", e);
				}
				
				try {
					if (socket.isClosed())
						log.info("Socket already close!!");
					else {
						socket.close();
						log.info("Closed Socket in shutdown");
					}					
				} catch(Exception ex) {
					log.logException("Exception while closing socket ", ex);
				}
			}
			
			log.info("Closed socket");
		} catch (Exception ex) {
			log.error("Exception while shutting down ControlRxTx ", ex);
		} finally {
			socket = null;
			closeStreams();
		}				
	}
}
