package com.ixderia.sgsdk.sguser.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixderia.sgsdk.sguser.activities.SGLoginAppActivity;

/**
 * Base of the login screens: inflates getLayoutId(), lets initView bind it, and moves through
 * the SGLoginAppActivity's screen stack.
 */
public abstract class SGLoginBaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    protected void addFragment(SGLoginBaseFragment fragment) {
        ((SGLoginAppActivity) getActivity()).addFragment(fragment);
    }

    protected void removeFragment() {
        ((SGLoginAppActivity) getActivity()).removeFragment();
    }
}
