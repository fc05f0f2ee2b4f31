/*
 * Top-level entry points that delegate UUID hex parsing and byte writing to UuidCodec, plus
 * toSerialized, which wraps a Uuid's halves in the serialization proxy.
 */
package app.uuid

fun parseHex(hexString: String): Uuid {
    return UuidCodec.parseHex(hexString)
}

fun parseHexDash(hexDashString: String): Uuid {
    return UuidCodec.parseHexDash(hexDashString)
}

fun writeLongBytes(l: Long, dst: ByteArray, offset: Int, start: Int, end: Int) {
    UuidCodec.writeLongBytes(l, dst, offset, start, end)
}

fun toSerialized(uuid: Uuid): Any {
    return SerializedUuid(uuid.mostSignificantBits, uuid.leastSignificantBits)
}
