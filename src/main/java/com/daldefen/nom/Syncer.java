/*
 * Holds one callback slot per message type in an Android Handler and schedules empty messages
 * whose what field is the type, replacing any pending message of the same type. Subclasses fill
 * slots through setMessageCallback. handleMessage does nothing in this class.
 */
package com.daldefen.nom;

import android.os.Handler;
import android.os.Message;

// メッセージのやり取りで同期するためのクラス。
public class Syncer extends Handler {

	protected MessageCallback[] callbacks;
	private int implementedTypeCnt;
	private BnMap bnMap;

	// 以下、メッセージの種類を表す定数。同期処理を利用する側で使う。

	public static final int MSG_TYPE_CNT = 15;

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

	public Syncer(BnMap bnMap) {
		super();
		this.bnMap = bnMap;
		// One slot for each type constant 0 to 14, so a type value indexes the array directly.
		this.callbacks = new MessageCallback[MSG_TYPE_CNT];
		this.implementedTypeCnt = MSG_TYPE_CNT;
	}

	// typeのメッセージのコールバックをセットする。typeが範囲外なら-1を返す。
	protected int setMessageCallback(MessageCallback callback, int type) {
		int ret = -1;
		if (type < MSG_TYPE_CNT) {
			// On success it returns implementedTypeCnt, which the constructor sets to 15, and any
			// callback already stored for that type is overwritten.
			ret = implementedTypeCnt;
			callbacks[type] = callback;
		}
		return ret;
	}
	
	@Override
	public void handleMessage(Message msg) {
	}

	// typeのメッセージをdelay後に送る。同じtypeの未処理メッセージは取り消す。
	protected void runCallbackDelayed(int type, long delay) {
		// Removing first keeps only the latest request. Calling with delay 100 and then with 50
		// leaves one message, delivered 50 ms after the second call.
		removeMessages(type);
		sendEmptyMessageDelayed(type, delay);
	}
}
