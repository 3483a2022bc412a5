/*
 * Looks up the player's packages on the IO dispatcher and shows a long toast when none is found.
 * The toast function waits for that lookup to finish before it touches the UI.
 */
@file:JvmName("PowerampControlKt")

package controls

import android.content.Context
import android.widget.Toast
import com.tordevan.audioglowfs.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import poweramp.PowerampPackages

suspend fun isPowerampInstalled(context: Context): Boolean {
	// The IO block captures only the application context, never the caller's context.
	val appContext = context.applicationContext
	// A null result from the lookup counts as not installed.
	return withContext(Dispatchers.IO) { PowerampPackages.find(appContext) != null }
}

/**
 * Tells the user that the Poweramp control mode has no player to drive. Call it on the main thread.
 */
suspend fun toastOnPowerampNotInstalled(context: Context) {
	if (!isPowerampInstalled(context)) {
		Toast.makeText(context, R.string.poweramp_not_installed, Toast.LENGTH_LONG).show()
	}
}
