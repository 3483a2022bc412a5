/*
 * Holds two public fields on the process-wide Application object and adds no behavior of its own.
 */
package com.tordevan.audioglowfs;

import android.app.Application;

import java.util.ArrayList;

public class EvtaRelFSAndroidApplication extends Application {
    
	public long lastCheckTime = 0L;
	public ArrayList pendingItems;
    
}
