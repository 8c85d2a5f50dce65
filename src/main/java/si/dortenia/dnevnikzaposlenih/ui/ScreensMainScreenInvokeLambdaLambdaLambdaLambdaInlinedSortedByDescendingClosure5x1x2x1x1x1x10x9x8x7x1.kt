package si.dortenia.dnevnikzaposlenih.ui

import java.io.File
import kotlin.comparisons.compareValues

/** Orders files newest first by last-modified time. */
class ScreensMainScreenInvokeLambdaLambdaLambdaLambdaInlinedSortedByDescendingClosure5x1x2x1x1x1x10x9x8x7x1<T> : java.util.Comparator<T> {
	/**
	 * Swapping b and a yields newest first; a file that lastModified reports as 0 sorts last.
	 */
	override fun compare(a: T, b: T): Int = compareValues((b as File).lastModified(), (a as File).lastModified())
}
