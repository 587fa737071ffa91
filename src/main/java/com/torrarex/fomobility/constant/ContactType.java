/*
 * Four contact channels: phone, mobile, email and fax.
 */
package com.torrarex.fomobility.constant;

public enum ContactType {
    PHONE, MOBILE, EMAIL, FAX
}
