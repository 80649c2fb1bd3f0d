package lib.page.core

import javax.inject.Inject
import javax.inject.Singleton
import net.melsara.room.AffirmationDB

/** The shipped content (AffirmationDB): categories, contents, subjects. */
@Singleton
class DataRepository @Inject constructor(val database: AffirmationDB)

/** The explain screen's name for the same repository. */
typealias SubjectRepository = DataRepository
