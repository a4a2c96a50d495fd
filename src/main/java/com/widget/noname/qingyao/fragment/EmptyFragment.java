/*
 * Declares a fragment with no view or behavior of its own.
 */
package com.widget.noname.qingyao.fragment;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
}
