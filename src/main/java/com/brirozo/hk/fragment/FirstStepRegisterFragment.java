/*
 * Shows the first registration step: a phone-number field, a get-code button, a clear icon, and an
 * agreement checkbox with a link to the agreement screen. onAttach binds the host activity as
 * ClickGetCodeInterface. initViews wires the views, with this fragment as the click and
 * checked-change listener, and onClick forwards the typed number to the host. The checkbox gates
 * the form: unchecking it disables the button and the field, and checking it enables them again.
 */
package com.brirozo.hk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirozo.hk.R;
import com.brirozo.hk.interfaces.ClickGetCodeInterface;
import com.brirozo.hk.tool.RegisterPhoneNumTextWatcher;
import com.brirozo.hk.view.UserAgreementActivity;
import com.brirozo.hk.widget.MyEditText;

public class FirstStepRegisterFragment extends Fragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View view;

	private TextView userAgreementTextView;

	private CheckBox mCheckBox;
	private Button mBtnGetCode;
	private MyEditText mEditText;
	private ImageView clearImageView;

	private ClickGetCodeInterface mClickGetCode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mClickGetCode = (ClickGetCodeInterface) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ClickGetCodeInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.first_register_content, null);
		initViews();
		return view;
	}

	private void initViews() {

		userAgreementTextView = (TextView) view
				.findViewById(R.id.user_aggrement_textview);
		userAgreementTextView.setOnClickListener(this);
		// Underlines the agreement text so it reads as a link; a tap on it opens
		// UserAgreementActivity.
		userAgreementTextView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);

		mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		// The box is checked before its listener is attached, so onCheckedChanged is not called
		// for this starting state.
		mCheckBox.setChecked(true);
		mCheckBox.setOnCheckedChangeListener(this);

		mBtnGetCode = (Button) view.findViewById(R.id.btn_getcode);
		mBtnGetCode.setClickable(true);
		mBtnGetCode.setOnClickListener(this);

		// setOnClickListener makes a view clickable, so the disabled state has to be applied after
		// it. The button starts inactive, with the disabled background.
		mBtnGetCode.setClickable(false);
		mBtnGetCode.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_big_disable));

		mEditText = (MyEditText) view.findViewById(R.id.edittext);
		// The text watcher added below is handed the activity and the get-code button, so typing
		// in this field can act on the button.
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		// 监听手机号码输入
		mEditText.addTextChangedListener(new RegisterPhoneNumTextWatcher(
				getActivity(), mBtnGetCode));
		clearImageView = (ImageView) view
				.findViewById(R.id.clear_num_imageview);
		clearImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_aggrement_textview:
			Intent intent = new Intent(getActivity(),UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.clear_num_imageview:
			// 清除用户输入
			mEditText.setText("");
			break;
		// The host receives the button view and the raw field text, whatever it holds.
		case R.id.btn_getcode:
			// 提交手机号码
			mClickGetCode.clickGetCode(v, mEditText.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox:
			if (isChecked) {
				mBtnGetCode.setClickable(true);
				mBtnGetCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.login_big_btn_bg));
				mEditText.setFocusable(true);
				mEditText.setFocusableInTouchMode(true);
				mEditText.setTextColor(getResources().getColor(R.color.black));
				clearImageView.setVisibility(View.VISIBLE);
			} else {
				// When unchecked, the button stops responding and the field can no longer take
				// focus and is greyed. The clear icon is hidden but keeps its space, because
				// INVISIBLE is used rather than GONE.
				mBtnGetCode.setClickable(false);
				mBtnGetCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_big_disable));
				mEditText.setFocusable(false);
				mEditText.setFocusableInTouchMode(false);
				mEditText.setTextColor(getResources().getColor(
						R.color.disable_color));
				clearImageView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}

	}

}
