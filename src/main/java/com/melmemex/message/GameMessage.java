/*
 * Base type for queued messages, whose handle() does nothing unless overridden.
 */
package com.melmemex.message;

public abstract class GameMessage {
	
	public void handle(){}
}
