/*
 * Offers one in-app product and a free trial for the visualization style passed in
 * "IAPA.Visualization". onCreate first checks the other app variant's purchase provider; a
 * recorded purchase applies the style and finishes at once. Otherwise it creates BillingHelper,
 * starts its setup with IapSetupListener and wires the purchase and free-trial buttons. Progress
 * and state updates go through the main-thread handler, so billing callbacks can call them from
 * any thread. The free trial sets a five-minute alarm handled by FreeTrialReceiver.
 */
package com.tordevan.audioglowfs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

/**
 * Allows the user to purchase a in-app billing item.
 */
public class IAPActivity extends Activity {
	int visualization;
	/**
	 * The product id depends on which app variant is running and is fixed once at class load.
	 */
	static final String visualizationSku = AppVariant.isFullScreenApp() ? 
			"com.tordevan.audioglowfs.strings_visualization" : "com.tordevan.evtarel.strings_visualization";
			
	static final List allSkus = Arrays.asList(visualizationSku);
	

	com.tordevan.settingshelpers.BillingHelper billingHelper;

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the extra is absent, but getExtras itself must not be null here.
		visualization = bundle.getInt("IAPA.Visualization");
		

		if (AppVariant.isFullScreenApp()) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		setTitle(R.string.strings_upsell_title);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.iap_activity);
		setProgressVisible(true);
		
		View secondaryMessage = findViewById(R.id.secondary_message);
		// && binds tighter than ||, so this reads (full-screen variant and full version installed)
		// or (other variant and free version installed).
		if (AppVariant.isFullScreenApp() && PrefsActivity.isFullVersionInstalled(this) || !AppVariant.isFullScreenApp() && PrefsActivity.isFreeVersionInstalled(this)){
			secondaryMessage.setVisibility(View.VISIBLE);
		} else {
			secondaryMessage.setVisibility(View.GONE);
		}
		

		Bundle params = getIntent().getExtras();
		
		// Queries the provider of the opposite variant: the full-screen app reads the evtarel
		// provider and the other variant reads the audioglowfs one.
		Uri purchaseInfoUri = Uri.parse("content://" + (AppVariant.isFullScreenApp() ? "com.tordevan.evtarel.provider" : "com.tordevan.audioglowfs.provider") + "/" + "purchases");
	    Cursor query = getContentResolver().query(purchaseInfoUri, null, null, null, null);
	    if (query != null){
	        int idColumn = query.getColumnIndex("_ID");
	        // Position -1 is before the first row, so the loop visits every row starting from the
	        // first.
	        query.moveToPosition(-1);
	        while (query.moveToNext()) {
	        	// Only the row whose _ID is 1 is considered, and any non-zero isPurchased counts
	        	// as bought.
	        	if (query.getInt(idColumn) == 1){
	        		if (query.getInt(query.getColumnIndex("isPurchased")) != 0){
	                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	                    PrefsActivity.defaultBgColorModePref.set(true, sharedPrefs);
	                    PrefsActivity.setVisualizationStyle(visualization, sharedPrefs);
	                    // Returning here skips billing setup, so billingHelper stays null for this
	                    // instance.
	                    finish();
	                    return;
	        		}
	        	}
	        }
	    }
	        
	    final String extraData = params.getString("com.tordevan:purchaseExtra");
		billingHelper = new com.tordevan.settingshelpers.BillingHelper(this, extraData); 
		
		billingHelper.startSetup(new IapSetupListener(
				this));
		
		Button purchaseButton = (Button) findViewById(R.id.purchaseButton);

		
		
		purchaseButton.setOnClickListener(new PurchaseButtonListener(this));
		
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Button freeTrialButton = (Button) findViewById(R.id.freeTrialButton);
		// The trial button stays hidden once the trial has been used, until FreeTrialReceiver
		// marks it available again.
		if (PrefsActivity.freeTrialAvailablePref.get(sharedPrefs)){
		    freeTrialButton.setOnClickListener(new FreeTrialButtonListener(
		            this));
		} else {
		    freeTrialButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Registers the free trial with the application.
	 */
	final void startFreeTrial(){
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        PrefsActivity.setVisualizationStyle(visualization, sharedPrefs);
        
        PrefsActivity.freeTrialActivePref.set(true, sharedPrefs);
        // Cleared so the trial cannot be restarted until the reset broadcast sets it back.
        PrefsActivity.freeTrialAvailablePref.set(false, sharedPrefs); 
        Intent resetIntent = new Intent(this, FreeTrialReceiver.class);
        resetIntent.setAction("stringsTrialEnded");
        // Request code 0 with no flags; FreeTrialReceiver builds its reset PendingIntent the same
        // way.
        PendingIntent pd = PendingIntent.getBroadcast(this, 0, resetIntent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 5 * 60 * 1000 = 300000 ms, so the trial ends five minutes after it starts.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 5 * 60 * 1000, pd);
        
        updateVisualizationState(R.string.strings_free_trial_started_toast, false);
        finish();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IAPActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // if the request was not dealt with by the IAB utility
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
        	super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("IAPActivity", "onActivityResult handled by IABUtil.");
        }
    }
	
	static boolean isBillingSupported(){
		return true;
	}

	
	public void onPurchaseStringsVisualizationButtonClicked(View v) {

		setProgressVisible(true);
		// "inapp" selects a one-time product type and the developer payload is empty;
		// purchaseListener is an instance field initialized at construction, so it is already set
		// when this runs.
		billingHelper.launchPurchaseFlow(this, visualizationSku, "inapp", purchaseListener, "");
		
	}

	
	/**
	 * Field initializers run at construction, before onCreate, so both listeners exist before
	 * billing setup starts.
	 */
	com.tordevan.settingshelpers.BillingListener billingListener = new IapInventoryListener(
			this);

	com.tordevan.settingshelpers.PurchaseListener purchaseListener = new IapPurchaseListener(
			this);



	final void setProgressVisible(final boolean visible){
		// Posting to the main-thread handler lets billing callbacks call this from any thread; the
		// change applies on a later pass of the main loop.
		handler.post(new ProgressVisibilityRunnable(this, visible));
	}
	
	final void updateVisualizationState(final int newStateStringId, final boolean canPurchase) {
	    handler.post(new StateUpdateRunnable(this, newStateStringId, canPurchase));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Needed because the path that finds a purchase on the other variant finishes before
        // billingHelper is created.
        if (billingHelper != null) {
        	billingHelper.dispose();
        }
        billingHelper = null;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
