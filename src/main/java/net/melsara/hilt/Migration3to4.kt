/*
 * Room migration from schema 3 to 4 that creates the RandomItem table and adds columns to
 * Bookmark, Property and MyContent, all within one migrate call.
 */
package net.melsara.hilt

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3to4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("CREATE TABLE RandomItem ( `index` INTEGER NOT NULL, item_id INTEGER NOT NULL, subject_code INTEGER, category_code INTEGER, item_index INTEGER, PRIMARY KEY(`index` AUTOINCREMENT) )")
                // A NOT NULL column added by ALTER TABLE needs a default, so existing bookmarks
                // get random_index 0 and existing properties get subject_code 1.
                execSQL("ALTER TABLE `Bookmark` ADD COLUMN `random_index` INTEGER NOT NULL DEFAULT 0")
                execSQL("ALTER TABLE `Property` ADD COLUMN `subject_code` INTEGER NOT NULL DEFAULT 1")
                execSQL("ALTER TABLE `Property` ADD COLUMN `category_code` INTEGER DEFAULT NULL")
                // The image and sub content columns are nullable text, so old rows read back as
                // null.
                execSQL("ALTER TABLE `MyContent` ADD COLUMN `image1` TEXT   DEFAULT null")
                execSQL("ALTER TABLE `MyContent` ADD COLUMN `image2` TEXT  DEFAULT null")
                execSQL("ALTER TABLE `MyContent` ADD COLUMN `image3` TEXT   DEFAULT null")
                execSQL("ALTER TABLE `MyContent` ADD COLUMN `image4` TEXT   DEFAULT null")
                execSQL("ALTER TABLE `MyContent` ADD COLUMN `image5` TEXT   DEFAULT null")
                execSQL("ALTER TABLE `MyContent` ADD COLUMN `sub_content1` TEXT   DEFAULT null")
            }
        }
    }
