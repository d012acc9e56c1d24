package com.quaravex.nitro.managers

import android.content.Context
import com.scottyab.rootbeer.RootBeer
import kotlinx.coroutines.withTimeout

/**
 * Checks run in order and stop at the first that detects root. Reaching the end means none did.
 * The checks are RootBeer's: root management and dangerous apps, the su binary, dangerous system
 * properties (ro.debuggable=1, ro.secure=0), system paths mounted read-write, a build signed with
 * test keys, "which su", RootBeer's native su check, and the magisk binary.
 */
suspend fun RootCheckCoroutine(timeoutMillis: Long, context: Context): Boolean {
    return withTimeout(timeoutMillis) {
        val root = RootBeer(context)
        // Check both package lists
        root.detectRootManagementApps() || root.detectPotentiallyDangerousApps() ||
                // Check for su
                root.checkForBinary("su") ||
                // Check for dangerous system properties
                root.checkForDangerousProps() ||
                // Check if the listed paths are mounted read-write
                root.checkForRWPaths() ||
                // Builds signed with test keys count as rooted
                root.detectTestKeys() ||
                // Check for su binary
                root.checkSuExists() ||
                // Check Root Beer native checks
                root.checkForRootNative() ||
                // Check for magisk
                root.checkForMagiskBinary()
    }
}
