/*
 * Stand-in for the image selector library (com.imageselect.utils): builder().…start(activity,
 * requestCode) opens ImageSelectorActivity, which lets the user pick images with the system
 * picker and hands back their file paths to the caller's onActivityResult: RESULT_OK with an
 * ArrayList<String> under SELECT_RESULT ("select_result") and IS_CAMERA_IMAGE
 * ("is_camera_image") false. Nothing comes back (RESULT_CANCELED, no data) if nothing is picked.
 */
package com.imageselect.utils;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    /** Result key: the picked images' file paths, an ArrayList<String>. */
    public static final String SELECT_RESULT = "select_result";
    /** Result key: whether the image was just taken with the camera (never, here). */
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";

    private ImageSelector() {
    }

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean single;
        private int maxSelectCount;

        private ImageSelectorBuilder() {
        }

        /** Accepted; the system picker offers no camera here. */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean isSingle) {
            this.single = isSingle;
            return this;
        }

        /** Accepted; the system picker shows its own previews. */
        public ImageSelectorBuilder setViewImage(boolean isViewImage) {
            return this;
        }

        /** At most this many images come back; 0 or less means no limit. */
        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(EXTRA_SINGLE, single);
            intent.putExtra(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
