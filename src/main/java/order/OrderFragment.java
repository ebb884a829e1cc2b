package order;

import androidx.fragment.app.Fragment;

/** The order tab of the xiaolu and finger_manager flavours, which this build does not show. */
public class OrderFragment extends Fragment {

    /** Set when a phone was submitted for an order. */
    public static boolean mobileSubmitted = false;
}
