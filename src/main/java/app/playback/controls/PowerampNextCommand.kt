/*
 * Sends a Poweramp API_COMMAND intent with cmd 4 through PowerampIntents, and returns without
 * sending when isPowerampInstalled reports false.
 */
package app.playback.controls

import android.content.Context
import android.content.Intent
import controls.isPowerampInstalled
import poweramp.PowerampIntents

suspend fun sendPowerampNextCommand(context: Context) {
	if (!isPowerampInstalled(context)) return
	val intent = Intent("com.maxmpz.audioplayer.API_COMMAND")
	intent.putExtra("cmd", 4)
	PowerampIntents.send(context, intent)
}
