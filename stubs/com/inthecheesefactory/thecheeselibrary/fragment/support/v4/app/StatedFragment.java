// Stand-in for the cheese library's StatedFragment (inthecheesefactory, not served): a support Fragment whose
// state hooks the app doesn't override, so it is the AndroidX Fragment as it is.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import androidx.fragment.app.Fragment;

public class StatedFragment extends Fragment {
}
