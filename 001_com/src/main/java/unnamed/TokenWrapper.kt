/*
 * Wraps a string token so that equality, hashing and printing all go by the wrapped value alone.
 */
package unnamed

class TokenWrapper(val value: String) {

    override fun equals(other: Any?): Boolean {
        if (other is TokenWrapper) {
            return this.value == other.value
        }
        return false
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }

}
