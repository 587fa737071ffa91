/*
 * Opens the phone app's dial screen with a number already filled in, by putting tel: in front of
 * it and starting an ACTION_DIAL intent from the stored context.
 */
package com.torrarex.fomobility.dialer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Dialer {
    Context context;
    public Dialer(Context context){
        this.context = context;
    }

    public void showDialer(String phoneNumber){
        String phoneNumberWithPlus = "tel:" + phoneNumber;
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse(phoneNumberWithPlus));
        context.startActivity(dialIntent);
    }
}
