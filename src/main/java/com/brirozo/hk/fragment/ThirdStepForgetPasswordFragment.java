/*
 * Final step of a password reset: the screen holds new-password and confirm fields, and on submit
 * it passes the phone number from the "phone_num" argument and both typed passwords to the host
 * activity's ClickRegisterInterface.Register, with an empty username. onAttach captures the host
 * first. onCreateView then inflates the layout and calls initViews, so the arguments must be set
 * before the view is created.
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
import com.brirozo.hk.interfaces.ClickRegisterInterface;
import com.brirozo.hk.widget.MyEditText;

public class ThirdStepForgetPasswordFragment extends Fragment {
     private ClickRegisterInterface mRegister;
     private View view;
     private MyEditText newPassWord;
     private MyEditText confirmPassWord;
     private Button submit;
     private String num;
     public void onAttach(Activity activity) {

              super.onAttach(activity);

              try {

                         // The host activity must implement ClickRegisterInterface; a failed cast
                         // is rethrown as ClassCastException carrying the activity's description.
                         mRegister = (ClickRegisterInterface) activity;

                   } catch (Exception e) {

                         throw new ClassCastException(activity.toString()+ "must be implents ClickRegisterInterface");

                   }

       }
     public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
    	 view = inflater.inflate(R.layout.third_forgetpassword_content, null);
    	 initViews();
    	 return view;
     }
     private String getContent(){
  		// Throws if the fragment was created without arguments; returns null when "phone_num" is
  		// absent.
  		return getArguments().getString("phone_num");
  	}
     private void initViews(){
    	 num = getContent();
    	 newPassWord = (MyEditText) view.findViewById(R.id.new_password);
    	 confirmPassWord = (MyEditText) view.findViewById(R.id.comfir_password);
    	 submit = (Button) view.findViewById(R.id.submit);
    	 submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRegister.Register(v , num, "", newPassWord.getText().toString(), confirmPassWord.getText().toString());
			}
		});
     }
	
}
