/*
 * Lists music app choices and, when one is tapped, writes its value into default shared
 * preferences under the key named by the launching intent's "key" extra, then closes.
 */
package com.tordevan.audioglowfs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.tordevan.evtarel.appcompat.SherlockStringPrefListActivity;

import java.util.ArrayList;
import java.util.Comparator;

public class ExternalMusicAppChooserActivity extends SherlockStringPrefListActivity {

    /**
     * Created along with the activity on the main thread, so anything posted to it runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    ArrayList apps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.external_music_app_chooser_activity);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        // loadThread is set by a field initializer, which runs before onCreate, so it is already
        // non-null when started here.
        loadThread.start();
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    // Builds the list of choices in the background.
    Thread loadThread = new AppListLoader(this);
    
    public Comparator appComparator = new AppChoiceComparator(this);
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        
        // position indexes apps directly, so apps must hold the rows in the same order the list
        // displays them.
        AppChoice app = (AppChoice) apps.get(position);
        String prefStringVal = app.value;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Requires the launching intent to carry extras; the "key" extra names the preference that
        // receives the chosen value.
        String key = getIntent().getExtras().getString("key");
        editor.putString(key, prefStringVal);
        // commit writes synchronously, so the value is stored before the activity finishes.
        editor.commit();
        finish();
        
    }
    
}
