package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game-services entry points: achievements, leaderboards, players, invitations and
 * real-time multiplayer. There is no service here: each keeps what it is given where a test can
 * read it, its screens are plain intents, and rooms are made here and reported to their listeners
 * on the main thread, as the service would.
 */
public final class Games {
	private static final String SCREEN = "com.google.android.gms.games.";

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static class Achievements {
		public static final Set<String> unlocked = new LinkedHashSet<String>();
		public static final List<String> revealed = new ArrayList<String>();

		/**
		 * Only adds the id to a static set that persists across tests; the library sends the
		 * unlock to the game service.
		 */
		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}

		public static void reveal(GoogleApiClient client, String id) {
			revealed.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(SCREEN + "SHOW_ACHIEVEMENTS");
		}
	}

	public static class Leaderboards {
		public static final Map<String, Long> scores = new HashMap<String, Long>();

		/**
		 * Only records the score under its id, overwriting any earlier one, where the library
		 * submits it to the service.
		 */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			scores.put(leaderboardId, score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent(SCREEN + "SHOW_LEADERBOARDS");
		}
	}

	public static class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return client.playerId;
		}
	}

	public static class Invitations {
		public static OnInvitationReceivedListener listener;

		public static Intent getInvitationInboxIntent(GoogleApiClient client) {
			return new Intent(SCREEN + "SHOW_INVITATIONS");
		}

		public static void registerInvitationListener(GoogleApiClient client,
				OnInvitationReceivedListener invitationListener) {
			listener = invitationListener;
		}
	}

	public static class RealTimeMultiplayer {
		/** A message sent reliably: its bytes, its room and its recipient. */
		public static class Sent {
			public final byte[] data;
			public final String roomId;
			public final String recipientId;

			Sent(byte[] data, String roomId, String recipientId) {
				this.data = data;
				this.roomId = roomId;
				this.recipientId = recipientId;
			}
		}

		public static final List<Sent> sent = new ArrayList<Sent>();
		private static int roomCnt = 0;

		/** A room of the local player, the invited players and the fewest automatched players. */
		public static void create(GoogleApiClient client, RoomConfig config) {
			ArrayList<Participant> players = new ArrayList<Participant>();
			players.add(new Participant(client.playerId));
			for (String id : config.invitedPlayerIds) {
				players.add(new Participant(id));
			}
			int auto = config.autoMatchCriteria == null ? 0
					: config.autoMatchCriteria.getInt("min_automatch_players");
			for (int i = 1; i <= auto; i++) {
				players.add(new Participant("auto_player" + i));
			}
			open(config, players, true);
		}

		/** The room of an invitation: its inviter and the local player. */
		public static void join(GoogleApiClient client, RoomConfig config) {
			ArrayList<Participant> players = new ArrayList<Participant>();
			players.add(Invitation.find(config.invitationId).getInviter());
			players.add(new Participant(client.playerId));
			open(config, players, false);
		}

		private static void open(final RoomConfig config, ArrayList<Participant> players,
				final boolean created) {
			roomCnt++;
			final Room room = new Room("room" + roomCnt, players);
			post(new Runnable() {
				public void run() {
					if (created) {
						config.roomUpdateListener.onRoomCreated(0, room);
					} else {
						config.roomUpdateListener.onJoinedRoom(0, room);
					}
					config.roomStatusUpdateListener.onConnectedToRoom(room);
					config.roomUpdateListener.onRoomConnected(0, room);
				}
			});
		}

		public static void leave(GoogleApiClient client, final RoomUpdateListener listener,
				final String roomId) {
			post(new Runnable() {
				public void run() {
					listener.onLeftRoom(0, roomId);
				}
			});
		}

		/**
		 * Returns the count of messages recorded so far instead of a token issued by the service.
		 */
		public static int sendReliableMessage(GoogleApiClient client, Object callback,
				byte[] data, String roomId, String recipientId) {
			sent.add(new Sent(data.clone(), roomId, recipientId));
			return sent.size();
		}

		public static Intent getWaitingRoomIntent(GoogleApiClient client, Room room,
				int minParticipantsToStart) {
			return new Intent(SCREEN + "SHOW_WAITING_ROOM");
		}

		public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers,
				int maxPlayers) {
			return new Intent(SCREEN + "SELECT_OPPONENTS");
		}
	}
}
