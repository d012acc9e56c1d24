/*
 * Checks, after each response arrives, that every X.509 certificate the TLS peer presented has an
 * issuer whose O attribute equals the issuer configured for a matching host pattern. Builder
 * collects pairs, which newPair validates first, into a set. intercept proceeds with the call,
 * then validates. A host with no matching pattern, or a response without a handshake, passes
 * unchecked. Patterns are an exact host, "*." for exactly one extra label, or "**." for the domain
 * itself or any depth of subdomain.
 */
package com.quaravex.nitro.api

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import java.io.IOException
import java.security.cert.X509Certificate

import javax.net.ssl.SSLPeerUnverifiedException

class CertificateIssuerVerificationInterceptor private constructor(
    private val hostIssuerLookup: Set<HostIssuerPair>
) : Interceptor {

    class Builder {
        private val pairs: MutableList<HostIssuerPair> = ArrayList()

        fun add(pattern: String, trustedIssuer: String): Builder = apply {
            pairs.add(newPair(pattern, trustedIssuer))
        }

        fun build(): CertificateIssuerVerificationInterceptor {
            return CertificateIssuerVerificationInterceptor(pairs.toSet())
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // SSLPeerUnverifiedException is an IOException, so a rejected certificate is caught here.
        // The response is closed before rethrowing, which releases its unread body.
        try {
            validateCertificateIssuer(request, response)
        } catch (e: IOException) {
            response.close()
            throw e
        }
        return response
    }

    @Throws(SSLPeerUnverifiedException::class)
    private fun validateCertificateIssuer(
        request: Request,
        response: Response
    ) {
        val host = request.url().host()

        val certificate = findMatchingCertificateIssuer(host) ?: return
        val handshake = response.handshake() ?: return
        val certificateList = handshake.peerCertificates() ?: return
        // A single certificate in the chain with a non-matching issuer rejects the response.
        for (cert in certificateList) {
            if (cert is X509Certificate) {
                val issuer = cert.issuerX500Principal.name
                if (!certificate.isIssuerTrusted(issuer)) {
                    throw SSLPeerUnverifiedException(
                        String.format(
                            "SSL Peer certificate for host=%s is not trusted.",
                            host
                        )
                    )
                }
            }
        }
    }

    /**
     * The first matching pair wins, in the order the pairs were added to the Builder, because
     * toSet keeps insertion order. Identical pairs collapse into one.
     */
    private fun findMatchingCertificateIssuer(host: String): HostIssuerPair? {
        hostIssuerLookup.forEach { entry ->
            if (entry.matches(host)) {
                return entry
            }
        }
        return null
    }

    data class HostIssuerPair(val pattern: String, val trustedIssuer: String) {

        fun matches(hostname: String): Boolean {
            val patternLength = pattern.length
            return when {
                // Take "**.example.com": offsetStart is 11. For "a.b.example.com", offsetEnd is 15
                // - 11 = 4 and hostname[3] is '.', so it matches. "example.com" matches with
                // offsetEnd 0. "badexample.com" fails because the character before the suffix is
                // 'd'.
                pattern.startsWith("**.") -> {
                    val offsetStart = patternLength - 3
                    val matchesSubdomain: Boolean
                    val offsetEnd: Int
                    offsetEnd = hostname.length - offsetStart
                    matchesSubdomain = hostname.endsWith(pattern.substring(3))
                    matchesSubdomain && (offsetEnd == 0 || hostname[offsetEnd - 1] == '.')
                }
                // Take "*.example.com": the required suffix is ".example.com". For "a.example.com"
                // there is no '.' before index 1, so it matches. "a.b.example.com" has a '.' at
                // index 1, so it fails. "example.com" lacks the suffix and fails.
                pattern.startsWith("*.") -> {
                    val offsetEnd = patternLength - 1
                    val matchesSubdomain: Boolean
                    val offsetStart = hostname.length - offsetEnd
                    matchesSubdomain = hostname.endsWith(pattern.substring(1))
                    matchesSubdomain && hostname.lastIndexOf('.', offsetStart - 1) == -1
                }
                else -> hostname == pattern
            }
        }

        /**
         * True when "O=<trustedIssuer>" is exactly one of the attributes of the issuer DN, e.g.
         * "CN=X,O=Foo,C=US" for "Foo".
         */
        fun isIssuerTrusted(issuerInfo: String): Boolean {
            val lookupPattern = "O=$trustedIssuer"
            // The split happens only at commas or plus signs not preceded by a backslash, so an
            // escaped "\," stays inside one attribute value.
            return issuerInfo.split(Regex("(?<!\\\\)[,+]")).any { it == lookupPattern }
        }
    }

    companion object {

        /**
         * Rejects any '*' after the leading wildcard prefix. For example, "*.foo*.com" and
         * "a*.com" both throw.
         */
        internal fun newPair(pattern: String, trustedIssuer: String): HostIssuerPair {
            val firstIndex: Int
            val validPattern = when {
                pattern.startsWith("**.") -> {
                    firstIndex = pattern.indexOf("*", 2)
                    firstIndex == -1
                }
                pattern.startsWith("*.") -> {
                    firstIndex = pattern.indexOf("*", 1)
                    firstIndex == -1
                }
                else -> {
                    firstIndex = pattern.indexOf("*", 0)
                    firstIndex == -1
                }
            }
            if (!validPattern) {
                throw IllegalArgumentException("Unexpected pattern: $pattern")
            }
            return HostIssuerPair(pattern, trustedIssuer)
        }
    }
}
