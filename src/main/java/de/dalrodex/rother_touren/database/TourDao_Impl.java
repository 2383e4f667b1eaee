/*
 * Stores and reads tour records in the SQLite table Tour through the Room persistence library,
 * turning each Tour object into one row of 23 columns and back. Writes run through reusable
 * prepared statements: entity adapters for insert, update and delete of whole tours, and shared
 * statements for bulk deletes and for changing a tour's id. Every write runs inside a database
 * transaction on the caller's thread. Reads either return a value at once or return LiveData that
 * re-runs its query whenever the Tour table changes. One Converters instance is shared by all
 * reads and writes to turn the start point, tag list and difficulty into column strings and back.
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
import android.database.Cursor;
import android.support.annotation.NonNull;

import de.dalrodex.rother_touren.model.Point;
import de.dalrodex.rother_touren.model.Tour;
import de.dalrodex.rother_touren.model.TourShorten;
import de.dalrodex.rother_touren.network.enums.TourDifficulty;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class TourDao_Impl implements TourDao {
  // Database that every statement, query and transaction in this class runs against; the adapters
  // and shared statements below are all bound to it in the constructor.
  private final RoomDatabase __db;

  // Adapter for inserting whole tours; its SQL uses INSERT OR REPLACE, so writing a tour whose id
  // already exists replaces that row instead of failing.
  private final EntityInsertionAdapter __insertionAdapterOfTour;

  // Adapter that deletes tours by matching only their id; no other field of the passed Tour is
  // read.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTour;

  // Adapter that rewrites every column of an existing row, located by the tour's id.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTour;

  // Reusable statement that clears the whole Tour table; acquired and released around each call of
  // deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement that changes a row's id and marks it uploaded in one step.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTourId;

  // Reusable statement that deletes one row by id without needing a Tour object.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTourById;

  // Reusable statement that deletes every tour belonging to one guide id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllToursForGuide;

  // Turns the non-primitive Tour fields (start point, tags, difficulty) into strings for storage
  // and back; the write adapters and all read methods use this same instance, so both directions
  // use the same format.
  private final Converters __converters = new Converters();

  // Builds all adapters and shared statements once per DAO; each only supplies its SQL text and,
  // for entity adapters, a bind routine, while executing and reusing the statement is left to the
  // library classes.
  public TourDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: bind fills the 23 placeholders of createQuery in column order, so a column
    // added to the SQL needs a matching bind call at the same position.
    this.__insertionAdapterOfTour = new EntityInsertionAdapter<Tour>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n is column n of this list: id is 1, startpoint is 7, tags is 13, difficulty
        // is 20 and isCustom is 23. REPLACE example: inserting a tour with id 3 when row 3 exists
        // removes the old row 3 and writes the new values.
        return "INSERT OR REPLACE INTO `Tour`(`id`,`createdAt`,`changedAt`,`name`,`creator`,`recordedAt`,`startpoint`,`distance`,`duration`,`mobile`,`status`,`sport`,`tags`,`altUp`,`altDown`,`altDiff`,`constitution`,`score`,`pictograms`,`difficulty`,`guideId`,`isUploaded`,`isCustom`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tour value) {
        // Statement indices start at 1, not 0; the int id is widened to long for binding.
        stmt.bindLong(1, value.getId());
        // Nullable string fields are bound as SQL NULL explicitly, because the Android SQLite
        // bindString call does not accept a null Java string.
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
        // The start point is stored as a string; when the converter returns null the column gets
        // NULL, so a read passes null back to pointFromJson.
        final String _tmp;
        _tmp = __converters.pointToJson(value.getStartpoint());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // Primitive fields (distance, duration, altitudes, constitution, score, guideId) can never
        // be null, so they are bound directly without a null check.
        stmt.bindDouble(8, value.getDistance());
        stmt.bindLong(9, value.getDuration());
        final int _tmp_1;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; reads map any nonzero
        // value back to true.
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
        // The tag list is flattened into one string column; the reads rebuild it with
        // stringToStringList.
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
        // The difficulty enum is stored as a string; a null converter result becomes NULL in
        // column 20.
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
        // isCustom is stored as 1 or 0, which is what loadCustom and loadCustomList filter on with
        // isCustom = 1.
        final int _tmp_5;
        _tmp_5 = value.isCustom() ? 1 : 0;
        stmt.bindLong(23, _tmp_5);
      }
    };
    // Delete adapter: handleMultiple runs its statement once per tour, binding only the id.
    this.__deletionAdapterOfTour = new EntityDeletionOrUpdateAdapter<Tour>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; a tour whose id is not in the table deletes nothing and
        // raises no error.
        return "DELETE FROM `Tour` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tour value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Update adapter: bind fills placeholders 1 to 23 with the new column values in the same order
    // as the insert adapter, and placeholder 24 with the id to match.
    this.__updateAdapterOfTour = new EntityDeletionOrUpdateAdapter<Tour>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an exception, which leaves
        // the transaction in update unmarked as successful, so it is rolled back.
        return "UPDATE OR ABORT `Tour` SET `id` = ?,`createdAt` = ?,`changedAt` = ?,`name` = ?,`creator` = ?,`recordedAt` = ?,`startpoint` = ?,`distance` = ?,`duration` = ?,`mobile` = ?,`status` = ?,`sport` = ?,`tags` = ?,`altUp` = ?,`altDown` = ?,`altDiff` = ?,`constitution` = ?,`score` = ?,`pictograms` = ?,`difficulty` = ?,`guideId` = ?,`isUploaded` = ?,`isCustom` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tour value) {
        // The id is written back into the id column as well, with the same value bound again at
        // index 24.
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
        // The WHERE id comes from the same getId call as index 1; for a tour with id 7 both get 7,
        // so row 7 is rewritten and keeps id 7. A tour with no stored row changes nothing.
        stmt.bindLong(24, value.getId());
      }
    };
    // Shared statement with no parameters that removes every row of Tour.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Tour";
        return _query;
      }
    };
    // Shared statement with two parameters: the first is the new id, the second the id of the row
    // to change.
    this.__preparedStmtOfUpdateTourId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // isUploaded is set to 1 on every row this matches, whatever its earlier value.
        final String _query = "UPDATE Tour SET id = ?, isUploaded = 1 WHERE id = ?";
        return _query;
      }
    };
    // Shared statement with one parameter, the id of the row to delete.
    this.__preparedStmtOfDeleteTourById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Tour WHERE id = ?";
        return _query;
      }
    };
    // Shared statement with one parameter, the guide id whose tours are removed.
    this.__preparedStmtOfDeleteAllToursForGuide = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Tour WHERE guideId = ?";
        return _query;
      }
    };
  }

  // Writes all given tours in one transaction, so either every tour is stored or, if one insert
  // throws, none of them are; an empty array commits an empty transaction.
  @Override
  public void insert(final Tour... tours) {
    // beginTransaction must come before the adapter call so every insert joins the same
    // transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTour.insert(tours);
      // Marking success is the last step in the try; an exception from insert skips it, and
      // endTransaction then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally always closes the transaction, committing only if marked
      // successful.
      __db.endTransaction();
    }
  }

  // Deletes the given tours by id inside one transaction; all deletes commit together or roll back
  // together.
  @Override
  public void delete(final Tour... tours) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete statement once per tour in array order.
      __deletionAdapterOfTour.handleMultiple(tours);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites each given tour's row inside one transaction; tours with no matching row are skipped
  // without error.
  @Override
  public void update(final Tour... tours) {
    __db.beginTransaction();
    try {
      // With OR ABORT in the SQL, a conflicting update throws here and the whole batch is rolled
      // back.
      __updateAdapterOfTour.handleMultiple(tours);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the Tour table inside a transaction.
  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in the finally block, so it
    // returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is not handed to another caller while
      // this transaction is still open.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Traced example: updateTourId(5, 9) binds 5 to the SET placeholder and 9 to the WHERE
  // placeholder, so the row with id 9 becomes id 5 with isUploaded 1. No matching row leaves the
  // table unchanged.
  @Override
  public void updateTourId(final int tourId, final int assignedTourId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTourId.acquire();
    __db.beginTransaction();
    try {
      // Bind indices follow the order of the placeholders in the SQL text of the shared statement.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, tourId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, assignedTourId);
      // executeUpdateDelete runs the UPDATE; its returned row count is not used, so the caller
      // cannot tell whether a row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTourId.release(_stmt);
    }
  }

  // Deletes at most the one row whose id equals tourId, inside a transaction; an unknown id
  // deletes nothing.
  @Override
  public void deleteTourById(final int tourId) {
    // The shared statement is bound fresh on each call, so an earlier id does not carry over.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTourById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, tourId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTourById.release(_stmt);
    }
  }

  // Deletes every tour whose guideId matches; zero matching rows is not an error.
  @Override
  public void deleteAllToursForGuide(final int guideId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllToursForGuide.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int guide id is bound as a long at the only placeholder.
      _stmt.bindLong(_argIndex, guideId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllToursForGuide.release(_stmt);
    }
  }

  // Returns LiveData that holds the tour with the given id, or null when no row has it, and
  // re-queries after any write to Tour.
  @Override
  public LiveData<Tour> load(int tourId) {
    final String _sql = "SELECT * FROM Tour WHERE id = ?";
    // The query object is taken with one argument slot and bound once here; the LiveData below
    // reuses this same bound query on every recompute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    // ComputableLiveData runs compute when observed and again after invalidate, publishing each
    // result to observers.
    return new ComputableLiveData<Tour>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Tour compute() {
        // The observer is registered only on the first compute; the null check stops later
        // recomputes from adding duplicate observers.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tour") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the Tour table, even to a different row, triggers a recompute, so
              // observers may receive an unchanged tour again.
              invalidate();
            }
          };
          // A weak observer lets the tracker drop it once this LiveData is no longer referenced,
          // instead of the tracker keeping it alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the SELECT on the thread that computes the value, not on the caller's thread.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query; getColumnIndexOrThrow throws
          // IllegalArgumentException if a column is missing from the result.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfChangedAt = _cursor.getColumnIndexOrThrow("changedAt");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfRecordedAt = _cursor.getColumnIndexOrThrow("recordedAt");
          final int _cursorIndexOfStartpoint = _cursor.getColumnIndexOrThrow("startpoint");
          final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfSport = _cursor.getColumnIndexOrThrow("sport");
          final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
          final int _cursorIndexOfAltUp = _cursor.getColumnIndexOrThrow("altUp");
          final int _cursorIndexOfAltDown = _cursor.getColumnIndexOrThrow("altDown");
          final int _cursorIndexOfAltDiff = _cursor.getColumnIndexOrThrow("altDiff");
          final int _cursorIndexOfConstitution = _cursor.getColumnIndexOrThrow("constitution");
          final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
          final int _cursorIndexOfPictograms = _cursor.getColumnIndexOrThrow("pictograms");
          final int _cursorIndexOfDifficulty = _cursor.getColumnIndexOrThrow("difficulty");
          final int _cursorIndexOfGuideId = _cursor.getColumnIndexOrThrow("guideId");
          final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("isUploaded");
          final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
          final Tour _result;
          // With id as the match key, at most the first row is read; no row leaves the result
          // null, which observers see as a null tour.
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
            // The stored JSON string is turned back into a Point by the shared converter; a NULL
            // column passes null to it.
            _tmpStartpoint = __converters.pointFromJson(_tmp);
            final double _tmpDistance;
            _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final boolean _tmpMobile;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMobile);
            // Any nonzero integer, not only 1, reads as true.
            _tmpMobile = _tmp_1 != 0;
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpSport;
            _tmpSport = _cursor.getString(_cursorIndexOfSport);
            final List<String> _tmpTags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTags);
            // The flattened tag string is split back into a list by the same converter that built
            // it on write.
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
            // The stored difficulty string is mapped back to the enum by the shared converter.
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
            // Constructor arguments follow the table's column order; changing Tour's constructor
            // needs the same change at every read method.
            _result = new Tour(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpName,_tmpCreator,_tmpRecordedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpMobile,_tmpStatus,_tmpSport,_tmpTags,_tmpAltUp,_tmpAltDown,_tmpAltDiff,_tmpConstitution,_tmpScore,_tmpPictograms,_tmpDifficulty,_tmpGuideId,_tmpIsUploaded,_tmpIsCustom);
          } else {
            // Null result when the id matches no row.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after every compute, but the query object is kept, because
          // invalidation can run compute again.
          _cursor.close();
        }
      }

      // The reusable query can only be returned to its pool once this LiveData object is
      // collected, since any later invalidation still needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Synchronous lookup of one tour by id, running on the caller's thread; returns null when no row
  // matches.
  @Override
  public Tour loadSync(int tourId) {
    final String _sql = "SELECT * FROM Tour WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tourId);
    // The query runs immediately, so this blocks until the row is read.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfChangedAt = _cursor.getColumnIndexOrThrow("changedAt");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
      final int _cursorIndexOfRecordedAt = _cursor.getColumnIndexOrThrow("recordedAt");
      final int _cursorIndexOfStartpoint = _cursor.getColumnIndexOrThrow("startpoint");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSport = _cursor.getColumnIndexOrThrow("sport");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfAltUp = _cursor.getColumnIndexOrThrow("altUp");
      final int _cursorIndexOfAltDown = _cursor.getColumnIndexOrThrow("altDown");
      final int _cursorIndexOfAltDiff = _cursor.getColumnIndexOrThrow("altDiff");
      final int _cursorIndexOfConstitution = _cursor.getColumnIndexOrThrow("constitution");
      final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
      final int _cursorIndexOfPictograms = _cursor.getColumnIndexOrThrow("pictograms");
      final int _cursorIndexOfDifficulty = _cursor.getColumnIndexOrThrow("difficulty");
      final int _cursorIndexOfGuideId = _cursor.getColumnIndexOrThrow("guideId");
      final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("isUploaded");
      final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
      final Tour _result;
      // Same column-to-field mapping as load, applied to the first row only.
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
      // The tour, or null when no row has this id.
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData readers, the query object is released right after use, since nothing
      // runs it again.
      _statement.release();
    }
  }

  // Returns LiveData with a short summary of every tour of one guide, refreshed after any write to
  // Tour; a guide with no tours yields an empty list, not null.
  @Override
  public LiveData<List<TourShorten>> loadAll(int guideId) {
    // Only the 11 columns TourShorten needs are selected, so full-tour fields such as tags and
    // creator are never read here.
    final String _sql = "SELECT id, createdAt, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status FROM Tour WHERE guideId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The guide id is bound once, so this LiveData always reflects that one guide.
    _statement.bindLong(_argIndex, guideId);
    // Same lazy observer registration and recompute behaviour as in load.
    return new ComputableLiveData<List<TourShorten>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TourShorten> compute() {
        // Registered once, on the first compute only.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tour") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfStartpoint = _cursor.getColumnIndexOrThrow("startpoint");
          final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfAltUp = _cursor.getColumnIndexOrThrow("altUp");
          final int _cursorIndexOfAltDown = _cursor.getColumnIndexOrThrow("altDown");
          final int _cursorIndexOfPictograms = _cursor.getColumnIndexOrThrow("pictograms");
          final int _cursorIndexOfDifficulty = _cursor.getColumnIndexOrThrow("difficulty");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          // Capacity comes from the row count, so a guide with 4 tours gives a list sized for 4
          // with no regrowth.
          final List<TourShorten> _result = new ArrayList<TourShorten>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits every row once; an
          // empty result skips the loop and returns an empty list.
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
            // TourShorten takes name before createdAt and status after difficulty, unlike the
            // SELECT order; the arguments must follow its constructor, not the column list.
            _item = new TourShorten(_tmpId,_tmpName,_tmpCreatedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpAltUp,_tmpAltDown,_tmpPictograms,_tmpStatus,_tmpDifficulty);
            _result.add(_item);
          }
          // Rows come back in whatever order SQLite returns them, since the query has no ORDER BY.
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

  // Returns the smallest id in Tour, read synchronously on the caller's thread.
  @Override
  public int getMinId() {
    // An aggregate query, so SQLite returns exactly one row, holding NULL when the table is empty.
    final String _sql = "SELECT MIN(id) FROM Tour";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // Reads the single aggregate column by position, as it has no column name to look up.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Fallback of 0 when the cursor has no row at all.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData with summaries of all tours stored with isCustom true, refreshed after any
  // write to Tour.
  @Override
  public LiveData<List<TourShorten>> loadCustom() {
    // isCustom = 1 matches the 1 that the write adapters store for true.
    final String _sql = "SELECT id, createdAt, name, startpoint, distance, duration, altUp, altDown, pictograms, difficulty, status FROM Tour WHERE isCustom = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same lazy, once-only observer registration and invalidation-driven recompute as the other
    // LiveData readers.
    return new ComputableLiveData<List<TourShorten>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TourShorten> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tour") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfStartpoint = _cursor.getColumnIndexOrThrow("startpoint");
          final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfAltUp = _cursor.getColumnIndexOrThrow("altUp");
          final int _cursorIndexOfAltDown = _cursor.getColumnIndexOrThrow("altDown");
          final int _cursorIndexOfPictograms = _cursor.getColumnIndexOrThrow("pictograms");
          final int _cursorIndexOfDifficulty = _cursor.getColumnIndexOrThrow("difficulty");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          // Capacity matches the row count; no custom tours gives an empty list.
          final List<TourShorten> _result = new ArrayList<TourShorten>(_cursor.getCount());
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
            // Same constructor argument order as in loadAll, which differs from the SELECT column
            // order.
            _item = new TourShorten(_tmpId,_tmpName,_tmpCreatedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpAltUp,_tmpAltDown,_tmpPictograms,_tmpStatus,_tmpDifficulty);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The reusable query is returned to its pool only when this LiveData is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Synchronous list of every custom tour with all 23 columns, unlike loadCustom, which returns
  // summaries through LiveData.
  @Override
  public List<Tour> loadCustomList() {
    // Selects all columns, so the full Tour constructor can be filled for each row.
    final String _sql = "SELECT * FROM Tour WHERE isCustom = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfChangedAt = _cursor.getColumnIndexOrThrow("changedAt");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
      final int _cursorIndexOfRecordedAt = _cursor.getColumnIndexOrThrow("recordedAt");
      final int _cursorIndexOfStartpoint = _cursor.getColumnIndexOrThrow("startpoint");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSport = _cursor.getColumnIndexOrThrow("sport");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfAltUp = _cursor.getColumnIndexOrThrow("altUp");
      final int _cursorIndexOfAltDown = _cursor.getColumnIndexOrThrow("altDown");
      final int _cursorIndexOfAltDiff = _cursor.getColumnIndexOrThrow("altDiff");
      final int _cursorIndexOfConstitution = _cursor.getColumnIndexOrThrow("constitution");
      final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
      final int _cursorIndexOfPictograms = _cursor.getColumnIndexOrThrow("pictograms");
      final int _cursorIndexOfDifficulty = _cursor.getColumnIndexOrThrow("difficulty");
      final int _cursorIndexOfGuideId = _cursor.getColumnIndexOrThrow("guideId");
      final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("isUploaded");
      final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
      // Presized from the row count; an empty table or no custom tours gives an empty list.
      final List<Tour> _result = new ArrayList<Tour>(_cursor.getCount());
      // Visits each matching row once, from the first to the last.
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
        // Same column-to-argument order as in load and loadSync.
        _item = new Tour(_tmpId,_tmpCreatedAt,_tmpChangedAt,_tmpName,_tmpCreator,_tmpRecordedAt,_tmpStartpoint,_tmpDistance,_tmpDuration,_tmpMobile,_tmpStatus,_tmpSport,_tmpTags,_tmpAltUp,_tmpAltDown,_tmpAltDiff,_tmpConstitution,_tmpScore,_tmpPictograms,_tmpDifficulty,_tmpGuideId,_tmpIsUploaded,_tmpIsCustom);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object is released at once, since this method does not run it again.
      _statement.release();
    }
  }
}
