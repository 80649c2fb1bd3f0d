/*
 * Tells Hilt how to build the database, remote and system repositories in the application-wide
 * component. Each provider passes the data sources Hilt injects straight into the repository
 * constructor.
 */
package net.melsara.ai.data.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.RemoteRepository
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.database.affirmationuser.AffirmationUserDataSource
import net.melsara.ai.data.database.aiquestion.AiQuestionContentDataSource
import net.melsara.ai.data.database.aiquestion.AiStyleDataSource
import net.melsara.ai.data.database.user.QuestionUserContentDataSource
import net.melsara.ai.data.network.NetworkRemoteSource
import net.melsara.ai.data.system.SystemDataSource

/**
 * Hilt providers; with no scope annotation each injection gets a new repository.
 */
@Module
@InstallIn(SingletonComponent::class)
object AiRepositoryModule {
    /**
     * The four data sources are passed by position, so their order must match DatabaseRepository's
     * constructor. Hilt must hold a binding for each one, or the graph fails to compile.
     */
    @Provides
    fun provideDatabaseRepository(
        aiQuestionContentDataSource: AiQuestionContentDataSource,
        aiStyleDataSource: AiStyleDataSource,
        affirmationUserDataSource: AffirmationUserDataSource,
        questionUserContentDataSource: QuestionUserContentDataSource
    ): DatabaseRepository {
        return DatabaseRepository(
            aiQuestionContentDataSource,
            aiStyleDataSource,
            affirmationUserDataSource,
            questionUserContentDataSource
        )
    }

    @Provides
    fun provideRemoteRepository(source: NetworkRemoteSource): RemoteRepository {
        return RemoteRepository(source)
    }

    @Provides
    fun provideSystemRepository(systemDataSource: SystemDataSource): SystemRepository {
        return SystemRepository(systemDataSource)
    }
}
