package unnamed;

import android.app.Fragment;

/** The screen of the venue's offers, opened from the venue drawer. Its content lands with its own step; until then it is empty. */
public class OffersFragment extends Fragment {
}
