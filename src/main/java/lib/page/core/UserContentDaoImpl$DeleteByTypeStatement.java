/*
 * Shared Room statement that deletes every UserContent row whose type matches the value bound at
 * index 1.
 */
package lib.page.core;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UserContentDaoImpl$DeleteByTypeStatement extends SharedSQLiteStatement {
    public UserContentDaoImpl$DeleteByTypeStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM UserContent WHERE type = ?";
    }
}
