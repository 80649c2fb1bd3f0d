/*
 * Room deletion adapter that removes one UserContent row per entity, matching on its id.
 */
package lib.page.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserContentDaoImpl$DeleteAdapter extends EntityDeletionOrUpdateAdapter<UserContent> {
    public UserContentDaoImpl$DeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, UserContent userContent) {
        // The id fills the single placeholder in the WHERE clause, so an id with no row deletes
        // nothing.
        supportSQLiteStatement.bindLong(1, userContent.id);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM `UserContent` WHERE `id` = ?";
    }
}
