/*
 * Serialization proxy for Uuid that writes and reads the two 64-bit halves as two longs, most
 * significant first. readResolve then swaps the deserialized proxy for a real Uuid.
 */
package app.uuid

import java.io.Externalizable
import java.io.ObjectInput
import java.io.ObjectOutput

internal class SerializedUuid(private var mostSignificantBits: Long, private var leastSignificantBits: Long) :
    Externalizable {
    /** Externalizable reading builds the proxy through a public no-argument constructor first. */
    constructor() : this(0L, 0L)

    /**
     * Without this, readers would receive a SerializedUuid rather than a Uuid.
     */
    private fun readResolve(): Any = Uuid.fromLongs(mostSignificantBits, leastSignificantBits)

    override fun writeExternal(output: ObjectOutput) {
        output.writeLong(mostSignificantBits)
        output.writeLong(leastSignificantBits)
    }

    override fun readExternal(input: ObjectInput) {
        mostSignificantBits = input.readLong()
        leastSignificantBits = input.readLong()
    }

    companion object {
        private const val serialVersionUID = 0L
    }
}
