/*
 * Turns previous, next and play/pause requests into commands for a music player. The `mode` field
 * picks one of four routes: key events dispatched through AudioManager, ordered media-button
 * broadcasts, Poweramp API commands launched in a coroutine, or named broadcast intents.
 * Construction registers a lifecycle observer that receives this instance. Ordinals other than 0
 * to 3 match no branch, so the call does nothing.
 */
package app.playback.controls

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.SystemClock
import android.view.KeyEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.tordevan.evtarel.controls.MusicPlayerControlsLifecycleObserver
import controls.toastOnPowerampNotInstalled
import kotlinx.coroutines.launch
import util.EnumOrdinals

class MusicPlayerControls(
		private val context: Context,
		lifecycleOwner: LifecycleOwner
) {
	@JvmField val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
	@JvmField val lifecycleOwner: LifecycleOwner = lifecycleOwner
	// Player mode stored as its ordinal plus one; 1 selects the first mode
	@JvmField var mode: Int = 1
	/**
	 * Tracks playback state for the mode 3 route only: previous and next set it, and
	 * togglePlayPause flips it. It starts false, so the first toggle sends PLAY.
	 */
	private var playing: Boolean = false
	private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

	init {
		lifecycleOwner.lifecycle.addObserver(MusicPlayerControlsLifecycleObserver(this))
	}

	fun getString(resId: Int): String = context.getString(resId)

	fun previous() {
		when (EnumOrdinals.ordinal(mode)) {
			0 -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
			1 -> sendMediaButtonBroadcast(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
			2 -> {
				// The Poweramp senders are suspend functions, so they run in the owner's
				// lifecycleScope. The install toast runs before the command, and the coroutine is
				// cancelled if the lifecycle is destroyed first.
				lifecycleOwner.lifecycleScope.launch {
					toastOnPowerampNotInstalled(context)
					sendPowerampPreviousCommand(context)
				}
			}
			3 -> {
				val intent = Intent("com.microsoft.xboxmusic.dal.playback.PREVIOUS")
				playing = true
				context.sendBroadcast(intent)
			}
		}
	}

	fun next() {
		when (EnumOrdinals.ordinal(mode)) {
			0 -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT)
			1 -> sendMediaButtonBroadcast(KeyEvent.KEYCODE_MEDIA_NEXT)
			2 -> {
				lifecycleOwner.lifecycleScope.launch {
					toastOnPowerampNotInstalled(context)
					sendPowerampNextCommand(context)
				}
			}
			3 -> {
				val intent = Intent("com.microsoft.xboxmusic.dal.playback.NEXT")
				playing = true
				context.sendBroadcast(intent)
			}
		}
	}

	fun togglePlayPause() {
		when (EnumOrdinals.ordinal(mode)) {
			0 -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
			1 -> sendMediaButtonBroadcast(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
			2 -> {
				lifecycleOwner.lifecycleScope.launch {
					toastOnPowerampNotInstalled(context)
					sendPowerampPlayPauseToggleCommand(context)
				}
			}
			3 -> {
				// The action is chosen from the flag before the flag is flipped: with playing
				// false this sends PLAY and leaves playing true, so the next toggle sends PAUSE.
				val intent = Intent(if (playing) "com.microsoft.xboxmusic.dal.playback.PAUSE" else "com.microsoft.xboxmusic.dal.playback.PLAY")
				playing = !playing
				context.sendBroadcast(intent)
			}
		}
	}

	private fun sendMediaKey(keyCode: Int) {
		val eventTime = SystemClock.uptimeMillis()
		// A key-down stamped 10 ms before the key-up forms one press; at uptime 5000 the down
		// carries 4990 and the up carries 5000.
		audioManager.dispatchMediaKeyEvent(KeyEvent(eventTime - 10, eventTime - 10, KeyEvent.ACTION_DOWN, keyCode, 0))
		audioManager.dispatchMediaKeyEvent(KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0))
	}

	private fun sendMediaButtonBroadcast(keyCode: Int) {
		val eventTime = SystemClock.uptimeMillis()
		// Sends the same press as sendMediaKey, but each half goes out as its own ordered
		// ACTION_MEDIA_BUTTON broadcast, key-down first.
		for ((action, time) in listOf(KeyEvent.ACTION_DOWN to eventTime - 10, KeyEvent.ACTION_UP to eventTime)) {
			val intent = Intent(Intent.ACTION_MEDIA_BUTTON, null)
			val keyEvent = KeyEvent(time, time, action, keyCode, 0)
			intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)
			context.sendOrderedBroadcast(intent, null)
		}
	}
}
