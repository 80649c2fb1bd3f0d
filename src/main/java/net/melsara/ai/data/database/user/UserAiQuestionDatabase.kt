package net.melsara.ai.data.database.user

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import net.melsara.ai.data.database.user.entity.QuestionUserContent

@Database(
    entities = [
        QuestionUserContent::class
    ],
    version = 3,
    exportSchema = false
)
abstract class UserAiQuestionDatabase: RoomDatabase(){
    abstract val dao: UserAiQuestionDao

    companion object{
        /**
         * Volatile lets a thread see an instance that another thread built or cleared.
         */
        @Volatile
        private var instance: UserAiQuestionDatabase? = null

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                if (!doesColumnExist(database, "QuestionUserContent", "connectionId")) {
                    database.execSQL("ALTER TABLE QuestionUserContent ADD COLUMN connectionId INTEGER")
                }
                if (!doesColumnExist(database, "QuestionUserContent", "dataEnable")) {
                    // SQLite needs a default to add a NOT NULL column to a table that may already
                    // hold rows, so old rows read 1.
                    database.execSQL("ALTER TABLE QuestionUserContent ADD COLUMN dataEnable INTEGER NOT NULL DEFAULT 1")
                }
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE QuestionUserContent ADD COLUMN groupId INTEGER DEFAULT 0 NOT NULL")

                // 기존 데이터에 대해 groupId를 id와 동일하게 설정
                database.execSQL("UPDATE QuestionUserContent SET groupId = id")
            }
        }

        // 컬럼 존재 여부 확인 함수
        private fun doesColumnExist(
            database: SupportSQLiteDatabase,
            tableName: String,
            columnName: String
        ): Boolean {
            val cursor = database.query("PRAGMA table_info($tableName)")
            var columnExists = false

            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                if (name == columnName) {
                    columnExists = true
                    break
                }
            }

            cursor.close()
            return columnExists
        }

        /**
         * Clearing the reference makes the next getInstance build a fresh database.
         */
        fun close(){
            instance?.close()
            instance = null
        }

        @Synchronized
        fun getInstance(context: Context): UserAiQuestionDatabase {
            if(instance == null){
                synchronized(UserAiQuestionDatabase::class.java){
                    // Room fails to open a file whose stored version has no migration path here,
                    // since no destructive fallback is set.
                    instance = Room.databaseBuilder(
                        context,
                        UserAiQuestionDatabase::class.java,
                        "QuestionUser.db"
                    )
                        .addMigrations(MIGRATION_1_2)
                        .addMigrations(MIGRATION_2_3)
                        .build()
                }
            }

            return instance!!
        }
    }
}
