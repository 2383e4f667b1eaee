/*
 * Provides the SQLite layer behind RotherDatabase for five tables: Guide, RichContent, Tour, Poi
 * and Point. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and checks those
 * tables, and passes that callback to the open-helper factory from the DatabaseConfiguration. The
 * invalidation tracker watches the same five table names, so any table added to the schema must be
 * added in every place here. Each DAO accessor builds its implementation lazily, once per database
 * instance. clearAllTables empties every table in one transaction, then checkpoints and vacuums
 * the file.
 */
package de.dalrodex.rother_touren.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class RotherDatabase_Impl extends RotherDatabase {
  // Null until guideDao() is first called. Volatile lets the unlocked first read in the accessor
  // see a fully built instance written by another thread; the other DAO fields work the same way.
  private volatile GuideDao _guideDao;

  private volatile TourDao _tourDao;

  private volatile RichContentDao _richContentDao;

  private volatile PoiDao _poiDao;

  private volatile PointDao _pointDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 10 is the schema version used when choosing migrations. The first string
    // after the delegate must equal the identity_hash row that createAllTables writes, because
    // RoomOpenHelper compares the two when the database opens and rejects a mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeat run harmless. Guide.id is a plain INTEGER primary key
        // without AUTOINCREMENT, so rows keep whatever id they are inserted with; itunesId and
        // androidSku are the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Guide` (`id` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `changedAt` TEXT NOT NULL, `name` TEXT NOT NULL, `creator` TEXT NOT NULL, `elementIds` TEXT NOT NULL, `status` TEXT NOT NULL, `tags` TEXT NOT NULL, `center` TEXT NOT NULL, `itunesId` TEXT, `androidSku` TEXT, `elementsNr` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Unlike Guide, RichContent.id is AUTOINCREMENT, so SQLite assigns it and never reuses ids
        // of deleted rows. guideId, tourId and poiId are NOT NULL but are not declared as foreign
        // keys, so the schema does not check that the referenced rows exist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RichContent` (`attached` INTEGER NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `caption` TEXT NOT NULL, `imagekey` TEXT NOT NULL, `text` TEXT NOT NULL, `level` INTEGER NOT NULL, `items` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guideId` INTEGER NOT NULL, `tourId` INTEGER NOT NULL, `poiId` INTEGER NOT NULL, `isPhotoContent` INTEGER NOT NULL, `imageLocalPath` TEXT)");
        // Tour also takes caller-supplied ids, and guideId is a plain NOT NULL integer rather than
        // a foreign key. Every column is NOT NULL, so each insert must supply all 23 values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Tour` (`id` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `changedAt` TEXT NOT NULL, `name` TEXT NOT NULL, `creator` TEXT NOT NULL, `recordedAt` TEXT NOT NULL, `startpoint` TEXT NOT NULL, `distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `mobile` INTEGER NOT NULL, `status` TEXT NOT NULL, `sport` TEXT NOT NULL, `tags` TEXT NOT NULL, `altUp` REAL NOT NULL, `altDown` REAL NOT NULL, `altDiff` REAL NOT NULL, `constitution` INTEGER NOT NULL, `score` INTEGER NOT NULL, `pictograms` TEXT NOT NULL, `difficulty` TEXT NOT NULL, `guideId` INTEGER NOT NULL, `isUploaded` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Poi` (`id` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `changedAt` TEXT NOT NULL, `category` INTEGER NOT NULL, `point` TEXT NOT NULL, `content` TEXT NOT NULL, `name` TEXT NOT NULL, `creator` TEXT NOT NULL, `tags` TEXT NOT NULL, `coordinateIndex` INTEGER NOT NULL, `imageLocalPath` TEXT, `tourId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Point ids are assigned by SQLite. tourId is not a foreign key, so removing a Tour row
        // does not cascade to its points at the schema level.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Point` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `y` REAL NOT NULL, `x` REAL NOT NULL, `z` REAL NOT NULL, `time` TEXT NOT NULL, `tourId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, even if table
        // creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2d17fb5cfe3ce779f09d44a77451a655\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place; when tables are recreated, createAllTables
        // overwrites its row instead of adding a second one.
        _db.execSQL("DROP TABLE IF EXISTS `Guide`");
        _db.execSQL("DROP TABLE IF EXISTS `RichContent`");
        _db.execSQL("DROP TABLE IF EXISTS `Tour`");
        _db.execSQL("DROP TABLE IF EXISTS `Poi`");
        _db.execSQL("DROP TABLE IF EXISTS `Point`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded. The index
        // loop calls the callbacks in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised before any user callback runs,
        // so callbacks can already query through the database and have their writes tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after a migration. It builds the expected TableInfo for each table and compares it
        // with what TableInfo.read finds in the real file, and stops at the first table that
        // differs. Column arguments are name, SQL type, NOT NULL flag and primary-key position.
        // Example: a migration that created Guide.itunesId as NOT NULL would read back
        // notNull=true against the expected false here, so this check throws.
        final HashMap<String, TableInfo.Column> _columnsGuide = new HashMap<String, TableInfo.Column>(13);
        _columnsGuide.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGuide.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0));
        _columnsGuide.put("changedAt", new TableInfo.Column("changedAt", "TEXT", true, 0));
        _columnsGuide.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsGuide.put("creator", new TableInfo.Column("creator", "TEXT", true, 0));
        _columnsGuide.put("elementIds", new TableInfo.Column("elementIds", "TEXT", true, 0));
        _columnsGuide.put("status", new TableInfo.Column("status", "TEXT", true, 0));
        _columnsGuide.put("tags", new TableInfo.Column("tags", "TEXT", true, 0));
        _columnsGuide.put("center", new TableInfo.Column("center", "TEXT", true, 0));
        _columnsGuide.put("itunesId", new TableInfo.Column("itunesId", "TEXT", false, 0));
        _columnsGuide.put("androidSku", new TableInfo.Column("androidSku", "TEXT", false, 0));
        _columnsGuide.put("elementsNr", new TableInfo.Column("elementsNr", "INTEGER", true, 0));
        _columnsGuide.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        // Empty foreign-key and index sets are part of the comparison: a migration that added an
        // index to Guide would make the table fail validation unless it is also added here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuide = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuide = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGuide = new TableInfo("Guide", _columnsGuide, _foreignKeysGuide, _indicesGuide);
        final TableInfo _existingGuide = TableInfo.read(_db, "Guide");
        // The message prints both descriptions, so a failing migration shows exactly which columns
        // differ.
        if (! _infoGuide.equals(_existingGuide)) {
          throw new IllegalStateException("Migration didn't properly handle Guide(de.dalrodex.rother_touren.model.Guide).\n"
                  + " Expected:\n" + _infoGuide + "\n"
                  + " Found:\n" + _existingGuide);
        }
        // Capacity 14 matches the 14 columns created for RichContent.
        final HashMap<String, TableInfo.Column> _columnsRichContent = new HashMap<String, TableInfo.Column>(14);
        _columnsRichContent.put("attached", new TableInfo.Column("attached", "INTEGER", true, 0));
        _columnsRichContent.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsRichContent.put("status", new TableInfo.Column("status", "TEXT", true, 0));
        _columnsRichContent.put("caption", new TableInfo.Column("caption", "TEXT", true, 0));
        _columnsRichContent.put("imagekey", new TableInfo.Column("imagekey", "TEXT", true, 0));
        _columnsRichContent.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        _columnsRichContent.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        _columnsRichContent.put("items", new TableInfo.Column("items", "TEXT", true, 0));
        // Primary-key position 1 marks id as the only key column, even though it is ninth in the
        // CREATE statement; the map is keyed by name, so column order never matters in the
        // comparison.
        _columnsRichContent.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRichContent.put("guideId", new TableInfo.Column("guideId", "INTEGER", true, 0));
        _columnsRichContent.put("tourId", new TableInfo.Column("tourId", "INTEGER", true, 0));
        _columnsRichContent.put("poiId", new TableInfo.Column("poiId", "INTEGER", true, 0));
        _columnsRichContent.put("isPhotoContent", new TableInfo.Column("isPhotoContent", "INTEGER", true, 0));
        // imageLocalPath is the only nullable RichContent column, matching its lack of NOT NULL in
        // createAllTables.
        _columnsRichContent.put("imageLocalPath", new TableInfo.Column("imageLocalPath", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRichContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRichContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRichContent = new TableInfo("RichContent", _columnsRichContent, _foreignKeysRichContent, _indicesRichContent);
        final TableInfo _existingRichContent = TableInfo.read(_db, "RichContent");
        if (! _infoRichContent.equals(_existingRichContent)) {
          throw new IllegalStateException("Migration didn't properly handle RichContent(de.dalrodex.rother_touren.model.RichContent).\n"
                  + " Expected:\n" + _infoRichContent + "\n"
                  + " Found:\n" + _existingRichContent);
        }
        // Tour has 23 columns; a column added to the CREATE statement without a matching entry
        // here makes every migrated database fail this check.
        final HashMap<String, TableInfo.Column> _columnsTour = new HashMap<String, TableInfo.Column>(23);
        _columnsTour.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTour.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0));
        _columnsTour.put("changedAt", new TableInfo.Column("changedAt", "TEXT", true, 0));
        _columnsTour.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsTour.put("creator", new TableInfo.Column("creator", "TEXT", true, 0));
        _columnsTour.put("recordedAt", new TableInfo.Column("recordedAt", "TEXT", true, 0));
        _columnsTour.put("startpoint", new TableInfo.Column("startpoint", "TEXT", true, 0));
        _columnsTour.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        _columnsTour.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsTour.put("mobile", new TableInfo.Column("mobile", "INTEGER", true, 0));
        _columnsTour.put("status", new TableInfo.Column("status", "TEXT", true, 0));
        _columnsTour.put("sport", new TableInfo.Column("sport", "TEXT", true, 0));
        _columnsTour.put("tags", new TableInfo.Column("tags", "TEXT", true, 0));
        _columnsTour.put("altUp", new TableInfo.Column("altUp", "REAL", true, 0));
        _columnsTour.put("altDown", new TableInfo.Column("altDown", "REAL", true, 0));
        _columnsTour.put("altDiff", new TableInfo.Column("altDiff", "REAL", true, 0));
        _columnsTour.put("constitution", new TableInfo.Column("constitution", "INTEGER", true, 0));
        _columnsTour.put("score", new TableInfo.Column("score", "INTEGER", true, 0));
        _columnsTour.put("pictograms", new TableInfo.Column("pictograms", "TEXT", true, 0));
        _columnsTour.put("difficulty", new TableInfo.Column("difficulty", "TEXT", true, 0));
        _columnsTour.put("guideId", new TableInfo.Column("guideId", "INTEGER", true, 0));
        _columnsTour.put("isUploaded", new TableInfo.Column("isUploaded", "INTEGER", true, 0));
        _columnsTour.put("isCustom", new TableInfo.Column("isCustom", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTour = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTour = new TableInfo("Tour", _columnsTour, _foreignKeysTour, _indicesTour);
        final TableInfo _existingTour = TableInfo.read(_db, "Tour");
        if (! _infoTour.equals(_existingTour)) {
          throw new IllegalStateException("Migration didn't properly handle Tour(de.dalrodex.rother_touren.model.Tour).\n"
                  + " Expected:\n" + _infoTour + "\n"
                  + " Found:\n" + _existingTour);
        }
        // Poi keeps the same pattern: caller-supplied id as key 1 and only imageLocalPath
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsPoi = new HashMap<String, TableInfo.Column>(12);
        _columnsPoi.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPoi.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0));
        _columnsPoi.put("changedAt", new TableInfo.Column("changedAt", "TEXT", true, 0));
        _columnsPoi.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
        _columnsPoi.put("point", new TableInfo.Column("point", "TEXT", true, 0));
        _columnsPoi.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsPoi.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsPoi.put("creator", new TableInfo.Column("creator", "TEXT", true, 0));
        _columnsPoi.put("tags", new TableInfo.Column("tags", "TEXT", true, 0));
        _columnsPoi.put("coordinateIndex", new TableInfo.Column("coordinateIndex", "INTEGER", true, 0));
        _columnsPoi.put("imageLocalPath", new TableInfo.Column("imageLocalPath", "TEXT", false, 0));
        _columnsPoi.put("tourId", new TableInfo.Column("tourId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoi = new TableInfo("Poi", _columnsPoi, _foreignKeysPoi, _indicesPoi);
        final TableInfo _existingPoi = TableInfo.read(_db, "Poi");
        if (! _infoPoi.equals(_existingPoi)) {
          throw new IllegalStateException("Migration didn't properly handle Poi(de.dalrodex.rother_touren.model.Poi).\n"
                  + " Expected:\n" + _infoPoi + "\n"
                  + " Found:\n" + _existingPoi);
        }
        // Point's expected layout mirrors its CREATE statement: id is key position 1 and the other
        // five columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPoint = new HashMap<String, TableInfo.Column>(6);
        _columnsPoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPoint.put("y", new TableInfo.Column("y", "REAL", true, 0));
        _columnsPoint.put("x", new TableInfo.Column("x", "REAL", true, 0));
        _columnsPoint.put("z", new TableInfo.Column("z", "REAL", true, 0));
        _columnsPoint.put("time", new TableInfo.Column("time", "TEXT", true, 0));
        _columnsPoint.put("tourId", new TableInfo.Column("tourId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoint = new TableInfo("Point", _columnsPoint, _foreignKeysPoint, _indicesPoint);
        final TableInfo _existingPoint = TableInfo.read(_db, "Point");
        if (! _infoPoint.equals(_existingPoint)) {
          throw new IllegalStateException("Migration didn't properly handle Point(de.dalrodex.rother_touren.model.Point).\n"
                  + " Expected:\n" + _infoPoint + "\n"
                  + " Found:\n" + _existingPoint);
        }
      }
    }, "2d17fb5cfe3ce779f09d44a77451a655", "a18580bda512af2e264b12eaee4a082d");
    // The file name comes from the configuration, so the helper opens the same database that
    // RoomDatabase was configured with; the callback above runs its create, open and migration
    // steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory decides the concrete helper class. The helper is returned as is, and
    // the database file is created or opened by the callback on first access, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the table names in createAllTables exactly; writes to these tables
    // through the database mark them changed so observers can re-query.
    return new InvalidationTracker(this, "Guide","RichContent","Tour","Poi","Point");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, unless main-thread queries were allowed in the
    // configuration, because the deletes and VACUUM can block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction: if any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Guide`");
      _db.execSQL("DELETE FROM `RichContent`");
      _db.execSQL("DELETE FROM `Tour`");
      _db.execSQL("DELETE FROM `Poi`");
      _db.execSQL("DELETE FROM `Point`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs whether or not the deletes succeeded, so the transaction is always
      // closed before the maintenance steps.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file before VACUUM rebuilds
      // it; the returned cursor is closed right away because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer transaction that endTransaction did not finish.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GuideDao guideDao() {
    // The fast path returns the cached instance without locking. The synchronized re-check ensures
    // that two racing first calls still build only one GuideDao_Impl.
    if (_guideDao != null) {
      return _guideDao;
    } else {
      synchronized(this) {
        if(_guideDao == null) {
          _guideDao = new GuideDao_Impl(this);
        }
        return _guideDao;
      }
    }
  }

  @Override
  public TourDao tourDao() {
    // Same lazy, once-only creation as guideDao, guarded by the shared lock on this database.
    if (_tourDao != null) {
      return _tourDao;
    } else {
      synchronized(this) {
        if(_tourDao == null) {
          _tourDao = new TourDao_Impl(this);
        }
        return _tourDao;
      }
    }
  }

  @Override
  public RichContentDao richContentDao() {
    // Same pattern for RichContent; every accessor locks on this, so first calls to different DAOs
    // also wait for each other briefly.
    if (_richContentDao != null) {
      return _richContentDao;
    } else {
      synchronized(this) {
        if(_richContentDao == null) {
          _richContentDao = new RichContentDao_Impl(this);
        }
        return _richContentDao;
      }
    }
  }

  @Override
  public PoiDao poiDao() {
    // Same lazy, once-only creation for the Poi DAO.
    if (_poiDao != null) {
      return _poiDao;
    } else {
      synchronized(this) {
        if(_poiDao == null) {
          _poiDao = new PoiDao_Impl(this);
        }
        return _poiDao;
      }
    }
  }

  @Override
  public PointDao pointDao() {
    // Same lazy, once-only creation for the Point DAO; after the first call, the instance stays
    // cached for the life of this database object.
    if (_pointDao != null) {
      return _pointDao;
    } else {
      synchronized(this) {
        if(_pointDao == null) {
          _pointDao = new PointDao_Impl(this);
        }
        return _pointDao;
      }
    }
  }
}
