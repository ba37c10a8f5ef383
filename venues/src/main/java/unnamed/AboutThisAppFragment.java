package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavo.txdvenues.R;

/** About this app: its name and version. */
public class AboutThisAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text, container, false);
        ((TextView) v.findViewById(R.id.tv_title)).setText("About This App");
        ((TextView) v.findViewById(R.id.tv_body)).setText(getString(R.string.settings_app_appname) + " " + getString(R.string.settings_app_version));
        return v;
    }
}
