package com.example.PhotoView;

import android.widget.ImageView;

/**
 * 一个监听器，用于接受 图像事件的通知。 更多的是作为事件类型处理，可能会盖过其它矩阵转换事件发生。
 * 如需在图像改变的时候 获得某些通知，请使用  OnMatrixChangedListener
 */
public interface OnPhotoTapListener {

	/** 触发点击矩形事件
	 * @param view - 触发事件的View
	 * @param x    触发事件的横坐标
	 * @param y    触发事件的纵坐标
	 */
	void onPhotoTap(ImageView view, float x, float y);
}
