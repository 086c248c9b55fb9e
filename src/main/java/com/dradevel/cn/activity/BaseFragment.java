/*
 * Gives fragments a short toast that is silently skipped while the fragment is not attached to an
 * activity.
 */
package com.dradevel.cn.activity;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

	public void showToast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
