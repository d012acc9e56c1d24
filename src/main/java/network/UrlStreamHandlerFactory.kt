package network

import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * Installed once by MainApplication: gives java.net.URL a handler for the app's own link schemes
 * (structureref, app, popup, action; see DynamicRenderer.validateUrl), so structure and click URLs
 * parse as URLs. They are only parsed (protocol, host, path, query), never opened. Every other
 * protocol keeps the platform's handler.
 */
class UrlStreamHandlerFactory : java.net.URLStreamHandlerFactory {

    override fun createURLStreamHandler(protocol: String): URLStreamHandler? =
        if (protocol in APP_SCHEMES) AppLinkHandler() else null

    private class AppLinkHandler : URLStreamHandler() {
        override fun openConnection(u: URL): URLConnection =
            throw UnsupportedOperationException("$u is an in-app link, it cannot be opened")
    }

    private companion object {
        val APP_SCHEMES = setOf("structureref", "app", "popup", "action")
    }
}
