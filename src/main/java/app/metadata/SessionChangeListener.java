/*
 * Forwards changes to the active media sessions from MediaSessionManager to the service's session
 * listener, passing the controller list unchanged, including null.
 */
package app.metadata;

import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import androidx.annotation.Nullable;

import com.tordevan.evtarel.metadata.MediaSessionService;

import java.util.List;

public final class SessionChangeListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    public final MediaSessionService service;

    public SessionChangeListener(MediaSessionService service)
    {
        this.service = service;
    }

    @Override
    public final void onActiveSessionsChanged(@Nullable List<MediaController> controllers) {
        // The listener is fetched from the service on each change rather than stored here.
        service.getSessionListener().onActiveSessionsChanged(controllers);
    }
}
