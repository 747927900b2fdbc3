package com.example.PhotoView;

import android.widget.ImageView;

/**
 * 界面上点击非矩形区域事件的接口
 */
public interface OnOutsidePhotoTapListener {

	/**当点击非 矩形效果区域 的事件触发的时候，由 ImageView 进行回调
	 * @param imageView - 触发事件的ImageView
	 */
	void onOutsidePhotoTap(ImageView imageView);
}
