/*
 * Defines the Room database, at schema version 10, that holds guides, rich content, tours, pois
 * and points, and hands out one shared instance through a synchronized lazy getter. Each entity
 * table is reached through its own DAO, and deleteAll clears them one after another. An upgrade
 * from version 9 runs MIGRATION_9_10, and any other version gap falls back to rebuilding the
 * database, which loses the stored data.
 */
package de.dalrodex.rother_touren.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import android.content.Context
import de.dalrodex.rother_touren.model.Guide
import de.dalrodex.rother_touren.model.Poi
import de.dalrodex.rother_touren.model.Point
import de.dalrodex.rother_touren.model.RichContent
import de.dalrodex.rother_touren.model.Tour

@Database(entities = [Guide::class, RichContent::class, Tour::class, Poi::class, Point::class], version = 10)
@TypeConverters(Converters::class)
abstract class RotherDatabase : RoomDatabase() {

    abstract fun guideDao(): GuideDao
    abstract fun richContentDao(): RichContentDao
    abstract fun tourDao(): TourDao
    abstract fun poiDao(): PoiDao
    abstract fun pointDao(): PointDao

    fun deleteAll() {
        guideDao().deleteAll()
        tourDao().deleteAll()
        richContentDao().deleteAll()
        poiDao().deleteAll()
        pointDao().deleteAll()
    }

    companion object {
        val DB_NAME = "rother.db"
        /**
         * Stays null until the first getDatabase call.
         */
        var dbInstance: RotherDatabase? = null

        @JvmStatic
        @Synchronized
        fun getDatabase(context: Context): RotherDatabase? {
            if (dbInstance == null) {
                dbInstance = Room.databaseBuilder(context.applicationContext, RotherDatabase::class.java, DB_NAME)
                        .fallbackToDestructiveMigration()
                        .addMigrations(MIGRATION_9_10)
                        .build()
            }
            return dbInstance
        }
    }
}

/**
 * Adds itunesId and androidSku to the guide table as nullable TEXT columns and drops the Product
 * table, which no entity in this database maps.
 */
val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE $t_guide ADD itunesId TEXT;")
        database.execSQL("ALTER TABLE $t_guide ADD androidSku TEXT;")
        database.execSQL("DROP TABLE $t_product;")
    }
}
