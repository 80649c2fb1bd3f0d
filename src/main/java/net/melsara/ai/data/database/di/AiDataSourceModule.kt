/*
 * Hilt module for the singleton component that opens the question databases and wraps each DAO in
 * a data source. Only AiQuestionDatabase is scoped @Singleton here. The data source providers are
 * unscoped, so every injection builds a fresh wrapper around the DAO of whatever database instance
 * Hilt supplies.
 */
package net.melsara.ai.data.database.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import net.melsara.ai.data.database.affirmationuser.AffirmationUserDataSource
import net.melsara.ai.data.database.aiquestion.AiQuestionContentDataSource
import net.melsara.ai.data.database.aiquestion.AiQuestionDatabase
import net.melsara.ai.data.database.aiquestion.AiStyleDataSource
import net.melsara.ai.data.database.user.QuestionUserContentDataSource
import net.melsara.ai.data.database.user.UserAiQuestionDatabase
import net.melsara.hilt.ContentSeed
import net.melsara.room.AffirmationUserDB

/** The AI data sources over their Room databases (AiRepositoryModule builds DatabaseRepository from them). */
@Module
@InstallIn(SingletonComponent::class)
object AiDataSourceModule {
    /**
     * Singleton, so every data source over AiQuestion.db shares one Room instance, and ContentSeed
     * is registered on that one builder only.
     */
    @Provides
    @Singleton
    fun provideAiQuestionDatabase(@ApplicationContext context: Context): AiQuestionDatabase =
        Room.databaseBuilder(context, AiQuestionDatabase::class.java, AiQuestionDatabase.NAME)
            .addCallback(ContentSeed(context, AiQuestionDatabase.SEED_ASSET))
            // The questions ship with the app: a new version is created and seeded again.
            .fallbackToDestructiveMigration(true)
            .build()

    /**
     * Unscoped here, so whether repeated injections share one database depends on getInstance.
     */
    @Provides
    fun provideUserAiQuestionDatabase(@ApplicationContext context: Context): UserAiQuestionDatabase =
        UserAiQuestionDatabase.getInstance(context)

    /**
     * Both AiQuestion data sources read the same DAO from the singleton database.
     */
    @Provides
    fun provideAiQuestionContentDataSource(database: AiQuestionDatabase) = AiQuestionContentDataSource(database.dao)

    @Provides
    fun provideAiStyleDataSource(database: AiQuestionDatabase) = AiStyleDataSource(database.dao)

    @Provides
    fun provideAffirmationUserDataSource(database: AffirmationUserDB) = AffirmationUserDataSource(database.dao)

    @Provides
    fun provideQuestionUserContentDataSource(database: UserAiQuestionDatabase) =
        QuestionUserContentDataSource(database.dao)
}
