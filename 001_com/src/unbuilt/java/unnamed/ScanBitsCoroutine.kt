package unnamed

/**
 * Lazily yields elements whose control byte has its high bit clear, scanning the words of data
 * eight bytes at a time and setting cursor.index just before each yield.
 */
class ScanBitsCoroutine(private val data: BitSetData, private val cursor: ScanCursor) {

    public final suspend fun SequenceScope<Any?>.collect() {
        val words = data.words
        // The final word of the array is never read, and with fewer than two words nothing is
        // yielded.
        val lastIndex = words.size - 2
        if (lastIndex < 0) {
            return
        }

        var i = 0
        while (true) {
            var word: Long = words[i]
            // Skips groups in which every byte has its high bit set
            if (word.inv() shl 7 and word and -9187201950435737472L != -9187201950435737472L) {
                // The last group is scanned for 7 bytes only
                val end = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until end) {
                    if (word and 0xFFL < 128L) {
                        // Byte j of word i maps to element index i*8+j; e.g. word 2, byte 5 gives
                        // 21.
                        val index = (i shl 3) + j
                        cursor.index = index
                        yield(data.elements[index])
                    }
                    word = word shr 8
                }
                if (end != 8) {
                    return
                }
            }
            if (i == lastIndex) {
                return
            }
            i++
        }
    }
}
