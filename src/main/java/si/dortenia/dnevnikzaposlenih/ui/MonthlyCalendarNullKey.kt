/*
 * Returns null for every argument. The single INSTANCE lets callers share one object.
 */
package si.dortenia.dnevnikzaposlenih.ui

class MonthlyCalendarNullKey : Function1<Any?, Nothing?> {
    companion object {
        @JvmField
        val INSTANCE: MonthlyCalendarNullKey =
            MonthlyCalendarNullKey()
    }

    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
