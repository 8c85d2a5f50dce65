package si.dortenia.dnevnikzaposlenih.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * One logged shift. date is the day in epoch milliseconds; startTime and endTime are milliseconds
 * from midnight. Every field has a default, so the cloud copy can be rebuilt from its fields.
 */
@Entity(tableName = "vnosi_ur")
data class TimeEntry(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val authUid: String = "",
    val employeeId: String = "",
    val date: Long = 0L,
    val startTime: Long = 0L,
    val endTime: Long = 0L,
    val breakMinutes: Int = 0
)
