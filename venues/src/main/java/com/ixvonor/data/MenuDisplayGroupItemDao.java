/*
 * Maps MenuDisplayGroupItem entities to and from the 18-column MENU_DISPLAY_GROUP_ITEM table for
 * the greenDAO framework, which calls these overrides when it inserts, updates and loads rows.
 * Each field has a fixed position: its Properties ordinal, its column in createTable, its bind
 * index minus one and its cursor offset, and all four must change together. Nullable object fields
 * are written as NULL when unset and read back as null. Keys are caller-supplied string ids.
 * listForMenuDisplayGroup builds one shared query on first use and reuses it for lookups by
 * menuDisplayGroupUid.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "MENU_DISPLAY_GROUP_ITEM".
*/
public class MenuDisplayGroupItemDao extends AbstractDao<MenuDisplayGroupItem, String> {

    public static final String TABLENAME = "MENU_DISPLAY_GROUP_ITEM";

    /**
     * Properties of entity MenuDisplayGroupItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Properties drive QueryBuilder conditions; the fourth argument marks id as the only
         * primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        /**
         * Primitive types (long here, int for defaultPortionId) match the NOT NULL columns; boxed
         * types match nullable ones.
         */
        public final static Property itemId = new Property(1, long.class, "itemId", false, "ITEM_ID");
        public final static Property sortOrder = new Property(2, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property menuId = new Property(3, Long.class, "menuId", false, "MENU_ID");
        public final static Property itemType = new Property(4, String.class, "itemType", false, "ITEM_TYPE");
        public final static Property text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property imageHeight = new Property(6, Integer.class, "imageHeight", false, "IMAGE_HEIGHT");
        public final static Property imageWidth = new Property(7, Integer.class, "imageWidth", false, "IMAGE_WIDTH");
        public final static Property imageUrl = new Property(8, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property url = new Property(9, String.class, "url", false, "URL");
        public final static Property linkMenu = new Property(10, Long.class, "linkMenu", false, "LINK_MENU");
        public final static Property linkGroup = new Property(11, Long.class, "linkGroup", false, "LINK_GROUP");
        public final static Property linkItem = new Property(12, Long.class, "linkItem", false, "LINK_ITEM");
        public final static Property link = new Property(13, String.class, "link", false, "LINK");
        public final static Property linkType = new Property(14, String.class, "linkType", false, "LINK_TYPE");
        /**
         * Ordinal 15 means column 16 in the table, bind index 16 and cursor offset+15.
         */
        public final static Property defaultPortionId = new Property(15, int.class, "defaultPortionId", false, "DEFAULT_PORTION_ID");
        public final static Property menuDisplayGroupUid = new Property(16, String.class, "menuDisplayGroupUid", false, "MENU_DISPLAY_GROUP_UID");
        public final static Property displayRecordId = new Property(17, Long.class, "displayRecordId", false, "DISPLAY_RECORD_ID");
    }

    /**
     * Held so attachEntity can hand the same session to each entity it loads or inserts.
     */
    private DaoSession daoSession;

    /**
     * Built once under the DAO's lock by listForMenuDisplayGroup and then reused for every lookup.
     */
    private Query<MenuDisplayGroupItem> itemQuery;

    public MenuDisplayGroupItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an already present table is a no-op; with false it
        // fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID, ITEM_ID and DEFAULT_PORTION_ID are NOT NULL; the other fifteen columns accept NULL,
        // which is what the skipped bindings in bindValues rely on.
        db.execSQL("CREATE TABLE " + constraint + "\"MENU_DISPLAY_GROUP_ITEM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 1: itemId
                "\"SORT_ORDER\" INTEGER," + // 2: sortOrder
                "\"MENU_ID\" INTEGER," + // 3: menuId
                "\"ITEM_TYPE\" TEXT," + // 4: itemType
                "\"TEXT\" TEXT," + // 5: text
                "\"IMAGE_HEIGHT\" INTEGER," + // 6: imageHeight
                "\"IMAGE_WIDTH\" INTEGER," + // 7: imageWidth
                "\"IMAGE_URL\" TEXT," + // 8: imageUrl
                "\"URL\" TEXT," + // 9: url
                "\"LINK_MENU\" INTEGER," + // 10: linkMenu
                "\"LINK_GROUP\" INTEGER," + // 11: linkGroup
                "\"LINK_ITEM\" INTEGER," + // 12: linkItem
                "\"LINK\" TEXT," + // 13: link
                "\"LINK_TYPE\" TEXT," + // 14: linkType
                "\"DEFAULT_PORTION_ID\" INTEGER NOT NULL ," + // 15: defaultPortionId
                "\"MENU_DISPLAY_GROUP_UID\" TEXT," + // 16: menuDisplayGroupUid
                "\"DISPLAY_RECORD_ID\" INTEGER);"); // 17: displayRecordId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuDisplayGroupItem entity) {
        // The statement is reused between entities; without clearing, a field that is null now
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // Bind indexes start at 1, so each is the Properties ordinal plus one; Android's
        // bindString throws on a null string, so id must be set.
        stmt.bindString(1, entity.getId());
        // itemId is a primitive long, so it is always bound; an unset value goes in as 0.
        stmt.bindLong(2, entity.getItemId());
 
        // This null check and the ones after it all follow one pattern: bind only when present,
        // otherwise leave the slot NULL after clearBindings.
        Integer sortOrder = entity.getSortOrder();
        // An Integer is bound through bindLong; SQLite stores it as INTEGER either way.
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }
 
        // menuId, linkMenu, linkGroup, linkItem and displayRecordId are Long values and go through
        // bindLong.
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(4, menuId);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(5, itemType);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        // imageHeight and imageWidth are bound separately, so one may be NULL while the other has
        // a value.
        Integer imageHeight = entity.getImageHeight();
        if (imageHeight != null) {
            stmt.bindLong(7, imageHeight);
        }
 
        Integer imageWidth = entity.getImageWidth();
        if (imageWidth != null) {
            stmt.bindLong(8, imageWidth);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(9, imageUrl);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        // The three link columns, LINK_MENU, LINK_GROUP and LINK_ITEM at indexes 11 to 13, are
        // each independently optional.
        Long linkMenu = entity.getLinkMenu();
        if (linkMenu != null) {
            stmt.bindLong(11, linkMenu);
        }
 
        Long linkGroup = entity.getLinkGroup();
        if (linkGroup != null) {
            stmt.bindLong(12, linkGroup);
        }
 
        Long linkItem = entity.getLinkItem();
        if (linkItem != null) {
            stmt.bindLong(13, linkItem);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(14, link);
        }
 
        String linkType = entity.getLinkType();
        if (linkType != null) {
            stmt.bindString(15, linkType);
        }
        // defaultPortionId is a primitive int for a NOT NULL column, so it is bound
        // unconditionally at index 16.
        stmt.bindLong(16, entity.getDefaultPortionId());
 
        // menuDisplayGroupUid may be NULL at index 17; such a row never matches
        // listForMenuDisplayGroup, whose condition is an equality test.
        String menuDisplayGroupUid = entity.getMenuDisplayGroupUid();
        if (menuDisplayGroupUid != null) {
            stmt.bindString(17, menuDisplayGroupUid);
        }
 
        // displayRecordId is the last column, at index 18.
        Long displayRecordId = entity.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(18, displayRecordId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuDisplayGroupItem entity) {
        // Mirrors the DatabaseStatement version for Android's own SQLiteStatement; the two must
        // bind the same indexes for the same fields.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
        stmt.bindLong(2, entity.getItemId());
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(4, menuId);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(5, itemType);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        Integer imageHeight = entity.getImageHeight();
        if (imageHeight != null) {
            stmt.bindLong(7, imageHeight);
        }
 
        Integer imageWidth = entity.getImageWidth();
        if (imageWidth != null) {
            stmt.bindLong(8, imageWidth);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(9, imageUrl);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        Long linkMenu = entity.getLinkMenu();
        if (linkMenu != null) {
            stmt.bindLong(11, linkMenu);
        }
 
        Long linkGroup = entity.getLinkGroup();
        if (linkGroup != null) {
            stmt.bindLong(12, linkGroup);
        }
 
        Long linkItem = entity.getLinkItem();
        if (linkItem != null) {
            stmt.bindLong(13, linkItem);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(14, link);
        }
 
        String linkType = entity.getLinkType();
        if (linkType != null) {
            stmt.bindString(15, linkType);
        }
        // Same unconditional bind of the primitive defaultPortionId as above.
        stmt.bindLong(16, entity.getDefaultPortionId());
 
        String menuDisplayGroupUid = entity.getMenuDisplayGroupUid();
        if (menuDisplayGroupUid != null) {
            stmt.bindString(17, menuDisplayGroupUid);
        }
 
        Long displayRecordId = entity.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(18, displayRecordId);
        }
    }

    @Override
    protected final void attachEntity(MenuDisplayGroupItem entity) {
        super.attachEntity(entity);
        // Gives the entity the session that owns this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID text at the first column of this entity's block.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MenuDisplayGroupItem readEntity(Cursor cursor, int offset) {
        // Reads offsets 0 to 17 in Properties order. Nullable columns are tested with isNull first
        // so they become Java null rather than 0; the NOT NULL columns ID, ITEM_ID and
        // DEFAULT_PORTION_ID are read directly. The offset lets the block sit after other columns
        // in a joined row.
        MenuDisplayGroupItem entity = new MenuDisplayGroupItem( //
            cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // itemId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortOrder
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // menuId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // itemType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // imageHeight
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // imageWidth
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // imageUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // linkMenu
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // linkGroup
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // linkItem
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // link
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // linkType
            cursor.getInt(offset + 15), // defaultPortionId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // menuDisplayGroupUid
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // displayRecordId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MenuDisplayGroupItem entity, int offset) {
        // Same mapping as the constructor form, but it overwrites every field of an existing
        // instance, nulls included.
        entity.setId(cursor.getString(offset + 0));
        entity.setItemId(cursor.getLong(offset + 1));
        entity.setSortOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMenuId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setItemType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageHeight(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setImageWidth(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setImageUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLinkMenu(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLinkGroup(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setLinkItem(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLink(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLinkType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Read without an isNull check, matching the NOT NULL column and the primitive int field.
        entity.setDefaultPortionId(cursor.getInt(offset + 15));
        entity.setMenuDisplayGroupUid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDisplayRecordId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MenuDisplayGroupItem entity, long rowId) {
        // The row id is ignored because the primary key is the caller-supplied string, not
        // SQLite's rowid.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MenuDisplayGroupItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MenuDisplayGroupItem entity) {
        // Only a non-null id counts as having a key; the entity itself must not be null here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
	
	/**
	 * Returns a {@link java.util.List} of all MenuDisplayGroupItem's for a given menuDisplayGroupUid.
	 * @param menuDisplayGroupUid The menuDisplayGroupUid to match
	 * @return A {@link java.util.List} of all MenuDisplayGroupItem's for a given menuDisplayGroupUid.
	 */
	public List<MenuDisplayGroupItem> listForMenuDisplayGroup(String menuDisplayGroupUid) {
		// Synchronizing on the DAO stops two threads from both building itemQuery at the same
		// time.
		synchronized (this) {
			if (itemQuery == null) {
				QueryBuilder<MenuDisplayGroupItem> queryBuilder = queryBuilder();
				// eq(null) only creates the single placeholder for MENU_DISPLAY_GROUP_UID; each
				// call fills it in below.
				queryBuilder.where(Properties.menuDisplayGroupUid.eq(null));
				// Orders by SORT_ORDER ascending under the T alias greenDAO gives this entity's
				// table; in SQLite, rows with a NULL sort order come first.
				queryBuilder.orderRaw("T." + '\'' + MenuDisplayGroupDao.Properties.sortOrder.columnName + '\'' + " ASC");
				itemQuery = queryBuilder.build();
			}
		}
	
		// forCurrentThread gives this thread its own copy, so setting the parameter here cannot
		// race with another thread's call.
		Query<MenuDisplayGroupItem> query = itemQuery.forCurrentThread();
		// Parameter 0 is the only placeholder; for "g1" the result holds every item whose
		// MENU_DISPLAY_GROUP_UID is 'g1', ordered by SORT_ORDER.
		query.setParameter(0, menuDisplayGroupUid);
		return query.list();
	}

}
