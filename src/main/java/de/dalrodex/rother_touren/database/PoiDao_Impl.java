/*
 * Stores, updates, deletes and reads Poi rows through Room for the PoiDao interface. Writes go
 * through adapters and shared statements built once in the constructor, and each write runs inside
 * a database transaction. Reads turn each cursor row back into a Poi or PoiShorten, using one
 * Converters instance for the point, content and tags columns, which are kept as text. The two
 * LiveData queries register a table observer on their first compute and run again whenever the Poi
 * table changes. The list queries build their IN clause with one placeholder for each requested
 * id.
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

import de.dalrodex.rother_touren.model.Content;
import de.dalrodex.rother_touren.model.Poi;
import de.dalrodex.rother_touren.model.PoiShorten;
import de.dalrodex.rother_touren.model.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every method shares the single RoomDatabase given to the constructor, and the adapters and
 * statements below are created against that same database.
 */
@SuppressWarnings("unchecked")
public class PoiDao_Impl implements PoiDao {
  private final RoomDatabase __db;

  /**
   * Writes every column of a Poi in the order of the INSERT column list, so the bind positions 1
   * to 12 must stay in step with that list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPoi;

  /**
   * Binds only the id, so a Poi given for deletion needs nothing but its id to be correct.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPoi;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPoi;

  /**
   * The three shared statements are compiled once and lent out through acquire and release, so the
   * SQL text is not prepared again on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTourId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTourId;

  /**
   * Turns Point, Content and tag lists into column strings and back again; both the write adapters
   * and the read queries use this one instance.
   */
  private final Converters __converters = new Converters();

  public PoiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that a Poi whose id already exists takes the place of the stored row
    // instead of failing on the key conflict.
    this.__insertionAdapterOfPoi = new EntityInsertionAdapter<Poi>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Poi`(`id`,`createdAt`,`changedAt`,`category`,`point`,`content`,`name`,`creator`,`tags`,`coordinateIndex`,`imageLocalPath`,`tourId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Poi value) {
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so each nullable text field is bound as SQL NULL when
        // it has no value.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCreatedAt());
        }
        if (value.getChangedAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChangedAt());
        }
        // Category, coordinateIndex and tourId are primitive ints and are always bound as numbers,
        // never as NULL.
        stmt.bindLong(4, value.getCategory());
        final String _tmp;
        // The point is stored as a string from the converter, and a null result from the converter
        // is stored as NULL.
        _tmp = __converters.pointToJson(value.getPoint());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.contentToString(value.getContent());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getCreator() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreator());
        }
        final String _tmp_2;
        // The tag list is flattened into one text column by the converter; stringToStringList
        // reverses this when rows are read.
        _tmp_2 = __converters.stringListToString(value.getTags());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        stmt.bindLong(10, value.getCoordinateIndex());
        if (value.getImageLocalPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageLocalPath());
        }
        // tourId is position 12 and the last column in the list, which matches the twelve
        // placeholders in the VALUES clause.
        stmt.bindLong(12, value.getTourId());
      }
    };
    this.__deletionAdapterOfPoi = new EntityDeletionOrUpdateAdapter<Poi>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Poi` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Poi value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // UPDATE OR ABORT stops the current statement on a constraint conflict. Rows are matched by
    // id, so a Poi whose id is not stored changes nothing.
    this.__updateAdapterOfPoi = new EntityDeletionOrUpdateAdapter<Poi>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Poi` SET `id` = ?,`createdAt` = ?,`changedAt` = ?,`category` = ?,`point` = ?,`content` = ?,`name` = ?,`creator` = ?,`tags` = ?,`coordinateIndex` = ?,`imageLocalPath` = ?,`tourId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Poi value) {
        // Position 1 writes the id back onto itself. The WHERE clause takes the same id again at
        // position 13, so an update cannot move a row to a different id.
        stmt.bindLong(1, value.getId());
        if (value.getCreatedAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCreatedAt());
        }
        if (value.getChangedAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChangedAt());
        }
        stmt.bindLong(4, value.getCategory());
        final String _tmp;
        _tmp = __converters.pointToJson(value.getPoint());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.contentToString(value.getContent());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getCreator() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreator());
        }
        final String _tmp_2;
        _tmp_2 = __converters.stringListToString(value.getTags());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        stmt.bindLong(10, value.getCoordinateIndex());
        if (value.getImageLocalPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageLocalPath());
        }
        stmt.bindLong(12, value.getTourId());
        // Parameter 13 fills the WHERE id placeholder and must be the same id that was bound at
        // position 1.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Poi";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTourId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Poi SET tourId = ? WHERE tourId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTourId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Poi WHERE tourId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts every Poi in one transaction. If any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back the whole batch.
   */
  @Override
  public void insert(Poi... poi) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPoi.insert(poi);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each given Poi by its id inside one transaction; ids that are not stored are passed
   * over without error.
   */
  @Override
  public void delete(Poi... poi) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPoi.handleMultiple(poi);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies every update in one transaction, so a conflict in any one Poi undoes the changes
   * already made to the others in the batch.
   */
  @Override
  public void update(Poi... poi) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPoi.handleMultiple(poi);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins and released in finally, so it is
    // handed back even when the delete throws.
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

  /**
   * Moves every Poi from one tour to another; for example, updateTourId(9, 5) sets tourId to 9 on
   * all rows whose tourId is 5.
   */
  @Override
  public void updateTourId(int newId, int oldId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTourId.acquire();
    __db.beginTransaction();
    try {
      // The new id must go to placeholder 1, which is SET, and the old id to placeholder 2, which
      // is WHERE; swapping them would move rows the other way.
      _stmt.bindLong(1, newId);
      _stmt.bindLong(2, oldId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ending the transaction before releasing keeps the shared statement out of reuse until the
      // write has been committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfUpdateTourId.release(_stmt);
    }
  }

  /**
   * Removes all Pois of one tour in a single statement; a tour with no Pois leaves the table
   * unchanged.
   */
  @Override
  public void deleteByTourId(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTourId.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTourId.release(_stmt);
    }
  }

  /**
   * The query is bound once here and held by the LiveData, so every later recompute runs the same
   * statement with the same id.
   */
  @Override
  public LiveData<Poi> load(long id) {
    final String _sql = "SELECT * FROM Poi WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<Poi>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Poi compute() {
        // The observer is created on the first compute only. The field keeps a strong reference to
        // it, because the tracker holds it weakly and would otherwise let it be collected.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Poi") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to the Poi table marks the data stale, and compute runs again to post a
              // fresh value.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name because the query selects all columns;
          // getColumnIndexOrThrow throws if the table lacks one of these names.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfChangedAt = _cursor.getColumnIndexOrThrow("changedAt");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfPoint = _cursor.getColumnIndexOrThrow("point");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
          final int _cursorIndexOfCoordinateIndex = _cursor.getColumnIndexOrThrow("coordinateIndex");
          final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
          final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
          final Poi _result;
          // Only the first row is read. When no Poi has this id, the LiveData posts null, so
          // observers must handle a null value.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpChangedAt;
            _tmpChangedAt = _cursor.getString(_cursorIndexOfChangedAt);
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final Point _tmpPoint;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPoint);
            // The stored text is turned back into a Point by the converter, which reverses
            // pointToJson from the write path.
            _tmpPoint = __converters.pointFromJson(_tmp);
            final Content _tmpContent;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfContent);
            _tmpContent = __converters.stringToContent(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final List<String> _tmpTags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTags);
            _tmpTags = __converters.stringToStringList(_tmp_2);
            final int _tmpCoordinateIndex;
            _tmpCoordinateIndex = _cursor.getInt(_cursorIndexOfCoordinateIndex);
            final String _tmpImageLocalPath;
            _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            _result = new Poi(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpCategory,_tmpPoint,_tmpContent,_tmpName,_tmpCreator,_tmpTags,_tmpCoordinateIndex,_tmpImageLocalPath,_tmpTourId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must stay open for the next recompute
          // and is released only in finalize.
          _cursor.close();
        }
      }

      // Releasing the statement is tied to garbage collection of this object, because the LiveData
      // may recompute at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs at once on the calling thread and returns a list. For ids [4, 8, 15] the SQL becomes
   * SELECT * FROM Poi WHERE id IN (?,?,?) with 4, 8 and 15 bound to positions 1 to 3.
   */
  @Override
  public List<Poi> load(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Poi WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument is bound for each list element, so the placeholder count and the bind loop
    // below must cover the same list.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id is bound as SQL NULL; NULL never compares equal in IN, so it matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfChangedAt = _cursor.getColumnIndexOrThrow("changedAt");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfPoint = _cursor.getColumnIndexOrThrow("point");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfCoordinateIndex = _cursor.getColumnIndexOrThrow("coordinateIndex");
      final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
      final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
      // The list is sized from the cursor count. The rows come back in the database's order, not
      // in the order of ids, and a repeated id does not repeat a row.
      final List<Poi> _result = new ArrayList<Poi>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Poi _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpChangedAt;
        _tmpChangedAt = _cursor.getString(_cursorIndexOfChangedAt);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final Point _tmpPoint;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPoint);
        _tmpPoint = __converters.pointFromJson(_tmp);
        final Content _tmpContent;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfContent);
        _tmpContent = __converters.stringToContent(_tmp_1);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        final List<String> _tmpTags;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = __converters.stringToStringList(_tmp_2);
        final int _tmpCoordinateIndex;
        _tmpCoordinateIndex = _cursor.getInt(_cursorIndexOfCoordinateIndex);
        final String _tmpImageLocalPath;
        _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
        final int _tmpTourId;
        _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
        _item_1 = new Poi(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpCategory,_tmpPoint,_tmpContent,_tmpName,_tmpCreator,_tmpTags,_tmpCoordinateIndex,_tmpImageLocalPath,_tmpTourId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // This statement is used once, so it is released together with the cursor, unlike the
      // LiveData queries, which keep theirs.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like load(List<Long>) but matches on tourId, so the result holds every Poi of all the
   * listed tours.
   */
  @Override
  public List<Poi> loadCustomListByTourIds(List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Poi WHERE tourId IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each Integer is widened to long for bindLong; a null entry becomes NULL and matches no tour.
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfChangedAt = _cursor.getColumnIndexOrThrow("changedAt");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfPoint = _cursor.getColumnIndexOrThrow("point");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfCoordinateIndex = _cursor.getColumnIndexOrThrow("coordinateIndex");
      final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
      final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
      // Each row is built into a full Poi with the same converters and column reads as the
      // single-id query.
      final List<Poi> _result = new ArrayList<Poi>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Poi _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpChangedAt;
        _tmpChangedAt = _cursor.getString(_cursorIndexOfChangedAt);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final Point _tmpPoint;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPoint);
        _tmpPoint = __converters.pointFromJson(_tmp);
        final Content _tmpContent;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfContent);
        _tmpContent = __converters.stringToContent(_tmp_1);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        final List<String> _tmpTags;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = __converters.stringToStringList(_tmp_2);
        final int _tmpCoordinateIndex;
        _tmpCoordinateIndex = _cursor.getInt(_cursorIndexOfCoordinateIndex);
        final String _tmpImageLocalPath;
        _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
        final int _tmpTourId;
        _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
        _item_1 = new Poi(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpCategory,_tmpPoint,_tmpContent,_tmpName,_tmpCreator,_tmpTags,_tmpCoordinateIndex,_tmpImageLocalPath,_tmpTourId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects only seven columns for a lighter list view. The content, creator, tags, changedAt and
   * coordinateIndex columns are never read here.
   */
  @Override
  public LiveData<List<PoiShorten>> loadAll(int tourId) {
    final String _sql = "SELECT id, name, category, imageLocalPath, createdAt , point, tourId FROM Poi WHERE tourId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    return new ComputableLiveData<List<PoiShorten>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PoiShorten> compute() {
        // As in load(long), the observer is registered once and kept in a field, so that changes
        // to Poi refresh the list for this tourId.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Poi") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indices are found by name, so the column order in the SELECT does not need to match
          // the order of the PoiShorten constructor arguments.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfImageLocalPath = _cursor.getColumnIndexOrThrow("imageLocalPath");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfPoint = _cursor.getColumnIndexOrThrow("point");
          final int _cursorIndexOfTourId = _cursor.getColumnIndexOrThrow("tourId");
          final List<PoiShorten> _result = new ArrayList<PoiShorten>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PoiShorten _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final String _tmpImageLocalPath;
            _tmpImageLocalPath = _cursor.getString(_cursorIndexOfImageLocalPath);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final Point _tmpPoint;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPoint);
            // Point is the only converted column in this projection.
            _tmpPoint = __converters.pointFromJson(_tmp);
            final int _tmpTourId;
            _tmpTourId = _cursor.getInt(_cursorIndexOfTourId);
            // The constructor takes id, createdAt, name, category, point, imageLocalPath and
            // tourId, which is not the order of the SELECT list, so arguments must be matched by
            // name.
            _item = new PoiShorten(_tmpId,_tmpCreatedAt,_tmpName,_tmpCategory,_tmpPoint,_tmpImageLocalPath,_tmpTourId);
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
    }.getLiveData();
  }

  /**
   * An aggregate with no GROUP BY returns exactly one row, so the cursor value is read; on an
   * empty table that row holds NULL, and the else branch sets 0 only if no row comes back.
   */
  @Override
  public long getMinId() {
    final String _sql = "SELECT MIN(id) FROM Poi";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is used once, so it is released in finally together with the cursor.
      _statement.release();
    }
  }
}
