package com.caltelio.aio.model.parameter

/**
 * A call with no argument resolves to the overload below, so this capped form runs only with an
 * explicit limit. For example, 100 bytes with limit 64 ends in " ...".
 */
fun ByteArray.toHexString(limit: Int = 64) = take(limit).joinToString(" ") { "%02X".format(it) }
    .let { if (size > limit) "$it ..." else it }

fun ByteArray.toHexString() = this
    .joinToString(" ", prefix = "", postfix = "") { "%02X".format(it) }

/**
 * Least significant byte first: 0x12345678u gives 78 56 34 12, the same output as both
 * little-endian UInt functions.
 */
fun UInt.toBytes(): ByteArray = byteArrayOf(
    (this and 0xFFu).toByte(),
    ((this shr 8) and 0xFFu).toByte(),
    ((this shr 16) and 0xFFu).toByte(),
    ((this shr 24) and 0xFFu).toByte()
)

fun UShort.toBytes(): ByteArray = byteArrayOf(
    (this.toInt() and 0xFF).toByte(),
    ((this.toInt() shr 8) and 0xFF).toByte()
)

fun UInt.toBytesLittleEndian(): ByteArray = byteArrayOf(
    (this and 0xFFu).toByte(),
    ((this shr 8) and 0xFFu).toByte(),
    ((this shr 16) and 0xFFu).toByte(),
    ((this shr 24) and 0xFFu).toByte()
)

/**
 * Negative values come out in two's complement, e.g. -2 gives FE FF.
 */
fun Short.toLittleEndianBytes(): ByteArray {
    val value = this.toInt()
    return byteArrayOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte()
    )
}

fun UInt.toLittleEndianBytes(): ByteArray = byteArrayOf(
    (this and 0xFFu).toByte(),
    ((this shr 8) and 0xFFu).toByte(),
    ((this shr 16) and 0xFFu).toByte(),
    ((this shr 24) and 0xFFu).toByte()
)

fun UShort.toLittleEndianBytes(): ByteArray {
    val value = this.toInt() and 0xFFFF // 确保在0到65535范围内
    return byteArrayOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte()
    )
}
