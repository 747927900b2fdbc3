package com.example.PhotoView;

/**
 * ImageView 缩放监听器
 */
public interface OnScaleChangedListener {

	/**当 ImageView 进行缩放的时候进行回调
	 * @param scaleFactor 缩放系数
	 * @param focusX       触发缩放的坐标点 X轴坐标
	 * @param focusY       触发缩放的坐标点 Y轴坐标
	 */
	public void onScaleChange(float scaleFactor, float focusX,
			float focusY);
}
