/*
 * Fetches menu data through ApiClient's asynchronous GET and writes it into the greenDAO session
 * held by AppDataManager. loadMenus upserts a venue's menu rows and courses. loadMenu replaces one
 * menu's display groups and items, rebuilds their product and keyword join rows, and caches the
 * parsed products in a map that getProduct and getChoiceGroup read. Those two lookups only find
 * products once a loadMenu response has been stored; a later response overwrites entries with the
 * same id but never removes others. Both loaders turn a JSONException while storing into
 * FinderResult.defaultError() before the callback sees it.
 */
package unnamed;

import android.content.Context;

import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.AztecProduct;
import com.ixvonor.data.Course;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.JoinKeywordToDisplayRecord;
import com.ixvonor.data.JoinKeywordToDisplayRecordDao;
import com.ixvonor.data.JoinProductToDisplayRecord;
import com.ixvonor.data.JoinProductToDisplayRecordDao;
import com.ixvonor.data.Keyword;
import com.ixvonor.data.KeywordDao;
import com.ixvonor.data.Menu2;
import com.ixvonor.data.MenuDisplayGroup;
import com.ixvonor.data.MenuDisplayGroupItem;
import com.ixvonor.data.PortionChoiceGroupDisplay;
import com.obtavo.txdvenues.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloads a venue's menus and courses, and one menu's groups, items, products and keywords, into the database; the products stay in memory. */
public class MenuService {

    /**
     * Receives null on success, otherwise the request's error or the default error from a parse
     * failure.
     */
    public interface Callback {
        void onComplete(FinderResult error);
    }

    private final Context context;
    /**
     * Keyed by the string form of AztecProduct.getId(). A ConcurrentHashMap throws on a null key,
     * which is why getProduct checks for null first.
     */
    private final Map<String, AztecProduct> products = new ConcurrentHashMap<>();

    public MenuService(Context context) {
        this.context = context;
    }

    /** The product of a loaded menu with the uid, or null. */
    public AztecProduct getProduct(String uid) {
        return uid == null ? null : products.get(uid);
    }

    /** The choice group with the id ("product/portion/group") of a loaded menu's product, or null. */
    public PortionChoiceGroupDisplay getChoiceGroup(String id) {
        // An id such as "42/3/7" splits into three parts; null, or any other part count, leaves
        // product null and the method returns null.
        String[] parts = id == null ? new String[0] : id.split("/");
        AztecProduct product = parts.length == 3 ? getProduct(parts[0]) : null;
        // The middle part is parsed as the portion id, so in "42/3/7" portion 3 is looked up on
        // product 42.
        AztecPortion portion = product == null ? null : product.getPortion(Integer.parseInt(parts[1]));
        if (portion != null) {
            for (PortionChoiceGroupDisplay group : portion.getChoiceGroups()) {
                // The whole id string is compared, not just its last part, so the group's own id
                // must carry the same product and portion prefix.
                if (group.getId().equals(id)) {
                    return group;
                }
            }
        }
        return null;
    }

    /** Stores the venue's menus (without their groups) and its sales areas' courses; the callback may be null. */
    public void loadMenus(final long venueId, final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("venueId", String.valueOf(venueId));
        ApiClient.getInstance().getAsync(context.getString(R.string.settings_api_method_menus), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                // Only a response without an error is parsed; a JSONException replaces the null
                // error so the caller is told the load failed.
                if (error == null) {
                    try {
                        storeMenus(result);
                    } catch (JSONException e) {
                        error = FinderResult.defaultError();
                    }
                }
                // The callback is optional here, so nothing is reported when it is null.
                if (callback != null) {
                    callback.onComplete(error);
                }
            }
        });
    }

    /**
     * Each menu is loaded by uid first so an existing row is updated in place rather than rebuilt;
     * courses are written by id without a lookup, and nothing absent from the response is deleted.
     */
    private void storeMenus(JSONObject result) throws JSONException {
        DaoSession s = AppDataManager.getInstance().getDaoSession();
        JSONArray menus = result.getJSONArray("menus");
        for (int i = 0; i < menus.length(); i++) {
            JSONObject m = menus.getJSONObject(i);
            Menu2 menu = s.getMenuDao().load(m.getString("uid"));
            Date now = new Date();
            if (menu == null) {
                // A menu not yet stored starts from its uid with both dates set to now; the fields
                // below are then filled from the JSON.
                menu = new Menu2(m.getString("uid"), null, null, null, now, now, "", "", "", 0);
            }
            menu.setMenuId(m.getLong("menuId"));
            // optBoolean and optInt give false and 0 when the key is missing, while the getLong
            // and getString fields (menuId, name, salesAreaId) are required and throw, ending the
            // loop.
            menu.setCanOrder(m.optBoolean("canOrder"));
            menu.setSortOrder(m.optInt("sortOrder"));
            menu.setUpdated(now);
            menu.setName(m.getString("name"));
            // optString gives an empty string, not null, when description or image is absent.
            menu.setDescription(m.optString("description"));
            menu.setImage(m.optString("image"));
            menu.setSalesAreaId(m.getLong("salesAreaId"));
            s.getMenuDao().insertOrReplace(menu);
        }
        JSONArray courses = result.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject c = courses.getJSONObject(i);
            s.getCourseDao().insertOrReplace(new Course(c.getLong("id"), c.optInt("sortOrder"), c.getString("displayName"), c.getLong("salesAreaId")));
        }
    }

    /** Stores one menu's display groups and items, the products they show (kept here) and their keywords. */
    public void loadMenu(Context activity, long venueId, final long menuId, final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("venueId", String.valueOf(venueId));
        params.put("menuId", String.valueOf(menuId));
        ApiClient.getInstance().getAsync(context.getString(R.string.settings_api_method_menu), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                if (error == null) {
                    try {
                        storeMenu(result);
                    } catch (JSONException e) {
                        error = FinderResult.defaultError();
                    }
                }
                // Unlike loadMenus, this calls the callback without a null check, so callers must
                // pass one.
                callback.onComplete(error);
            }
        });
    }

    /**
     * Products are cached first, then the menu's old groups, items and join rows are deleted, then
     * the new groups and items are inserted, and finally keywords are linked to display records.
     */
    private void storeMenu(JSONObject result) throws JSONException {
        JSONArray list = result.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            AztecProduct product = new AztecProduct(list.getJSONObject(i));
            products.put(String.valueOf(product.getId()), product);
        }
        DaoSession s = AppDataManager.getInstance().getDaoSession();
        String menuUid = result.getString("uid");
        // Deleting every old group and item of this menu uid before inserting means anything
        // missing from the new response disappears. Both product and keyword join rows are removed
        // per display record id, so the keyword links inserted below are not stacked on old ones.
        for (MenuDisplayGroup old : s.getMenuDisplayGroupDao().listForMenu(menuUid)) {
            for (MenuDisplayGroupItem item : s.getMenuDisplayGroupItemDao().listForMenuDisplayGroup(old.getId())) {
                if (item.getDisplayRecordId() != null) {
                    // A bulk delete through a query, leaving any entity objects the session has
                    // cached untouched.
                    s.getJoinProductToDisplayRecordDao().queryBuilder().where(JoinProductToDisplayRecordDao.Properties.DisplayRecordId.eq(item.getDisplayRecordId()))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                    s.getJoinKeywordToDisplayRecordDao().queryBuilder().where(JoinKeywordToDisplayRecordDao.Properties.DisplayRecordId.eq(item.getDisplayRecordId()))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                }
                s.getMenuDisplayGroupItemDao().delete(item);
            }
            s.getMenuDisplayGroupDao().delete(old);
        }
        JSONArray groups = result.getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            s.getMenuDisplayGroupDao().insertOrReplace(new MenuDisplayGroup(group.getString("uid"), group.getLong("displayGroupId"),
                    group.optInt("sortOrder"), group.optString("name"), menuUid));
            JSONArray items = group.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Null when the item has no display record, and then no product join row is
                // written for it.
                Long displayRecordId = item.has("displayRecordId") ? item.getLong("displayRecordId") : null;
                // optString with a null default keeps an absent text, image or url as null rather
                // than "". defaultPortionId becomes 0 when missing, and the group uid comes from
                // the item itself rather than from the enclosing group.
                s.getMenuDisplayGroupItemDao().insertOrReplace(new MenuDisplayGroupItem(item.getString("uid"), item.getLong("itemId"),
                        item.optInt("sortOrder"), item.getLong("menuId"), item.optString("itemType"), item.optString("text", null),
                        null, null, item.optString("imageUrl", null), item.optString("url", null), optLong(item, "linkMenu"),
                        optLong(item, "linkGroup"), optLong(item, "linkItem"), null, null, item.optInt("defaultPortionId"),
                        item.getString("menuDisplayGroupUid"), displayRecordId));
                if (displayRecordId != null) {
                    s.getJoinProductToDisplayRecordDao().insertOrReplace(new JoinProductToDisplayRecord(item.getString("uid"), item.getString("productUid"), displayRecordId));
                }
            }
        }
        JSONArray keywords = result.getJSONArray("keywords");
        for (int k = 0; k < keywords.length(); k++) {
            JSONObject keyword = keywords.getJSONObject(k);
            // Keywords are matched by name: the first stored match is reused, otherwise a new row
            // is inserted with a null id so greenDAO assigns one, which stored.getId() then
            // returns for the join rows.
            List<Keyword> found = s.getKeywordDao().queryBuilder().where(KeywordDao.Properties.Name.eq(keyword.getString("name"))).list();
            Keyword stored = found.isEmpty() ? new Keyword(null, keyword.getString("name")) : found.get(0);
            if (found.isEmpty()) {
                s.getKeywordDao().insert(stored);
            }
            JSONArray records = keyword.getJSONArray("displayRecordIds");
            for (int r = 0; r < records.length(); r++) {
                // One join row per listed display record id, each inserted with a null id.
                s.getJoinKeywordToDisplayRecordDao().insert(new JoinKeywordToDisplayRecord(null, stored.getId(), records.getLong(r)));
            }
        }
    }

    /**
     * Returns null when the key is absent, so link columns stay empty instead of 0; a present
     * value that is not a number gives 0.
     */
    private static Long optLong(JSONObject json, String key) {
        return json.has(key) ? json.optLong(key) : null;
    }
}
