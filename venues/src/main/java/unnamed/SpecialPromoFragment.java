/*
 * Shows either one web page or a list of special promotions, depending on whether the fragment's
 * arguments hold a url. In list mode the promotions already in the database are shown at once. An
 * asynchronous API call then replaces the stored rows with the served ones and redraws the list if
 * the fragment is still attached. Both modes hand off to SpecialPromotionActivity through open,
 * which passes the url and, for list rows, the title.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvonor.data.SpecialPromotion;
import com.ixvonor.data.SpecialPromotionDao;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.SpecialPromotionActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A special promotion (iorder://menu/special): with a url (INTENTKEY_SPECIALPROMO_WEBVIEW_URL) its page, where a link with
 * a "native" parameter opens SpecialPromotionActivity; without one, the app's special promotions (the API's
 * specialPromotions, kept in greenDAO's SpecialPromotion), each opening its page in SpecialPromotionActivity.
 */
public class SpecialPromoFragment extends Fragment {

    /**
     * Kept in the same order as the adapter's rows, because showPromotions fills both together, so
     * a clicked row's position indexes its promotion here.
     */
    private final List<SpecialPromotion> promotions = new ArrayList<>();
    /**
     * Only created in list mode; the web mode returns before it is set, so showPromotions must
     * never run on that path.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_specialpromo, container, false);
        // Missing arguments act as an empty bundle, which selects list mode with the default
        // title.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        getActivity().setTitle(args.getString("INTENTKEY_SPECIALPROMO_TITLE", "Special Promotions"));
        WebView webView = (WebView) v.findViewById(R.id.wv_specialPromo);
        ListView list = (ListView) v.findViewById(R.id.lv_specialPromos);
        String url = args.getString("INTENTKEY_SPECIALPROMO_WEBVIEW_URL");
        if (url != null) {
            list.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    // A link whose query has a native parameter with any value leaves this WebView
                    // and opens SpecialPromotionActivity with the whole link as its url and no
                    // title; returning true stops the WebView from loading it itself.
                    if (Uri.parse(link).getQueryParameter("native") != null) {
                        open(link, null);
                        return true;
                    }
                    // Links without that parameter keep the WebView's default handling.
                    return super.shouldOverrideUrlLoading(view, link);
                }
            });
            webView.loadUrl(url);
            return v;
        }
        webView.setVisibility(View.GONE);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(promotions.get(position).getUrl(), promotions.get(position).getTitle());
            }
        });
        // Fills the list from the stored rows first, so it is not empty while the request runs.
        showPromotions();
        ApiClient.getInstance().getAsync(getString(R.string.settings_api_method_specialPromotions), null, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                // A failed call, a missing result or a missing promotions array leaves both the
                // stored rows and the list untouched.
                JSONArray served = result == null ? null : result.optJSONArray("promotions");
                if (error != null || served == null) {
                    return;
                }
                SpecialPromotionDao dao = AppDataManager.getInstance().getDaoSession().getSpecialPromotionDao();
                // Clearing first leaves the table holding exactly the served promotions, inserted
                // in the order the server sent them.
                dao.deleteAll();
                for (int i = 0; i < served.length(); i++) {
                    JSONObject p = served.optJSONObject(i);
                    dao.insert(new SpecialPromotion(p.optLong("id"), p.optString("textColor"), p.optString("backgroundColor"), p.optString("title"), p.optString("url"), p.optString("imageURL")));
                }
                // The reply can arrive after the fragment is detached; the database is still
                // updated, only the redraw is skipped.
                if (isAdded()) {
                    showPromotions();
                }
            }
        });
        return v;
    }

    private void showPromotions() {
        promotions.clear();
        promotions.addAll(AppDataManager.getInstance().getDaoSession().getSpecialPromotionDao().loadAll());
        adapter.clear();
        for (SpecialPromotion promotion : promotions) {
            adapter.add(promotion.getTitle());
        }
    }

    private void open(String url, String title) {
        Intent intent = new Intent(getActivity(), SpecialPromotionActivity.class);
        intent.putExtra("INTENTKEY_SPECIALPROMO_WEBVIEW_URL", url);
        if (title != null) {
            intent.putExtra("INTENTKEY_SPECIALPROMO_TITLE", title);
        }
        startActivity(intent);
    }
}
