/*
 * Final step of registration: collects username, password and confirmation, and when btn_register
 * is tapped passes them to the host activity's ClickRegisterInterface.Register, along with the
 * phone number from the "phone_num" argument. onAttach captures the host. onCreateView inflates
 * the layout and calls initViews, which finds the fields, sets this fragment as the button's
 * listener and reads the number.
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

public class ThirdStepRegisterFragment extends Fragment implements View.OnClickListener{
	 private View view;
	 private ClickRegisterInterface mRegister;
	 private Button btnRegister;
     private MyEditText userNameEditText;
     private MyEditText passwordEditText;
     private MyEditText confirmEditText;
     private String num;
    
     
     public void onAttach(Activity activity) {
		 super.onAttach(activity); 
		 try {   
	            mRegister = (ClickRegisterInterface) activity;   
	        } catch (Exception e) {   
	            throw new ClassCastException(activity.toString()   
	                    + "must be implents ClickRegisterInterface");   
	        }   
	}
    
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
     Bundle savedInstanceState){
    	 view = inflater.inflate(R.layout.third_register_content, null);
    	 initViews();
    	 return view;
     }
     
     private void initViews(){
    	 userNameEditText = (MyEditText) view.findViewById(R.id.username_edittext);
    	 passwordEditText = (MyEditText) view.findViewById(R.id.password_edittext);
    	 confirmEditText = (MyEditText) view.findViewById(R.id.confirm_edittext);
    	 btnRegister = (Button) view.findViewById(R.id.btn_register);
    	 btnRegister.setOnClickListener(this);    
    	 num = getContent();
     }
     
     private String getContent(){
  		// The fragment must be created with arguments; a missing "phone_num" key yields null,
  		// which is then passed on as the phone.
  		return getArguments().getString("phone_num");
  	}
    
	@Override
	public void onClick(View v) {
		// Only btn_register is handled. The field texts are read at click time, so Register gets
		// whatever is typed at that moment.
		switch(v.getId()){
		case R.id.btn_register:
			mRegister.Register(v , num, userNameEditText.getText().toString(),passwordEditText.getText().toString(), confirmEditText.getText().toString());
			break;
		default:
			break;
		}
		
	}
}
