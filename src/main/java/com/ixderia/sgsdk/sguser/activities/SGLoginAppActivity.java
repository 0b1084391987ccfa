package com.ixderia.sgsdk.sguser.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.sguser.fragments.SGLoginBaseFragment;

/**
 * Hosts the login screens: a stack of fragments in one container, starting with getFirstFragment().
 */
public abstract class SGLoginAppActivity extends FragmentActivity {
	private int containerId;

	public abstract SGLoginBaseFragment getFirstFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		containerId = getResources().getIdentifier("sg_login_container", "id", getPackageName());
		FrameLayout container = new FrameLayout(this);
		container.setId(containerId);
		setContentView(container);
		if (savedInstanceState == null) {
			addFragment(getFirstFragment());
		}
	}

	/** Shows the fragment on top of the current one; removeFragment() comes back. */
	public void addFragment(SGLoginBaseFragment fragment) {
		String tag = fragment.getClass().getSimpleName();
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag)
				.addToBackStack(tag).commitAllowingStateLoss();
	}

	/** Leaves the top screen; leaving the last one closes the login. */
	public void removeFragment() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	/** The back key leaves the top screen, like the screens' own back links. */
	@Override
	public void onBackPressed() {
		removeFragment();
	}
}
