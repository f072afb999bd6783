/*
 * Collects a phone number, prefilled from the stored user when it can be read, and hands it to
 * VerifyMobileActivity as the "phone" extra once it has at least ten characters.
 */
package com.garlavio.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garlavio.v2.application.MyApp;

public class EnterPhoneNumber extends CustomActivity {

    private EditText edt_phone;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId()==R.id.btn_submit){
            // Counts characters, not digits, so dashes or spaces count toward the minimum of ten.
            if(edt_phone.getText().toString().length()<10){
                MyApp.popMessage("Alert!","Please enter a valid phone number",this);
                return;
            }

            startActivity(new Intent(this,VerifyMobileActivity.class).putExtra("phone",edt_phone.getText().toString()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_mobile_number);

        edt_phone = findViewById(R.id.edt_email);
        setTouchNClick(R.id.btn_submit);

        try{
            // If reading the user fails, the field is simply left empty.
            edt_phone.setText(MyApp.getApplication().readUser().getPhone_no());
        }catch (Exception e){}
    }
}
