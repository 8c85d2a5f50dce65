/*
 * Maps a grid index to a key by passing items[index] to the stored key function. An index outside
 * the list throws.
 */
package si.dortenia.dnevnikzaposlenih.ui

class MonthlyCalendarItemKey : Function1<Int, Any?> {
    private val key: Function1<Any?, Any?>
    private val items: List<Any?>

    constructor(
        key: Function1<Any?, Any?>,
        items: List<Any?>
    ) {
        this.key = key
        this.items = items
    }

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
