/*
 * Manages two looping music players on the music stream: mPlayer plays canonfree and mPlayer1
 * plays bgm. The start and pause calls switch between the tracks by pausing one player and
 * starting the other. A player that may have been stopped is released and rebuilt with
 * MediaPlayer.create before it starts. The playersOn flag gates the start, pause and on/off paths,
 * while stopPlayer stops both players regardless. The constructor also sets the device music
 * volume to three fifths of its maximum.
 */
package com.daldefen.nom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioMgr {
	private MediaPlayer mPlayer;
	private MediaPlayer mPlayer1, mPlayer2, mPlayer3;
	/**
	 * playersOn0 is only stored and returned here, while playersOn decides whether the start and
	 * pause methods touch the players at all.
	 */
	protected boolean playersOn0 = true, playersOn = true;
	private MainActivity parentAct;
	private AudioManager audio;
	private boolean firstTime = true;
	private int mDur1;

	public AudioMgr(MainActivity parent) {
		parentAct = parent;
		mPlayer = MediaPlayer.create(parentAct, R.raw.canonfree);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setLooping(true);
		mPlayer.setVolume(1.0f, 1.0f);

		mPlayer1 = MediaPlayer.create(parentAct, R.raw.bgm);
		mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer1.setLooping(true);
		mPlayer1.setVolume(1.0f, 1.0f);

		mDur1 = mPlayer.getDuration();

		if (firstTime) {
			firstTime = false;
			setVolumeMax();// set it to 60%
		}
	}

	protected void setPlayersOnOff0(boolean yesno0) {
		playersOn0 = yesno0;
	}

	/**
	 * Turning on makes a new player, since a stopped MediaPlayer cannot restart without prepare;
	 * gameState READY or PAUSE picks canonfree, any other picks bgm.
	 */
	protected void setPlayersOnOff(boolean yesno) {
		playersOn = yesno;
		if (yesno) {
			if (parentAct.ct.gameState == BnMap.READY
					|| parentAct.ct.gameState == BnMap.PAUSE) {
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = MediaPlayer.create(parentAct, R.raw.canonfree);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setLooping(true);
				mPlayer.setVolume(1.0f, 1.0f);
				mPlayer.start();
			} else {
				if (mPlayer1 != null)
					mPlayer1.release();
				mPlayer1 = MediaPlayer.create(parentAct, R.raw.bgm);
				mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer1.setLooping(true);
				mPlayer1.setVolume(1.0f, 1.0f);
				mPlayer1.start();
			}
		} else {
			if (mPlayer != null)
				mPlayer.stop();
			if (mPlayer1 != null)
				mPlayer1.stop();
		}

	}

	protected boolean arePlayersOn0() {
		return playersOn0;
	}

	protected boolean arePlayersOn() {
		return playersOn;
	}

	protected void startPlayer() {
		if (playersOn) {
			mPlayer.start();
			if (mPlayer1.isPlaying())
				mPlayer1.pause();
		}
	}

	protected void startPlayer1() {
		if (playersOn) {
			// A player that isn't playing may have been stopped by stopPlayer, and a stopped
			// MediaPlayer cannot start again without prepare, so it is rebuilt.
			if (!mPlayer.isPlaying()) {
				mPlayer.release();
				mPlayer = MediaPlayer.create(parentAct, R.raw.canonfree);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setLooping(true);
				mPlayer.setVolume(1.0f, 1.0f);
				mPlayer.start();
			}
			if (mPlayer1.isPlaying())
				mPlayer1.pause();
		}
	}

	protected void stopPlayer() {
		mPlayer.stop();
		mPlayer1.stop();
	}

	protected void pausePlayer() {
		if (playersOn) {
			if (mPlayer.isPlaying())
				mPlayer.pause();
			// Does the same rebuild as startPlayer1, but for bgm, after pausing canonfree.
			if (!mPlayer1.isPlaying()) {
				mPlayer1.release();
				mPlayer1 = MediaPlayer.create(parentAct, R.raw.bgm);
				mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer1.setLooping(true);
				mPlayer1.setVolume(1.0f, 1.0f);
				mPlayer1.start();
			}
		}
	}

	protected void pausePlayer1() {
		if (playersOn) {
			mPlayer.pause();
			mPlayer1.pause();
		}
	}

	private void setVolumeMax() {
		audio = (AudioManager) parentAct
				.getSystemService(Context.AUDIO_SERVICE);

		// One step is a fifth of the maximum, floored at 1, and three steps are applied. A maximum
		// of 15 gives volume 9; a maximum of 4 gives a step of 1 and volume 3.
		int i = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5; // 5 = 100%
		if (i == 0)
			i = 1;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, i * 3,
				AudioManager.FLAG_VIBRATE);
	}

}
