// Stand-in for the edmodo Android-Image-Cropper's CropImageView (not served by any registry here, see CropImage):
// only the guideline modes the app names. Written from the app's calls.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
