/*
 * Fetches the user's orders by email address through ApiClient when the view is created and
 * formats each JSON order into a three-line row. Tapping a row turns that same JSON object into a
 * Basket for UserOrderActivity. The rows and the click handler both come from one orders array, so
 * row positions match array indices.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonor.data.Basket;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.UserOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The signed-in user's orders (iorder://user/orders), newest first, from the venues API's orders method; one opens its details. */
public class OrdersFragment extends Fragment {

    private ListView ordersList;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_orders, container, false);
        ordersList = (ListView) v.findViewById(R.id.lv_orders);
        emptyView = (TextView) v.findViewById(R.id.tv_ordersEmpty);
        AppConfig.getInstance().styleView(v);
        loadOrders();
        return v;
    }

    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("emailAddress", AppDataManager.getInstance().getUserProfile().getEmailAddress());
        ApiClient.getInstance().getAsync(getString(R.string.settings_api_method_orders), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids touching views and starting activities without one.
                if (getActivity() == null) {
                    return;
                }
                List<String> rows = new ArrayList<>();
                // A null result or a missing "orders" key gives an empty list rather than a
                // failure.
                final JSONArray orders = result == null ? null : result.optJSONArray("orders");
                for (int i = 0; orders != null && i < orders.length(); i++) {
                    rows.add(describe(orders.optJSONObject(i)));
                }
                ordersList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                // An order opens its details: the order's lines, table, payment and its reference's QR code.
                ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), UserOrderActivity.class);
                        // Basket.fromOrder receives the raw JSON at the tapped index, not the
                        // formatted row.
                        intent.putExtra("INTENTKEY_ORDER_BASKET", Basket.fromOrder(orders.optJSONObject(position)));
                        startActivity(intent);
                    }
                });
                // A failed request shows its error title, otherwise the default message; either is
                // visible only when there are no rows.
                emptyView.setText(error != null ? error.getTitle() : "You haven't placed any orders yet.");
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** "Order #A1001", the venue, when it was placed and its total in the venue's currency. */
    private String describe(JSONObject order) {
        // The venue comes from the local DAO by venueId; an unknown venue gives UK currency
        // formatting and an empty name line.
        Venue venue = AppDataManager.getInstance().getDaoSession().getVenueDao().load(order.optLong("venueId"));
        Locale locale = venue != null ? venue.getLocale() : Locale.UK;
        // "placed" is read as milliseconds since the epoch and shown as day, short month, year and
        // 24-hour time.
        String placed = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.UK).format(new Date(order.optLong("placed")));
        // The total uses the venue locale's currency, so 12.5 at a UK venue reads "£12.50".
        return String.format("Order #%s\n%s\n%s  %s", order.optString("accountNumber"), venue != null ? venue.getName() : "",
                placed, NumberFormat.getCurrencyInstance(locale).format(order.optDouble("total")));
    }
}
