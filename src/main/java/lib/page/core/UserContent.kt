package lib.page.core

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A piece of the user's own content (memo); the row UserContentDaoImpl reads and binds. */
@Entity(tableName = "UserContent")
class UserContent {
    @JvmField var type: String = ""
    @JvmField var content: String = ""
    @JvmField var rate: Int = 0
    @JvmField var date: Long = 0
    @JvmField var use: Boolean = true
    @JvmField var emotionCount: Int = 0
    @JvmField var imageUrl: String = ""
    @JvmField var endDate: Long = 0
    @JvmField var param1: String = ""
    @JvmField var param2: String = ""
    @JvmField var param3: String = ""
    @JvmField var backupId: String = ""

    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
}

/** The reads UserContentDaoImpl implements. */
interface UserContentDao {
    fun getRandom(): UserContent?
    fun getRandomWithContent(): UserContent?
}
