/*
 * Callback through which a session request's server reply is delivered.
 */
package mobi.normerio.app.ptt.client;

import mobi.tikl.wire.control.proto.SessionResponse;

public interface SessionCallback {
	void onSessionResponse(SessionResponse response);
}
