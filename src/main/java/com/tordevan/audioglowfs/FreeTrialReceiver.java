/*
 * Handles the two alarm broadcasts of the free trial cycle. "stringsTrialEnded" sets the
 * visualization style to 0, marks the trial inactive, shows a toast and schedules
 * "stringsTrialReset" one hour later; "stringsTrialReset" marks the trial available again.
 * IAPActivity.startFreeTrial schedules the first alarm, so a trial lasts five minutes and the
 * trial button can return an hour after it ends.
 */
package com.tordevan.audioglowfs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Resets free trial when expired and notifies the user of the trial expiring.
 *
 */
public class FreeTrialReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String action = intent.getAction(); 
        if (action == null){
        	Log.d("receiver","no action");
        	return;
        }
		
        if (action.equals("stringsTrialEnded")){
			// defaultBgColorModePref is set to true when IAPActivity finds a recorded purchase, so
			// a purchased style is left untouched and no reset alarm is scheduled.
			if (PrefsActivity.defaultBgColorModePref.get(prefs)) return;
			
            PrefsActivity.setVisualizationStyle(0, prefs);
            
            PrefsActivity.freeTrialActivePref.set(false, prefs);
            Intent resetIntent = new Intent(context, FreeTrialReceiver.class);
            resetIntent.setAction("stringsTrialReset");
            PendingIntent pd = PendingIntent.getBroadcast(context, 0, resetIntent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC alarms fire by wall-clock time but do not wake the device, so the reset can
            // arrive later than one hour.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, pd);

            Toast.makeText(context, R.string.strings_free_trial_over_toast, Toast.LENGTH_LONG).show();
		} else if (action.equals("stringsTrialReset")){
			resetTrialState(prefs);
		}
            
		
	}
	
	public static void resetTrialState(final SharedPreferences sharedPrefs){
        PrefsActivity.freeTrialAvailablePref.set(true, sharedPrefs);
	}
}
