package com.google.android.gms.games.multiplayer;

/** Stand-in for the game-services invitation listener. */
public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
