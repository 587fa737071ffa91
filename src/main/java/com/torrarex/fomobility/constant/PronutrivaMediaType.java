/*
 * Media type strings for two image slots and one video.
 */
package com.torrarex.fomobility.constant;

public interface PronutrivaMediaType {

    String TYPE_IMAGE_1 = "IMAGE_1";
    String TYPE_IMAGE_2 = "IMAGE_2";
    String TYPE_VIDEO = "VIDEO";
}
