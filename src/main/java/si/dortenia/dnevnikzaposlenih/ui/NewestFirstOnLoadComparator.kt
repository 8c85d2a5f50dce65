package si.dortenia.dnevnikzaposlenih.ui

import java.io.File
import kotlin.comparisons.compareValues

/** Orders files newest first by last-modified time. */
class NewestFirstOnLoadComparator : java.util.Comparator<File> {
	/**
	 * Arguments are swapped to sort descending.
	 */
	override fun compare(a: File, b: File): Int = compareValues(b.lastModified(), a.lastModified())
}
