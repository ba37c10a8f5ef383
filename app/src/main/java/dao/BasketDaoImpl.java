/*
 * Runs the basket table's three queries on a RoomDatabase for suspending callers. Each method puts
 * its SQL work in a Callable and passes it, with the caller's Continuation, to
 * CoroutinesRoom.execute, which resumes the caller with the Callable's result. Insert and delete
 * pass true to flag the work as transactional and also open an explicit transaction around their
 * one statement. The read passes false with a cancellation signal. The insert adapter and the
 * shared delete statement are built once in the constructor and reused by every call.
 */
package dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.nordevio.orderandpay.database.model.DatabaseBasket;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BasketDaoImpl implements BasketDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseBasket> __insertionAdapterOfDatabaseBasket;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Both helpers are created here but compile their SQL from createQuery only when first used, and
  // later calls reuse them.
  public BasketDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBasket = new EntityInsertionAdapter<DatabaseBasket>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row clashing with a stored one on a unique key is deleted and this
        // one written, so saving a venue's basket again overwrites the earlier one.
        return "INSERT OR REPLACE INTO `basket` (`venueId`,`timestamp`,`basketProducts`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabaseBasket entity) {
        // Placeholders are 1-based and follow the INSERT's column order: venueId, timestamp, then
        // the basket products text.
        statement.bindLong(1, entity.getVenueId());
        statement.bindLong(2, entity.getTimestamp());
        statement.bindString(3, entity.getBasketProducts());
      }
    };
    // One compiled DELETE shared across calls; delete() borrows it with acquire and returns it
    // with release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM basket WHERE venueId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final DatabaseBasket basket, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatabaseBasket.insert(basket);
          // Without this mark, endTransaction rolls the insert back; an exception skips it, so a
          // failed insert leaves the table unchanged.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final long venueId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared statement, or a fresh one if another call holds it; the outer finally
        // releases it even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // A venueId with no row deletes nothing, and the call still completes normally.
        _stmt.bindLong(_argIndex, venueId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getBasket(final long venueId,
      final Continuation<? super DatabaseBasket> $completion) {
    final String _sql = "SELECT * FROM basket WHERE venueId = ?";
    // A pooled query with one bind slot for venueId; it goes back to the pool in the finally,
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, venueId);
    // The read passes false and this signal, so cancelling the calling coroutine can cancel the
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DatabaseBasket>() {
      @Override
      @Nullable
      public DatabaseBasket call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looking columns up by name fails at once with an exception if a column is missing,
          // instead of reading the wrong index.
          final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venueId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfBasketProducts = CursorUtil.getColumnIndexOrThrow(_cursor, "basketProducts");
          final DatabaseBasket _result;
          // Only the first row is read; with no row for the venue the result is null, which the
          // Kotlin interface exposes as DatabaseBasket?.
          if (_cursor.moveToFirst()) {
            final long _tmpVenueId;
            _tmpVenueId = _cursor.getLong(_cursorIndexOfVenueId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpBasketProducts;
            _tmpBasketProducts = _cursor.getString(_cursorIndexOfBasketProducts);
            _result = new DatabaseBasket(_tmpVenueId,_tmpTimestamp,_tmpBasketProducts);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the pooled query are freed on every path, including a throw from a
          // column lookup.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed: every column maps straight to a long or a String.
    return Collections.emptyList();
  }
}
