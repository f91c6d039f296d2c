package com.google.android.gms.games.multiplayer;

/** Stand-in for a game-services participant; the stand-in rooms hold joined players only. */
public class Participant {
	public static final int STATUS_JOINED = 2;

	private final String participantId;

	public Participant(String participantId) {
		this.participantId = participantId;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return participantId;
	}

	/**
	 * Always joined here; the service reports each participant's own status.
	 */
	public int getStatus() {
		return STATUS_JOINED;
	}
}
