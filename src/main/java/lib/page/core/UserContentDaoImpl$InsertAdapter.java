/*
 * Room insertion adapter that writes one UserContent entity per row. bind fills the thirteen
 * placeholders of createQuery in column order, so the two must change together.
 */
package lib.page.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserContentDaoImpl$InsertAdapter extends EntityInsertionAdapter<UserContent> {
    public UserContentDaoImpl$InsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, UserContent userContent) {
        UserContent userContent2 = userContent;
        String str = userContent2.type;
        // Each nullable string is checked first and bound as SQL NULL when absent. The same
        // pattern repeats for content, imageUrl, param1, param2, param3 and backupId.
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
        // The boolean is stored as 1 or 0.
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
        // The id goes last and passes through nullif(?, 0) in the query, so id 0 is written as
        // NULL while id 7 is written as 7.
        supportSQLiteStatement.bindLong(13, userContent2.id);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // OR ABORT makes any constraint violation fail this statement and back out its changes,
        // rather than skip or replace rows.
        return "INSERT OR ABORT INTO `UserContent` (`type`,`content`,`rate`,`date`,`use`,`emotionCount`,`imageUrl`,`endDate`,`param1`,`param2`,`param3`,`backupId`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }
}
