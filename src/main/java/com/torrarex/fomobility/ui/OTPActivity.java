/*
 * Hosts the one-time-password fragments in R.id.container and gives them the mobile number, the
 * "utkarsh" code and the forgot flag read from the launching intent. It starts with
 * OTPManualFragment, and changeFrag switches fragments according to autoFill. Back presses are
 * ignored while enableBackBtn is false.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.utils.ActivityUtils;

public class OTPActivity extends AppCompatActivity {

    private String mobile,utkCode;

    private boolean autoFill=true,forgot=false;

    private boolean enableBackBtn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.container,new OTPManualFragment()).commit();

        mobile=getIntent().getStringExtra("mobile");
        utkCode=getIntent().getStringExtra("utkarsh");
        forgot=getIntent().getBooleanExtra("forgot",false);

        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
    }

    public String getMobile(){
        return mobile;
    }

    public String getUtkCode(){
        return utkCode;
    }

    public boolean isForgot(){
        return forgot;
    }

    public void enableBackBtn(boolean b) {
        this.enableBackBtn = b;
    }

    public  void setAutoFill(boolean val){
        autoFill = val;
    }

    public boolean isAutoFill(){
        return autoFill;
    }

    public void changeFrag(){
        // When autoFill is true, OTPGetterFragment is added on top, leaving the manual fragment
        // beneath it; when it is false, the container's content is replaced with a new manual
        // fragment.
        if (autoFill)
            getFragmentManager().beginTransaction().add(R.id.container,new OTPGetterFragment()).commit();
        else
            getFragmentManager().beginTransaction().replace(R.id.container,new OTPManualFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // Fragments call enableBackBtn(false) to keep the user on the current step.
        if (enableBackBtn)
            super.onBackPressed();
    }
}
