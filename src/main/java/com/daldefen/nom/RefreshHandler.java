/*
 * Sends each message to a callback chosen by Message.what from a table of fifteen slots, passing
 * the handler and BnMap. Callbacks must be registered first: any what below fifteen whose slot is
 * still empty cannot be handled. runCallbackDelayed cancels any pending message of the same type
 * before scheduling it again, so at most one is waiting per type and each new call restarts the
 * delay.
 */
package com.daldefen.nom;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler { 
	public static final int MSG_TYPE_A = 0;
	public static final int MSG_TYPE_B = 1;
	public static final int MSG_TYPE_C = 2;
	public static final int MSG_TYPE_D = 3;
	public static final int MSG_TYPE_E = 4;
	public static final int MSG_TYPE_F = 5;
	public static final int MSG_TYPE_G = 6;
	public static final int MSG_TYPE_H = 7;
	public static final int MSG_TYPE_I = 8;
	public static final int MSG_TYPE_J = 9;
	public static final int MSG_TYPE_K = 10;
	public static final int MSG_TYPE_L = 11;
	public static final int MSG_TYPE_M = 12;
	public static final int MSG_TYPE_N = 13;
	public static final int MSG_TYPE_O = 14;
	//number of message types
	public static final int MSG_TYPE_CNT = 15;
	
    private BnMap 	   bnMap;
    private int        implementedTypeCnt;

    protected MessageCallback[] callbacks;

    public RefreshHandler(BnMap bnMap)
    {
        this.bnMap = bnMap;
        callbacks = new MessageCallback [MSG_TYPE_CNT];
        implementedTypeCnt = MSG_TYPE_CNT;
    }

    @Override
    public void handleMessage(Message msg)
    {
    	if ( msg.what < implementedTypeCnt ){
    		callbacks[msg.what].exec( this, bnMap );
    	}    	
     }
    
    /**
     * Returns the handled type count (15) on success, or -1 when n is 15 or more and nothing is
     * stored.
     */
    protected int setMessageCallback( MessageCallback c, int n ){
    	int ret = -1;
    	
    	if ( n < MSG_TYPE_CNT ){
            ret = implementedTypeCnt;
    		callbacks[n] = c;
    	}
    	
    	return ret;
    }
    
    
    protected void runCallbackDelayed( int n, long delay ){
    	this.removeMessages(n);
        this.sendEmptyMessageDelayed(n, delay);
    }    
}
