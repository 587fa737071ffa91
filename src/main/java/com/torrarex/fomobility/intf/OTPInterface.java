/*
 * Single-method callback that receives an OTP value as a string.
 */
package com.torrarex.fomobility.intf;

public interface OTPInterface {
    void getOTP(String otp);
}
