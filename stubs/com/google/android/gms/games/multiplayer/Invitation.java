package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a game-services invitation to a real-time room. The service keeps every invitation
 * it has, so that accepting one by its id puts the inviter in the room.
 */
public class Invitation implements Parcelable {
	private static final Map<String, Invitation> held = new HashMap<String, Invitation>();

	private final String invitationId;
	private final Participant inviter;

	public Invitation(String invitationId, Participant inviter) {
		this.invitationId = invitationId;
		this.inviter = inviter;
		held.put(invitationId, this);
	}

	public static Invitation find(String invitationId) {
		return held.get(invitationId);
	}

	public String getInvitationId() {
		return invitationId;
	}

	public Participant getInviter() {
		return inviter;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(invitationId);
		out.writeString(inviter.getParticipantId());
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
		public Invitation createFromParcel(Parcel in) {
			return new Invitation(in.readString(), new Participant(in.readString()));
		}

		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
}
