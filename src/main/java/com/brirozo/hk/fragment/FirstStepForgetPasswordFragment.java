/*
 * Collects a phone number for password recovery and hands it to the hosting activity. onAttach
 * binds the host as ClickGetCodeInterface, onCreateView inflates the layout and wires the views,
 * and a tap on the get-code button passes the button view and the typed text to that interface.
 */
package com.brirozo.hk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brirozo.hk.R;
import com.brirozo.hk.interfaces.ClickGetCodeInterface;
import com.brirozo.hk.widget.MyEditText;

public class FirstStepForgetPasswordFragment extends Fragment implements View.OnClickListener{
	
	
	private View view;
	
	private Button mBtnGetCode;
	private MyEditText mEditText;
	
	private ClickGetCodeInterface mClickGetCode;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here on attach, rather than later
			// at the first button tap.
			mClickGetCode = (ClickGetCodeInterface)activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + " must implement ClickGetCodeInterface");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.first_step_forget_password, null);
		initViews();
		return view;
	}
	
	private void initViews(){
		mBtnGetCode = (Button)view.findViewById(R.id.btn_getcode);
		mBtnGetCode.setClickable(true);
		mBtnGetCode.setOnClickListener(this);
		
		mEditText = (MyEditText)view.findViewById(R.id.edittext);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The text is forwarded as typed, with no check in this fragment; any validation is left
		// to the host.
		case R.id.btn_getcode:
			// 提交手机号码
			mClickGetCode.clickGetCode(v, mEditText.getText().toString());
			break;

		default:
			break;
		}
	}
}
