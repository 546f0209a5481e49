/*
 * Room database at schema version 3 whose only table is ContentDataEntity, reached through
 * ContentDataDAO.
 */
package best.hh.musicplayerapp.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        ContentDataEntity::class
    ],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getContentDataDAO(): ContentDataDAO
}
