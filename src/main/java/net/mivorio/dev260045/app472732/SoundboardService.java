/*
 * A soundboard form of AudioService that maps its own action strings in onStartCommand to the base
 * playback methods and restarts a clip from the beginning when PLAY arrives during playback. The
 * track-change and pause, stop, skip and rewind hooks do nothing. START_NOT_STICKY means the
 * system does not restart the service after killing it unless commands are still pending.
 */
package net.mivorio.dev260045.app472732;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	final void play(Intent intent) {
		// When a clip is already playing and the controller allows seeking, it is moved back to
		// position 0 before the base play runs, so a repeated PLAY starts over.
		if (state == PlayerState.Playing && controller != null && controller.isActionAllowed(PlayerAction.SEEK_TO)) {
			controller.seekTo(0);
		}
		
		super.play(intent);
	}

	@Override
	final int getPlaybackType() {
		return 1;
	}

	@Override
	final int getRecordType() {
		return 2;
	}

	@Override
	protected final void onTrackChanged(String trackName) {
	}

	@Override
	protected final void onTrackChangedWithDuration(String track, long duration) {
	}

	/**
	 * The action strings returned by these getters are the same ones onStartCommand checks, so
	 * intents built from them reach the matching handler.
	 */
	@Override
	public final String getPlayAction() {
		return "net.mivorio.dev260045.app472732.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "net.mivorio.dev260045.app472732.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "net.mivorio.dev260045.app472732.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "net.mivorio.dev260045.app472732.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "net.mivorio.dev260045.app472732.soundboard.action.REWIND";
	}	

	@Override
	protected final void onPlaybackPaused() {
		// Nothing to do
	}
	
	@Override
	protected final void onPlaybackStopped() {
		// Nothing to do
	}

	@Override
	protected final void onPlaybackSkipped() {
		// Nothing to do
	}

	@Override
	protected final void onPlaybackRewound() {
		// Nothing to do
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("net.mivorio.dev260045.app472732.soundboard.action.PLAY".equals(action)) {
				play(intent);
			} else if ("net.mivorio.dev260045.app472732.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("net.mivorio.dev260045.app472732.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("net.mivorio.dev260045.app472732.soundboard.action.STOP".equals(action)) {
				stop();
			} else if ("net.mivorio.dev260045.app472732.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("net.mivorio.dev260045.app472732.soundboard.action.URL".equals(action)) {				
				openUrl(intent);
			} else if ("net.mivorio.dev260045.app472732.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("net.mivorio.dev260045.app472732.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}

		return Service.START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// The state is set to Playing before the notification and the listeners are updated, so
		// they see it as playing.
		setState(PlayerState.Playing);
		
		updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");

		notifyPlaybackStarted();
	}

	@Override
	final void requestFocus() {
		// Focus is requested only when it is not already held, and focusState changes only if the
		// request succeeds, so a refused request is tried again on the next call.
		if (focusState != FocusState.Focused && focusManager != null && focusManager.requestAudioFocus(AudioManager.STREAM_MUSIC)) {
			focusState = FocusState.Focused;
		}
	}
}
