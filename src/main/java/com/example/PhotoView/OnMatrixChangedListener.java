package com.example.PhotoView;

import android.graphics.RectF;

/**
 * 一个回调函数，在某些系统事件触发需要进行图像转换的时候，由 ImageView 进行调用。
 */
public interface OnMatrixChangedListener {

	/**
	 * 处理 Matrix 改变事件的回调函数
	 * @param rect - 更改时 ImageView 中展示的 Drawable 的区域
	 */
	void onMatrixChanged(RectF rect);
}
