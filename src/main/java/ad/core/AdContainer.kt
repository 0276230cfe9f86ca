/*
 * The view side of one ad session. container is the view a session places on screen, adView is the
 * creative's own view, and listener receives the events the container raises. The session drives
 * start, pause, resume and destroy.
 */
package ad.core

import android.view.View

interface AdContainer {

    val container: View

    val adView: View

    var listener: AdSessionListener?

    var adSessionOwner: AdSessionOwner?

    /**
     * Default does nothing and returns Unit without touching the starter.
     */
    fun prepare(sessionStarter: SessionStarter): Any? {
        return Unit
    }

    fun start()

    fun pause()

    fun resume()

    fun destroy()
}
