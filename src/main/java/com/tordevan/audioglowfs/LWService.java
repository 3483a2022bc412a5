/*
 * Live wallpaper service that, in its override of a(), builds an 8-bit-per-channel configuration
 * without multisampling, creates GlowSettings from default shared preferences and hands a
 * GlowRenderer wrapped in a LiveWallpaperListener to a(listener, cfg). It stays registered as a
 * preference listener until onDestroy and reloads GlowSettings on every change.
 */
package com.tordevan.audioglowfs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public final class LWService extends AndroidLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

	GlowSettings glowSettings;

	@Override
	public final void a() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this); 
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.numSamples = 0;
		cfg.r = 8;
		cfg.g = 8;
		cfg.b = 8;
		cfg.a = 8;
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		glowSettings = new GlowSettings(this.getBaseContext(), sharedPrefs);
        // The device benchmark score is passed to the renderer once, at creation, and not read
        // again here.
        float benchmark = Benchmark.getScore(getBaseContext());
		a(new com.dkeesto.graphics.backend.LiveWallpaperListener(new com.tordevan.evtarel.core.GlowRenderer(glowSettings, new LWServiceBridge(this), new CoreContextAdapter(getBaseContext()), benchmark), new BackendContextAdapter(getBaseContext()), getBaseContext()), cfg);
	}
	
	@Override
	public final void onDestroy(){
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any key triggers a full reload; the key itself is not inspected.
		glowSettings.reload();
	}

}
