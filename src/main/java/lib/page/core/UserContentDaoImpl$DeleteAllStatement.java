/*
 * Shared Room statement that removes every row of the UserContent table and binds no arguments.
 */
package lib.page.core;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UserContentDaoImpl$DeleteAllStatement extends SharedSQLiteStatement {
    public UserContentDaoImpl$DeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM UserContent";
    }
}
