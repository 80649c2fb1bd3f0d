/*
 * Room access to saved question content, where rows cluster by groupId and higher ids mean newer
 * rows. insert picks a new group through getLastGroupId and writes through insertNewData inside
 * one transaction. Reads come back as lists, as Flows of single rows or as a PagingSource, and
 * every list puts the newest group and row first.
 */
package net.melsara.ai.data.database.user

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import net.melsara.ai.data.database.user.entity.QuestionUserContent

@Dao
interface UserAiQuestionDao {
    /**
     * REPLACE swaps out any row with the same primary key, and the returned Long is the new row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNewData(data: QuestionUserContent) : Long

    // Content without a group gets the next group id; the returned copy carries the inserted row id.
    @Transaction
    suspend fun insert(data: QuestionUserContent) : QuestionUserContent{
        var newData = data
        // Zero means no group. If the highest groupId is 4, the content joins group 5, and an
        // empty table gives group 1.
        if(data.groupId==0){
            newData = data.copy(groupId = getLastGroupId().plus(1))
        }
        val id = insertNewData(newData)
        return newData.copy(id = id.toInt())
    }

    @Delete
    suspend fun delete(questionUserContent: Array<QuestionUserContent>) : Int


    @Query("""
            DELETE FROM QuestionUserContent WHERE groupId = :groupId
        """)
    suspend fun deleteByGroupId(groupId: Int)

    @Query("""
            DELETE FROM QuestionUserContent
        """)
    suspend fun deleteAll() : Int

    @Query("""
            SELECT *
            FROM QuestionUserContent
            WHERE groupId = :groupId
            ORDER BY id DESC
        """)
    suspend fun getAllByGroupId(groupId: Int) : List<QuestionUserContent>

    @Query("""
            SELECT * 
            FROM QuestionUserContent
            ORDER BY 
                groupId DESC,
                id DESC
        """)
    suspend fun getAll() : List<QuestionUserContent>

    @Query("""
            SELECT * 
            FROM QuestionUserContent
            WHERE id = :id
        """)
    /**
     * The Flow emits again each time the table changes.
     */
    fun getOneById(id:Int) : Flow<QuestionUserContent>

    @Query("""
            SELECT contentId
            FROM QuestionUserContent
            WHERE id = :id
        """)
    fun getContentIdById(id:Int): Flow<Int>

    /**
     * IFNULL turns the NULL that MAX gives on an empty table into 0.
     */
    @Query("SELECT IFNULL(MAX(id), 0) FROM QuestionUserContent")
    suspend fun getLastId(): Int

    @Query("SELECT IFNULL(MAX(groupId), 0) FROM QuestionUserContent")
    suspend fun getLastGroupId(): Int

    @Query("SELECT count(*) FROM QuestionUserContent")
    suspend fun getContentCount(): Int



    @Query("""
            SELECT *
            FROM QuestionUserContent
            ORDER BY groupId DESC, id DESC
        """)
    fun getAllPaged(): PagingSource<Int, QuestionUserContent>
}
