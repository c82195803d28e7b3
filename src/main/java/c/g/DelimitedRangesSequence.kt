package c.g

/**
 * A sequence that returns the ranges of substrings in the original char sequence which are
 * separated by delimiters specified with the [getNextMatch] function.
 */
private class DelimitedRangesSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val getNextMatch: (input: CharSequence, start: Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    /**
     * Lazy iterator: hasNext computes the next range once and next hands it out, so repeated
     * hasNext calls do not advance.
     */
    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        // Start of the range that is returned next
        var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
        // Index from which the next delimiter is searched, -1 once the last range was produced
        var nextSearchIndex: Int = currentStartIndex
        var nextItem: IntRange? = null
        // Number of ranges produced so far, checked against limit
        var rangeCount = 0

        // Computes the next range and the new state
        private fun calcNext() {
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // With limit 2 the first call searches and the second returns the rest, so at most
                // limit ranges come out and the last holds the remainder. A search index past the
                // end, left by a zero-length match at the end, also ends here.
                if (limit > 0 && ++rangeCount >= limit || nextSearchIndex > input.length) {
                    nextItem = currentStartIndex..input.lastIndex
                    nextSearchIndex = -1
                    nextState = 1
                } else {
                    val match = getNextMatch(input, nextSearchIndex)
                    if (match == null) {
                        // No further delimiter: the tail becomes the last range, which is empty
                        // when currentStartIndex equals input.length.
                        nextItem = currentStartIndex..input.lastIndex
                        nextSearchIndex = -1
                        nextState = 1
                    } else {
                        val (index, length) = match
                        // The range stops before the delimiter, and the next one starts after it.
                        nextItem = currentStartIndex until index
                        currentStartIndex = index + length
                        // Reached `0-length` match. Bump the search index to avoid infinite loop.
                        nextSearchIndex = currentStartIndex + (if (length == 0) 1 else 0)
                        nextState = 1
                    }
                }
            }
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calcNext()
            if (nextState == 0)
                throw NoSuchElementException()
            // nextItem is set whenever nextState is 1.
            val result = nextItem as IntRange
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
