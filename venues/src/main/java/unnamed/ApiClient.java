/*
 * Sends blocking HTTP calls to the venues API and wraps them for the app. get and post build the
 * URL from the base URL plus the method name and hand it to send, which writes any JSON body,
 * reads the reply and parses it as a JSONObject. getAsync and placeOrder run those calls on the
 * client's cached thread pool. They post the result, or a FinderResult error, back through a
 * main-looper Handler. init must run before getInstance has an instance, and setBaseUrl before any
 * call.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.obtavo.txdvenues.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Calls the venues API: each method name (R.string.settings_api_method_*) is a path under the base URL. */
public class ApiClient {

    /** Gets the answer of a call made off the main thread, back on the main thread; error is null on success. */
    public interface Callback {
        /**
         * When an exception sets error, result is null; placeOrder can also pass both at once, the
         * server's reply and its refusal.
         */
        void onResult(JSONObject result, FinderResult error);
    }

    /**
     * Set only by init; getInstance returns null before init runs.
     */
    private static ApiClient instance;
    /**
     * In a cached pool each request takes an idle thread or a new one, so calls don't queue behind
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String baseUrl;
    private String placeOrderMethod;
    private String paymentTokenMethod;

    public static void init(Context context) {
        instance = new ApiClient();
        instance.placeOrderMethod = context.getString(R.string.settings_api_method_placeOrder);
        instance.paymentTokenMethod = context.getString(R.string.settings_api_method_paymentToken);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** GET method?params; blocks, so call it off the main thread. */
    public JSONObject get(String method, Map<String, String> params) throws Exception {
        // The method is appended to the base URL with no separator added, so the base must end
        // where the method's path starts.
        Uri.Builder uri = Uri.parse(baseUrl + method).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                uri.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return send("GET", uri.build().toString(), null, null);
    }

    /** POSTs the body as JSON; blocks, so call it off the main thread. */
    public JSONObject post(String authToken, String method, Map<String, Object> body) throws Exception {
        // new JSONObject(body) turns the map into JSON; when authToken is null, send adds no
        // Authorization header, as for placeOrder.
        return send("POST", baseUrl + method, authToken, new JSONObject(body).toString());
    }

    /**
     * Places the selected venue's basket as an order for its table, paid with the card's nonce
     * (R.string.settings_api_method_placeOrder; its lines as the basket check sends them, for the server to price): the answer (accountNumber, uniqueRef, waitTime) on the main thread, or the server's refusal as the error.
     */
    public void placeOrder(final String deviceData, final String paymentMethod, final Callback callback) {
        AppDataManager session = AppDataManager.getInstance();
        Basket basket = session.getBasket();
        final Map<String, Object> body = new HashMap<>();
        // The body is built on the calling thread before the request is queued, so it reflects the
        // basket at the moment of the call.
        try {
            body.put("request", session.getBaseRequest());
            body.put("venueId", session.getSelectedVenueId());
            body.put("salesAreaId", session.getSalesArea().getId());
            // JSONObject.NULL sends tableNumber as an explicit JSON null when the basket has no
            // table.
            body.put("tableNumber", basket.getTableNumber() == null ? JSONObject.NULL : basket.getTableNumber());
            body.put("total", basket.total);
            body.put("nonce", basket.paymentNonce);
            // deviceData must be a JSON object in text form; otherwise the JSONException below is
            // rethrown.
            body.put("deviceData", new JSONObject(deviceData));
            body.put("paymentMethod", paymentMethod);
            JSONArray items = new JSONArray();
            java.util.List<Object> lines = new java.util.ArrayList<>();
            // items lists every basket item with its parent link, while lines gets only the
            // top-level items (parentId null), each built by BasketService.line.
            for (BasketItem item : basket.getItems()) {
                items.put(new JSONObject().put("id", item.getId()).put("parentId", item.getParentId()).put("displayRecordId", item.getDisplayRecordId())
                        .put("portionTypeId", item.getPortionTypeId()).put("choiceIndex", item.getChoiceIndex()).put("quantity", item.getQuantity())
                        .put("menuId", item.getMenuId()).put("courseId", item.getCourseId()).put("courseSortOrder", item.getCourseSortOrder())
                        .put("portionChoiceGroupDisplayId", item.getPortionChoiceGroupDisplayId()));
                if (item.getParentId() == null) {
                    lines.add(BasketService.line(item));
                }
            }
            body.put("items", items);
            body.put("lines", lines);
        } catch (JSONException e) {
            // The exception is rethrown unchecked, so a malformed body fails the call at once and
            // no request is sent.
            throw new IllegalStateException(e);
        }
        final String method = placeOrderMethod;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                FinderResult error = null;
                try {
                    result = post(null, method, body);
                    // Only replies below 400 reach this point, because send throws otherwise. A
                    // reply carrying an "error" object is a refusal: its code, title (default
                    // "Payment Error") and message become the error, and the reply is still passed
                    // on as the result.
                    JSONObject refused = result.optJSONObject("error");
                    if (refused != null) {
                        error = new FinderResult(refused.optInt("code"), refused.optString("title", "Payment Error"), refused.optString("message"));
                    }
                } catch (Exception e) {
                    // An UnknownHostException maps to FinderResult.networkUnavailable(). Any other
                    // failure, including an HTTP status of 400 or more, becomes code 1009 with the
                    // exception's message, which reads "null" when the exception has none.
                    error = e instanceof java.net.UnknownHostException ? FinderResult.networkUnavailable() : new FinderResult(1009, "Connection Problem", String.valueOf(e.getMessage()));
                }
                final JSONObject r = result;
                final FinderResult err = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(r, err);
                    }
                });
            }
        });
    }

    /** A new payment client token ("braintreeToken") for the checked basket (its order id) at the venue. */
    public void requestPaymentToken(String accountId, long venueId, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("venueId", String.valueOf(venueId));
        getAsync(paymentTokenMethod, params, callback);
    }

    /** GET off the main thread, the answer on the main thread. */
    public void getAsync(final String method, final Map<String, String> params, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                FinderResult error = null;
                try {
                    result = get(method, params);
                } catch (Exception e) {
                    // Any failure becomes code 1009. The message is a format that starts with %s,
                    // and percent signs in the exception text are doubled so that formatting keeps
                    // them: "50% sent" yields "%s: 50%% sent".
                    error = new FinderResult(1009, "Connection Problem", e.getMessage() == null ? "%s could not connect." : "%s: " + e.getMessage().replace("%", "%%"));
                }
                final JSONObject r = result;
                final FinderResult err = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(r, err);
                    }
                });
            }
        });
    }

    /**
     * Performs one request, allowing 10 s to connect and 20 s to read; a body, when given, goes
     * out as UTF-8 JSON.
     */
    private JSONObject send(String verb, String url, String authToken, String body) throws IOException, org.json.JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(verb);
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        if (authToken != null) {
            c.setRequestProperty("Authorization", "Token " + authToken);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // Below 400 the body comes from the input stream, otherwise from the error stream; that
        // stream may be null, which leaves the buffer empty.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                byte[] b = new byte[8192];
                for (int n; (n = i.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
        }
        // The error body has been read by this point but is not included; the exception holds only
        // the status and the URL.
        if (status >= 400) {
            throw new IOException("HTTP " + status + " " + url);
        }
        String text = buf.toString("UTF-8");
        // An empty reply parses as an empty object, so a send that succeeds never returns null.
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
