/*
 * Measurement systems, each with a label and a lowercase id such as "metric".
 */
package com.caltelio.aio.model.parameter

enum class UnitType(val displayName:String) {
    METRIC("Metric"),
    IMPERIAL("Imperial") ;

    val id: String
        get() = this.name.lowercase()
}
