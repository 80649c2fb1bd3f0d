/*
 * Room update adapter that overwrites every column of the UserContent row whose id equals the
 * entity's id. bind must fill the fourteen placeholders in the exact order of createQuery's SET
 * list, followed by the WHERE clause.
 */
package lib.page.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserContentDaoImpl$UpdateAdapter extends EntityDeletionOrUpdateAdapter<UserContent> {
    public UserContentDaoImpl$UpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, UserContent userContent) {
        UserContent userContent2 = userContent;
        String str = userContent2.type;
        // A nullable string is bound as SQL NULL when absent, here and for the other text columns
        // below.
        if (str == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, str);
        }
        String str2 = userContent2.content;
        if (str2 == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, str2);
        }
        supportSQLiteStatement.bindLong(3, userContent2.rate);
        supportSQLiteStatement.bindLong(4, userContent2.date);
        // The boolean becomes 1 or 0.
        supportSQLiteStatement.bindLong(5, userContent2.use ? 1L : 0L);
        supportSQLiteStatement.bindLong(6, userContent2.emotionCount);
        String str3 = userContent2.imageUrl;
        if (str3 == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, str3);
        }
        supportSQLiteStatement.bindLong(8, userContent2.endDate);
        String str4 = userContent2.param1;
        if (str4 == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, str4);
        }
        String str5 = userContent2.param2;
        if (str5 == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, str5);
        }
        String str6 = userContent2.param3;
        if (str6 == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, str6);
        }
        String str7 = userContent2.backupId;
        if (str7 == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, str7);
        }
        // The id is bound twice: index 13 sets id and index 14 picks the row. An entity with id 5
        // therefore rewrites row 5 and keeps its id at 5.
        supportSQLiteStatement.bindLong(13, userContent2.id);
        supportSQLiteStatement.bindLong(14, userContent2.id);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // OR ABORT makes any constraint violation fail this statement and back out its changes; an
        // id that matches no row updates nothing.
        return "UPDATE OR ABORT `UserContent` SET `type` = ?,`content` = ?,`rate` = ?,`date` = ?,`use` = ?,`emotionCount` = ?,`imageUrl` = ?,`endDate` = ?,`param1` = ?,`param2` = ?,`param3` = ?,`backupId` = ?,`id` = ? WHERE `id` = ?";
    }
}
