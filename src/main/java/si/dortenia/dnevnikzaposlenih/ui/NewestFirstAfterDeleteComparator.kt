package si.dortenia.dnevnikzaposlenih.ui

import java.io.File
import kotlin.comparisons.compareValues

/** Orders files newest first by last-modified time. */
class NewestFirstAfterDeleteComparator : java.util.Comparator<File> {
	/**
	 * Swapping b and a yields newest first; a file that lastModified reports as 0 sorts last.
	 */
	override fun compare(a: File, b: File): Int = compareValues(b.lastModified(), a.lastModified())
}
