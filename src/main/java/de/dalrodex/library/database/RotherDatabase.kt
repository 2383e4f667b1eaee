/*
 * Room database holding guides, tours, POIs, points and rich content, with Converters applied to
 * all entity fields. One shared instance is built on the first request and reused afterwards; Room
 * implements the DAO accessors.
 */
package de.dalrodex.library.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import de.dalrodex.library.model.Guide
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.Tour

@Database(
    entities = [Guide::class, Tour::class, RichContent::class, Poi::class, Point::class],
    version = 11,
    exportSchema = true
)
@TypeConverters(Converters::class)
abstract class RotherDatabase : RoomDatabase() {
    companion object {
        /**
         * Lazily created shared instance; creation is synchronized, so concurrent first calls
         * build only one.
         */
        var dbInstance: RotherDatabase? = null
        val DB_NAME = "rother.db"
        @JvmStatic
        @Synchronized
        fun getDatabase(context: Context): RotherDatabase? {
            if(dbInstance == null) {
                // applicationContext keeps the instance from holding an Activity; the listed
                // migrations run step by step, and any other version gap drops and recreates the
                // tables.
                dbInstance = Room.databaseBuilder(context.applicationContext, RotherDatabase::class.java, DB_NAME)
                    .fallbackToDestructiveMigration()
                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)
                    .build()
            }
            return dbInstance
        }
    }

    /**
     * Five separate statements with no transaction here, so a failure partway leaves earlier
     * tables cleared; like any blocking Room call it must run off the main thread.
     */
    fun deleteAll() {
        guideDao().deleteAll()
        tourDao().deleteAll()
        richContentDao().deleteAll()
        poiDao().deleteAll()
        pointDao().deleteAll()
    }

    abstract fun guideDao(): GuideDao

    abstract fun tourDao(): TourDao

    abstract fun richContentDao(): RichContentDao

    abstract fun poiDao(): PoiDao

    abstract fun pointDao(): PointDao
}
