package c.g

/**
 * A sequence that returns the ranges of substrings in the original char sequence which are
 * separated by delimiters specified with the [getNextMatch] function.
 */
private class DelimitedRangesSequence(
    private val input: CharSequence,
    private val cls: Int,
    private val limit: Int,
    private val getNextMatch: (input: CharSequence, start: Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    /**
     * Lazy iterator: hasNext computes the next range once and next hands it out, so repeated
     * hasNext calls do not advance.
     */
    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var clu: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        // Start of the range that is returned next
        var clv: Int = cls.coerceIn(0, input.length)
        // Index from which the next delimiter is searched, -1 once the last range was produced
        var clw: Int = clv
        var clx: IntRange? = null
        // Number of ranges produced so far, checked against limit
        var cly = 0

        // Computes the next range and the new state
        private fun ahV() {
            if (clw < 0) {
                clu = 0
                clx = null
            } else {
                // With limit 2 the first call searches and the second returns the rest, so at most
                // limit ranges come out and the last holds the remainder. A search index past the
                // end, left by a zero-length match at the end, also ends here.
                if (limit > 0 && ++cly >= limit || clw > input.length) {
                    clx = clv..input.lastIndex
                    clw = -1
                    clu = 1
                } else {
                    val match = getNextMatch(input, clw)
                    if (match == null) {
                        // No further delimiter: the tail becomes the last range, which is empty
                        // when clv equals input.length.
                        clx = clv..input.lastIndex
                        clw = -1
                        clu = 1
                    } else {
                        val (index, length) = match
                        // The range stops before the delimiter, and the next one starts after it.
                        clx = clv until index
                        clv = index + length
                        // Reached `0-length` match. Bump the search index to avoid infinite loop.
                        clw = clv + (if (length == 0) 1 else 0)
                        clu = 1
                    }
                }
            }
        }

        override fun next(): IntRange {
            if (clu == -1)
                ahV()
            if (clu == 0)
                throw NoSuchElementException()
            // clx is set whenever clu is 1.
            val result = clx as IntRange
            clx = null
            clu = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (clu == -1)
                ahV()
            return clu == 1
        }
    }
}
