/*
 * Reads and changes the stored push messages. Reading and hiding set flags on a row instead of
 * deleting it.
 */
package fa

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyrolor.framework.nnnotifications.notifications.database.model.Message

/**
 * The push messages kept in the `messages` table.
 */
@Dao
interface MessageDao {

    @Query("SELECT * FROM messages")
    fun getMessages(): List<Message>

    /**
     * A row that conflicts with the new message is replaced, so its read and visible flags take
     * the new message's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(message: Message)

    /**
     * Marks every listed id read in one statement. Ids with no row are skipped.
     */
    @Query("UPDATE messages SET read = 1 WHERE pushId IN (:ids)")
    fun markRead(ids: List<String>)

    @Query("UPDATE messages SET visible = 0 WHERE pushId = :id")
    fun hide(id: String)
}
