package kc

import rc.c_2
import java.lang.reflect.Method

open class a_2 {

    open fun a(cause: Throwable, exception: Throwable) {
        // Does nothing when addSuppressed was not found, so exception is then dropped instead of
        // attached to cause.
        a_3.a?.invoke(cause, exception)
    }

    open fun b(): c_2 = rc.b_2()

    // Throwable.addSuppressed(Throwable), looked up reflectively; null when the runtime lacks it.
    object a_3 {
        @JvmField
        val a: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.size == 1 && it.parameterTypes[0] == Throwable::class.java
        }

        // getSuppressed is searched for but the result is not kept.
        init {
            Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
