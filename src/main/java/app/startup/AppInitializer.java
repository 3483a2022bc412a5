/*
 * Reads a metadata bundle, keeps the keys whose value equals the text of the
 * R.string.androidx_startup resource and whose class implements Initializer, then creates each
 * one. Creation is a depth-first walk: doInitialize builds an instance, creates its dependencies
 * first and caches each result in mInitialized, so every class is created at most once. The
 * initializing set is passed down the walk to catch cycles along the current path. getInstance
 * keeps one instance per process, using double-checked locking on sLock. Reflection and creation
 * failures surface as StartupException.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.tordevan.audioglowfs.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Discovers the initializers listed in manifest metadata and creates them, dependencies first.
 */
public final class AppInitializer {
    /**
     * Volatile so a thread reading this field outside the lock sees a fully constructed instance.
     */
    public static volatile AppInitializer sInstance;
    public static final Object sLock = new Object();

    public final Context mContext;
    public final HashSet<Class<?>> mDiscovered = new HashSet<>();
    public final HashMap<Class<?>, Object> mInitialized = new HashMap<>();

    public AppInitializer(Context context) {
        // The application context is kept because the instance is held in a static field for the
        // life of the process.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed by later callers are ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A null bundle does nothing, and a key that names no loadable class ends discovery with a
     * StartupException.
     */
    public final void discoverInitializers(Bundle metadata) {
        String string = mContext.getString(R.string.androidx_startup);

        if (metadata != null) {
            try {
                HashSet<Class<?>> initializing = new HashSet<>();
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // Entries whose value is missing or differs from the resource text are
                    // skipped.
                    if (string.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            // Record it so it is created below.
                            mDiscovered.add(clazz);
                        }
                    }
                }
                // HashSet order is unspecified, so independent initializers run in no fixed order;
                // only dependencies are guaranteed to run before their dependents.
                for (Class<?> clazz : mDiscovered) {
                    doInitialize(clazz, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

    /**
     * Example: A depends on B. The call for A adds A to the path, creates B and caches it, then
     * calls A.create. If B instead depended on A, the nested call would find A on the path and
     * throw, and each enclosing frame wraps that exception in a StartupException.
     */
    public final Object doInitialize(Class c, HashSet<Class<?>> initializing) {
        boolean traceEnabled = b1.a_2.a();
        try {
            if (traceEnabled) {
                Trace.beginSection(c.getSimpleName());
            }

            if (initializing.contains(c)) {
                // Cycle.
                String sb = "Cannot initialize " + c.getName() + ". Cycle detected.";

                throw new IllegalStateException(sb);
            }
            Object result;

            if (!mInitialized.containsKey(c)) {
                // Mark as initializing to detect cycles along the current path.
                initializing.add(c);

                try {
                    // Needs a no-argument constructor; reflection errors are wrapped at the catch
                    // below.
                    Initializer initializer = (Initializer) c.getDeclaredConstructor().newInstance();
                    List<Class<?>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<?> dependency : dependencies) {
                            if (!mInitialized.containsKey(dependency)) {
                                doInitialize(dependency, initializing);
                            }
                        }
                    }

                    result = initializer.create(mContext);
                    // Removing the class from the path after creation matters because the path
                    // check runs before the cache check; without it, reaching the class again from
                    // another branch would be reported as a cycle.
                    initializing.remove(c);
                    mInitialized.put(c, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                result = mInitialized.get(c);
            }

            return result;
        } finally {
            Trace.endSection();
        }
    }
}
