package net.melsara.ai.data.di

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
 * Plain factory functions with no DI annotations; callers pass every source, and each call returns
 * a new repository.
 */
object AiRepositoryModule {
    fun provideDatabaseRepository(
        aiQuestionContentDataSource: AiQuestionContentDataSource,
        aiStyleDataSource: AiStyleDataSource,
        affirmationUserDataSource: AffirmationUserDataSource,
        questionUserContentDataSource: QuestionUserContentDataSource
    ): DatabaseRepository {
        // Arguments are positional, so their order must match the DatabaseRepository constructor.
        return DatabaseRepository(
            aiQuestionContentDataSource,
            aiStyleDataSource,
            affirmationUserDataSource,
            questionUserContentDataSource
        )
    }

    fun provideRemoteRepository(source: NetworkRemoteSource): RemoteRepository {
        return RemoteRepository(source)
    }

    fun provideSystemRepository(systemDataSource: SystemDataSource): SystemRepository {
        return SystemRepository(systemDataSource)
    }
}
