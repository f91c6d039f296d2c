/*
 * Plays a two-player real-time round against a scripted opponent by calling the activity's message
 * and room callbacks directly and reading what it sent. A message's first byte is its type: 10
 * carries the host's rows, 11 acknowledges them, 12 carries a shot and 13 a score. Numbers travel
 * as a digit count followed by the digits from the last, so 1207 goes as 4, 7, 0, 2, 1.
 */
package com.daldefen.nom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Games.RealTimeMultiplayer.Sent;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The other player is played here: it reads what was sent to it and answers as the service would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerTest {
	/** A player whose id sums to less than the local player's, and one whose id sums to more. */
	private static final String GUEST = "a_peer", HOST = "zzzzzzzzzzzz";
	private final Phone phone = new Phone();
	private MainActivity act;

	@After
	public void close() {
		phone.close();
	}

	private void toLobby() {
		// The list of sent messages is static, so it is emptied before each test builds its lobby.
		Games.RealTimeMultiplayer.sent.clear();
		Phone.storeProgress(1);
		act = phone.boot();
		act.findViewById(R.id.startmulti).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.screen_main).getVisibility());
	}

	private Sent lastSent(int type) {
		for (int i = Games.RealTimeMultiplayer.sent.size() - 1; i >= 0; i--) {
			// Searches from the newest message backwards, so it returns the latest message of that
			// type, or null if there is none.
			if (Games.RealTimeMultiplayer.sent.get(i).data[0] == type) {
				return Games.RealTimeMultiplayer.sent.get(i);
			}
		}
		return null;
	}

	private void receive(String sender, int... bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = (byte) bytes[i];
		}
		act.onRealTimeMessageReceived(new RealTimeMessage(sender, data));
	}

	/** The rows of the room's data as the board shows them. */
	private static String rows(byte[] data, int from, int cnt) {
		StringBuilder sb = new StringBuilder();
		for (int r = from; r < from + cnt; r++) {
			for (int c = 0; c < BnMap.COL_CNT; c++) {
				// Row r starts at 14 + 14r, after the first 14 bytes, with one byte per column. A
				// negative byte prints as a dot, so the text can be compared with
				// TutorialTest.board.
				byte b = data[14 + r * 14 + c];
				sb.append(b < 0 ? "." : String.valueOf(b));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** The waiting room returns OK: the game starts. */
	private void waitingRoomDone() {
		phone.run(100);
		assertEquals("com.google.android.gms.games.SHOW_WAITING_ROOM",
				phone.started.get(phone.started.size() - 1).getAction());
		// No waiting room runs here, so its OK result is passed straight to onActivityResult.
		act.onActivityResult(MainActivity.RC_WAITING_ROOM, Activity.RESULT_OK, null);
	}

	@Test
	public void asHostItSendsItsRowsScoresAndShotsAndEndsWithTheTable() {
		toLobby();
		Games.Invitations.listener.onInvitationReceived(new Invitation("inv1", new Participant(HOST)));
		assertEquals(HOST + " is inviting you",
				Phone.text(act, R.id.incoming_invitation_text));

		act.findViewById(R.id.button_invite_players).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.screen_wait).getVisibility());
		act.onActivityResult(MainActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList(GUEST))));
		waitingRoomDone();
		// Having picked GUEST, the local player hosts, so its rows go to GUEST as one type-10
		// message of 854 bytes.
		Sent hostData = lastSent(10);
		assertEquals(GUEST, hostData.recipientId);
		assertEquals(854, hostData.data.length);

		// GUEST's type-11 acknowledgement starts the round, and the board's top row must match the
		// first row that was sent.
		receive(GUEST, 11, 0);
		phone.run(4000);
		assertEquals(BnMap.READY, act.bnMapView.getGameState());
		assertTrue(TutorialTest.board(act).contains(rows(hostData.data, 0, 1)));
		// the rows pause after every move: the pause, then a step a tick down one tile's height
		assertTrue(act.ct.shiftPauseCnt <= act.ct.shiftCnt + 1 + Math.ceil(act.bnMapView.nH / BnMap.gamePixel));

		phone.type(1, 2);
		assertArrayEquals(new byte[] { 12, 2, 1, 2 }, Arrays.copyOf(lastSent(12).data, 4));
		// GUEST's score 345 arrives as a count of 3 followed by the digits 5, 4, 3.
		receive(GUEST, 13, 3, 5, 4, 3);
		assertEquals(345, act.mScoringValue[0]);
		phone.run(2000);
		Sent score = lastSent(13);
		assertEquals(GUEST, score.recipientId);

		phone.run(30000);
		Dialog table = ShadowDialog.getLatestDialog();
		assertTrue(table.isShowing());
		int mine = BnMap.scoreViewBmp.curScore;
		// The table ranks the higher score first, and a tie goes to the local player. With only
		// two players the third place is blank.
		String first = mine >= 345 ? "ME" : "Opponent 1";
		assertEquals(first, ((TextView) table.findViewById(R.id.mm1_c2)).getText().toString());
		assertEquals(" ", ((TextView) table.findViewById(R.id.mm3_c2)).getText().toString());
		table.findViewById(R.id.mm_done).performClick();
		phone.run(100);
		assertEquals(View.VISIBLE, act.findViewById(R.id.screen_main).getVisibility());
		act.onBackPressed();
		phone.run(500);
		assertEquals(View.VISIBLE, act.findViewById(R.id.startnew).getVisibility());
	}

	@Test
	public void asPeerItTakesTheHostsRowsAndAcknowledgesThem() {
		toLobby();
		Invitation invitation = new Invitation("inv2", new Participant(HOST));
		act.findViewById(R.id.button_see_invitations).performClick();
		act.onActivityResult(MainActivity.RC_INVITATION_INBOX, Activity.RESULT_OK,
				new Intent().putExtra("invitation", invitation));
		waitingRoomDone();
		assertNull(lastSent(10));

		byte[] hostRows = CoreTask.genMultiplayerData();
		hostRows[0] = 10;
		act.onRealTimeMessageReceived(new RealTimeMessage(HOST, hostRows));
		assertEquals(HOST, lastSent(11).recipientId);
		phone.run(4000);
		assertEquals(BnMap.READY, act.bnMapView.getGameState());
		assertTrue(TutorialTest.board(act).contains(rows(hostRows, 0, 1)));
		phone.savePng("multiplayer");
	}

	@Test
	public void theHighestIdSumHostsAndScoresAndShotsTravelAsDigits() {
		toLobby();
		ArrayList<Participant> players = new ArrayList<Participant>();
		players.add(new Participant("local_player"));
		players.add(new Participant(GUEST));
		act.onConnectedToRoom(new Room("r1", players));
		// With only the local player and GUEST, the local id sums higher, so no other host is
		// named. Adding HOST, whose id sums highest, makes HOST the host.
		assertNull(act.hostId);
		players.add(new Participant(HOST));
		act.onConnectedToRoom(new Room("r2", players));
		assertEquals(HOST, act.hostId);

		act.broadcastScore(1207);
		assertArrayEquals(new byte[] { 13, 4, 7, 0, 2, 1 }, Arrays.copyOf(lastSent(13).data, 6));
		act.broadcastGameData(345, 3);
		assertArrayEquals(new byte[] { 12, 3, 5, 4, 3 }, Arrays.copyOf(lastSent(12).data, 5));
		// a shot that ends in 0 carries it as 99
		act.broadcastGameData(21, 0);
		assertArrayEquals(new byte[] { 12, 3, 1, 2, 99 }, Arrays.copyOf(lastSent(12).data, 5));
		receive(HOST, 13, 2, 0, 6);
		// A count of 2 with the digits 0, 6 decodes to 60 and is stored in the second slot.
		assertEquals(60, act.mScoringValue[1]);
	}
}
