/*
 * Turns playback broadcasts and media session state into PlaybackState values and forwards them to
 * the listener as metadata or idle calls. registerReceivers reads the preferences to pick the
 * enabled sources and registers one receiver for all of them. When collected,
 * sharedPreferencesChangeFlow re-runs an unregister-then-register cycle after changes to a source
 * preference. receiversRegistered records whether unregisterReceiver is needed, and stop cancels
 * the scope's coroutines before unregistering.
 */
package app.metadata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.metadata.MetaDataSources.NOTIFICATION_LISTENER as mediaSession
import app.util.Logger
import app.util.changes
import com.tordevan.evtarel.metadata.MediaSessionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import meta.MetaDataListener
import meta.MetaDataProvider

class AndroidMetaDataProvider(val context: Context) : MetaDataProvider {

    @JvmField
    var listener: MetaDataListener? = null

    /**
     * A SupervisorJob keeps one failed child from cancelling the others. cancelChildren in stop
     * leaves the scope usable for later registrations.
     */
    val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Maps each intent action to the source that declared it. If two sources declare the same
     * action, the later one in the registry wins, because put overwrites.
     */
    private val interpreters = buildMap<String, IntentSource> {
        SourceRegistry.sources.forEach { interpreter ->
            interpreter.intentActions.forEach {
                put(it, interpreter)
            }
        }
    }

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // Re-registers the intent receivers whenever a source preference changes.
    val sharedPreferencesChangeFlow = sharedPreferences.changes()
        .flowOn(Dispatchers.Main)
        .filter { key -> sourceList.any { it.sourceKey() == key } }
        .debounce(500L)
        .flowOn(Dispatchers.Default)
        .onEach {
            Logger.info("Re-registering sources at ${System.currentTimeMillis()}")
            Logger.debug("Unregistering meta data interpreters.")
            // Unregistering first keeps the same receiver from piling new filters on top of old
            // ones. The flag skips unregistering when nothing was registered.
            if (receiversRegistered) {
                try {
                    context.unregisterReceiver(receiver)
                } catch (e: Exception) { }
                receiversRegistered = false
            }
            registerReceivers()
        }
        .flowOn(Dispatchers.Main)

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            // Intents without an action are ignored. A null result from resolveState means there
            // is nothing to report.
            intent.action?.let { action ->
                val source = interpreters[action]
                if (source == null) {
                    Logger.warn("No interpreter found for intent $intent")
                    return
                }
                try {
                    val stateUpdate = source.resolveState(action, intent, context)
                    if (stateUpdate != null) {
                        Logger.info("${source.sourceName} broadcast $stateUpdate")
                        dispatchResult(stateUpdate)
                    }
                } catch (e: Exception) {
                    // A failing source is only logged, so one bad intent does not break later
                    // broadcasts.
                    Logger.error(e, "Exception was thrown when handling intent")
                }
            }
        }
    }

    private fun dispatchResult(stateUpdate: PlaybackState) {
        // When the listener is null, the update is dropped.
        when (stateUpdate) {
            is PlaybackState.PlayingState -> listener?.onMetaData(stateUpdate.data)
            is PlaybackState.IdleState -> listener?.onIdle()
        }
    }

    var receiversRegistered = false
    private var sessionJob: Job? = null

    override fun stop() {
        job.cancelChildren()
        if (receiversRegistered) {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) { }
            receiversRegistered = false
        }
    }

    override fun update() {
    }

    fun registerReceivers() {
        // The lazy shared filter is only built if some enabled source has no filter of its own.
        val intentFilterFactory = lazy { IntentFilter() }

        // Cancelling the earlier session collection stops repeated registrations from dispatching
        // the same state twice.
        sessionJob?.cancel()
        if (mediaSession.isEnabled(sharedPreferences) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionJob = MediaSessionService.metaDataState
                .onEach { dispatchResult(it) }
                .launchIn(scope)
        }

        var useIntentFilterFactory = false
        var registrationCount = 0

        for (source in SourceRegistry.sources) {
            if (source.isEnabled(sharedPreferences)) {
                registrationCount++
                val filter: IntentFilter? = source.createIntentFilter()
                // A source with its own filter gets a separate registration of the same receiver.
                // The other sources add their actions to one shared filter, which is registered
                // once below.
                if (filter != null) {
                    ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
                } else {
                    source.addActions(intentFilterFactory.value)
                    useIntentFilterFactory = true
                }
            }
        }
        if (useIntentFilterFactory) {
            ContextCompat.registerReceiver(context, receiver, intentFilterFactory.value, ContextCompat.RECEIVER_EXPORTED)
        }

        Logger.debug("Registered $registrationCount meta data interpreters.")
        // Every counted source led to a registration, either its own or the shared one, so a count
        // above zero means unregistering is needed.
        receiversRegistered = (registrationCount > 0)
    }
}
