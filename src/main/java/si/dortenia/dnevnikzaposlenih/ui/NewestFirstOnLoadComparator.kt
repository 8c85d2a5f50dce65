package si.dortenia.dnevnikzaposlenih.ui

import java.io.File
import kotlin.comparisons.compareValues

/** Orders files newest first by last-modified time. */
class NewestFirstOnLoadComparator<T> : java.util.Comparator<T> {
	/**
	 * Arguments are swapped to sort descending; casting fails if any element is not a File.
	 */
	override fun compare(a: T, b: T): Int = compareValues((b as File).lastModified(), (a as File).lastModified())
}
