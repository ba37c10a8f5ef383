/*
 * Carries out the favourites table's queries on a RoomDatabase for suspending callers. Each method
 * wraps its SQL in a Callable and hands it, with the Continuation, to CoroutinesRoom.execute,
 * which resumes the caller with the result. The insert adapter is built once in the constructor
 * and reused. The delete, by contrast, compiles its statement on each call and closes it
 * afterwards. Writes pass true and wrap their statement in an explicit transaction; the read
 * passes false with a cancellation signal and maps each cursor row to a SavedFavourite.
 */
package dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.nordevio.orderandpay.database.model.SavedFavourite;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavouritesDaoImpl implements FavouritesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SavedFavourite> __insertionAdapterOfSavedFavourite;

  // Only the insert adapter is kept as a field; its SQL is compiled on first use and reused after
  // that.
  public FavouritesDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedFavourite = new EntityInsertionAdapter<SavedFavourite>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes any stored row that clashes on a unique key before writing this one,
        // so saving the same favourite again leaves one row, not two.
        return "INSERT OR REPLACE INTO `favourites` (`productId`,`variantId`,`freeText`,`title`,`description`,`calories`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SavedFavourite entity) {
        // Bind positions are 1-based and follow the INSERT's column list: productId first,
        // timestamp seventh.
        statement.bindLong(1, entity.getProductId());
        // The variant, free text, title, description and calories are all bound as text; only
        // productId and timestamp are bound as integers.
        statement.bindString(2, entity.getVariantId());
        statement.bindString(3, entity.getFreeText());
        statement.bindString(4, entity.getTitle());
        statement.bindString(5, entity.getDescription());
        statement.bindString(6, entity.getCalories());
        statement.bindLong(7, entity.getTimestamp());
      }
    };
  }

  @Override
  public Object insert(final SavedFavourite favourite, final Continuation<? super Unit> $completion) {
    // true flags this as transactional work for CoroutinesRoom; the explicit transaction below
    // still wraps the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSavedFavourite.insert(favourite);
          // Marks the insert to be kept; if insert throws, this line is skipped and endTransaction
          // rolls it back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getFavourites(final Continuation<? super List<SavedFavourite>> $completion) {
    final String _sql = "SELECT * FROM favourites";
    // A pooled query with no bind slots, since the SELECT takes no arguments; released after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passed with false so that cancelling the calling coroutine can cancel the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SavedFavourite>>() {
      @Override
      @NonNull
      public List<SavedFavourite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, rather than for each
          // row; a missing column throws here.
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variantId");
          final int _cursorIndexOfFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "freeText");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // The list is sized from the cursor's row count, so five rows give capacity five and no
          // regrowth.
          final List<SavedFavourite> _result = new ArrayList<SavedFavourite>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and stops
          // after the last.
          while (_cursor.moveToNext()) {
            final SavedFavourite _item;
            final long _tmpProductId;
            _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
            final String _tmpVariantId;
            _tmpVariantId = _cursor.getString(_cursorIndexOfVariantId);
            final String _tmpFreeText;
            _tmpFreeText = _cursor.getString(_cursorIndexOfFreeText);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpCalories;
            _tmpCalories = _cursor.getString(_cursorIndexOfCalories);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // Constructor arguments follow the table's column order; the timestamp comes last.
            _item = new SavedFavourite(_tmpProductId,_tmpVariantId,_tmpFreeText,_tmpTitle,_tmpDescription,_tmpCalories,_tmpTimestamp);
            _result.add(_item);
          }
          // With no saved favourites the loop never runs and an empty list is returned, not null.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final long timestamp, final Continuation<? super Unit> $completion) {
    // Deletes every row whose timestamp equals the argument; a timestamp with no row deletes
    // nothing and still completes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The DELETE is compiled on each call instead of being shared, and the inner finally
        // closes it.
        final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM favourites WHERE timestamp = ?");
        _stmt.bindLong(1, timestamp);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // The nested finally closes the statement even if endTransaction itself throws.
          try {
            __db.endTransaction();
          } finally {
            _stmt.close();
          }
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed: every column is read as a long or a String.
    return Collections.emptyList();
  }
}
