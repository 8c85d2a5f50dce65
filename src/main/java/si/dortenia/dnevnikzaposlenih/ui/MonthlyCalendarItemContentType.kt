/*
 * Turns a function of an item into a function of an index by reading items[index] and passing that
 * item on. An index outside the list throws.
 */
package si.dortenia.dnevnikzaposlenih.ui

class MonthlyCalendarItemContentType : Function1<Int, Any?> {
    private val contentType: Function1<Any?, Any?>
    private val items: List<Any?>

    constructor(
        contentType: Function1<Any?, Any?>,
        items: List<Any?>
    ) {
        this.contentType = contentType
        this.items = items
    }

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
