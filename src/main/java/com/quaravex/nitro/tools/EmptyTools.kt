/*
 * Declares a class with no members, state or behavior.
 */
package com.quaravex.nitro.tools

class EmptyTools {
}
