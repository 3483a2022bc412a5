/*
 * JvmStatic lets Java call these as Logger.debug and so on without INSTANCE. Each method passes
 * its message, and for one error overload a throwable, straight to Timber.
 */
package app.util

import timber.log.Timber

/**
 * The app's one log, on Timber: what the planted trees keep (EvtaRelApplication drops info and
 * below) goes to Android's log.
 */
object Logger {
    @JvmStatic fun debug(message: String) = Timber.d(message)

    @JvmStatic fun info(message: String) = Timber.i(message)

    @JvmStatic fun warn(message: String) = Timber.w(message)

    @JvmStatic fun error(message: String) = Timber.e(message)

    @JvmStatic fun error(t: Throwable, message: String) = Timber.e(t, message)
}
