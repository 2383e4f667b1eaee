/*
 * Schema migrations that RotherDatabase registers for upgrading from version 9 to 11.
 */
@file:JvmName("RotherDatabaseKt")

package de.dalrodex.library.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import de.dalrodex.library.R
import de.dalrodex.library.getAppContext

val MIGRATION_9_10 = object : Migration(9,10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The added columns are nullable TEXT, so existing guides hold null in them.
        database.execSQL("ALTER TABLE Guide ADD itunesId TEXT;")
        database.execSQL("ALTER TABLE Guide ADD androidSku TEXT;")
        database.execSQL("DROP TABLE Product;")
    }
}

val MIGRATION_10_11 = object : Migration(10,11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Guide ADD clientGroup TEXT;")

        val apiGroup = getAppContext().getString(R.string.api_group)
        // Fills the new column for existing guides with the app's api_group string, so
        // group-filtered guide queries still find them.
        database.execSQL("UPDATE Guide SET clientGroup = '"+apiGroup+"';")
    }
}
