/*
 * Three screen categories, with ordinals running from 0 for Large to 2 for Small.
 */
package com.caltelio.aio.model

enum class Screen{
    Large,
    Medium,
    Small
}
