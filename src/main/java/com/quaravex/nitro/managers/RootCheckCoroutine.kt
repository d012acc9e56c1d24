package com.quaravex.nitro.managers

import android.content.Context
import android.os.Build
import androidx.constraintlayout.widget.i_2
import com.scottyab.rootbeer.RootBeerNative
import debug.DebugLog
import rootcheck.RootDetector
import timeout.DrawerStyleable
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Scanner

/**
 * Checks run in order and stop at the first that detects root. Reaching the end means none did.
 */
suspend fun RootCheckCoroutine(timeoutMillis: Long, context: Context): Boolean {
    return DrawerStyleable.withTimeout(timeoutMillis) {
        val root = RootDetector(context)
        // Check both package lists
        ArrayList<String>(i_2.K.toList()).let {
            if (root.isAnyPackageInstalled(it))
                return@withTimeout true
        }

        val suDirs = ArrayList<String>()
        suDirs.addAll(i_2.L)
        if (root.isAnyPackageInstalled(suDirs)) {
            return@withTimeout true
        }

        // Check for su
        if (RootDetector.checkForBinary("su")) {
            return@withTimeout true
        }


        // getprop prints values in brackets, so the match uses that form. For example,
        // "[ro.secure]: [0]" matches key ro.secure with "[0]".
        val props = hashMapOf<String, String>(Pair("ro.debuggable", "1"), Pair("ro.secure", "0"))
        val s = getLines("getprop")
        var build_prop_fail = false

        // Check for dangerous system properties
        if (s != null) {
            for (line in s) {
                for (key in props.keys) {
                    if (line.contains(key)) {
                        val value = "[" + props[key] + "]"
                        if (line.contains(value)) {
                            build_prop_fail = true
                            DebugLog.info("$key = $value detected!")
                        }
                    }
                }
            }
        }

        // Check if the listed paths are mounted read-write
        if (!build_prop_fail) {
            val mount_lines = getLines("mount")
            var mount_fail = false

            if (mount_lines != null) {
                val sdk = Build.VERSION.SDK_INT
                for (line in mount_lines) {
                    // The fields are split on single spaces, and trailing empty tokens are
                    // dropped. Lines with too few fields for this SDK's layout are skipped.
                    val args = line.split(" ").dropLastWhile { it.isEmpty() }
                    if (sdk <= 23 && args.size < 4 || sdk > 23 && args.size < 6) {
                        DebugLog.error("Error formatting mount line: " + line)
                        continue
                    }
                    // Above API 23, a line like "/dev/x on /system type ext4 (ro,seclabel)" puts
                    // the path at index 2 and the options at index 5. Once the parentheses are
                    // stripped, the options split into "ro" and "seclabel".
                    val mountPoint = if (sdk > 23) args[2] else args[1]
                    var mountOptions = if (sdk > 23) args[5] else args[3]

                    for (pathToCheck in i_2.N) {
                        if (mountPoint.equals(pathToCheck, ignoreCase = true)) {
                            if (Build.VERSION.SDK_INT > 23) {
                                mountOptions = mountOptions.replace("(", "").replace(")", "")
                            }
                            val split = mountOptions.split(",")

                            for (option in split) {
                                if (option.equals("rw", ignoreCase = true)) {
                                    mount_fail = true
                                    DebugLog.info("$pathToCheck path is mounted with rw permissions! $line")
                                    // This leaves only the option loop; the remaining paths and
                                    // lines are still checked.
                                    break
                                }
                            }
                        }
                    }
                }
            }

            if (!mount_fail) {
                // Builds signed with test keys count as rooted
                val buildTags = Build.TAGS
                // Null tags are treated as not signed with test keys.
                if (buildTags == null || !buildTags.contains("test-keys")) {

                    // Check for su binary
                    var process: Process? = null
                    // Any output line from which counts as su found. Any Throwable counts as not
                    // found, and the process is destroyed either way.
                    val testSucceeded = try {
                        process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                        val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
                        bufferedReader.readLine() != null
                    } catch (t: Throwable) {
                        false
                    } finally {
                        process?.destroy()
                    }
                    var fail = testSucceeded

                    // Check Root Beer native checks
                    if (!fail) {
                        if (!RootBeerNative.a) {
                            DebugLog.error("We could not load the native library to test for root")
                        } else {
                            val paths = i_2.g()
                            // "su" is appended directly to each entry, so entries need a trailing
                            // separator.
                            val suPaths = paths.indices.map { paths[it] + "su" }.toTypedArray()
                            val loaded = RootBeerNative()
                            try {
                                loaded.setLogDebugMessages(true)
                                // Any positive count means root. A link error at call time counts
                                // as not found.
                                fail = loaded.checkForRoot(suPaths) > 0
                            } catch (ex: UnsatisfiedLinkError) {
                                fail = false
                            }
                        }

                        if (!fail) {
                            // Check for magisk
                            if (RootDetector.checkForBinary("magisk")) {
                                return@withTimeout true
                            }
                        } else {
                            return@withTimeout true
                        }
                    } else {
                        return@withTimeout true
                    }
                } else {
                    return@withTimeout true
                }
            } else {
                return@withTimeout true
            }
        } else {
            return@withTimeout true
        }

        return@withTimeout false
    }
}

// Runs the command and returns its output split into lines, or null on failure
private fun getLines(command: String): Array<String>? {
    // The "\\A" delimiter makes next() return the whole output as one token. Empty output throws
    // NoSuchElementException and yields null, while other exceptions propagate.
    return try {
        val inputStream = Runtime.getRuntime().exec(command).inputStream
        inputStream?.let {
            Scanner(it).useDelimiter("\\A").next().split("\n").dropLastWhile { line -> line.isEmpty() }.toTypedArray()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    } catch (e: NoSuchElementException) {
        e.printStackTrace()
        null
    }
}
