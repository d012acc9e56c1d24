/*
 * Gathers unrelated static helpers and one instance method: a turns a UUID into a w3.l_2, and the
 * companion functions each map a small integer or a name to a fixed code or string, or build a
 * small object. None of the methods share state or depend on call order, and each works only from
 * its arguments. The integer mappers start from 1. Most of them throw NullPointerException for an
 * unknown value, while i returns the text "null" instead. j and k throw IllegalArgumentException
 * for unknown names.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.google.android.exoplayer2

import android.media.UnsupportedSchemeException
import android.os.Bundle
import android.util.Log
import java.util.Arrays
import java.util.ServiceConfigurationError
import java.util.UUID
import kc.Intrinsics
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.android.AndroidDispatcherFactory
import kotlinx.coroutines.internal.MainDispatcherFactory

class d_2 : w3.l_2.c_2 {
    // Falls back to w3.i_2 when the framework DRM cannot be created for the given scheme.
    override fun a(uuid: UUID?): w3.l_2 {
        // Each exception, UnsupportedSchemeException included, is handed to w3.t_2. Control then
        // falls through to the logging and fallback below rather than leaving the method.
        try {
            return w3.o_2(uuid)
        } catch (e: UnsupportedSchemeException) {
            w3.t_2(e)
        } catch (e: Exception) {
            w3.t_2(e)
        }
        // A null uuid yields the text "null" here, so the log message is still built.
        val uuidString = uuid.toString()
        // 53 is the length of the fixed text added around the UUID: 52 for the prefix plus 1 for
        // the final period. The builder therefore never has to grow; for example, a 36-character
        // UUID gives a capacity of 89.
        val capacity = uuidString.length + 53
        Log.e(
            TAG,
            StringBuilder(capacity).append("Failed to instantiate a FrameworkMediaDrm for uuid: ").append(uuidString)
                .append(".").toString()
        )
        return w3.i_2()
    }

    companion object {
        private const val TAG = "FrameworkMediaDrm"

        /**
         * Reorders ordinals 1 to 4 into the values 1, 0, 3 and 2. Only ordinal 4 reaches the last
         * return, and anything outside 1..4 throws NullPointerException.
         */
        @JvmStatic
        fun b(ordinal: Int): Int {
            if (ordinal == 1) {
                return 1
            }
            if (ordinal == 2) {
                return 0
            }
            if (ordinal == 3) {
                return 3
            }
            if (ordinal != 4) {
                throw NullPointerException()
            }
            return 2
        }

        /**
         * Only ordinals 1 and 2 have a name; every other ordinal, 0 included, throws.
         */
        @JvmStatic
        fun c(ordinal: Int): String {
            if (ordinal == 1) {
                return "lcm"
            }
            if (ordinal != 2) {
                throw NullPointerException()
            }
            return "in_app"
        }

        /**
         * Builds a Bundle holding just one string entry, stored under key.
         */
        @JvmStatic
        fun d(key: String?, value: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(key, value)
            return bundle
        }

        /**
         * Supplies a fixed one-element iterator over the Android main dispatcher factory. Any
         * failure while creating it is rethrown as ServiceConfigurationError, with the original as
         * its cause.
         */
        @JvmStatic
        @OptIn(InternalCoroutinesApi::class)
        fun e(): Iterator<MainDispatcherFactory> {
            try {
                return Arrays.asList<MainDispatcherFactory>(AndroidDispatcherFactory()).iterator()
            } catch (e: Throwable) {
                throw ServiceConfigurationError(e.message, e)
            }
        }

        // An ordinal of 0 stands for a null value.
        @JvmStatic
        fun f(ordinal: Int, paramName: String?) {
            // The exception is passed to Intrinsics.i before it is thrown; any nonzero ordinal
            // returns with no effect.
            if (ordinal == 0) {
                val exception = NullPointerException(Intrinsics.h(paramName))
                Intrinsics.i(Intrinsics::class.java.name, exception)
                throw exception
            }
        }

        /**
         * capacity only sizes the builder. The logged message is prefix followed by number in
         * decimal, so "id=" and 7 give "id=7", and a null prefix appears as "null".
         */
        @JvmStatic
        fun g(capacity: Int, prefix: String?, number: Int, tag: String?) {
            Log.w(tag, StringBuilder(capacity).append(prefix).append(number).toString())
        }

        /**
         * Names opcodes 1 to 6. Any other value throws NullPointerException, unlike i, which
         * returns "null" for the same input.
         */
        @JvmStatic
        fun h(opcode: Int): String {
            if (opcode == 1) {
                return "CONTINUOUS"
            }
            if (opcode == 2) {
                return "TEXT"
            }
            if (opcode == 3) {
                return "BINARY"
            }
            if (opcode == 4) {
                return "PING"
            }
            if (opcode == 5) {
                return "PONG"
            }
            if (opcode != 6) {
                throw NullPointerException()
            }
            return "CLOSING"
        }

        /**
         * Uses the same table as h, but an opcode outside 1..6 yields the text "null" rather than
         * an exception.
         */
        @JvmStatic
        fun i(opcode: Int): String {
            if (opcode == 1) {
                return "CONTINUOUS"
            }
            if (opcode == 2) {
                return "TEXT"
            }
            if (opcode == 3) {
                return "BINARY"
            }
            if (opcode == 4) {
                return "PING"
            }
            if (opcode == 5) {
                return "PONG"
            }
            if (opcode == 6) {
                return "CLOSING"
            }
            return "null"
        }

        /**
         * Maps the letters L, M, Q and H to 1 through 4 in that order. Comparison is exact, so a
         * lowercase "l" ends in the IllegalArgumentException.
         */
        @JvmStatic
        fun j(name: String?): Int {
            if (name == null) {
                throw NullPointerException("Name is null")
            }
            if (name == "L") {
                return 1
            }
            if (name == "M") {
                return 2
            }
            if (name == "Q") {
                return 3
            }
            if (name != "H") {
                throw IllegalArgumentException(
                    "No enum constant com.google.zxing.qrcode.decoder.ErrorCorrectionLevel."
                        + name
                )
            }
            return 4
        }

        /**
         * Maps the eleven listed field names, in order, to 1 through 11; for example, "DOB" gives
         * 5. Matching is case-sensitive, and any other name throws IllegalArgumentException.
         */
        @JvmStatic
        fun k(name: String?): Int {
            if (name == null) {
                throw NullPointerException("Name is null")
            }
            if (name == "Name") {
                return 1
            }
            if (name == "Email") {
                return 2
            }
            if (name == "Education") {
                return 3
            }
            if (name == "Married") {
                return 4
            }
            if (name == "DOB") {
                return 5
            }
            if (name == "Gender") {
                return 6
            }
            if (name == "Phone") {
                return 7
            }
            if (name == "Age") {
                return 8
            }
            if (name == "FBID") {
                return 9
            }
            if (name == "GPID") {
                return 10
            }
            if (name != "Birthday") {
                throw IllegalArgumentException(
                    "No enum constant com.clevertap.android.sdk.validation.Validator.RestrictedMultiValueFields."
                        + name
                )
            }
            return 11
        }
    }
}
