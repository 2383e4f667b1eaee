/*
 * Maps Tour objects to and from a SQLite table named Tour through Room, and offers writes,
 * targeted deletes and both observable and blocking reads. The constructor builds the reusable
 * adapters and statements once against the shared RoomDatabase. Each write method binds its
 * arguments and runs inside its own transaction, which commits only when execution finishes
 * without throwing. Full reads turn each row back into a Tour, while the list reads build lighter
 * TourShorten objects from a subset of columns. Point, tag-list and TourDifficulty values pass
 * through one shared Converters instance in both directions, so the write and read conversions
 * must stay symmetric.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import de.dalrodex.library.model.Point;
import de.dalrodex.library.model.Tour;
import de.dalrodex.library.model.TourShorten;
import de.dalrodex.library.network.enums.TourDifficulty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements TourDao on a single RoomDatabase. Its state is that handle, one converter and the
 * prepared statements. Every method goes straight to the database, and no query results are cached
 * here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TourDao_Impl implements TourDao {
  // Database handle behind every query, transaction and invalidation tracker in this class; it is
  // set once by the constructor and never replaced.
  private final RoomDatabase __db;

  // Writes whole Tour objects. Its query replaces a conflicting row instead of failing, so insert
  // also overwrites an existing tour with the same key.
  private final EntityInsertionAdapter<Tour> __insertionAdapterOfTour;

  // Deletes by id alone: only getId() is bound, so the other fields of the passed Tour play no
  // part in which row goes.
  private final EntityDeletionOrUpdateAdapter<Tour> __deletionAdapterOfTour;

  // Rewrites every column of the row whose id equals the Tour's id. The id is set to that same
  // value, so this path never changes a row's id.
  private final EntityDeletionOrUpdateAdapter<Tour> __updateAdapterOfTour;

  // Used by the insert and update binders and by every reader. The text it produces for
  // startpoint, tags and difficulty is exactly what the read side must parse back.
  private final Converters __converters = new Converters();

  // Each SharedSQLiteStatement here is acquired before use and released afterwards, so the next
  // call can take it again; a statement left unreleased is not reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Renumbers a row and flags it uploaded in one statement; used only by updateTourId.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTourId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTourById;

  // Deletes by guide rather than by tour id; used only by deleteAllToursForGuide.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllToursForGuide;

  // Only creates and stores objects; no SQL is run by the constructor itself, so building this DAO
  // does not query the database.
  public TourDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter supplies its SQL through createQuery and fills the placeholders through bind,
    // one bind-and-execute per entity passed in.
    this.__insertionAdapterOfTour = new EntityInsertionAdapter<Tour>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the numbering used in bind: position 1 is id and position 23
        // is isCustom, so adding a column means changing this list and every index after it.
        return "INSERT OR REPLACE INTO `Tour` (`id`,`createdAt`,`changedAt`,`name`,`creator`,`recordedAt`,`startpoint`,`distance`,`duration`,`mobile`,`status`,`sport`,`tags`,`altUp`,`altDown`,`altDiff`,`constitution`,`score`,`pictograms`,`difficulty`,`guideId`,`isUploaded`,`isCustom`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Nullable strings go in as SQL NULL through bindNull rather than being passed to
      // bindString; primitive fields are bound directly without a null check.
      @Override
      public void bind(SupportSQLiteStatement stmt, Tour value) {
        // The id is bound as given, with no special handling for 0 or negative values, so the
        // caller decides the key.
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
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getCreator() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreator());
        }
        if (value.getRecordedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRecordedAt());
        }
        final String _tmp;
        // The Point becomes text through the converter first; a null result is stored as SQL NULL,
        // and on reading, whatever getString returns for that column goes to pointFromJson.
        _tmp = __converters.pointToJson(value.getStartpoint());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // distance and, below, altUp, altDown and altDiff keep full double precision as SQL REAL
        // values.
        stmt.bindDouble(8, value.getDistance());
        stmt.bindLong(9, value.getDuration());
        final int _tmp_1;
        // Booleans are stored as integers, true as 1 and false as 0; for example a mobile tour
        // writes 1 at position 10.
        _tmp_1 = value.getMobile() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        if (value.getSport() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSport());
        }
        final String _tmp_2;
        // The tag list is flattened to one string by the converter before binding at position 13,
        // and stringToStringList must split it back on read.
        _tmp_2 = __converters.stringListToString(value.getTags());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        stmt.bindDouble(14, value.getAltUp());
        stmt.bindDouble(15, value.getAltDown());
        stmt.bindDouble(16, value.getAltDiff());
        stmt.bindLong(17, value.getConstitution());
        stmt.bindLong(18, value.getScore());
        if (value.getPictograms() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPictograms());
        }
        final String _tmp_3;
        // The difficulty enum is stored as its converter text at position 20, read back through
        // stringToTourDifficulty.
        _tmp_3 = __converters.tourDifficultyToString(value.getDifficulty());
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        // guideId is a plain int, so each stored tour carries a guide number;
        // deleteAllToursForGuide and loadAll filter on this column.
        stmt.bindLong(21, value.getGuideId());
        final int _tmp_4;
        _tmp_4 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isCustom() ? 1 : 0;
        stmt.bindLong(23, _tmp_5);
      }
    };
    // Rows whose id matches nothing are simply not affected, which handleMultiple counts as 0.
    this.__deletionAdapterOfTour = new EntityDeletionOrUpdateAdapter<Tour>(__db) {
      @Override
      public String createQuery() {
        // Only the key is compared, so a stale Tour object still deletes the current row with the
        // same id.
        return "DELETE FROM `Tour` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tour value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Bound for each Tour in turn by handleMultiple, just like the delete adapter.
    this.__updateAdapterOfTour = new EntityDeletionOrUpdateAdapter<Tour>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation cancel this statement and throw; update
        // then skips setTransactionSuccessful, so the whole batch rolls back.
        return "UPDATE OR ABORT `Tour` SET `id` = ?,`createdAt` = ?,`changedAt` = ?,`name` = ?,`creator` = ?,`recordedAt` = ?,`startpoint` = ?,`distance` = ?,`duration` = ?,`mobile` = ?,`status` = ?,`sport` = ?,`tags` = ?,`altUp` = ?,`altDown` = ?,`altDiff` = ?,`constitution` = ?,`score` = ?,`pictograms` = ?,`difficulty` = ?,`guideId` = ?,`isUploaded` = ?,`isCustom` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tour value) {
        // Positions 1 to 23 repeat the insert binding exactly; only position 24, the WHERE key, is
        // extra.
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
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getCreator() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreator());
        }
        if (value.getRecordedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRecordedAt());
        }
        final String _tmp;
        _tmp = __converters.pointToJson(value.getStartpoint());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindDouble(8, value.getDistance());
        stmt.bindLong(9, value.getDuration());
        final int _tmp_1;
        _tmp_1 = value.getMobile() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        if (value.getSport() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSport());
        }
        final String _tmp_2;
        _tmp_2 = __converters.stringListToString(value.getTags());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        stmt.bindDouble(14, value.getAltUp());
        stmt.bindDouble(15, value.getAltDown());
        stmt.bindDouble(16, value.getAltDiff());
        stmt.bindLong(17, value.getConstitution());
        stmt.bindLong(18, value.getScore());
        if (value.getPictograms() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPictograms());
        }
        final String _tmp_3;
        _tmp_3 = __converters.tourDifficultyToString(value.getDifficulty());
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        stmt.bindLong(21, value.getGuideId());
        final int _tmp_4;
        _tmp_4 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isCustom() ? 1 : 0;
        stmt.bindLong(23, _tmp_5);
        // The WHERE key reuses getId(), the same value as position 1, so for a Tour with id 8 the
        // statement reads SET id = 8 ... WHERE id = 8.
        stmt.bindLong(24, value.getId());
      }
    };
    // Four shared statements follow, each with fixed SQL and its own placeholders bound by the
    // calling method.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every tour of every guide is removed.
        final String _query = "DELETE FROM Tour";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTourId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves a row to a new id and flags it uploaded together; binding newId 42 and oldId -1
        // turns the row with id -1 into id 42 with isUploaded 1. If no row has oldId, nothing
        // changes.
        final String _query = "UPDATE Tour SET id = ?, isUploaded = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTourById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Tour WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllToursForGuide = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows whose guideId matches; tours of other guides stay.
        final String _query = "DELETE FROM Tour WHERE guideId = ?";
        return _query;
      }
    };
  }

  // Inserts all given tours in one transaction, so either every row is written or, if one throws,
  // none are; an empty array still opens and commits an empty transaction.
  @Override
  public void insert(final Tour... tours) {
    // Room check that this blocking call is not made on a thread currently holding a
    // coroutine-suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the insert once per tour, in array order; a later duplicate key
      // replaces a row written earlier in the same call.
      __insertionAdapterOfTour.insert(tours);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits only if setTransactionSuccessful ran; after an exception
      // it rolls back instead.
      __db.endTransaction();
    }
  }

  // Deletes each given tour by its id inside one transaction; handleMultiple counts removed rows,
  // but the count is dropped and nothing is returned.
  @Override
  public void delete(final Tour... tours) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTour.handleMultiple(tours);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each tour by id inside one transaction; a Tour whose id has no row is passed over
  // without error.
  @Override
  public void update(final Tour... tours) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTour.handleMultiple(tours);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the whole table in one statement.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, in finally, so
    // a failure does not leave it held.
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

  // Renumbers one tour from oldId to newId and sets isUploaded to 1 in the same row update.
  @Override
  public void updateTourId(final int newId, final int oldId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTourId.acquire();
    // Arguments bind in SQL order, newId first for SET id and oldId second for WHERE id; swapping
    // them would move the wrong row or none.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldId);
    __db.beginTransaction();
    try {
      // Changes at most the rows whose id equals oldId; the affected count is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTourId.release(_stmt);
    }
  }

  // Deletes by id alone, so unlike delete it needs no Tour object; an unknown id removes nothing.
  @Override
  public void deleteTourById(final int tourId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTourById.acquire();
    int _argIndex = 1;
    // The id fills the single placeholder of the shared DELETE statement.
    _stmt.bindLong(_argIndex, tourId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTourById.release(_stmt);
    }
  }

  // Deletes every tour of one guide in a single statement and transaction.
  @Override
  public void deleteAllToursForGuide(final int guideId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllToursForGuide.acquire();
    int _argIndex = 1;
    // guideId fills the only placeholder; the previous binding on the shared statement is
    // overwritten each call.
    _stmt.bindLong(_argIndex, guideId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllToursForGuide.release(_stmt);
    }
  }

  // Returns a LiveData that reruns the query whenever Room reports a change to the Tour table,
  // emitting the first matching row as a Tour, or null when none matches.
  @Override
  public LiveData<Tour> load(final int tourId) {
    final String _sql = "SELECT * FROM Tour WHERE id = ?";
    // Pooled query with one argument slot; because the LiveData may rerun it many times, it is not
    // released here but in finalize of the Callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    // The table list {"Tour"} decides which writes trigger a rerun; false means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Tour"}, false, new Callable<Tour>() {
      @Override
      public Tour call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally, even if a column lookup throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter, but a
          // missing column throws IllegalArgumentException at once.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfChangedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "changedAt");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfRecordedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedAt");
          final int _cursorIndexOfStartpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "startpoint");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSport = CursorUtil.getColumnIndexOrThrow(_cursor, "sport");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfAltUp = CursorUtil.getColumnIndexOrThrow(_cursor, "altUp");
          final int _cursorIndexOfAltDown = CursorUtil.getColumnIndexOrThrow(_cursor, "altDown");
          final int _cursorIndexOfAltDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "altDiff");
          final int _cursorIndexOfConstitution = CursorUtil.getColumnIndexOrThrow(_cursor, "constitution");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfPictograms = CursorUtil.getColumnIndexOrThrow(_cursor, "pictograms");
          final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
          final int _cursorIndexOfGuideId = CursorUtil.getColumnIndexOrThrow(_cursor, "guideId");
          final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
          final Tour _result;
          // Only the first row is read; if several rows shared the id, the rest would be ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpChangedAt;
            _tmpChangedAt = _cursor.getString(_cursorIndexOfChangedAt);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCreator;
            _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            final String _tmpRecordedAt;
            _tmpRecordedAt = _cursor.getString(_cursorIndexOfRecordedAt);
            final Point _tmpStartpoint;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStartpoint);
            // The stored text is decoded back into a Point by the same converter that encoded it
            // on write.
            _tmpStartpoint = __converters.pointFromJson(_tmp);
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final boolean _tmpMobile;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMobile);
            // Any nonzero stored value counts as true, so 1 and 2 both read back as true and only
            // 0 is false.
            _tmpMobile = _tmp_1 != 0;
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpSport;
            _tmpSport = _cursor.getString(_cursorIndexOfSport);
            final List<String> _tmpTags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTags);
            _tmpTags = __converters.stringToStringList(_tmp_2);
            final double _tmpAltUp;
            _tmpAltUp = _cursor.getDouble(_cursorIndexOfAltUp);
            final double _tmpAltDown;
            _tmpAltDown = _cursor.getDouble(_cursorIndexOfAltDown);
            final double _tmpAltDiff;
            _tmpAltDiff = _cursor.getDouble(_cursorIndexOfAltDiff);
            final int _tmpConstitution;
            _tmpConstitution = _cursor.getInt(_cursorIndexOfConstitution);
            final int _tmpScore;
            _tmpScore = _cursor.getInt(_cursorIndexOfScore);
            final String _tmpPictograms;
            _tmpPictograms = _cursor.getString(_cursorIndexOfPictograms);
            final TourDifficulty _tmpDifficulty;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfDifficulty);
            _tmpDifficulty = __converters.stringToTourDifficulty(_tmp_3);
            final int _tmpGuideId;
            _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
            final boolean _tmpIsUploaded;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp_4 != 0;
            final boolean _tmpIsCustom;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsCustom);
            _tmpIsCustom = _tmp_5 != 0;
            // Argument order matches the insert column order, from id through isCustom.
            _result = new Tour(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpName,_tmpCreator,_tmpRecordedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpMobile,_tmpStatus,_tmpSport,_tmpTags,_tmpAltUp,_tmpAltDown,_tmpAltDiff,_tmpConstitution,_tmpScore,_tmpPictograms,_tmpDifficulty,_tmpGuideId,_tmpIsUploaded,_tmpIsCustom);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once the Callable is garbage collected, when nothing can rerun it
      // any more.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of load: runs once on the calling thread and returns the Tour, or null when no
  // row has this id.
  @Override
  public Tour loadSync(final int tourId) {
    final String _sql = "SELECT * FROM Tour WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread right away, unlike load, which defers it to the
    // LiveData.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfChangedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "changedAt");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfRecordedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedAt");
      final int _cursorIndexOfStartpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "startpoint");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSport = CursorUtil.getColumnIndexOrThrow(_cursor, "sport");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfAltUp = CursorUtil.getColumnIndexOrThrow(_cursor, "altUp");
      final int _cursorIndexOfAltDown = CursorUtil.getColumnIndexOrThrow(_cursor, "altDown");
      final int _cursorIndexOfAltDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "altDiff");
      final int _cursorIndexOfConstitution = CursorUtil.getColumnIndexOrThrow(_cursor, "constitution");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPictograms = CursorUtil.getColumnIndexOrThrow(_cursor, "pictograms");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfGuideId = CursorUtil.getColumnIndexOrThrow(_cursor, "guideId");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
      final Tour _result;
      // Same single-row mapping as load: the first match becomes a Tour, and no match gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpChangedAt;
        _tmpChangedAt = _cursor.getString(_cursorIndexOfChangedAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmpRecordedAt;
        _tmpRecordedAt = _cursor.getString(_cursorIndexOfRecordedAt);
        final Point _tmpStartpoint;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStartpoint);
        _tmpStartpoint = __converters.pointFromJson(_tmp);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final boolean _tmpMobile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMobile);
        _tmpMobile = _tmp_1 != 0;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpSport;
        _tmpSport = _cursor.getString(_cursorIndexOfSport);
        final List<String> _tmpTags;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = __converters.stringToStringList(_tmp_2);
        final double _tmpAltUp;
        _tmpAltUp = _cursor.getDouble(_cursorIndexOfAltUp);
        final double _tmpAltDown;
        _tmpAltDown = _cursor.getDouble(_cursorIndexOfAltDown);
        final double _tmpAltDiff;
        _tmpAltDiff = _cursor.getDouble(_cursorIndexOfAltDiff);
        final int _tmpConstitution;
        _tmpConstitution = _cursor.getInt(_cursorIndexOfConstitution);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpPictograms;
        _tmpPictograms = _cursor.getString(_cursorIndexOfPictograms);
        final TourDifficulty _tmpDifficulty;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfDifficulty);
        _tmpDifficulty = __converters.stringToTourDifficulty(_tmp_3);
        final int _tmpGuideId;
        _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        final boolean _tmpIsCustom;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsCustom);
        _tmpIsCustom = _tmp_5 != 0;
        _result = new Tour(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpName,_tmpCreator,_tmpRecordedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpMobile,_tmpStatus,_tmpSport,_tmpTags,_tmpAltUp,_tmpAltDown,_tmpAltDiff,_tmpConstitution,_tmpScore,_tmpPictograms,_tmpDifficulty,_tmpGuideId,_tmpIsUploaded,_tmpIsCustom);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed first and the pooled query returned second, both in finally, so both
      // are freed on error too.
      _statement.release();
    }
  }

  // Observes the summary list of one guide's tours; it reruns on any change to Tour, including
  // changes to rows of other guides.
  @Override
  public LiveData<List<TourShorten>> loadAll(final int guideId) {
    // Selects only the twelve columns TourShorten needs, leaving out changedAt, creator, sport,
    // mobile and the other full-Tour fields.
    final String _sql = "SELECT id, createdAt, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status, tags FROM Tour WHERE guideId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, guideId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Tour"}, false, new Callable<List<TourShorten>>() {
      @Override
      public List<TourShorten> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "startpoint");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfAltUp = CursorUtil.getColumnIndexOrThrow(_cursor, "altUp");
          final int _cursorIndexOfAltDown = CursorUtil.getColumnIndexOrThrow(_cursor, "altDown");
          final int _cursorIndexOfPictograms = CursorUtil.getColumnIndexOrThrow(_cursor, "pictograms");
          final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          // Capacity is set from the row count up front; no matching rows give an empty list
          // rather than null.
          final List<TourShorten> _result = new ArrayList<TourShorten>(_cursor.getCount());
          // moveToNext from the start position before the first row visits each row exactly once.
          while(_cursor.moveToNext()) {
            final TourShorten _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Point _tmpStartpoint;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStartpoint);
            _tmpStartpoint = __converters.pointFromJson(_tmp);
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final double _tmpAltUp;
            _tmpAltUp = _cursor.getDouble(_cursorIndexOfAltUp);
            final double _tmpAltDown;
            _tmpAltDown = _cursor.getDouble(_cursorIndexOfAltDown);
            final String _tmpPictograms;
            _tmpPictograms = _cursor.getString(_cursorIndexOfPictograms);
            final TourDifficulty _tmpDifficulty;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDifficulty);
            _tmpDifficulty = __converters.stringToTourDifficulty(_tmp_1);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final List<String> _tmpTags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTags);
            _tmpTags = __converters.stringToStringList(_tmp_2);
            // TourShorten takes name before createdAt and status before difficulty, unlike the
            // SELECT list, so values are passed by variable, not by column position.
            _item = new TourShorten(_tmpId,_tmpName,_tmpCreatedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpAltUp,_tmpAltDown,_tmpPictograms,_tmpStatus,_tmpDifficulty,_tmpTags);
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

  // Returns the smallest id in the table; for ids -3, 5 and 12 it gives -3.
  @Override
  public int getMinId() {
    final String _sql = "SELECT MIN(id) FROM Tour";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY yields one row even on an empty table, holding NULL then, so
      // the else branch is only a guard and the empty-table result depends on how getInt reads
      // NULL.
      if(_cursor.moveToFirst()) {
        // Column 0 is the single MIN(id) value.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same shape and mapping as loadAll, but filtered on isCustom = 1 instead of a guide, so custom
  // tours of every guide appear.
  @Override
  public LiveData<List<TourShorten>> loadCustom() {
    final String _sql = "SELECT id, createdAt, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status, tags FROM Tour WHERE isCustom = 1";
    // No arguments, so the pooled query has zero slots and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Tour"}, false, new Callable<List<TourShorten>>() {
      @Override
      public List<TourShorten> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "startpoint");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfAltUp = CursorUtil.getColumnIndexOrThrow(_cursor, "altUp");
          final int _cursorIndexOfAltDown = CursorUtil.getColumnIndexOrThrow(_cursor, "altDown");
          final int _cursorIndexOfPictograms = CursorUtil.getColumnIndexOrThrow(_cursor, "pictograms");
          final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final List<TourShorten> _result = new ArrayList<TourShorten>(_cursor.getCount());
          // Each row becomes one TourShorten, in cursor order.
          while(_cursor.moveToNext()) {
            final TourShorten _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Point _tmpStartpoint;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfStartpoint);
            _tmpStartpoint = __converters.pointFromJson(_tmp);
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final double _tmpAltUp;
            _tmpAltUp = _cursor.getDouble(_cursorIndexOfAltUp);
            final double _tmpAltDown;
            _tmpAltDown = _cursor.getDouble(_cursorIndexOfAltDown);
            final String _tmpPictograms;
            _tmpPictograms = _cursor.getString(_cursorIndexOfPictograms);
            final TourDifficulty _tmpDifficulty;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDifficulty);
            _tmpDifficulty = __converters.stringToTourDifficulty(_tmp_1);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final List<String> _tmpTags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTags);
            _tmpTags = __converters.stringToStringList(_tmp_2);
            _item = new TourShorten(_tmpId,_tmpName,_tmpCreatedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpAltUp,_tmpAltDown,_tmpPictograms,_tmpStatus,_tmpDifficulty,_tmpTags);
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

  // Blocking read of every custom tour as a full Tour; the whole list is built before returning,
  // and no custom rows give an empty list.
  @Override
  public List<Tour> loadCustomList() {
    final String _sql = "SELECT * FROM Tour WHERE isCustom = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfChangedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "changedAt");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfRecordedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedAt");
      final int _cursorIndexOfStartpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "startpoint");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSport = CursorUtil.getColumnIndexOrThrow(_cursor, "sport");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfAltUp = CursorUtil.getColumnIndexOrThrow(_cursor, "altUp");
      final int _cursorIndexOfAltDown = CursorUtil.getColumnIndexOrThrow(_cursor, "altDown");
      final int _cursorIndexOfAltDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "altDiff");
      final int _cursorIndexOfConstitution = CursorUtil.getColumnIndexOrThrow(_cursor, "constitution");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPictograms = CursorUtil.getColumnIndexOrThrow(_cursor, "pictograms");
      final int _cursorIndexOfDifficulty = CursorUtil.getColumnIndexOrThrow(_cursor, "difficulty");
      final int _cursorIndexOfGuideId = CursorUtil.getColumnIndexOrThrow(_cursor, "guideId");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
      // Sized to the row count so the list does not grow while rows are added.
      final List<Tour> _result = new ArrayList<Tour>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tour _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpChangedAt;
        _tmpChangedAt = _cursor.getString(_cursorIndexOfChangedAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        final String _tmpRecordedAt;
        _tmpRecordedAt = _cursor.getString(_cursorIndexOfRecordedAt);
        final Point _tmpStartpoint;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStartpoint);
        _tmpStartpoint = __converters.pointFromJson(_tmp);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final boolean _tmpMobile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMobile);
        _tmpMobile = _tmp_1 != 0;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpSport;
        _tmpSport = _cursor.getString(_cursorIndexOfSport);
        final List<String> _tmpTags;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = __converters.stringToStringList(_tmp_2);
        final double _tmpAltUp;
        _tmpAltUp = _cursor.getDouble(_cursorIndexOfAltUp);
        final double _tmpAltDown;
        _tmpAltDown = _cursor.getDouble(_cursorIndexOfAltDown);
        final double _tmpAltDiff;
        _tmpAltDiff = _cursor.getDouble(_cursorIndexOfAltDiff);
        final int _tmpConstitution;
        _tmpConstitution = _cursor.getInt(_cursorIndexOfConstitution);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpPictograms;
        _tmpPictograms = _cursor.getString(_cursorIndexOfPictograms);
        final TourDifficulty _tmpDifficulty;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfDifficulty);
        _tmpDifficulty = __converters.stringToTourDifficulty(_tmp_3);
        final int _tmpGuideId;
        _tmpGuideId = _cursor.getInt(_cursorIndexOfGuideId);
        final boolean _tmpIsUploaded;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp_4 != 0;
        final boolean _tmpIsCustom;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsCustom);
        _tmpIsCustom = _tmp_5 != 0;
        // Same 23-argument order as load and loadSync; a change to the Tour constructor must be
        // mirrored in all three readers.
        _item = new Tour(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpName,_tmpCreator,_tmpRecordedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpMobile,_tmpStatus,_tmpSport,_tmpTags,_tmpAltUp,_tmpAltDown,_tmpAltDiff,_tmpConstitution,_tmpScore,_tmpPictograms,_tmpDifficulty,_tmpGuideId,_tmpIsUploaded,_tmpIsCustom);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally after the cursor closes, as in loadSync, so the pooled query is
      // reusable even after a failed read.
      _statement.release();
    }
  }
}
