/*
 * Hosts a PhoneBoundDialog over the fragment's own inflated layout and keeps the order data it was
 * given. onCreateView builds and shows the dialog. Its first button replaces this fragment with a
 * RegisterFragment, and the second with a PayQrCodeFragment for the order. The dialog closes
 * itself after either click, and onDestroyView dismisses it if the view goes away first.
 */
package com.obrilor.sdk.internal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.PayOrderData;

public class PhoneBoundFragment extends Fragment{
    
    private static final String KEY_DATA = "data";

    private PayOrderData mData;
    
    private PhoneBoundDialog mDialog;
    
    public PhoneBoundFragment(){
        this(null);
    }

    public PhoneBoundFragment(PayOrderData orderData){
        mData = orderData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the no-argument constructor has left mData null, so the saved order is
        // restored here.
        if (savedInstanceState != null) {
            mData = (PayOrderData) savedInstanceState.getSerializable(KEY_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_DATA, mData);
    }
    
    private void initView(){
        PhoneBoundDialog dialog = new PhoneBoundDialog(getActivity());
        mDialog = dialog;
        dialog.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).replaceFragment(new RegisterFragment(2));
            }
        }, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).replaceFragment(new PayQrCodeFragment(mData));
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phonebound, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the fragment's view. Clearing the field
        // lets initView create a new dialog next time.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroyView();
    }

}
