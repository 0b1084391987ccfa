/*
 * List adapter that shows saved accounts, one row per map in the given list, and passes presses on
 * a row's delete area to a listener as the row position. The row layout and view ids are looked up
 * by name in the app's resources at runtime. Each new row keeps its views in a ViewHolder tag, so
 * recycled rows skip those lookups. The adapter keeps the list it is given, so its row count
 * follows that list.
 */
package com.ixderia.sgsdk.sguser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixderia.sgsdk.sgsdk.SGItemOnClickListener;

import java.util.List;
import java.util.Map;

public class SGLoginInfoAdapter extends BaseAdapter {

	private Context context;
	private SGItemOnClickListener itemOnClickListener = null;
	private List<Map<String, String>> mListAccount;

	public SGLoginInfoAdapter(Context context,
			List<Map<String, String>> mListAccount) {
		this.mListAccount = mListAccount;
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return mListAccount != null ? mListAccount.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mListAccount.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position itself serves as the row id.
		return i;
	}

	@Override
	public View getView(final int i, View contentView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (contentView == null) {

			// Passing the parent with attachToRoot false applies the parent's layout params, while
			// the list view attaches the row itself.
			contentView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier(
							"sg_login_info_save_list_item_layout", "layout",
							context.getPackageName()), viewGroup, false);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) contentView.findViewById(context
					.getResources().getIdentifier("sg_show_account_num", "id",
							context.getPackageName()));

			viewHolder.deleteAccountName = (FrameLayout) contentView
					.findViewById(context
							.getResources()
							.getIdentifier("sg_login_delete_account", "id",
									context.getPackageName()));
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		// Each map must hold the displayed name under the key "userName"; otherwise the text is
		// empty.
		viewHolder.textView.setText(mListAccount.get(i).get("userName"));
		
		// The listener is set on every bind, so a recycled row reports its current position i
		// rather than the position it had before.
		viewHolder.deleteAccountName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, presses are ignored.
				if(itemOnClickListener != null){
					itemOnClickListener.onclick(i);
				}
			}
		});
		
		return contentView;
	}

	private class ViewHolder {
		TextView textView;
		FrameLayout deleteAccountName; 
	}

	
	/**
	 * The click handler reads this field at press time, so a listener set after rows are bound
	 * still receives clicks.
	 */
	public void setItemOnClickListener(SGItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}
	
}
