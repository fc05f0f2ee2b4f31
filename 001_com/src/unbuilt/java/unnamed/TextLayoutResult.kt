/*
 * Answers position queries over text laid out as a stack of paragraphs: each query picks one
 * paragraph from multiParagraph, asks that paragraph's own layout in local terms, then shifts the
 * answer by the paragraph's startLine, startIndex or top. Offsets and vertical positions outside
 * the text are clamped to the first or last paragraph, while line-based queries call
 * ensureLayoutUpTo first. Both baselines are computed once at construction, and equality compares
 * multiParagraph by identity and the rest by value.
 */
package unnamed

class TextLayoutResult(

    val layoutInput: TextLayoutInput,

    val multiParagraph: MultiParagraph,

    val size: Long
) {
    val firstBaseline: Float = run {
        val paragraphs = multiParagraph.paragraphs
        if (paragraphs.isEmpty()) 0f else paragraphs[0].paragraph.textLayout.getLineTop(0)
    }

    val lastBaseline: Float = run {
        val paragraphs = multiParagraph.paragraphs
        if (paragraphs.isEmpty()) 0f else with(paragraphs.last()) {
            // The last line's top is local to its paragraph, so the paragraph's top is added; e.g.
            // a local 40 in a paragraph whose top is 120 gives 160.
            paragraph.textLayout.let { it.getLineTop(it.lineCount - 1) + top }
        }
    }

    val placeholderRects: ArrayList<*> = multiParagraph.placeholderRects

    fun getLineForOffset(offset: Int): Int {
        val paragraphs = multiParagraph.paragraphs
        val paragraph = paragraphs[
            when {
                // Offsets at or past the text length map to the last paragraph, so an offset equal
                // to the length still resolves to a line.
                offset >= (multiParagraph.intrinsics.annotatedText as AnnotatedText).text.length -> paragraphs.size - 1
                offset < 0 -> 0
                else -> ParagraphSearch.findByOffset(offset, paragraphs)
            }
        ]
        return paragraph.paragraph.textLayout.layout.getLineForOffset(paragraph.toLocalIndex(offset)) +
                paragraph.startLine
    }

    fun getLineForVerticalPosition(vertical: Float): Int {
        val paragraphs = multiParagraph.paragraphs
        val index = when {
            vertical <= 0f -> 0
            vertical >= paragraphs.last().bottom -> paragraphs.size - 1
            else -> run {
                // Binary search for the paragraph whose [top, bottom) range holds the position
                var low = 0
                var high = paragraphs.size - 1
                while (low <= high) {
                    val mid = (low + high) ushr 1
                    val candidate = paragraphs[mid]
                    val comparison = when {
                        candidate.top > vertical -> 1
                        candidate.bottom <= vertical -> -1
                        else -> 0
                    }
                    when {
                        comparison < 0 -> low = mid + 1
                        comparison > 0 -> high = mid - 1
                        else -> return@run mid
                    }
                }
                -(low + 1)
            }
        }
        val paragraph = paragraphs[index]
        // A paragraph with no characters is answered by its startLine without querying its layout.
        if (paragraph.endIndex - paragraph.startIndex == 0) {
            return paragraph.startLine
        }
        val textLayout = paragraph.paragraph.textLayout
        // The position is made paragraph-local, truncated, then reduced by topPadding; e.g. 130.7
        // in a paragraph at top 100 with padding 4 asks the layout for 26.
        return textLayout.layout.getLineForVertical((vertical - paragraph.top).toInt() - textLayout.topPadding) +
                paragraph.startLine
    }

    fun getLineStart(index: Int) : Int {
        // Runs before the paragraphs are read, so the line-index search sees whatever layout this
        // call produces.
        multiParagraph.ensureLayoutUpTo(index)
        val paragraphs = multiParagraph.paragraphs
        val paragraph = paragraphs[ParagraphSearch.findByLineIndex(index, paragraphs)]
        return paragraph.run {
            paragraph.textLayout.layout.getLineStart(index - startLine) + startIndex
        }
    }

    fun getHorizontalPosition(lineIndex: Int): Float {
        multiParagraph.ensureLayoutUpTo(lineIndex)
        val paragraphs = multiParagraph.paragraphs
        val paragraph = paragraphs[ParagraphSearch.findByLineIndex(lineIndex, paragraphs)]
        return paragraph.run {
            // Returns the line's vertical position from the paragraph layout, moved into
            // whole-text coordinates by adding the paragraph's top.
            paragraph.textLayout.getLineVerticalPosition(lineIndex - startLine) + top
        }
    }

    fun getBidiRunDirection(offset: Int) : Int {
        val text = (multiParagraph.intrinsics.annotatedText as AnnotatedText).text
        // Offsets from 0 up to and including the text length are accepted; anything else goes to
        // rangeCheck.
        if (offset < 0 || offset > text.length) {
            InternalErrors.rangeCheck(
                StringFormatter.format(offset, "offset(", ") is out of bounds [0, "),
                text.length,
                93
            )
        }
        val length = (multiParagraph.intrinsics.annotatedText as AnnotatedText).text.length
        val paragraphs = multiParagraph.paragraphs
        val paragraph =
            paragraphs[if (offset == length) paragraphs.size - 1 else ParagraphSearch.findByOffset(offset, paragraphs)]
        val textLayout = paragraph.paragraph.textLayout
        val lineForOffset = textLayout.layout.getLineForOffset(paragraph.toLocalIndex(offset))
        // Only a paragraph direction of 1 yields 1; every other value yields 2.
        if (textLayout.layout.getParagraphDirection(lineForOffset) == 1) return 1
        return 2
    }

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is TextLayoutResult) {
                if (layoutInput == other.layoutInput) {
                    // multiParagraph must be the same instance, not merely an equal one, for two
                    // results to match.
                    if (multiParagraph !== other.multiParagraph) {
                        return false
                    }
                    if (size == other.size && firstBaseline == other.firstBaseline && lastBaseline == other.lastBaseline) {
                        if (placeholderRects == other.placeholderRects) {
                            return true
                        }
                    }
                }
            }
            return false
        } else {
            return true
        }
    }

    override fun hashCode(): Int {
        val inputHash = layoutInput.hashCode() * 31
        val paragraphHash = (multiParagraph.hashCode() + inputHash) * 31
        // Fields join the hash in the same order equals checks them, with the running value
        // multiplied by 31 at each step.
        val firstHash = HashCombiner.combine(firstBaseline, (size.hashCode() + paragraphHash) * 31, 31)
        val lastHash = HashCombiner.combine(lastBaseline, firstHash, 31)
        return placeholderRects.hashCode() + lastHash
    }

    override fun toString(): String {
        // size is wrapped in IntSize so the Long prints through IntSize's toString rather than as
        // a raw number.
        return "TextLayoutResult(layoutInput=" + layoutInput + ", multiParagraph=" + this.multiParagraph + ", size=" + IntSize(
            this.size
        ) + ", firstBaseline=" + this.firstBaseline + ", lastBaseline=" + this.lastBaseline + ", placeholderRects=" + this.placeholderRects + ')'
    }
}
