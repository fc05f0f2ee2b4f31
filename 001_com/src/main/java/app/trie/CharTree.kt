package app.trie

/**
 * Represents a character trie that contains a collection of tree nodes for a list of inputs.
 */
class CharTree<T>(private val root: Node<T>) {

    /**
     * Represents an individual node within a character trie.
     * @param ch The character in the corresponding tree node
     * @param exact The list of inputs that have an exact match of [ch] as their last character.
     * @param children The list of child nodes that are based off of [ch]
     */
    class Node<T>(
        /**
         * The corresponding character for this node.
         */
        private val ch: Char,
        /**
         * Any exact matches within this tree node, i.e. inputs that end at this node.
         */
        private val exact: List<T>,
        private val children: List<Node<T>>
    ) {

        // Lookup by character code; a code shared by several children maps to null.
        private val lookup: Array<Node<T>?> = Array(256) { index ->
            children.singleOrNull { it.ch.code == index }
        }

    }

    companion object {

        /**
         * Builds a char tree based on an existing collection of [CharSequence]s (e.g. String)
         * @param src A list of [CharSequence]s
         */
        fun build(src: List<CharSequence>): CharTree<CharSequence> =
            buildFrom(src, CharSequence::length, CharSequence::get)

        /**
         * Builds a char tree that will read from some data structure (e.g. list)
         * @param src The list of inputs to build the char tree from.
         * @param length A function that will return the length of the input (e.g. the length of each [CharSequence])
         * @param charAt A function that will return the character of the input at a certain index (see [CharSequence.get])
         */
        fun <T> buildFrom(
            src: List<T>,
            length: (T) -> Int,
            charAt: (T, Int) -> Char
        ): CharTree<T> {
            // An empty list throws NoSuchElementException here, before the entry check runs.
            val maxLength = src.maxByOrNull(length)?.let(length)
                ?: throw NoSuchElementException("Unable to build char tree from an empty list")
            // Used only to run require on every entry; any zero-length entry throws
            // IllegalArgumentException.
            src.all {
                require(
                    length(it) != 0
                ) { "There should be no empty entries" }
                true
            }
            val tree = ArrayList<Node<T>>()
            buildLevel(tree, src, maxLength, 0, length, charAt)
            tree.trimToSize()
            // The root has a placeholder character and no exact matches; the first characters of
            // all entries are its children.
            return CharTree(Node('\u0000', emptyList(), tree))
        }

        private fun <T> buildLevel(
            tree: MutableList<Node<T>>,
            src: List<T>,
            maxLength: Int,
            level: Int,
            length: (T) -> Int,
            charAt: (T, Int) -> Char
        ) {
            // groupBy keeps the order in which each character first appears, so siblings follow
            // input order.
            val groups = src.groupBy {
                charAt(it, level)
            }
            for ((ch, group) in groups) {
                val list = ArrayList<Node<T>>()
                // Only entries that continue past this character go deeper. For ["ab", "a"], node
                // 'a' passes only "ab" down, and "ab" becomes child 'b'.
                buildLevel(list, group.filter { length(it) > level + 1 }, maxLength, level + 1, length, charAt)
                list.trimToSize()
                // Entries ending at this character are exact matches; duplicate entries are all
                // kept.
                tree.add(Node(ch, group.filter { length(it) == level + 1 }, list))
            }
        }
    }
}
