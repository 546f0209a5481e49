/*
 * Room data-access interface for the ContentDataEntity table: it reads all rows newest id first,
 * filters by artist, inserts lists with replace-on-conflict, and updates or deletes rows.
 */
package best.hh.musicplayerapp.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
@JvmSuppressWildcards
interface ContentDataDAO {

    @Query("SELECT * FROM ContentDataEntity ORDER BY id DESC")
    fun getItems(): List<ContentDataEntity>

    @Query("SELECT * FROM ContentDataEntity WHERE artist = :singer")
    fun getItemsBySinger(singer: String): List<ContentDataEntity>

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM ContentDataEntity LIMIT 1")
    fun getAnyItem(): ContentDataEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<ContentDataEntity>)

    /**
     * Inserts each inner list in turn, then rereads the whole table, so the result also holds rows
     * stored before this call.
     */
    fun insertAndGet(items : List<List<ContentDataEntity>>): List<ContentDataEntity> {
        items.forEach {
            insert(it)
        }
        return getItems()
    }

    @Update
    fun update(vararg items: ContentDataEntity?)

    @Delete
    fun delete(item: ContentDataEntity)
}
