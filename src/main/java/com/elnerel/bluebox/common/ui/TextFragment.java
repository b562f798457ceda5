/*
 * Fragment that shows one string in a padded TextView. The text goes through the arguments Bundle,
 * so it is there again when the fragment is recreated.
 */
package com.elnerel.bluebox.common.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 只显示一段文字的Fragment
 */
public class TextFragment extends Fragment {

	public static TextFragment newInstance(String text) {
		TextFragment f = new TextFragment();
		Bundle b = new Bundle();
		b.putString("text", text);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		// 10dp converted to pixels; for example, density 3.0 gives 30px.
		int p = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		tv.setText(getArguments().getString("text"));
		return tv;
	}
}
