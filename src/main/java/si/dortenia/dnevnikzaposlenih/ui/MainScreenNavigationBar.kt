package si.dortenia.dnevnikzaposlenih.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/** Bottom navigation over tabs 0-3; the selected tab is the shared izbranZavihek. */
internal class MainScreenNavigationBar(
    private val izbranZavihek: MutableIntState,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        NavigationBar {
            listOf(
                "Pregled" to Icons.Filled.Home,
                "Zaposleni" to Icons.Filled.People,
                "Urnik" to Icons.Filled.CalendarMonth,
                "Nastavitve" to Icons.Filled.Settings,
            ).forEachIndexed { indeks, (naziv, ikona) ->
                NavigationBarItem(
                    selected = izbranZavihek.intValue == indeks,
                    onClick = { izbranZavihek.intValue = indeks },
                    icon = { Icon(ikona, contentDescription = null) },
                    label = { Text(naziv) },
                )
            }
        }
    }
}
