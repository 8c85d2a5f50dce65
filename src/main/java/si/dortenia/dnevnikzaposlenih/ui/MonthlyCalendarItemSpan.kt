/*
 * Adapts a span function that takes an item into one that takes a grid index, as the lazy grid
 * span API requires.
 */
package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class MonthlyCalendarItemSpan : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>
    private val items: List<Any?>

    constructor(
        span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
        items: List<Any?>
    ) {
        this.span = span
        this.items = items
    }

    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, it: Int): GridItemSpan {
        // The scope is passed through unchanged. Only the index is swapped for items[it], which
        // throws if it is outside the list.
        return span(lazyGridItemSpanScope, items[it])
    }
}
