/*
 * Stores and reads RichContent rows in a SQLite table through Room, implementing RichContentDao.
 * Writes go through three entity adapters (insert-or-replace, delete by id, update by id) or
 * through shared prepared statements bound with owner ids. Every write runs inside a database
 * transaction that is marked successful only after its statement finishes. The three per-owner
 * reads return LiveData that re-runs its query whenever the RichContent table is invalidated.
 * loadCustomListByTourIds and deleteByPoisId build their SQL per call, with one placeholder per
 * list element. A single Converters instance turns the items list into one text column and back,
 * and booleans are stored as 1 or 0.
 */
package de.dalrodex.rother_touren.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import de.dalrodex.rother_touren.model.RichContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class RichContentDao_Impl implements RichContentDao {
  /**
   * Database every statement and query runs on; it supplies the transactions and the invalidation
   * tracker the LiveData reads subscribe to.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance serves both directions: stringListToString on every insert and update,
   * stringToStringList on every read, so the two must stay inverse to each other.
   */
  private final Converters __converters = new Converters();

  /**
   * Insert adapter whose statement uses INSERT OR REPLACE, so a row whose id already exists is
   * overwritten instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRichContent;

  /**
   * Delete adapter keyed on id alone; every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRichContent;

  /**
   * Update adapter that rewrites all fourteen columns of the row matching the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRichContent;

  /**
   * Shared statements are compiled once and handed out through acquire/release; each method below
   * acquires one and releases it in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForGuide;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForTour;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForPoi;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Moves rows from one tourId to another; bound as (new, old) in updateTourId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTourId;

  public RichContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes 1 to 14 must follow the column order in the INSERT text exactly; adding a
    // column means changing both places.
    this.__insertionAdapterOfRichContent = new EntityInsertionAdapter<RichContent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so 0 is written as "no id" rather than as the
        // number 0. Any other id is written as given, and OR REPLACE then overwrites an existing
        // row with that id.
        return "INSERT OR REPLACE INTO `RichContent`(`attached`,`type`,`status`,`caption`,`imagekey`,`text`,`level`,`items`,`id`,`guideId`,`tourId`,`poiId`,`isPhotoContent`,`imageLocalPath`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RichContent value) {
        // Booleans are stored as 1 or 0; the read side maps any non-zero value back to true.
        stmt.bindLong(1, value.getAttached() ? 1L : 0L);
        // Android's bindString rejects null, so each nullable string field is routed to bindNull
        // instead.
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatus());
        }
        if (value.getCaption() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCaption());
        }
        if (value.getImagekey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImagekey());
        }
        if (value.getText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getText());
        }
        stmt.bindLong(7, value.getLevel());
        final String _tmp;
        // The converter may return null for the items list, and that case is then stored as SQL
        // NULL in slot 8.
        _tmp = __converters.stringListToString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // Slot 9 is the argument of nullif, so an id of 0 here becomes NULL in the table.
        stmt.bindLong(9, value.getId());
        stmt.bindLong(10, value.getGuideId());
        stmt.bindLong(11, value.getTourId());
        // poiId is bound from a long, while guideId and tourId come from int getters.
        stmt.bindLong(12, value.getPoiId());
        final int _tmp_1;
        // isPhotoContent uses the same 1/0 encoding that deleteAllForTour binds when it filters on
        // this column.
        _tmp_1 = value.isPhotoContent() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        if (value.getImageLocalPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageLocalPath());
        }
      }
    };
    this.__deletionAdapterOfRichContent = new EntityDeletionOrUpdateAdapter<RichContent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RichContent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RichContent value) {
        // Only the id is bound, so two entities with equal ids delete the same row; the second
        // delete matches nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRichContent = new EntityDeletionOrUpdateAdapter<RichContent>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, and the calling update() then rolls back
        // its whole transaction. Slot 15 (the WHERE id) and slot 9 (the SET id) are bound from the
        // same getter, so the id column is rewritten with its own value.
        return "UPDATE OR ABORT `RichContent` SET `attached` = ?,`type` = ?,`status` = ?,`caption` = ?,`imagekey` = ?,`text` = ?,`level` = ?,`items` = ?,`id` = ?,`guideId` = ?,`tourId` = ?,`poiId` = ?,`isPhotoContent` = ?,`imageLocalPath` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RichContent value) {
        stmt.bindLong(1, value.getAttached() ? 1L : 0L);
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatus());
        }
        if (value.getCaption() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCaption());
        }
        if (value.getImagekey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImagekey());
        }
        if (value.getText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getText());
        }
        // Same binding order as the insert adapter for slots 1 to 14; only slot 15 is extra.
        stmt.bindLong(7, value.getLevel());
        final String _tmp;
        _tmp = __converters.stringListToString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.getId());
        stmt.bindLong(10, value.getGuideId());
        stmt.bindLong(11, value.getTourId());
        stmt.bindLong(12, value.getPoiId());
        final int _tmp_1;
        _tmp_1 = value.isPhotoContent() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        if (value.getImageLocalPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageLocalPath());
        }
        // A RichContent whose id has no row matches nothing and is skipped without error.
        stmt.bindLong(15, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllForGuide = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RichContent WHERE guideId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForTour = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The photo flag is part of the filter, so one call removes either the photo rows or the
        // non-photo rows of a tour, never both.
        final String _query = "DELETE FROM RichContent WHERE tourId = ? AND isPhotoContent = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForPoi = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RichContent WHERE poiId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: it clears the whole table.
        final String _query = "DELETE FROM RichContent";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTourId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new tourId and the second is the old one; swapping the
        // arguments would move rows the other way.
        final String _query = "UPDATE RichContent SET tourId = ? WHERE tourId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RichContent... richContent) {
    // All given entities are inserted in one transaction. If any one throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
    __db.beginTransaction();
    try {
      // Each element is bound and executed in turn; an empty varargs array runs nothing and
      // commits an empty transaction.
      __insertionAdapterOfRichContent.insert(richContent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RichContent... richContent) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity, all inside this transaction.
      __deletionAdapterOfRichContent.handleMultiple(richContent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RichContent... richContent) {
    __db.beginTransaction();
    try {
      // A failing row, for example an OR ABORT constraint error, throws out of handleMultiple, so
      // earlier rows of the same call are rolled back too.
      __updateAdapterOfRichContent.handleMultiple(richContent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllForGuide(final int guideId) {
    // The statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it goes back to the shared slot even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForGuide.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, guideId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release must come after the last use of _stmt, because the next caller of acquire may get
      // and rebind the same object.
      __preparedStmtOfDeleteAllForGuide.release(_stmt);
    }
  }

  @Override
  public void deleteAllForTour(final int tourId, final boolean isPhotoContent) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForTour.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, tourId);
      _argIndex = 2;
      final int _tmp;
      // The flag is encoded as 1/0 to match the stored column. For example, deleteAllForTour(7,
      // true) binds 7 and 1 and deletes only tour 7's photo rows; its rows with isPhotoContent 0
      // remain.
      _tmp = isPhotoContent ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForTour.release(_stmt);
    }
  }

  @Override
  public void deleteAllForPoi(final long poiId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForPoi.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // poiId is bound as a long here, matching the long poiId column read back by the queries.
      _stmt.bindLong(_argIndex, poiId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForPoi.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Nothing is bound, because the query has no placeholders.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateTourId(final int newTourId, final int oldTourId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTourId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // For example, updateTourId(12, 3) binds 12 to the SET slot and 3 to the WHERE slot, moving
      // every row of tour 3 to tour 12.
      _stmt.bindLong(_argIndex, newTourId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, oldTourId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTourId.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RichContent>> loadAllForGuide(final int guideId) {
    // The query is acquired and bound once, at call time, and every later recompute reuses that
    // same bound statement.
    final String _sql = "SELECT * FROM RichContent WHERE guideId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, guideId);
    // compute runs when the LiveData gets an active observer and again after each invalidate(), so
    // observers receive a fresh list after every change to the table.
    return new ComputableLiveData<List<RichContent>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<RichContent> compute() {
        // The observer is created and registered only on the first compute; later recomputes find
        // it set and skip registration.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("RichContent") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Registered as a weak observer, so this LiveData object alone keeps it alive. Any write
          // to RichContent, whatever its guideId, triggers invalidate() and a full re-query.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name, so the column order of SELECT * does not matter.
          // A missing column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfAttached = _cursor.getColumnIndexOrThrow("attached");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfCaption = _cursor.getColumnIndexOrThrow("caption");
          final int _cursorIndexOfImagekey = _cursor.getColumnIndexOrThrow("imagekey");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
          final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("items");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfGuideId = _cursor.getColumnIndexOrThrow("guideId");
          final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
          final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
          final int _cursorIndexOfIsPhotoContent = _cursor.getColumnIndexOrThrow("isPhotoContent");
          final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
          // Sized from the row count; no matching rows yields an empty list, never null.
          final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RichContent _item;
            final boolean _tmpAttached;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttached);
            // Any non-zero stored value reads as true, mirroring the 1/0 written by the adapters.
            _tmpAttached = _tmp != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpCaption;
            _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            final String _tmpImagekey;
            _tmpImagekey = _cursor.getString(_cursorIndexOfImagekey);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final List<String> _tmpItems;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfItems);
            // The stored text, possibly NULL, is turned back into the items list by the same
            // converter used for writing.
            _tmpItems = __converters.stringToStringList(_tmp_1);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGuideId;
            _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            final long _tmpPoiId;
            // poiId is read with getLong; the other ids are read as ints.
            _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
            final boolean _tmpIsPhotoContent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
            _tmpIsPhotoContent = _tmp_2 != 0;
            final String _tmpImageLocalPath;
            _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
            // Arguments must follow the RichContent constructor's parameter order; it differs from
            // nothing else here, so a reordered constructor silently swaps fields of equal type.
            _item = new RichContent(_tmpAttached,_tmpType,_tmpStatus,_tmpCaption,_tmpImagekey,_tmpText,_tmpLevel,_tmpItems,_tmpId,_tmpGuideId,_tmpTourId,_tmpPoiId,_tmpIsPhotoContent,_tmpImageLocalPath);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping throws. The statement is not released here,
          // because later recomputes still need it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query goes back to Room's pool only when this LiveData holder is
        // garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<RichContent>> loadAllForTour(final int tourId) {
    // Same flow as loadAllForGuide, but filtered on tourId; rows of both photo kinds are returned.
    final String _sql = "SELECT * FROM RichContent WHERE tourId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    return new ComputableLiveData<List<RichContent>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<RichContent> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("RichContent") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Invalidation is table-wide, so writes to other tours also cause a re-query here.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAttached = _cursor.getColumnIndexOrThrow("attached");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfCaption = _cursor.getColumnIndexOrThrow("caption");
          final int _cursorIndexOfImagekey = _cursor.getColumnIndexOrThrow("imagekey");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
          final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("items");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfGuideId = _cursor.getColumnIndexOrThrow("guideId");
          final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
          final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
          final int _cursorIndexOfIsPhotoContent = _cursor.getColumnIndexOrThrow("isPhotoContent");
          final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
          final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RichContent _item;
            final boolean _tmpAttached;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttached);
            _tmpAttached = _tmp != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpCaption;
            _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            final String _tmpImagekey;
            _tmpImagekey = _cursor.getString(_cursorIndexOfImagekey);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final List<String> _tmpItems;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfItems);
            _tmpItems = __converters.stringToStringList(_tmp_1);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGuideId;
            _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            final long _tmpPoiId;
            _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
            final boolean _tmpIsPhotoContent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
            _tmpIsPhotoContent = _tmp_2 != 0;
            final String _tmpImageLocalPath;
            _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
            _item = new RichContent(_tmpAttached,_tmpType,_tmpStatus,_tmpCaption,_tmpImagekey,_tmpText,_tmpLevel,_tmpItems,_tmpId,_tmpGuideId,_tmpTourId,_tmpPoiId,_tmpIsPhotoContent,_tmpImageLocalPath);
            _result.add(_item);
          }
          // An empty list, not null, is returned when the tour has no rows.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released at collection time, as in the guide variant.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<RichContent>> loadAllForPoi(final long poiId) {
    // Same flow as loadAllForGuide, but filtered on the long poiId.
    final String _sql = "SELECT * FROM RichContent WHERE poiId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, poiId);
    return new ComputableLiveData<List<RichContent>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<RichContent> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("RichContent") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // As above, any change to the table recomputes this list.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAttached = _cursor.getColumnIndexOrThrow("attached");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfCaption = _cursor.getColumnIndexOrThrow("caption");
          final int _cursorIndexOfImagekey = _cursor.getColumnIndexOrThrow("imagekey");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
          final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("items");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfGuideId = _cursor.getColumnIndexOrThrow("guideId");
          final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
          final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
          final int _cursorIndexOfIsPhotoContent = _cursor.getColumnIndexOrThrow("isPhotoContent");
          final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
          final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RichContent _item;
            final boolean _tmpAttached;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttached);
            _tmpAttached = _tmp != 0;
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpCaption;
            _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            final String _tmpImagekey;
            _tmpImagekey = _cursor.getString(_cursorIndexOfImagekey);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final List<String> _tmpItems;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfItems);
            _tmpItems = __converters.stringToStringList(_tmp_1);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGuideId;
            _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            final long _tmpPoiId;
            _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
            final boolean _tmpIsPhotoContent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
            _tmpIsPhotoContent = _tmp_2 != 0;
            final String _tmpImageLocalPath;
            _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
            _item = new RichContent(_tmpAttached,_tmpType,_tmpStatus,_tmpCaption,_tmpImagekey,_tmpText,_tmpLevel,_tmpItems,_tmpId,_tmpGuideId,_tmpTourId,_tmpPoiId,_tmpIsPhotoContent,_tmpImageLocalPath);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when the holder is finalized.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronous read that runs on the caller's thread without LiveData or an observer. It returns
   * rows whose tourId is in the first list or whose poiId is in the second.
   */
  @Override
  public List<RichContent> loadCustomListByTourIds(final List<Integer> tourIds,
      final List<Long> poiIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM RichContent WHERE tourId IN (");
    final int _inputSize = tourIds.size();
    // One placeholder per element. For example, tourIds [3, 4] and poiIds [9] give "tourId IN
    // (?,?) OR poiId IN (?)" with _argCount 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR poiId IN (");
    final int _inputSize_1 = poiIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : tourIds) {
      // A null element is bound as NULL; since NULL never compares equal under IN, it matches no
      // row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Poi values start right after the tour slots, at index 3 for the example of two tour ids.
    _argIndex = 1 + _inputSize;
    for (Long _item_1 : poiIds) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // No transaction is opened here, because this is a single read.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAttached = _cursor.getColumnIndexOrThrow("attached");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfCaption = _cursor.getColumnIndexOrThrow("caption");
      final int _cursorIndexOfImagekey = _cursor.getColumnIndexOrThrow("imagekey");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfItems = _cursor.getColumnIndexOrThrow("items");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGuideId = _cursor.getColumnIndexOrThrow("guideId");
      final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
      final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
      final int _cursorIndexOfIsPhotoContent = _cursor.getColumnIndexOrThrow("isPhotoContent");
      final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
      // The result may contain each row once even if it matches both lists, because the OR is
      // evaluated per row.
      final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RichContent _item_2;
        final boolean _tmpAttached;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAttached);
        _tmpAttached = _tmp != 0;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpCaption;
        _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        final String _tmpImagekey;
        _tmpImagekey = _cursor.getString(_cursorIndexOfImagekey);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final List<String> _tmpItems;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfItems);
        _tmpItems = __converters.stringToStringList(_tmp_1);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpGuideId;
        _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
        final int _tmpTourId;
        _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final boolean _tmpIsPhotoContent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
        _tmpIsPhotoContent = _tmp_2 != 0;
        final String _tmpImageLocalPath;
        _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
        _item_2 = new RichContent(_tmpAttached,_tmpType,_tmpStatus,_tmpCaption,_tmpImagekey,_tmpText,_tmpLevel,_tmpItems,_tmpId,_tmpGuideId,_tmpTourId,_tmpPoiId,_tmpIsPhotoContent,_tmpImageLocalPath);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      // This query is built for one call only, so it is released right after the cursor is closed.
      _statement.release();
    }
  }

  /**
   * Deletes all rows whose poiId is in the list, in one statement. The SQL is built and compiled
   * on every call, unlike the shared statements above.
   */
  @Override
  public void deleteByPoisId(final List<Long> poisIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM RichContent WHERE poiId IN (");
    final int _inputSize = poisIds.size();
    // For example, poisIds [5, 6] yield "DELETE FROM RichContent WHERE poiId IN (?,?)", bound to 5
    // and 6.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : poisIds) {
      // A null element binds NULL, which matches no row under IN.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction begins; only its execution runs
    // inside the transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
