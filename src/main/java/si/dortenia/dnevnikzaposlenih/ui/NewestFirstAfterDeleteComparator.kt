package si.dortenia.dnevnikzaposlenih.ui

import java.io.File
import kotlin.comparisons.compareValues

/** Orders files newest first by last-modified time. */
class NewestFirstAfterDeleteComparator<T> : java.util.Comparator<T> {
	/**
	 * Swapping b and a yields newest first; a file that lastModified reports as 0 sorts last.
	 */
	override fun compare(a: T, b: T): Int = compareValues((b as File).lastModified(), (a as File).lastModified())
}
