/*
 * Shows the service protocol read from the asset sg_protocol.txt and removes itself when the close
 * area is tapped. The layout and ids are resolved by name through the host activity's package, so
 * activity from onAttach must be set first.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SGProtocolFragment extends SGLoginBaseFragment {
	private Activity activity;

	public static SGProtocolFragment newInstance() {
		SGProtocolFragment fragment = new SGProtocolFragment();
		return fragment;
	}

	public SGProtocolFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		TextView protocolContent = (TextView) view.findViewById(getResources()
				.getIdentifier("sg_protocol_text", "id",
						activity.getPackageName()));
		// If the asset can't be read, the text is whatever was read before the error, which may be
		// empty.
		String fromAssets = getFromAssets("sg_protocol.txt");
		protocolContent.setText(fromAssets);
		RelativeLayout protocolSure = (RelativeLayout) view
				.findViewById(getResources().getIdentifier("sg_close_protocol",
						"id", activity.getPackageName()));
		protocolSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing itself shows the registration screen that added it.
				removeFragment();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return getResources().getIdentifier(
				"sg_protocol_fragment_layout", "layout",
				activity.getPackageName());
	}

	/**
	 * Reads every line and appends "\r\n" after each, including the last, so "a\nb" becomes
	 * "a\r\nb\r\n". Any exception is printed and swallowed, so the caller gets partial or empty
	 * text instead of an error.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line + "\r\n";
			inputReader.close();
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
