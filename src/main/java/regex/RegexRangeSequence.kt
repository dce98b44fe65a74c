/*
 * Lazily splits input into the ranges lying between matches that nextMatch finds, giving the
 * remainder as the last range. nextMatch returns a pair of match start and match length, or null
 * when no match is left. hasNext and next share one cached item, and calcNext fills it only when
 * the state is unknown. The sequence yields at most limit ranges when limit is positive.
 */
package regex

internal class RegexRangeSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val nextMatch: (input: CharSequence, startIndex: Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {

        private var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue

        private var nextItem: IntRange? = null

        private var nextSearchIndex: Int = startIndex.coerceIn(0, input.length)
        private var nextIndex: Int = nextSearchIndex

        private var counter = 0

        // A negative nextSearchIndex marks the final range as already produced, so the state
        // becomes done.
        private fun calcNext() {
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // The counter only advances when limit is positive. With limit 2, the first call
                // counts 1 and splits at a match, and the second counts 2 and returns the rest of
                // the input.
                if (limit > 0 && ++counter >= limit || nextSearchIndex > input.length) {
                    nextItem = nextIndex..input.lastIndex
                    nextSearchIndex = -1
                } else {
                    nextMatch(input, nextSearchIndex)?.let {
                        val first = it.first
                        val second = it.second
                        // A match start of Int.MIN_VALUE or below yields an empty range instead of
                        // a span.
                        nextItem = if (first <= Int.MIN_VALUE)
                            IntRange.EMPTY
                        else
                            nextIndex until first

                        nextIndex = first + second
                        // After an empty match the search moves one character on, so the same
                        // position is not matched again forever.
                        nextSearchIndex = nextIndex + (if (second == 0) 1 else 0)
                    } ?: run {
                        nextItem = nextIndex..input.lastIndex
                        nextSearchIndex = -1
                    }
                }
                nextState = 1
            }
        }

        override fun next(): IntRange {
            if (nextState == -1) {
                calcNext()
            }
            if (nextState == 0) {
                throw NoSuchElementException()
            }
            // Clearing the item and resetting the state makes the following hasNext or next
            // compute a fresh range.
            val result = nextItem as IntRange
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1) {
                calcNext()
            }
            return nextState == 1
        }
    }
}
