/*
 * Opens a named SQLite database at schema version 3 and turns on foreign keys for each connection
 * before create or upgrade runs; both callbacks build a fresh schema object from schemaFactory
 * over the open database and pass it to creator or upgrader.
 */
package lib.page.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(
    context: Context,
    name: String,
    creator: CreateCallback,
    val schemaFactory: SchemaFactory,
    upgrader: UpgradeCallback
) : SQLiteOpenHelper(context, name, null, 3) {
    val creator: DatabaseCreator = creator
    val upgrader: DatabaseUpgrader = upgrader

    override fun onConfigure(db: SQLiteDatabase) {
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        val schema = schemaFactory.create(db)
        creator.create(schema)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val schema = schemaFactory.create(db)
        upgrader.upgrade(schema, oldVersion, newVersion)
    }

}
