/*
 * Builds a request from the current basket's top-level lines, each with its choices nested, and
 * posts it on a thread-pool AsyncTask with the user's auth token. The reply is handled back on the
 * main thread. No reply, or a non-empty unavailable list, is reported as an error; otherwise the
 * session's order gets the server's id, total, table number and token. The listener then receives
 * the sent lines that the server returned, matched by lineId and in the server's order.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.obtavo.txdvenues.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sends the venue's basket to the server, which checks it against the venue's menus and prices it; the answer makes the order. */
public class BasketService {

    public interface SubmitListener {
        /** error is null when the basket was priced; basketLines are its lines in the server's order. */
        void onSubmitted(FinderResult error, List<BasketItem> basketLines);
    }

    public void sendBasket(Activity activity, final SubmitListener listener) {
        final AppDataManager session = AppDataManager.getInstance();
        final Basket basket = session.getBasket();
        final String method = activity.getString(R.string.settings_api_method_basket);
        final Map<String, Object> body = new HashMap<>();
        body.put("venueId", basket.getId());
        body.put("salesAreaId", session.getSalesArea().getId());
        // A missing table number is sent as JSON null rather than being left out of the body.
        body.put("tableNumber", basket.getTableNumber() == null ? JSONObject.NULL : basket.getTableNumber());
        // lines keeps the BasketItem objects so that the reply's line ids can be mapped back to
        // them, while sent holds the same lines as maps.
        final List<BasketItem> lines = new ArrayList<>();
        List<Object> sent = new ArrayList<>();
        for (BasketItem item : basket.getItems()) {
            if (item.getParentId() == null) {
                lines.add(item);
                sent.add(line(item));
            }
        }
        body.put("lines", sent);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Runs off the main thread; a null result is treated as no answer.
                return session.postRequest(session.getUserProfile().getAuthToken(), method, body, null);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result == null) {
                    listener.onSubmitted(FinderResult.defaultError(), null);
                    return;
                }
                JSONArray unavailable = result.optJSONArray("unavailable");
                if (unavailable != null && unavailable.length() > 0) {
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < unavailable.length(); i++) {
                        // Joins the names with ", ", e.g. ["Cola", "Chips"] gives "Cola, Chips".
                        names.append(i == 0 ? "" : ", ").append(unavailable.optString(i));
                    }
                    // The order is left untouched; the caller gets a 409 error and no lines.
                    listener.onSubmitted(new FinderResult(409, "Items Unavailable", "Unfortunately these items can't be ordered now: " + names + ". Please remove them from your basket."), null);
                    return;
                }
                Order order = session.getOrder();
                order.orderId = result.optString("orderId");
                order.total = result.optDouble("total");
                // An explicit null clears the order's table number instead of storing the text
                // "null".
                order.setTableNumber(result.isNull("tableNumber") ? null : result.optString("tableNumber"));
                // Defaults to null when the key is absent.
                order.braintreeToken = result.optString("braintreeToken", null);
                List<BasketItem> priced = new ArrayList<>();
                JSONArray answered = result.optJSONArray("lines");
                // A returned id that matches no sent line adds nothing, and sent lines the server
                // omits are left out of the result.
                for (int i = 0; answered != null && i < answered.length(); i++) {
                    long id = answered.optJSONObject(i).optLong("lineId");
                    for (BasketItem item : lines) {
                        if (item.getId() == id) {
                            priced.add(item);
                        }
                    }
                }
                listener.onSubmitted(null, priced);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** A line as the server reads it: its product, portion and quantity, and its choices likewise. */
    static Map<String, Object> line(BasketItem item) {
        // Recursive: each child becomes a nested map under choices, so a line with no children
        // still sends an empty choices list.
        Map<String, Object> line = new HashMap<>();
        line.put("lineId", item.getId());
        line.put("productId", item.getProductId());
        line.put("portionId", item.getPortionTypeId());
        line.put("quantity", item.getQuantity());
        // The choice group id is added only for items that belong to a choice group.
        if (item.getChoiceGroup() != null) {
            line.put("choiceGroup", item.getPortionChoiceGroupDisplayId());
        }
        List<Object> choices = new ArrayList<>();
        for (BasketItem child : item.getChildItems()) {
            choices.add(line(child));
        }
        line.put("choices", choices);
        return line;
    }
}
