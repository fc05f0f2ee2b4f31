/*
 * Exposes static reader and writer objects that forward each byte access straight to the matching
 * Segment method with the same arguments; the private delegating reader goes through byteReader
 * instead of the segment.
 */
package app.segment

import r5.Segment

abstract class SegmentAccessors {
    companion object {
        @JvmStatic
        val byteReader = object : ByteReader {
            override fun getByte(segment: Segment, index: Int): Byte {
                return segment.getByte(index)
            }
        }

        @JvmStatic
        val byteWriter = object : ByteWriter {
            override fun setByte(segment: Segment, index: Int, byte: Byte) {
                segment.setByte(index, byte)
            }

            // All five values after destination are passed in order to Segment.setFourBytes, which
            // decides what each one means.
            override fun setFourBytes(
                destination: Segment,
                pos: Int,
                destinationPos: Byte,
                firstByte: Byte,
                thirdByte: Byte,
                fourthByte: Byte
            ) {
                destination.setFourBytes(pos, destinationPos, firstByte, thirdByte, fourthByte)
            }

            override fun setThreeBytes(segment: Segment, index: Int, byte1: Byte, byte2: Byte, byte3: Byte) {
                segment.setThreeBytes(index, byte1, byte2, byte3)
            }

            override fun setTwoBytes(destination: Segment, pos: Int, destinationPos: Byte, firstByte: Byte) {
                destination.setTwoBytes(pos, destinationPos, firstByte)
            }
        }

        /**
         * Returns exactly what byteReader returns, since it adds nothing to the call.
         */
        private val delegatingReader = object : IterationByteReader {
            override fun getByte(segment: Segment, index: Int): Byte {
                return byteReader.getByte(segment, index)
            }
        }
    }
}
