/*
 * Implements MessageDao over a RoomDatabase with explicit SQL. getMessages maps each row of a
 * cursor to a Message, storing the 0/1 flag columns as booleans. insert, markRead and hide each
 * compile a statement, bind its arguments and pass it to execute, which runs it in a transaction
 * of its own.
 */
package fa;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.cyrolor.framework.nnnotifications.notifications.database.model.Message;
import java.io.IOException;
import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
  // The database every statement here compiles against and runs in.
  private final RoomDatabase __db;

  public MessageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<Message> getMessages() {
    final String _sql = "SELECT * FROM messages";
    // A pooled query with no arguments, returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, before the loop. A missing column throws instead of
      // reading the wrong index.
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "pushId");
      final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfCustomData = CursorUtil.getColumnIndexOrThrow(_cursor, "customData");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Any non-zero read or visible value counts as true. Only payload is checked for null
        // before it is read.
        _result.add(new Message(_cursor.getString(_cursorIndexOfPushId), _cursor.getLong(_cursorIndexOfExpiry),
            _cursor.getInt(_cursorIndexOfRead) != 0, _cursor.getInt(_cursorIndexOfVisible) != 0,
            _cursor.isNull(_cursorIndexOfPayload) ? null : _cursor.getString(_cursorIndexOfPayload),
            _cursor.getString(_cursorIndexOfCustomData)));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Message message) {
    __db.assertNotSuspendingTransaction();
    // OR REPLACE matches the DAO's REPLACE conflict strategy.
    final SupportSQLiteStatement _stmt = __db.compileStatement("INSERT OR REPLACE INTO `messages` (`pushId`,`expiry`,`read`,`visible`,`payload`,`customData`) VALUES (?,?,?,?,?,?)");
    _stmt.bindString(1, message.getPushId());
    _stmt.bindLong(2, message.getExpiry());
    // Booleans are stored as 1 or 0, the same encoding getMessages reads back.
    _stmt.bindLong(3, message.getRead() ? 1 : 0);
    _stmt.bindLong(4, message.getVisible() ? 1 : 0);
    // A null payload is stored as SQL NULL, matching the null check in getMessages.
    if (message.getPayload() == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, message.getPayload());
    }
    _stmt.bindString(6, message.getCustomData());
    execute(_stmt);
  }

  @Override
  public void markRead(final List<String> ids) {
    final StringBuilder _sql = StringUtil.newStringBuilder();
    _sql.append("UPDATE messages SET read = 1 WHERE pushId IN (");
    // Adds one comma-separated placeholder per id, so three ids give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_sql, ids.size());
    _sql.append(")");
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql.toString());
    // SQLite binding indices start at 1, in the order the placeholders appear.
    int _argIndex = 1;
    for (String _item : ids) {
      _stmt.bindString(_argIndex++, _item);
    }
    execute(_stmt);
  }

  @Override
  public void hide(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE messages SET visible = 0 WHERE pushId = ?");
    _stmt.bindString(1, id);
    execute(_stmt);
  }

  // setTransactionSuccessful runs only after the update succeeds. If the update throws,
  // endTransaction rolls the change back.
  private void execute(final SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // A failure to close is ignored so endTransaction still runs and the transaction is not left
      // open.
      try {
        _stmt.close();
      } catch (IOException ignored) {
      }
      __db.endTransaction();
    }
  }

  // Message needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
