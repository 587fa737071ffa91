/*
 * Holds the four strings needed to upload to an S3 bucket (access id, secret key, bucket name and
 * region) and lets them travel between Android components as a Parcelable. Parcel data carries no
 * field names, so writeToParcel and the Parcel constructor must keep the same field order. CREATOR
 * is what Android calls to rebuild instances and arrays from a Parcel.
 */
package com.torrarex.fomobility.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class AwsS3UploadCredentials implements Parcelable {
    private String accessId;
    private String secretKey;
    private String bucketName;
    private String bucketRegion;

    /**
     * Leaves every field null. Parcel writes and reads null strings, so such an instance still
     * round-trips.
     */
    public AwsS3UploadCredentials() {
    }

    public AwsS3UploadCredentials(String accessId, String secretKey, String bucketName, String bucketRegion) {
        this.accessId = accessId;
        this.secretKey = secretKey;
        this.bucketName = bucketName;
        this.bucketRegion = bucketRegion;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side shifts values into
     * the wrong fields, for example a bucket name landing in secretKey.
     */
    protected AwsS3UploadCredentials(Parcel in) {
        accessId = in.readString();
        secretKey = in.readString();
        bucketName = in.readString();
        bucketRegion = in.readString();
    }

    public static final Creator<AwsS3UploadCredentials> CREATOR = new Creator<AwsS3UploadCredentials>() {
        @Override
        public AwsS3UploadCredentials createFromParcel(Parcel in) {
            return new AwsS3UploadCredentials(in);
        }

        @Override
        public AwsS3UploadCredentials[] newArray(int size) {
            return new AwsS3UploadCredentials[size];
        }
    };

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketRegion() {
        return bucketRegion;
    }

    public void setBucketRegion(String bucketRegion) {
        this.bucketRegion = bucketRegion;
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessId);
        dest.writeString(secretKey);
        dest.writeString(bucketName);
        dest.writeString(bucketRegion);
    }
}
