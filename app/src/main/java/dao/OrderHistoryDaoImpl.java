/*
 * Reads and writes placed orders in the `order_history` table for the OrderHistoryDao interface.
 * Each call is a suspend function run through CoroutinesRoom.execute on the shared RoomDatabase
 * `__db`. insert writes a whole list of orders in one transaction through a reusable INSERT OR
 * REPLACE adapter. getOrders returns one user's orders, newest first. getOrder returns the order
 * with a given timestamp, or null. Both readers turn each cursor row into a DatabaseOrder the same
 * way: nullable columns are checked with isNull before they are read.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.nordevio.orderandpay.database.model.DatabaseOrder;
import java.lang.Class;
import java.lang.Double;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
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
public final class OrderHistoryDaoImpl implements OrderHistoryDao {
  private final RoomDatabase __db;

  // Compiled once in the constructor and reused by every insert call. Its column list and bind
  // order must stay in step.
  private final EntityInsertionAdapter<DatabaseOrder> __insertionAdapterOfDatabaseOrder;

  public OrderHistoryDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseOrder = new EntityInsertionAdapter<DatabaseOrder>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The nine placeholders follow this column list, so bind below must use the same order. OR
        // REPLACE means an order that clashes on a unique key overwrites the stored row instead of
        // failing.
        return "INSERT OR REPLACE INTO `order_history` (`timestamp`,`venueId`,`basketProducts`,`paymentType`,`totalPrice`,`uniqueRef`,`emailAddress`,`tableNumber`,`discount`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabaseOrder entity) {
        // Nullable fields (timestamp, venueId, uniqueRef, discount) are bound as SQL NULL when
        // absent, and as their value otherwise.
        if (entity.getTimestamp() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getTimestamp());
        }
        if (entity.getVenueId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getVenueId());
        }
        // These fields are bound directly, with no null check.
        statement.bindString(3, entity.getBasketProducts());
        statement.bindString(4, entity.getPaymentType());
        statement.bindDouble(5, entity.getTotalPrice());
        if (entity.getUniqueRef() == null) {
          statement.bindNull(6);
        } else {
          // bindLong is the statement's only integer binder, so the Integer is widened to a long
          // here. The readers below take it back with getInt.
          statement.bindLong(6, entity.getUniqueRef());
        }
        statement.bindString(7, entity.getEmailAddress());
        statement.bindString(8, entity.getTableNumber());
        if (entity.getDiscount() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getDiscount());
        }
      }
    };
  }

  @Override
  public Object insert(final List<DatabaseOrder> orders, final Continuation<? super Unit> $completion) {
    // The whole list goes in one transaction. If any order fails, none of the list is kept. An
    // empty list commits an empty transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds and executes the shared statement once for each order in the list.
          __insertionAdapterOfDatabaseOrder.insert(orders);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Commits only if setTransactionSuccessful ran first; otherwise it rolls back.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getOrders(final String email,
      final Continuation<? super List<DatabaseOrder>> $completion) {
    final String _sql = "SELECT * FROM order_history WHERE emailAddress = ? COLLATE NOCASE ORDER BY timestamp DESC";
    // One argument, bound at index 1 (the ? for the address).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, email);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means this read runs without a transaction. The cancellation signal lets a
    // cancelled caller stop waiting.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatabaseOrder>>() {
      @Override
      @NonNull
      public List<DatabaseOrder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved by name once, before the loop. They throw if the table lacks a
          // column.
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venueId");
          final int _cursorIndexOfBasketProducts = CursorUtil.getColumnIndexOrThrow(_cursor, "basketProducts");
          final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentType");
          final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
          final int _cursorIndexOfUniqueRef = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueRef");
          final int _cursorIndexOfEmailAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "emailAddress");
          final int _cursorIndexOfTableNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNumber");
          final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
          // Sized from the row count. No matching rows gives an empty list.
          final List<DatabaseOrder> _result = new ArrayList<DatabaseOrder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseOrder _item;
            final Long _tmpTimestamp;
            // A primitive getter cannot return null, so the isNull check is what keeps a NULL
            // column null instead of turning it into a number.
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Long _tmpVenueId;
            if (_cursor.isNull(_cursorIndexOfVenueId)) {
              _tmpVenueId = null;
            } else {
              _tmpVenueId = _cursor.getLong(_cursorIndexOfVenueId);
            }
            final String _tmpBasketProducts;
            // Columns the entity treats as non-null are read straight, without an isNull check.
            _tmpBasketProducts = _cursor.getString(_cursorIndexOfBasketProducts);
            final String _tmpPaymentType;
            _tmpPaymentType = _cursor.getString(_cursorIndexOfPaymentType);
            final double _tmpTotalPrice;
            _tmpTotalPrice = _cursor.getDouble(_cursorIndexOfTotalPrice);
            final Integer _tmpUniqueRef;
            if (_cursor.isNull(_cursorIndexOfUniqueRef)) {
              _tmpUniqueRef = null;
            } else {
              // A stored value outside the int range would not fit here. The column is read as int
              // to match the entity's Integer field.
              _tmpUniqueRef = _cursor.getInt(_cursorIndexOfUniqueRef);
            }
            final String _tmpEmailAddress;
            _tmpEmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
            final String _tmpTableNumber;
            _tmpTableNumber = _cursor.getString(_cursorIndexOfTableNumber);
            final Double _tmpDiscount;
            if (_cursor.isNull(_cursorIndexOfDiscount)) {
              _tmpDiscount = null;
            } else {
              _tmpDiscount = _cursor.getDouble(_cursorIndexOfDiscount);
            }
            // The arguments follow DatabaseOrder's constructor order, which differs from the
            // cursor's column order.
            _item = new DatabaseOrder(_tmpTimestamp,_tmpVenueId,_tmpBasketProducts,_tmpPaymentType,_tmpTotalPrice,_tmpUniqueRef,_tmpEmailAddress,_tmpTableNumber,_tmpDiscount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled statement released on every path, including
          // exceptions.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getOrder(final long timestamp,
      final Continuation<? super DatabaseOrder> $completion) {
    // An exact match on timestamp with no ORDER BY. If several rows share the timestamp, the first
    // one the cursor returns is used.
    final String _sql = "SELECT * FROM order_history WHERE timestamp = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DatabaseOrder>() {
      @Override
      @Nullable
      public DatabaseOrder call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venueId");
          final int _cursorIndexOfBasketProducts = CursorUtil.getColumnIndexOrThrow(_cursor, "basketProducts");
          final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentType");
          final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
          final int _cursorIndexOfUniqueRef = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueRef");
          final int _cursorIndexOfEmailAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "emailAddress");
          final int _cursorIndexOfTableNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNumber");
          final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
          final DatabaseOrder _item;
          // moveToFirst is false when nothing matches, and then the result is null.
          if (_cursor.moveToFirst()) {
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Long _tmpVenueId;
            if (_cursor.isNull(_cursorIndexOfVenueId)) {
              _tmpVenueId = null;
            } else {
              _tmpVenueId = _cursor.getLong(_cursorIndexOfVenueId);
            }
            final String _tmpBasketProducts;
            _tmpBasketProducts = _cursor.getString(_cursorIndexOfBasketProducts);
            final String _tmpPaymentType;
            _tmpPaymentType = _cursor.getString(_cursorIndexOfPaymentType);
            final double _tmpTotalPrice;
            _tmpTotalPrice = _cursor.getDouble(_cursorIndexOfTotalPrice);
            final Integer _tmpUniqueRef;
            if (_cursor.isNull(_cursorIndexOfUniqueRef)) {
              _tmpUniqueRef = null;
            } else {
              _tmpUniqueRef = _cursor.getInt(_cursorIndexOfUniqueRef);
            }
            final String _tmpEmailAddress;
            _tmpEmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
            final String _tmpTableNumber;
            _tmpTableNumber = _cursor.getString(_cursorIndexOfTableNumber);
            final Double _tmpDiscount;
            if (_cursor.isNull(_cursorIndexOfDiscount)) {
              _tmpDiscount = null;
            } else {
              _tmpDiscount = _cursor.getDouble(_cursorIndexOfDiscount);
            }
            _item = new DatabaseOrder(_tmpTimestamp,_tmpVenueId,_tmpBasketProducts,_tmpPaymentType,_tmpTotalPrice,_tmpUniqueRef,_tmpEmailAddress,_tmpTableNumber,_tmpDiscount);
          } else {
            _item = null;
          }
          return _item;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // These entities need no type converters, so the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
