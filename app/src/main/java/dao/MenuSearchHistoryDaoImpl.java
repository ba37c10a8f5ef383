/*
 * Stores and reads back the user's menu search terms in the `menu_search_terms` table. Both calls
 * are suspend functions that run through CoroutinesRoom.execute on the shared RoomDatabase `__db`.
 * insert writes one term inside a write transaction, using an INSERT OR REPLACE adapter that the
 * constructor builds once. getAll reads every row, newest timestamp first.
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
import androidx.sqlite.db.SupportSQLiteStatement;
import com.nordevio.orderandpay.database.model.MenuSearchTerm;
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
public final class MenuSearchHistoryDaoImpl implements MenuSearchHistoryDao {
  private final RoomDatabase __db;

  // Built once and reused for every insert. createQuery gives its SQL, and bind fills that
  // statement's placeholders for each entity.
  private final EntityInsertionAdapter<MenuSearchTerm> __insertionAdapterOfMenuSearchTerm;

  public MenuSearchHistoryDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMenuSearchTerm = new EntityInsertionAdapter<MenuSearchTerm>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique key replaces it, so
        // the insert does not fail.
        return "INSERT OR REPLACE INTO `menu_search_terms` (`term`,`timestamp`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MenuSearchTerm entity) {
        // Placeholders are 1-based and follow the column list above: 1 is term, 2 is timestamp.
        statement.bindString(1, entity.getSearchTerm());
        statement.bindLong(2, entity.getTimestamp());
      }
    };
  }

  @Override
  public Object insert(final MenuSearchTerm term, final Continuation<? super Unit> $completion) {
    // The true flag marks the block as a transaction, so the write does not run alongside other
    // writes on this database.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached. Any exception from the insert rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMenuSearchTerm.insert(term);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<MenuSearchTerm>> $completion) {
    final String _sql = "SELECT * FROM menu_search_terms ORDER BY timestamp DESC";
    // Takes a pooled statement with zero arguments. The finally block in call hands it back with
    // release, so it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine signals this, which lets the query be abandoned.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MenuSearchTerm>>() {
      @Override
      @NonNull
      public List<MenuSearchTerm> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once, before the loop, so the column order of
          // SELECT * does not matter. A missing column throws.
          final int _cursorIndexOfSearchTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // An empty table gives an empty list, never null.
          final List<MenuSearchTerm> _result = new ArrayList<MenuSearchTerm>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpSearchTerm = _cursor.getString(_cursorIndexOfSearchTerm);
            final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result.add(new MenuSearchTerm(_tmpSearchTerm, _tmpTimestamp));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The entity needs no type converters, so the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
