/*
 * Callback whose exec receives a RefreshHandler and a BnMap.
 */
package com.daldefen.nom;

public interface MessageCallback {
	public void exec(RefreshHandler uiHandler, BnMap self);
}
