/*
 * Shows a list of strings in a popup under an anchor view and reports the index of the tapped row.
 * Items come from addItems and the listener from setOnItemClickListener. The popup closes before
 * the listener is called.
 */
package com.cyteren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup list shown under an anchor; a tap reports the item's index and closes the popup.
 */
public class PopMenu {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private static final int BACKGROUND = 0xFF333333;
	private final ArrayAdapter<String> mAdapter;
	private final PopupWindow mPopup;
	private OnItemClickListener mListener;

	public PopMenu(Context context) {
		// Overrides getView only to make the framework's simple row text white on the dark
		// background.
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTextColor(Color.WHITE);
				return tv;
			}
		};
		ListView list = new ListView(context);
		list.setAdapter(mAdapter);
		list.setBackgroundColor(BACKGROUND);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed first, then the listener, if one is set, gets the tapped
				// position. With no listener, a tap only closes the popup.
				mPopup.dismiss();
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		// 120 dp converted to pixels, e.g. 240 px at density 2.0.
		int width = (int) (120 * context.getResources().getDisplayMetrics().density);
		// The last argument makes the popup focusable. With a background drawable set and outside
		// touches enabled, touching outside the popup dismisses it.
		mPopup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(BACKGROUND));
		mPopup.setOutsideTouchable(true);
	}

	public void addItems(String[] items) {
		mAdapter.addAll(items);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void showAsDropDown(View anchor) {
		mPopup.showAsDropDown(anchor);
	}
}
