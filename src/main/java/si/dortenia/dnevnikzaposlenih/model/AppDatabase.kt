package si.dortenia.dnevnikzaposlenih.model

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    @Query("SELECT * FROM zaposleni ORDER BY name")
    fun getAllEmployees(): Flow<List<Employee>>

    @Query("SELECT * FROM vnosi_ur ORDER BY date")
    fun getAllTimeEntries(): Flow<List<TimeEntry>>

    /** Replaces a row with the same id, since a cloud download may bring rows already stored. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEmployee(zaposlen: Employee)

    @Update
    suspend fun updateEmployee(zaposlen: Employee)

    @Delete
    suspend fun deleteEmployee(zaposlen: Employee)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTimeEntry(vnos: TimeEntry)

    @Delete
    suspend fun deleteTimeEntry(vnos: TimeEntry)
}

@Database(entities = [Employee::class, TimeEntry::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * The volatile read skips the lock once the database exists. The second check inside the
         * lock keeps two racing callers from building two databases.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            // applicationContext keeps the singleton from holding on to an activity.
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "dnevnik_zaposlenih.db")
                .build().also { INSTANCE = it }
        }
    }
}
