package com.example.PhotoView;

/**
 * 主要监视 top-level 图像操作，例如 drag、fling 和 scale 的一个接口。
 * 
 */
interface OnGestureListener {

	/**滑动操作的事件
	 */
	public void onDrag(float dx, float dy);

	/**
	 * Called when a fling starts at (startX, startY) with the given velocities on each axis.
	 */
	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	/**放大操作的事件，该操作是通过缩放系数来处理的
	 * @param scaleFactor 缩放系数
	 * @param focusX      焦点X轴坐标
	 * @param focusY      焦点Y轴坐标
	 */
	public void onScale(float scaleFactor, float focusX, float focusY);
}
