package net.melsara.hilt

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import net.melsara.room.AffirmationDB
import net.melsara.room.AffirmationUserDB

/** Builds the content database (seeded from assets on creation) and the user database (starts empty). */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /** Every step from version 2 to AffirmationUserDB.VERSION. */
    val USER_MIGRATIONS = arrayOf(
        Migration2to3(), Migration3to4(), UserDatabaseMigration4to5(), UserDatabaseMigration5to6()
    )

    @Provides
    @Singleton
    fun provideAffirmationDB(@ApplicationContext context: Context): AffirmationDB =
        Room.databaseBuilder(context, AffirmationDB::class.java, AffirmationDB.NAME)
            .addCallback(ContentSeed(context))
            // The content ships with the app: a new version is created and seeded again.
            .fallbackToDestructiveMigration(true)
            .build()

    @Provides
    @Singleton
    fun provideAffirmationUserDB(@ApplicationContext context: Context): AffirmationUserDB =
        Room.databaseBuilder(context, AffirmationUserDB::class.java, AffirmationUserDB.NAME)
            .addMigrations(*USER_MIGRATIONS)
            .build()
}

/** Runs the statements of a seed file (each ending in ';' at a line end; '--' lines are comments) when Room creates the tables. */
class ContentSeed(private val context: Context, private val asset: String = AffirmationDB.SEED_ASSET) : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        val lines = context.assets.open(asset).bufferedReader().use { it.readLines() }
        lines.filterNot { it.startsWith("--") }.joinToString("\n").split(";\n")
            .map { it.trim() }.filter { it.isNotEmpty() }.forEach { db.execSQL(it) }
    }
}

/** For code that is not injected (objects, no-argument constructors). */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DatabaseEntryPoint {
    fun userDatabase(): AffirmationUserDB
    fun contentDatabase(): AffirmationDB
}
