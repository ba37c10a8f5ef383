package unnamed;

import android.app.Fragment;

/** The screen of the user's favourite venues, opened from the venue drawer. Its content lands with its own step; until then it is empty. */
public class FavouritesFragment extends Fragment {
}
