/*
 * Lists the files held in savedFilesState as cards, each showing a type icon, the file name, its
 * size in KB and its last-modified time. Each card's delete button calls izbrisi on that file and
 * then replaces the state with a fresh list from pridobiShranjeneDatoteke(context). Writing the
 * state causes this list to be drawn again.
 */
package si.dortenia.dnevnikzaposlenih.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun SavedFileItemContent(savedFilesState: MutableState<List<File>>, context: Context) {
    LazyColumn {
        // The item count and each lookup both read the current state value, so an index always
        // refers to the list as it is during this composition.
        items(savedFilesState.value.size) {
            val datoteka = savedFilesState.value[it]
            // Only a ".pdf" ending, in any letter case, counts as a PDF. Every other file gets the
            // image icon and label.
            val jePdf = datoteka.name.endsWith(".pdf", ignoreCase = true)
            // Integer division truncates: 1536 bytes shows as 1 KB, and anything under 1024 bytes
            // shows as 0 KB.
            val velikostKb = datoteka.length() / 1024
            // lastModified is in milliseconds and is formatted in Slovenian with the default time
            // zone. A new formatter is created for every item.
            val datum = SimpleDateFormat("dd. MM. yyyy HH:mm", Locale("sl")).format(Date(datoteka.lastModified()))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = if (jePdf) Icons.Default.PictureAsPdf else Icons.Default.Image,
                        contentDescription = if (jePdf) "PDF dokument" else "Slikovna datoteka",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(32.dp)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // The weight makes the text column take all width left after the icon, so the
                    // delete button stays at the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        // maxLines = 1 keeps long names on a single line so every card stays one
                        // row high.
                        Text(
                            text = datoteka.name,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1
                        )
                        Text(
                            text = "$velikostKb KB · $datum",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    //delete button
                    IconButton(onClick = { izbrisi(datoteka); savedFilesState.value =
                        pridobiShranjeneDatoteke(context)
                    }) {
                        // The surrounding button's handler calls izbrisi first and reloads the
                        // list afterwards, so the new list reflects whatever izbrisi changed on
                        // disk.
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Izbriši"
                        )
                    }
                }
            }
        }
    }
}
