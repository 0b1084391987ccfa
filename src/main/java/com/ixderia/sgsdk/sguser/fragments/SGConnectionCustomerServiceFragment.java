/*
 * Shows the help contact text from SGInitConfigurationDataBean in the shared protocol layout and
 * removes itself when its button is tapped. The activity set in onAttach is used for every
 * resource lookup by name.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixderia.sgsdk.sguser.bean.SGInitConfigurationDataBean;

public class SGConnectionCustomerServiceFragment extends  SGLoginBaseFragment{
    private Activity activity;

    public static SGConnectionCustomerServiceFragment newInstance() {
        return  new SGConnectionCustomerServiceFragment();
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TextView protocolContent = (TextView) view.findViewById(getResources().getIdentifier("sg_protocol_text", "id",activity .getPackageName()));
        // The text is read once, when the view is built; later changes in the bean appear only
        // after the view is created again.
        protocolContent.setText(SGInitConfigurationDataBean.getHelpData_contact());
        Button protocolSure = (Button) view.findViewById(getResources().getIdentifier("sg_protocol_login", "id",activity .getPackageName()));
        protocolSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops only this fragment, leaving whichever screen added it.
                removeFragment();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Reuses the protocol page layout, so that layout must contain the two ids looked up in
        // initView.
        return getResources().getIdentifier(
                "sg_protocol_fragment_layout", "layout", activity.getPackageName());
    }
}
