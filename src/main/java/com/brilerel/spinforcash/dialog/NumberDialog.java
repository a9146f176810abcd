/*
 * Asks for a mobile number and an optional referral code in a dialog that cannot be cancelled. On
 * submit it checks only that the number is 10 characters long. It then dismisses itself and hands
 * both strings to the login object of the hosting SplashActivity. The context passed in must be a
 * SplashActivity, or the cast in the click handler throws.
 */
package com.brilerel.spinforcash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.activity.SplashActivity;
import com.brilerel.spinforcash.other.Constant;

public class NumberDialog extends Dialog{

    Context context;
    Button submit;
    EditText number,refer;
    RequestQueue queue;
    public NumberDialog(Context context,int themid) {
        super(context,themid);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, which is required for it to take
        // effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setContentView(R.layout.dialog_number);
        setCancelable(false);
        queue = Volley.newRequestQueue(context);
        Constant.setDialog(context);
        number = findViewById(R.id.number);
        refer = findViewById(R.id.refer);
        submit = findViewById(R.id.ok);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the character count is checked, so "12345abcde" passes while a 9-digit
                // number is rejected with the error shown on the field.
                if(number.getText().toString().length() != 10){
                    number.setError("Plz Enter Correct Mobile Number");
                }else {
                    // The dialog is dismissed before sign-up starts, so a second tap cannot submit
                    // the same number twice.
                    dismiss();
                    ((SplashActivity)context).login.startsignup(number.getText().toString(),refer.getText().toString());
                }
            }
        });
    }
}
