/*
 * Draws one row for a saved report file: a tinted icon, the file name with its date and size, and
 * buttons to share or delete the file. Sharing turns the file into a content URI through a
 * FileProvider and opens a system chooser. Deleting removes the file, re-reads the arhiv_porocil
 * folder and writes that list into the caller's shared state, so readers of that state recompose.
 * The jePdf flag picks the accent color, icon and MIME type together.
 */
package si.dortenia.dnevnikzaposlenih.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File

/**
 * Must be called inside a Column, since it is a ColumnScope extension; velikostKb is printed as
 * given, with no rounding or conversion here.
 */
@Composable
internal fun ColumnScope.MainScreenCardContent(
    jePdf: Boolean,
    datoteka: File,
    datum: String,
    velikostKb: Long,
    context: Context,
    shranjeneDatoteke: MutableState<List<File>>
) {
    Row(
        Modifier
            .padding(12.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives this block the width left over after the buttons, so a long name is cut
        // with an ellipsis instead of pushing the buttons off the row.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(
                        if (jePdf) Color(0xFFA855F7).copy(alpha = 0.2f) else Color(0xFF06B6D4).copy(
                            alpha = 0.2f
                        ), RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (jePdf) Icons.Filled.Share else Icons.Filled.List,
                    contentDescription = null,
                    tint = if (jePdf) {
                        Color(0xFFA855F7)
                    } else {
                        Color(0xFF06B6D4)
                    }
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = datoteka.name,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = "$datum • $velikostKb KB",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Keyed on context, file and flag, so the lambda is rebuilt only when one of them
            // changes, for example when the row is reused for another file.
            val deliPorocilo = remember(context, datoteka, jePdf) {
                fun() {
                    // The authority is the package name plus ".provider"; it must match a provider
                    // declared for this app, otherwise getUriForFile throws.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", datoteka)
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = if (jePdf) "application/pdf" else "text/csv"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // Gives the chosen app temporary read access to the content URI; without
                        // it the receiver cannot open the stream.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    context.startActivity(Intent.createChooser(shareIntent, "Deli poročilo"))
                }
            }
            IconButton(onClick = deliPorocilo) { Icon(Icons.Filled.Share, contentDescription = "Deli") }
            val izbrisiPorocilo = remember(datoteka, context) {
                fun() {
                    datoteka.delete()
                    // The list is re-read from disk rather than by dropping one entry, so it also
                    // reflects any other changes in the folder.
                    val direktorij = File(context.filesDir, "arhiv_porocil")
                    // listFiles returns null when the folder is missing or unreadable; the elvis
                    // turns that into an empty list. Sorting descending by lastModified puts the
                    // newest report first.
                    val novoStanje = direktorij.listFiles()
                        ?.toList()
                        ?.sortedByDescending { it.lastModified() } ?: emptyList()
                    shranjeneDatoteke.value = novoStanje
                }
            }
            IconButton(
                onClick = izbrisiPorocilo
            ) {
                Icon(Icons.Filled.Delete, contentDescription = "Izbrisi")
            }
        }
    }
}
