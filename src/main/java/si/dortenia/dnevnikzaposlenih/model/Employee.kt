package si.dortenia.dnevnikzaposlenih.model

import java.util.UUID

/**
 * The default id is a fresh random UUID, so two instances built with defaults never share an id.
 */
data class Employee(
    val id: String = UUID.randomUUID().toString(),
    val authUid: String = "",
    val name: String = "",
    val role: String = "",
    val hourlyRate: Double = 0.0,
    val isActive: Boolean = true
)
