/*
 * Tracks media sessions and publishes the current track and whether it is playing as one shared
 * flow. On creation the service registers a session-change listener and feeds it the sessions
 * already active. For each new controller the listener registers a single shared callback, keyed
 * by session token. The callback writes into two state flows in the companion object, so their
 * last values outlive any service instance, and onDestroy only unregisters callbacks and empties
 * the token map.
 */
package com.tordevan.evtarel.metadata

import android.content.ComponentName
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.service.notification.NotificationListenerService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import app.util.Logger
import app.metadata.PlaybackState as PlaybackState2
import meta.TrackMetaData

/**
 * NotificationListenerService that listens to media sessions and provides an observable flow of
 * [PlaybackState2] state.
 */
class MediaSessionService : NotificationListenerService() {

    /**
     * Maps each registered session token to its controller, so a session reported again by a later
     * change event is skipped instead of being registered twice.
     */
    private val sessionCallbacks = mutableMapOf<MediaSession.Token, MediaController>()
    /**
     * The lambda reads callback only when invoked, which happens after construction, so callback,
     * declared further down, is already set by then. A null controller list is treated as empty.
     */
    val sessionListener = MediaSessionManager.OnActiveSessionsChangedListener { controllers ->
        val allControllers = controllers ?: emptyList()
        allControllers.forEach lit@{ mediaController ->
            if (mediaController.sessionToken in sessionCallbacks.keys) {
                return@lit
            }

            // Drop at most four earlier callbacks registered for the same package.
            val controllersFromPackage = sessionCallbacks.values
                    .filter { it.packageName == mediaController.packageName }
                    .take(4)
            Logger.debug("Removing ${controllersFromPackage.size} callbacks for media controllers " +
                    "from package ${mediaController.packageName}")
            controllersFromPackage.forEach {
                // Any exception from unregistering is discarded, so the entry is still removed
                // from the map.
                kotlin.runCatching { it.unregisterCallback(callback) }
                sessionCallbacks.remove(it.sessionToken)
            }

            mediaController.registerCallback(callback)
            sessionCallbacks[mediaController.sessionToken] = mediaController
            // A session that was already playing reports its current track and state at once.
            callback.onMetadataChanged(mediaController.metadata)
            callback.onPlaybackStateChanged(mediaController.playbackState)
        }
    }
    private val callback = MetadataCallback()

    /**
     * metaDataState emits PlayingState with the latest metadata only while playing is true, and
     * IdleState otherwise. distinctUntilChanged drops repeats, so a track change while paused
     * emits nothing.
     */
    companion object {
        private val metadataFlow = MutableStateFlow(TrackMetaData.Empty)
        private val playingFlow = MutableStateFlow(false)

        /**
         * Flow of [PlaybackState2] state from this service.
         */
        val metaDataState: Flow<PlaybackState2> = metadataFlow.combine(playingFlow) { data, playing ->
            if (playing) PlaybackState2.PlayingState(data) else PlaybackState2.IdleState.INSTANCE
        }.distinctUntilChanged()
    }

    override fun onCreate() {
        super.onCreate()

        (applicationContext.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).also {
            it.addOnActiveSessionsChangedListener(
                    sessionListener, ComponentName(this, MediaSessionService::class.java))
            // Sessions active before this service started are reported only here.
            sessionListener.onActiveSessionsChanged(
                    it.getActiveSessions(ComponentName(this, MediaSessionService::class.java)))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        (applicationContext.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).also {
            it.removeOnActiveSessionsChangedListener(sessionListener)
        }
        sessionCallbacks.values.forEach { kotlin.runCatching { it.unregisterCallback(callback) } }
        sessionCallbacks.clear()
    }

    /**
     * One instance serves every registered controller, so whichever session reports last
     * overwrites both flows.
     */
    private class MetadataCallback : MediaController.Callback() {

        override fun onMetadataChanged(metadata: MediaMetadata?) {
            metadata ?: return

            val artistName = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) ?: ""
            val trackName = metadata.getString(MediaMetadata.METADATA_KEY_TITLE) ?: ""
            val albumName = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM) ?: ""
            // Metadata lacking any of artist, title or album is ignored and the previous track
            // stays published, for example an item with artist and title but no album.
            if (artistName.isNotEmpty() && trackName.isNotEmpty() && albumName.isNotEmpty()) {
                metadataFlow.value = TrackMetaData(
                        artist = artistName,
                        track = trackName,
                        album = albumName,
                        isValid = true
                )
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            state ?: return
            // Only the four stopped-like states and STATE_PLAYING change the flow. Any other
            // state, such as buffering, returns early and keeps the last value.
            val isPlaying = when (state.state) {
                in setOf(PlaybackState.STATE_PAUSED,
                        PlaybackState.STATE_STOPPED,
                        PlaybackState.STATE_NONE,
                        PlaybackState.STATE_ERROR) -> false
                PlaybackState.STATE_PLAYING -> true
                else -> return
            }

            playingFlow.value = isPlaying
        }
    }

}
