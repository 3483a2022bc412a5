package com.tordevan.evtarel;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app under Robolectric (README: mvn -q test -Dtest=Start) and prints what it stored.
 * Not a test: its name is outside Surefire's default pattern, so only that command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll();
        for (Map.Entry<String, ?> entry : new TreeMap<>(stored).entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }
    }
}
