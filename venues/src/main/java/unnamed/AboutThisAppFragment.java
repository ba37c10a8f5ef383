/*
 * Builds a fixed page about the app: the title is constant, the body joins the app name and
 * version strings with a space, and two buttons open the terms and licence screens.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavo.txdvenues.LicenseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TermsActivity;

/** About this app: its name and version, its terms (TermsActivity) and the licences (LicenseActivity). */
public class AboutThisAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment
        // framework adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_aboutthisapp, container, false);
        ((TextView) v.findViewById(R.id.tv_title)).setText("About This App");
        ((TextView) v.findViewById(R.id.tv_body)).setText(getString(R.string.settings_app_appname) + " " + getString(R.string.settings_app_version));
        // Both buttons start their activity from the fragment's activity, with an intent that
        // carries no extras.
        v.findViewById(R.id.btn_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TermsActivity.class));
            }
        });
        v.findViewById(R.id.btn_licences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LicenseActivity.class));
            }
        });
        return v;
    }
}
