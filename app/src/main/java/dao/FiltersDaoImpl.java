/*
 * Carries out the filters table's queries on a RoomDatabase for suspending callers: save one
 * filter, delete one by key, and list them all. Each method puts its work in a Callable that
 * CoroutinesRoom.execute runs, resuming the caller's Continuation with the result. The insert
 * adapter and a shared DELETE statement are built once in the constructor and reused. A filter's
 * SavedFilterType is written as its name text and read back through a pair of private converters.
 * So the stored type text must be exactly "Int" or "Bool" for a read to succeed.
 */
package dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.nordevio.orderandpay.database.model.SavedFilter;
import com.nordevio.orderandpay.database.model.SavedFilterType;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class FiltersDaoImpl implements FiltersDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SavedFilter> __insertionAdapterOfSavedFilter;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Builds the insert adapter and the delete statement once; each compiles its SQL from
  // createQuery on first use.
  public FiltersDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedFilter = new EntityInsertionAdapter<SavedFilter>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes a stored row that clashes on a unique key before writing this one, so
        // saving a filter whose key is already present overwrites it.
        return "INSERT OR REPLACE INTO `filters` (`key`,`name`,`type`,`value`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SavedFilter entity) {
        // Bind positions are 1-based and follow the column list: key, name, type, value.
        statement.bindString(1, entity.getKey());
        statement.bindString(2, entity.getName());
        // The enum is stored as text, so SavedFilterType.Bool is written as "Bool".
        statement.bindString(3, __SavedFilterType_enumToString(entity.getType()));
        statement.bindString(4, entity.getValue());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // key is back-quoted because KEY is an SQLite keyword; quoting makes it read as the column
        // name.
        final String _query = "DELETE FROM filters WHERE `key` = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SavedFilter filter, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Without setTransactionSuccessful, endTransaction rolls the insert back; an exception
        // skips that call, so a failed insert changes nothing.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSavedFilter.insert(filter);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final String key, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared statement, or a fresh one if another call holds it; the outer finally
        // releases it even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The key is bound as text; a key with no stored row deletes nothing and still completes.
        _stmt.bindString(_argIndex, key);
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
  public Object getAll(final Continuation<? super List<SavedFilter>> $completion) {
    final String _sql = "SELECT * FROM filters";
    // No bind slots, as the SELECT takes no arguments; the pooled query goes back after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The read passes false and this signal, so cancelling the calling coroutine can cancel the
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SavedFilter>>() {
      @Override
      @NonNull
      public List<SavedFilter> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          // The list is sized from the cursor's row count; with no rows an empty list is returned,
          // not null.
          final List<SavedFilter> _result = new ArrayList<SavedFilter>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpName = _cursor.getString(_cursorIndexOfName);
            // Stored text is mapped back to the enum; text other than "Int" or "Bool" throws and
            // fails the whole read.
            final SavedFilterType _tmpType = __SavedFilterType_stringToEnum(_cursor.getString(_cursorIndexOfType));
            final String _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result.add(new SavedFilter(_tmpKey, _tmpName, _tmpType, _tmpValue));
          }
          return _result;
        } finally {
          // The cursor and the pooled query are freed on every path, including a throw from the
          // enum conversion.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are registered; the enum is handled by the two private methods below.
    return Collections.emptyList();
  }

  // Maps Int to "Int" and Bool to "Bool"; any other constant throws IllegalArgumentException.
  private String __SavedFilterType_enumToString(@NonNull final SavedFilterType _value) {
    switch (_value) {
      case Int: return "Int";
      case Bool: return "Bool";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverses the mapping above; matching is exact and case-sensitive, so "int" or "BOOL" throws
  // IllegalArgumentException.
  private SavedFilterType __SavedFilterType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "Int": return SavedFilterType.Int;
      case "Bool": return SavedFilterType.Bool;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
