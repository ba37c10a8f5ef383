/*
 * Maps BasketItem entities to the BASKET_ITEM table through greenDAO. createTable defines fourteen
 * columns; the two bindValues overloads write an entity into an insert or update statement;
 * readKey and the two readEntity overloads read a cursor row back. Each column's position is fixed
 * by its Properties ordinal, so the table definition, the 1-based bind indexes and the cursor
 * offsets must stay in step. Two queries are built on first use under this object's lock and then
 * shared. One lists a basket's items ordered by course and then by time added; the other lists the
 * items that have a given parent id.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class BasketItemDao extends AbstractDao<BasketItem, Long> {

    public static final String TABLENAME = "BASKET_ITEM";

    /**
     * Properties of entity BasketItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A property's ordinal is also its cursor offset, and its bind index is one higher. For
         * example, BasketId has ordinal 8, is read at offset + 8 and is bound at index 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DateAdded = new Property(1, Date.class, "dateAdded", false, "DATE_ADDED");
        public final static Property CourseSortOrder = new Property(2, int.class, "courseSortOrder", false, "COURSE_SORT_ORDER");
        public final static Property Quantity = new Property(3, int.class, "quantity", false, "QUANTITY");
        public final static Property PortionTypeId = new Property(4, int.class, "portionTypeId", false, "PORTION_TYPE_ID");
        /**
         * Boxed types such as Integer and Long map to nullable columns. Primitive int and long
         * properties, such as Quantity and BasketId, map to NOT NULL columns and are always bound.
         */
        public final static Property ChoiceIndex = new Property(5, Integer.class, "choiceIndex", false, "CHOICE_INDEX");
        public final static Property SubChoiceIndex = new Property(6, Integer.class, "subChoiceIndex", false, "SUB_CHOICE_INDEX");
        public final static Property MenuId = new Property(7, Long.class, "menuId", false, "MENU_ID");
        public final static Property BasketId = new Property(8, long.class, "basketId", false, "BASKET_ID");
        public final static Property PortionChoiceGroupDisplayId = new Property(9, String.class, "portionChoiceGroupDisplayId", false, "PORTION_CHOICE_GROUP_DISPLAY_ID");
        public final static Property PortionSubChoiceGroupDisplayId = new Property(10, String.class, "portionSubChoiceGroupDisplayId", false, "PORTION_SUB_CHOICE_GROUP_DISPLAY_ID");
        public final static Property CourseId = new Property(11, Long.class, "courseId", false, "COURSE_ID");
        public final static Property DisplayRecordId = new Property(12, Long.class, "displayRecordId", false, "DISPLAY_RECORD_ID");
        public final static Property ParentId = new Property(13, Long.class, "parentId", false, "PARENT_ID");
    }

    /**
     * Built the first time findByParentId runs and reused afterwards; each call works on a
     * per-thread copy before setting its parameter.
     */
    private Query<BasketItem> parentItemsQuery;
    /**
     * Follows the same lazy pattern as parentItemsQuery and is used by findByBasketId.
     */
    private Query<BasketItem> basketItemsQuery;
    /**
     * Kept so attachEntity can hand the session to each BasketItem this DAO attaches.
     */
    private DaoSession daoSession;


    public BasketItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the create does nothing when the table already exists, so it can be
        // called again without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite issue ids that are never reused, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"BASKET_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE_ADDED\" INTEGER NOT NULL ," + // 1: dateAdded
                "\"COURSE_SORT_ORDER\" INTEGER NOT NULL ," + // 2: courseSortOrder
                "\"QUANTITY\" INTEGER NOT NULL ," + // 3: quantity
                "\"PORTION_TYPE_ID\" INTEGER NOT NULL ," + // 4: portionTypeId
                "\"CHOICE_INDEX\" INTEGER," + // 5: choiceIndex
                "\"SUB_CHOICE_INDEX\" INTEGER," + // 6: subChoiceIndex
                "\"MENU_ID\" INTEGER," + // 7: menuId
                "\"BASKET_ID\" INTEGER NOT NULL ," + // 8: basketId
                "\"PORTION_CHOICE_GROUP_DISPLAY_ID\" TEXT," + // 9: portionChoiceGroupDisplayId
                "\"PORTION_SUB_CHOICE_GROUP_DISPLAY_ID\" TEXT," + // 10: portionSubChoiceGroupDisplayId
                "\"COURSE_ID\" INTEGER," + // 11: courseId
                "\"DISPLAY_RECORD_ID\" INTEGER," + // 12: displayRecordId
                "\"PARENT_ID\" INTEGER);"); // 13: parentId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BasketItem entity) {
        // The statement is reused, and a null field below is simply left unbound. Clearing first
        // makes such a field go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so SQLite assigns a new id on insert and
            // updateKeyAfterInsert copies it into the entity.
            stmt.bindLong(1, id);
        }
        // The date is stored as milliseconds since the epoch. dateAdded must be non-null, because
        // getTime is called on it and the column is NOT NULL.
        stmt.bindLong(2, entity.getDateAdded().getTime());
        stmt.bindLong(3, entity.getCourseSortOrder());
        stmt.bindLong(4, entity.getQuantity());
        stmt.bindLong(5, entity.getPortionTypeId());
 
        Integer choiceIndex = entity.getChoiceIndex();
        if (choiceIndex != null) {
            stmt.bindLong(6, choiceIndex);
        }
 
        Integer subChoiceIndex = entity.getSubChoiceIndex();
        if (subChoiceIndex != null) {
            stmt.bindLong(7, subChoiceIndex);
        }
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(8, menuId);
        }
        // basketId is a primitive long and is always bound, so every stored row carries a basket
        // id.
        stmt.bindLong(9, entity.getBasketId());
 
        String portionChoiceGroupDisplayId = entity.getPortionChoiceGroupDisplayId();
        if (portionChoiceGroupDisplayId != null) {
            stmt.bindString(10, portionChoiceGroupDisplayId);
        }
 
        String portionSubChoiceGroupDisplayId = entity.getPortionSubChoiceGroupDisplayId();
        if (portionSubChoiceGroupDisplayId != null) {
            stmt.bindString(11, portionSubChoiceGroupDisplayId);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(12, courseId);
        }
 
        Long displayRecordId = entity.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(13, displayRecordId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BasketItem entity) {
        // Binds the same columns as the DatabaseStatement overload, but to a raw Android
        // SQLiteStatement. Any column change must be made in both overloads.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDateAdded().getTime());
        stmt.bindLong(3, entity.getCourseSortOrder());
        stmt.bindLong(4, entity.getQuantity());
        stmt.bindLong(5, entity.getPortionTypeId());
 
        Integer choiceIndex = entity.getChoiceIndex();
        if (choiceIndex != null) {
            stmt.bindLong(6, choiceIndex);
        }
 
        Integer subChoiceIndex = entity.getSubChoiceIndex();
        if (subChoiceIndex != null) {
            stmt.bindLong(7, subChoiceIndex);
        }
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(8, menuId);
        }
        stmt.bindLong(9, entity.getBasketId());
 
        String portionChoiceGroupDisplayId = entity.getPortionChoiceGroupDisplayId();
        if (portionChoiceGroupDisplayId != null) {
            stmt.bindString(10, portionChoiceGroupDisplayId);
        }
 
        String portionSubChoiceGroupDisplayId = entity.getPortionSubChoiceGroupDisplayId();
        if (portionSubChoiceGroupDisplayId != null) {
            stmt.bindString(11, portionSubChoiceGroupDisplayId);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(12, courseId);
        }
 
        Long displayRecordId = entity.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(13, displayRecordId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }
    }

    @Override
    protected final void attachEntity(BasketItem entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, and gives the entity this DAO's
        // session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; the key is read from
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BasketItem readEntity(Cursor cursor, int offset) {
        // Column offsets follow the Properties ordinals. Each nullable column is checked with
        // isNull first, so a NULL value becomes null in the entity rather than a number from
        // getInt or getLong.
        BasketItem entity = new BasketItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new Date(cursor.getLong(offset + 1)), // dateAdded
            cursor.getInt(offset + 2), // courseSortOrder
            cursor.getInt(offset + 3), // quantity
            cursor.getInt(offset + 4), // portionTypeId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // choiceIndex
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // subChoiceIndex
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // menuId
            cursor.getLong(offset + 8), // basketId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // portionChoiceGroupDisplayId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // portionSubChoiceGroupDisplayId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // courseId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // displayRecordId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // parentId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BasketItem entity, int offset) {
        // Uses the same column layout as the constructor-based overload, but fills the caller's
        // existing object in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDateAdded(new Date(cursor.getLong(offset + 1)));
        entity.setCourseSortOrder(cursor.getInt(offset + 2));
        entity.setQuantity(cursor.getInt(offset + 3));
        entity.setPortionTypeId(cursor.getInt(offset + 4));
        entity.setChoiceIndex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSubChoiceIndex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMenuId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBasketId(cursor.getLong(offset + 8));
        entity.setPortionChoiceGroupDisplayId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPortionSubChoiceGroupDisplayId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCourseId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setDisplayRecordId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setParentId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BasketItem entity, long rowId) {
        // After an insert, the SQLite row id becomes the entity's id. For example, an item
        // inserted with a null id that lands in row 42 afterwards returns 42 from getId.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BasketItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BasketItem entity) {
        // Unlike getKey, this dereferences the entity, so the entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls to rewrite existing rows of this table.
        return true;
    }

     /**
      * Returns the basket's items sorted by COURSE_SORT_ORDER, with items in the same course
      * ordered by DATE_ADDED, both ascending. A basket id with no rows gives an empty list.
      */
     public List<BasketItem> findByBasketId(long basketId) {
        // The lock only makes sure the shared query is built once; the query itself runs outside
        // the lock on a per-thread copy.
        synchronized (this) {
            if (basketItemsQuery == null) {
                QueryBuilder<BasketItem> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real basket id is set on each call.
                queryBuilder.where(Properties.BasketId.eq(null));
                // T is the alias greenDAO gives this table in the generated SELECT, so the raw
                // ORDER BY clause must refer to columns through it.
                queryBuilder.orderRaw("T.'COURSE_SORT_ORDER' ASC,T.'DATE_ADDED' ASC");
                basketItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // does not change a query another thread is running.
        Query<BasketItem> query = basketItemsQuery.forCurrentThread();
        query.setParameter(0, basketId);
        return query.list();
    }

    /**
     * Returns the items whose PARENT_ID matches parentId. No ordering is added, so the order of
     * the results is not specified.
     */
    public List<BasketItem> findByParentId(Long parentId) {
        synchronized (this) {
            if (parentItemsQuery == null) {
                QueryBuilder<BasketItem> queryBuilder = queryBuilder();
                // As in findByBasketId, the null only holds the place of parameter 0 until
                // setParameter fills it.
                queryBuilder.where(Properties.ParentId.eq(null));
                parentItemsQuery = queryBuilder.build();
            }
        }
        Query<BasketItem> query = parentItemsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

}
