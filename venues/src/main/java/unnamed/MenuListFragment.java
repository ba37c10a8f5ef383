package unnamed;

import android.app.Fragment;

/** The screen of the venue's menus, opened from the venue drawer. Its content lands with its own step; until then it is empty. */
public class MenuListFragment extends Fragment {
}
