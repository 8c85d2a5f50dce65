/*
 * Room row of the zaposleni table; each new employee gets a random UUID string as its key unless
 * one is given.
 */
package si.dortenia.dnevnikzaposlenih.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "zaposleni")
data class Employee(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val authUid: String = "",
    val name: String = "",
    val role: String = "",
    val hourlyRate: Double = 0.0,
    val isActive: Boolean = true
)
