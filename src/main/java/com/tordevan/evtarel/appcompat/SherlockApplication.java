/*
 * Adds ActionBarSherlock to a libgdx AndroidApplication by forwarding lifecycle, menu, key and
 * content-view calls to a lazily created wrapper. The menu entry points are final and return only
 * the wrapper's result, so subclasses receive menu callbacks through the listener interfaces this
 * abstract class declares and leaves for them to implement. Setting content goes only through the
 * wrapper and never reaches the superclass setContentView.
 */
package com.tordevan.evtarel.appcompat;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnActionModeFinishedListener;
import com.actionbarsherlock.ActionBarSherlock.OnActionModeStartedListener;
import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Provides the functionality of ActionBarSherlock for android-gdx applications.
 */
public abstract class SherlockApplication extends AndroidApplication implements
		OnActionModeFinishedListener, OnActionModeStartedListener, OnCreatePanelMenuListener,
		OnMenuItemSelectedListener, OnPreparePanelListener {
	private ActionBarSherlock actionBarSherlock;

	/**
	 * Built on first use so every forwarding method shares one instance; FLAG_DELEGATE matches
	 * this class forwarding the activity callbacks itself.
	 */
	private ActionBarSherlock getActionBarSherlock() {
		if (actionBarSherlock == null) {
			actionBarSherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		}
		return actionBarSherlock;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	    // super runs first here and in onPostResume, onSaveInstanceState and
	    // onRestoreInstanceState, so the wrapper acts after the platform has handled the event.
	    getActionBarSherlock().dispatchConfigurationChanged(config);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getActionBarSherlock().dispatchPostResume();
	}

	@Override
	protected void onPause() {
		// In onPause, onStop and onDestroy the wrapper is notified before super, so it hears of
		// teardown before the platform performs it.
		getActionBarSherlock().dispatchPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		getActionBarSherlock().dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getActionBarSherlock().dispatchDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		getActionBarSherlock().dispatchPostCreate(savedInstanceState);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		getActionBarSherlock().dispatchTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}

	@Override
	public final boolean onMenuOpened(int featureId, Menu menu) {
		// The platform handler runs only when the wrapper does not return true.
		return getActionBarSherlock().dispatchMenuOpened(featureId, menu)
				|| super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		getActionBarSherlock().dispatchPanelClosed(featureId, menu);
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Keys the wrapper consumes never reach the default dispatch.
	    return getActionBarSherlock().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getActionBarSherlock().dispatchSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getActionBarSherlock().dispatchRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void invalidateOptionsMenu() {
		// super is not called, so menu invalidation is handled entirely by the wrapper.
		getActionBarSherlock().dispatchInvalidateOptionsMenu();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Final and wrapper-only: menu contents come from the panel listener callbacks, not from
		// overriding these methods.
		return getActionBarSherlock().dispatchCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return getActionBarSherlock().dispatchPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return getActionBarSherlock().dispatchOptionsItemSelected(item);
	}

	@Override
	public void openOptionsMenu() {
		// Falls back to the platform menu only when the wrapper reports it did not open one.
		if (!getActionBarSherlock().dispatchOpenOptionsMenu()) {
			super.openOptionsMenu();
		}
	}

	@Override
	public void closeOptionsMenu() {
		if (!getActionBarSherlock().dispatchCloseOptionsMenu()) {
			super.closeOptionsMenu();
		}
	}

	@Override
	public void addContentView(View view, LayoutParams params) {
		// All content-view setters bypass super so the wrapper owns the view hierarchy.
		getActionBarSherlock().addContentView(view, params);
	}

	@Override
	public void setContentView(int layoutResId) {
		getActionBarSherlock().setContentView(layoutResId);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		getActionBarSherlock().setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		getActionBarSherlock().setContentView(view);
	}
}
