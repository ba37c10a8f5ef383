package unnamed;

import android.app.Fragment;

/** The screen of a special promotion page, opened from the venue drawer. Its content lands with its own step; until then it is empty. */
public class SpecialPromoFragment extends Fragment {
}
