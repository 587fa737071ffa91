package com.torrarex.fomobility.pestdetection.intf;

/**
 * Callback to start capturing image(s) for the given crop.
 */

public interface ImageHandlerIntf {
    /**
     * The add-image button passes -1, meaning no particular crop was chosen.
     */
    void onCaptureEvent(long cropId);
}
