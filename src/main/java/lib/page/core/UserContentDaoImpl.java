/*
 * Reads one random UserContent row through Room, in two variants that differ only in their WHERE
 * clause. Each query is acquired from Room's pool and run against the database held since
 * construction. The row is then mapped column by column into a new entity. Afterwards a finally
 * block closes the cursor and releases the query. Both return null when no row matches.
 */
package lib.page.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import kotlin.jvm.internal.Intrinsics;

public final class UserContentDaoImpl implements UserContentDao {

    /**
     * Database that every query runs against, set once in the constructor.
     */
    public final RoomDatabase database;

    public UserContentDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        new UserContentDaoImpl$InsertAdapter(roomDatabase);
        new UserContentDaoImpl$DeleteAdapter(roomDatabase);
        new UserContentDaoImpl$UpdateAdapter(roomDatabase);
        new UserContentDaoImpl$DeleteByTypeStatement(roomDatabase);
        new UserContentDaoImpl$DeleteAllStatement(roomDatabase);
    }

    /**
     * Picks one random row among those whose use flag is 1.
     */
    @Override // lib.page.core.UserContentDao
    public final UserContent getRandom() {
        UserContent userContent;
        // RANDOM() shuffles the matching rows and LIMIT 1 keeps the first, so each call may return
        // a different row. The 0 says the query has no bound arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM UserContent WHERE use = 1 ORDER BY RANDOM() LIMIT 1", 0);
        RoomDatabase roomDatabase = this.database;
        // Throws if called inside a suspending transaction, where this blocking read is not
        // allowed.
        roomDatabase.assertNotSuspendingTransaction();
        // The false and null mean the cursor is not copied into memory and no cancellation signal
        // is used.
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            // Indexes are looked up by column name, so column order in the table does not matter.
            // A missing column throws before any row is read.
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int rateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rate");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int useIndex = CursorUtil.getColumnIndexOrThrow(cursor, "use");
            int emotionCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "emotionCount");
            int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endDate");
            int param1Index = CursorUtil.getColumnIndexOrThrow(cursor, "param1");
            int param2Index = CursorUtil.getColumnIndexOrThrow(cursor, "param2");
            int param3Index = CursorUtil.getColumnIndexOrThrow(cursor, "param3");
            int backupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "backupId");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // An empty result, such as no row with use = 1, skips mapping and yields null.
            if (cursor.moveToFirst()) {
                userContent = new UserContent();
                String string = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                // Kotlin's null check throws for a NULL text column. A NULL in type, content,
                // imageUrl, param1, param2, param3 or backupId therefore aborts the read with an
                // exception, and the finally block still closes the cursor.
                Intrinsics.checkNotNullParameter(string, "<set-?>");
                userContent.type = string;
                String string2 = cursor.isNull(contentIndex) ? null : cursor.getString(contentIndex);
                Intrinsics.checkNotNullParameter(string2, "<set-?>");
                userContent.content = string2;
                userContent.rate = cursor.getInt(rateIndex);
                // date and endDate are read as longs, while rate, emotionCount and id use getInt.
                userContent.date = cursor.getLong(dateIndex);
                // Any nonzero stored value counts as true: 1 or 2 both give true, and 0 gives
                // false.
                userContent.use = cursor.getInt(useIndex) != 0;
                userContent.emotionCount = cursor.getInt(emotionCountIndex);
                String string3 = cursor.isNull(imageUrlIndex) ? null : cursor.getString(imageUrlIndex);
                Intrinsics.checkNotNullParameter(string3, "<set-?>");
                userContent.imageUrl = string3;
                userContent.endDate = cursor.getLong(endDateIndex);
                String string4 = cursor.isNull(param1Index) ? null : cursor.getString(param1Index);
                Intrinsics.checkNotNullParameter(string4, "<set-?>");
                userContent.param1 = string4;
                String string5 = cursor.isNull(param2Index) ? null : cursor.getString(param2Index);
                Intrinsics.checkNotNullParameter(string5, "<set-?>");
                userContent.param2 = string5;
                String string6 = cursor.isNull(param3Index) ? null : cursor.getString(param3Index);
                Intrinsics.checkNotNullParameter(string6, "<set-?>");
                userContent.param3 = string6;
                String string7 = cursor.isNull(backupIdIndex) ? null : cursor.getString(backupIdIndex);
                Intrinsics.checkNotNullParameter(string7, "<set-?>");
                userContent.backupId = string7;
                userContent.id = cursor.getInt(idIndex);
            } else {
                userContent = null;
            }
        } finally {
            // The cursor is closed and the pooled query released on both success and failure, so
            // neither leaks when mapping throws.
            cursor.close();
            query.release();
        }
        // Either the mapped entity or null reaches the caller only after cleanup has finished.
        return userContent;
    }

    /**
     * Same mapping as getRandom, restricted to rows that are in use and have non-empty content.
     */
    @Override // lib.page.core.UserContentDao
    public final UserContent getRandomWithContent() {
        UserContent userContent;
        // content != '' also drops rows whose content is NULL, because a comparison with NULL is
        // never true in SQL.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM UserContent WHERE content != '' AND use = 1 ORDER BY RANDOM() LIMIT 1", 0);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int rateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rate");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int useIndex = CursorUtil.getColumnIndexOrThrow(cursor, "use");
            int emotionCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "emotionCount");
            int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endDate");
            int param1Index = CursorUtil.getColumnIndexOrThrow(cursor, "param1");
            int param2Index = CursorUtil.getColumnIndexOrThrow(cursor, "param2");
            int param3Index = CursorUtil.getColumnIndexOrThrow(cursor, "param3");
            int backupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "backupId");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // moveToFirst is enough because LIMIT 1 yields at most one row.
            if (cursor.moveToFirst()) {
                userContent = new UserContent();
                String string = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                // As in getRandom, a NULL text column makes this check throw before the entity is
                // returned.
                Intrinsics.checkNotNullParameter(string, "<set-?>");
                userContent.type = string;
                String string2 = cursor.isNull(contentIndex) ? null : cursor.getString(contentIndex);
                Intrinsics.checkNotNullParameter(string2, "<set-?>");
                userContent.content = string2;
                userContent.rate = cursor.getInt(rateIndex);
                userContent.date = cursor.getLong(dateIndex);
                userContent.use = cursor.getInt(useIndex) != 0;
                userContent.emotionCount = cursor.getInt(emotionCountIndex);
                String string3 = cursor.isNull(imageUrlIndex) ? null : cursor.getString(imageUrlIndex);
                Intrinsics.checkNotNullParameter(string3, "<set-?>");
                userContent.imageUrl = string3;
                userContent.endDate = cursor.getLong(endDateIndex);
                String string4 = cursor.isNull(param1Index) ? null : cursor.getString(param1Index);
                Intrinsics.checkNotNullParameter(string4, "<set-?>");
                userContent.param1 = string4;
                String string5 = cursor.isNull(param2Index) ? null : cursor.getString(param2Index);
                Intrinsics.checkNotNullParameter(string5, "<set-?>");
                userContent.param2 = string5;
                String string6 = cursor.isNull(param3Index) ? null : cursor.getString(param3Index);
                Intrinsics.checkNotNullParameter(string6, "<set-?>");
                userContent.param3 = string6;
                String string7 = cursor.isNull(backupIdIndex) ? null : cursor.getString(backupIdIndex);
                Intrinsics.checkNotNullParameter(string7, "<set-?>");
                userContent.backupId = string7;
                userContent.id = cursor.getInt(idIndex);
            } else {
                // No usable row gives null, for example when every used row has empty content.
                userContent = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return userContent;
    }
}
