/*
 * Pairs each water type with a string key that serves as both its raw value and its display name.
 */
package com.caltelio.aio.model.parameter

enum class SalinityType(val rawValue: String) {

    FRESHWATER("KEY_WATERTYPE_VALUE_FRESHWATER"),
    SALTWATER("KEY_WATERTYPE_VALUE_SALTWATER") ; //seawater

    val displayName: String
        get() = when (this) {
            FRESHWATER -> "KEY_WATERTYPE_VALUE_FRESHWATER"
            SALTWATER -> "KEY_WATERTYPE_VALUE_SALTWATER"
        }

    companion object {
        /**
         * Any unmatched raw value, including an empty one, falls back to FRESHWATER instead of
         * failing.
         */
        fun fromRawValue(rawValue: String): SalinityType = entries.firstOrNull { it.rawValue == rawValue } ?: FRESHWATER
    }
}
