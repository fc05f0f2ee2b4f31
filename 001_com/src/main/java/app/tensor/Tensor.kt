/*
 * Keeps a float buffer sized by the product of the shape's dimensions; reshape replaces it with a
 * buffer of the new size, keeping the leading values that fit.
 */
package app.tensor

class Tensor {
    private var shape: IntArray
    private var size: Int

    constructor(shape: IntArray) {
        this.shape = shape
        size = sizeOf(shape)
        this.data = FloatArray(size)
    }

    var data: FloatArray
        private set

    val rank: Int
        get() = shape.size

    fun getDimension(index: Int): Int =
        shape[index]

    /**
     * Example: shape [2,3] holds 6 values; reshaping to [4] keeps the first 4, while reshaping to
     * [2,4] keeps all 6 and leaves 2 zeros.
     */
    fun reshape(newShape: IntArray) {
        shape = newShape
        val newSize = sizeOf(newShape)
        val newData = FloatArray(newSize)
        System.arraycopy(
            data,
            0,
            newData,
            0,
            minOf(size, newSize)
        )
        data = newData
        size = newSize
    }

    companion object {
        private fun sizeOf(shape: IntArray): Int {
            // reduce throws on an empty shape array, so a shape needs at least one dimension.
            return shape.reduce { acc, i -> acc * i }
        }
    }
}
