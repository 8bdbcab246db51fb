/*
 * Holds the single socket.io client that every screen shares.
 */
package app.core.socket

import app.api.ApiClient
import io.socket.client.IO
import io.socket.client.Socket

/**
 * The app's one socket.io connection, opened on the same server as the REST API. It is built on
 * first use; callers attach their listeners and connect it themselves.
 */
object SocketManager {
    /**
     * lazy builds the client on the first getInstance call, and later calls return that same
     * client.
     */
    private val socket: Socket by lazy { IO.socket(ApiClient.baseUrl) }

    @JvmStatic
    fun getInstance(): Socket = socket
}
