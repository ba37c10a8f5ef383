/*
 * Requests the tables of the session's current sales area by its id. On success it replaces that
 * sales area's table list with the served table numbers. The listener then gets null on success,
 * the API's own error, or a default error when the reply lacks the expected fields.
 */
package unnamed;

import android.app.Activity;

import com.ixvonor.data.AztecSalesArea;
import com.ixvonor.data.AztecTable;
import com.obtavo.txdvenues.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Downloads the tables of the session's sales area into it. */
public class TableService {

    public interface Listener {
        void onResult(FinderResult error);
    }

    public void load(Activity activity, final Listener listener) {
        // Read once, before the request, so the reply is written into this same object even if the
        // session's sales area changes meanwhile.
        final AztecSalesArea salesArea = AppDataManager.getInstance().getSalesArea();
        Map<String, String> params = new HashMap<>();
        params.put("salesAreaId", String.valueOf(salesArea.getId()));
        ApiClient.getInstance().getAsync(activity.getString(R.string.settings_api_method_tables), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                if (error == null) {
                    try {
                        JSONArray list = result.getJSONArray("tables");
                        List<AztecTable> tables = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            // Any entry without a tableNumber throws here, and setTables is then
                            // never reached, so the old table list stays whole.
                            tables.add(new AztecTable(list.getJSONObject(i).getString("tableNumber")));
                        }
                        salesArea.setTables(tables);
                    } catch (JSONException e) {
                        // Reassigning the parameter lets the single listener call below report a
                        // parse failure like any other error.
                        error = FinderResult.defaultError();
                    }
                }
                listener.onResult(error);
            }
        });
    }
}
