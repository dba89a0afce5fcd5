// Stand-in for the PhotoPicker fork (me.iwf.photopicker, not served): the builder that opens PhotoPagerActivity,
// a full-screen pager over the given photos (paths or URLs).
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {
    public static final int REQUEST_CODE = 666;

    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_SHOW_DELETE = "show_delete";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> mPhotos = new ArrayList<>();
        private int mCurrentItem;
        private boolean mShowDeleteButton = true;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            mPhotos = photos;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mCurrentItem = currentItem;
            return this;
        }

        /** With the delete button, RESULT_OK returns the photos left under PhotoPicker.KEY_SELECTED_PHOTOS. */
        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            mShowDeleteButton = showDeleteButton;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            intent.putStringArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(mPhotos));
            intent.putExtra(EXTRA_CURRENT_ITEM, mCurrentItem);
            intent.putExtra(EXTRA_SHOW_DELETE, mShowDeleteButton);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
