/*
 * Process-wide queue that collects GameMessage objects and handles them in batches when update is
 * called.
 */
package com.melmemex.message;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameMessageMng {
	//单态实例
	private volatile static GameMessageMng instance = null;
	
	private final BlockingQueue<GameMessage> messageList = new LinkedBlockingQueue<GameMessage>(128);
	private Collection<GameMessage> batMessageList = new LinkedList<GameMessage>();
	
	// 取得实例.
    public static GameMessageMng getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance.
        if (instance == null) {
            synchronized (GameMessageMng.class) {
                if (instance == null) {
                    instance = new GameMessageMng();
                }
            }
        }
        
        return instance;
    }
    
    //压入消息
    public void push(GameMessage msg)
    {
    	// offer does not block, so a message pushed while 128 are queued is dropped.
    	messageList.offer(msg);
    }
    
    /**
     * Moves every queued message into the reused list, calls handle on each in arrival order, then
     * empties the list for the next call.
     */
    public void update()
    {
    	//取得所有消息
    	messageList.drainTo(batMessageList);
    	//分发消息
    	for(GameMessage msg : batMessageList)
    	{
    		msg.handle();
    	}
    	//清空
    	batMessageList.clear();
    }
}
