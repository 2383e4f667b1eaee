/*
 * Stores, changes and reads RichContent rows in a SQLite table through Room, binding each object's
 * fourteen properties to columns and rebuilding objects from cursor rows. The constructor compiles
 * the insert, delete and update adapters and five shared statements once against the given
 * RoomDatabase, and every write method then runs inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. The three load methods return
 * LiveData whose query reruns whenever the RichContent table changes. loadCustomListByTourIds and
 * deleteByPoisId instead build their SQL per call with one placeholder per list element. The items
 * list passes through the shared Converters instance on both the write and the read path.
 */
package de.dalrodex.library.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dalrodex.library.model.RichContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every field is final and set once in the constructor, so an instance keeps no per-call state
 * apart from the compiled statements it lends out and takes back.
 */
public final class RichContentDao_Impl implements RichContentDao {
  /**
   * One converter serves both directions: binding turns the items list into a single string
   * column, and reading turns that string back into a list, so both conversions must stay inverse
   * to each other.
   */
  private final Converters __converters = new Converters();

  /**
   * Database every adapter and statement is compiled against and on which every transaction here
   * is begun and ended.
   */
  private final RoomDatabase __db;

  /**
   * Adapter whose INSERT OR REPLACE statement overwrites any existing row with a clashing key
   * instead of failing.
   */
  private final EntityInsertionAdapter<RichContent> __insertionAdapterOfRichContent;

  /**
   * Deletes one row per object, matched on id alone.
   */
  private final EntityDeletionOrUpdateAdapter<RichContent> __deletionAdapterOfRichContent;

  /**
   * Rewrites every column of the row whose id equals the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<RichContent> __updateAdapterOfRichContent;

  /**
   * Shared statements are compiled once and lent out by acquire, so every use below hands them
   * back with release in a finally block; otherwise they could not be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForGuide;

  /**
   * Matches on tour and photo flag together, so one call removes either a tour's photo rows or its
   * other rows, never both at once.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForTour;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForPoi;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reassigns rows from one tour id to another without touching any other column.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTourId;

  public RichContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRichContent = new EntityInsertionAdapter<RichContent>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 9 is wrapped in nullif, so an id of 0 is stored as NULL and the table's key
        // rules choose the id instead. Any other id replaces the row already holding it, because
        // of OR REPLACE.
        return "INSERT OR REPLACE INTO `RichContent` (`attached`,`type`,`status`,`caption`,`imagekey`,`text`,`level`,`items`,`id`,`guideId`,`tourId`,`poiId`,`isPhotoContent`,`imageLocalPath`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RichContent value) {
        // Booleans are stored as 1 or 0. The read paths treat any non-zero value as true.
        stmt.bindLong(1, value.getAttached() ? 1L : 0L);
        // A null string is bound as SQL NULL, not as an empty string, so it reads back as null.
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
        // Placeholder numbers follow the column order in the INSERT text; reordering either one
        // without the other would put values into the wrong columns.
        stmt.bindLong(7, value.getLevel());
        final String _tmp;
        // The list goes into a single text column. A null result from the converter is stored as
        // NULL.
        _tmp = __converters.stringListToString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // Bound as a plain long, but the SQL turns 0 into NULL at this position.
        stmt.bindLong(9, value.getId());
        stmt.bindLong(10, value.getGuideId());
        stmt.bindLong(11, value.getTourId());
        stmt.bindLong(12, value.getPoiId());
        stmt.bindLong(13, value.isPhotoContent() ? 1L : 0L);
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
        // Only the id takes part, so the other fields of the passed objects do not affect which
        // row is removed.
        return "DELETE FROM `RichContent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RichContent value) {
        // An object whose id matches no row deletes nothing and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRichContent = new EntityDeletionOrUpdateAdapter<RichContent>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, which throws and so leaves the
        // surrounding transaction without its success mark. The id column is also set, to the same
        // value it is matched on.
        return "UPDATE OR ABORT `RichContent` SET `attached` = ?,`type` = ?,`status` = ?,`caption` = ?,`imagekey` = ?,`text` = ?,`level` = ?,`items` = ?,`id` = ?,`guideId` = ?,`tourId` = ?,`poiId` = ?,`isPhotoContent` = ?,`imageLocalPath` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RichContent value) {
        // Placeholders 1 to 14 repeat the insert binding exactly; only placeholder 15 is added.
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
        stmt.bindLong(13, value.isPhotoContent() ? 1L : 0L);
        if (value.getImageLocalPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageLocalPath());
        }
        // Placeholder 15 feeds the WHERE clause. For example, an object with id 42 runs SET ... id
        // = 42 ... WHERE id = 42, and an id not in the table updates nothing.
        stmt.bindLong(15, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllForGuide = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of one guide, regardless of tour, point or photo flag.
        final String _query = "DELETE FROM RichContent WHERE guideId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForTour = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RichContent WHERE tourId = ? AND isPhotoContent = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForPoi = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row tied to one point id.
        final String _query = "DELETE FROM RichContent WHERE poiId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the table; no argument is bound.
        final String _query = "DELETE FROM RichContent";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTourId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new id is the first placeholder and the old id the second; the methods below bind
        // them in that order.
        final String _query = "UPDATE RichContent SET tourId = ? WHERE tourId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RichContent... richContentParts) {
    // Room throws here if the thread is inside a coroutine-based transaction, where a blocking
    // call like this one must not run.
    __db.assertNotSuspendingTransaction();
    // All passed objects are written in one transaction, so an exception on any of them rolls back
    // the whole batch. An empty array just opens and commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRichContent.insert(richContentParts);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. If an exception skipped it,
      // the changes are rolled back while the exception still propagates.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RichContent... richContentParts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the id-matched delete once per element. The count of rows removed is not returned.
      __deletionAdapterOfRichContent.handleMultiple(richContentParts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RichContent... richContentParts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element updates the row with its own id; a failure on a later element also undoes the
      // earlier ones.
      __updateAdapterOfRichContent.handleMultiple(richContentParts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllForGuide(final int guideId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before binding, so its argument slots belong to this call
    // until release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForGuide.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction opens; only the execution is inside it.
    _stmt.bindLong(_argIndex, guideId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and inside finally, so the statement goes back for
      // reuse even when the delete throws.
      __preparedStmtOfDeleteAllForGuide.release(_stmt);
    }
  }

  @Override
  public void deleteAllForTour(final int tourId, final boolean isPhotoContent) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForTour.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tourId);
    _argIndex = 2;
    // The flag is bound as 1 or 0, matching how insert and update store it. For example, (5, true)
    // removes only tour 5's photo rows.
    _stmt.bindLong(_argIndex, isPhotoContent ? 1L : 0L);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForTour.release(_stmt);
    }
  }

  @Override
  public void deleteAllForPoi(final long poiId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForPoi.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, poiId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForPoi.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No arguments need binding, so the statement is executed as acquired.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateTourId(final int newTourId, final int oldTourId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTourId.acquire();
    int _argIndex = 1;
    // For example, updateTourId(9, 3) binds 9 then 3 and moves every row of tour 3 to tour 9.
    // Equal ids change nothing visible.
    _stmt.bindLong(_argIndex, newTourId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldTourId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTourId.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RichContent>> loadAllForGuide(final int guideId) {
    // SELECT * returns all columns; the reader below finds each column by name, so the column
    // order in the table does not matter.
    final String _sql = "SELECT * FROM RichContent WHERE guideId = ?";
    // A pooled query object with room for one argument; the LiveData callable keeps it and reuses
    // it on every rerun.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, guideId);
    // Room reruns the callable on a background thread while the LiveData is observed and again
    // after writes to the RichContent table invalidate it. Passing false means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"RichContent"}, false, new Callable<List<RichContent>>() {
      @Override
      public List<RichContent> call() throws Exception {
        // The cursor is not copied and no cancellation signal is given.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each lookup throws if the named column is missing from the result, so a renamed column
          // fails here rather than yielding wrong data.
          final int _cursorIndexOfAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "attached");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
          final int _cursorIndexOfImagekey = CursorUtil.getColumnIndexOrThrow(_cursor, "imagekey");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuideId = CursorUtil.getColumnIndexOrThrow(_cursor, "guideId");
          final int _cursorIndexOfTourId = CursorUtil.getColumnIndexOrThrow(_cursor, "tourId");
          final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
          final int _cursorIndexOfIsPhotoContent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhotoContent");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "imageLocalPath");
          // The list is sized from the row count, so an empty result gives an empty list, never
          // null.
          final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RichContent _item;
            final boolean _tmpAttached;
            // Any non-zero stored value reads as true.
            _tmpAttached = _cursor.getInt(_cursorIndexOfAttached) != 0;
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfItems);
            // The converter turns the stored text back into the list; its handling of a NULL
            // column decides what the object holds.
            _tmpItems = __converters.stringToStringList(_tmp);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGuideId;
            _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            final long _tmpPoiId;
            // Read as long to keep the full range of point ids.
            _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
            final boolean _tmpIsPhotoContent;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
            _tmpIsPhotoContent = _tmp_1 != 0;
            final String _tmpImageLocalPath;
            _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
            // Arguments follow the RichContent constructor order, which differs from nothing but
            // must match it exactly.
            _item = new RichContent(_tmpAttached,_tmpType,_tmpStatus,_tmpCaption,_tmpImagekey,_tmpText,_tmpLevel,_tmpItems,_tmpId,_tmpGuideId,_tmpTourId,_tmpPoiId,_tmpIsPhotoContent,_tmpImageLocalPath);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if building an object throws, but the query object stays
          // with the callable.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when the callable is garbage collected, since every
        // rerun needs it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<RichContent>> loadAllForTour(final int tourId) {
    // Unlike deleteAllForTour, the photo flag is not used, so photo and other rows of the tour are
    // both returned.
    final String _sql = "SELECT * FROM RichContent WHERE tourId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    // Same refresh rule as loadAllForGuide: any change to the table triggers a new query,
    // whichever tour it touched.
    return __db.getInvalidationTracker().createLiveData(new String[]{"RichContent"}, false, new Callable<List<RichContent>>() {
      @Override
      public List<RichContent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "attached");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
          final int _cursorIndexOfImagekey = CursorUtil.getColumnIndexOrThrow(_cursor, "imagekey");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuideId = CursorUtil.getColumnIndexOrThrow(_cursor, "guideId");
          final int _cursorIndexOfTourId = CursorUtil.getColumnIndexOrThrow(_cursor, "tourId");
          final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
          final int _cursorIndexOfIsPhotoContent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhotoContent");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "imageLocalPath");
          final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RichContent _item;
            final boolean _tmpAttached;
            _tmpAttached = _cursor.getInt(_cursorIndexOfAttached) != 0;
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfItems);
            _tmpItems = __converters.stringToStringList(_tmp);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGuideId;
            _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            final long _tmpPoiId;
            _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
            final boolean _tmpIsPhotoContent;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
            _tmpIsPhotoContent = _tmp_1 != 0;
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
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<RichContent>> loadAllForPoi(final long poiId) {
    // Returns every row attached to one point, whatever its tour or guide.
    final String _sql = "SELECT * FROM RichContent WHERE poiId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as a long to match the point id's type.
    _statement.bindLong(_argIndex, poiId);
    // The LiveData reruns this query after each write to the table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"RichContent"}, false, new Callable<List<RichContent>>() {
      @Override
      public List<RichContent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "attached");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
          final int _cursorIndexOfImagekey = CursorUtil.getColumnIndexOrThrow(_cursor, "imagekey");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGuideId = CursorUtil.getColumnIndexOrThrow(_cursor, "guideId");
          final int _cursorIndexOfTourId = CursorUtil.getColumnIndexOrThrow(_cursor, "tourId");
          final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
          final int _cursorIndexOfIsPhotoContent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhotoContent");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "imageLocalPath");
          final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RichContent _item;
            final boolean _tmpAttached;
            _tmpAttached = _cursor.getInt(_cursorIndexOfAttached) != 0;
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfItems);
            _tmpItems = __converters.stringToStringList(_tmp);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGuideId;
            _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            final long _tmpPoiId;
            _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
            final boolean _tmpIsPhotoContent;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
            _tmpIsPhotoContent = _tmp_1 != 0;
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
        _statement.release();
      }
    });
  }

  @Override
  public List<RichContent> loadCustomListByTourIds(final List<Integer> toursIds,
      final List<Long> poisIds) {
    // The IN lists need one placeholder per element, so the SQL text is built per call rather than
    // shared.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM RichContent WHERE tourId IN (");
    // An empty list produces "IN ()", which SQLite accepts and treats as matching nothing, so the
    // other list alone decides the result.
    final int _inputSize = toursIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR poiId IN (");
    final int _inputSize_1 = poisIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // For example, tours [4, 7] and points [100] give "tourId IN (?,?) OR poiId IN (?)" with three
    // arguments.
    final int _argCount = 0 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Tour ids fill placeholders 1 to n in list order.
    for (Integer _item : toursIds) {
      // A null element is bound as NULL, which an IN test never matches, so it selects no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Point ids start right after the tour ids; in the example above, 100 goes to placeholder 3.
    _argIndex = 1 + _inputSize;
    for (Long _item_1 : poisIds) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // Unlike the LiveData loads, this query runs synchronously on the calling thread, so it must
    // be called off the main thread.
    __db.assertNotSuspendingTransaction();
    // Because the conditions are joined by OR in one SELECT, a row matching both a tour and a
    // point still appears only once.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "attached");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
      final int _cursorIndexOfImagekey = CursorUtil.getColumnIndexOrThrow(_cursor, "imagekey");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuideId = CursorUtil.getColumnIndexOrThrow(_cursor, "guideId");
      final int _cursorIndexOfTourId = CursorUtil.getColumnIndexOrThrow(_cursor, "tourId");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
      final int _cursorIndexOfIsPhotoContent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhotoContent");
      final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "imageLocalPath");
      final List<RichContent> _result = new ArrayList<RichContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RichContent _item_2;
        final boolean _tmpAttached;
        _tmpAttached = _cursor.getInt(_cursorIndexOfAttached) != 0;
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
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfItems);
        _tmpItems = __converters.stringToStringList(_tmp);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpGuideId;
        _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
        final int _tmpTourId;
        _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final boolean _tmpIsPhotoContent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPhotoContent);
        _tmpIsPhotoContent = _tmp_1 != 0;
        final String _tmpImageLocalPath;
        _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
        _item_2 = new RichContent(_tmpAttached,_tmpType,_tmpStatus,_tmpCaption,_tmpImagekey,_tmpText,_tmpLevel,_tmpItems,_tmpId,_tmpGuideId,_tmpTourId,_tmpPoiId,_tmpIsPhotoContent,_tmpImageLocalPath);
        _result.add(_item_2);
      }
      // Rows come back in whatever order SQLite yields; no ORDER BY is given.
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to the pool only after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public void deleteByPoisId(final List<Long> poisIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Placeholder count depends on the list, so this statement is compiled fresh instead of taken
    // from a shared one.
    _stringBuilder.append("DELETE FROM RichContent WHERE poiId IN (");
    final int _inputSize = poisIds.size();
    // For example, [12, 13] gives "poiId IN (?,?)"; an empty list gives "IN ()" and deletes
    // nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : poisIds) {
      // Null ids are bound as NULL and so delete nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
