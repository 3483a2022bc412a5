package app.window;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered list of {@link Intent}s for a stack of activities.
 */
public final class IntentStack implements Iterable<Intent> {
	/**
	 * List order is the stack order; the list is public and mutable.
	 */
	public final ArrayList<Intent> intents = new ArrayList<>();
	public final Context context;

	public IntentStack(Context contextWrapper) { context = contextWrapper; }

	/**
	 * Hands out the live list's iterator, so removing through it changes the stack itself.
	 */
	@Override
	@Deprecated public final Iterator<Intent> iterator() { return intents.iterator(); }


	/** Supplies the intent of an activity's parent. */
	public interface ParentIntentProvider {
		Intent getSupportParentActivityIntent(); }

}
