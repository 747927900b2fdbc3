package com.example.PhotoView;

/**
 * ImageView 拖动 listener
 */
public interface OnViewDragListener {

	/**拖动 ImageView 的时候进行回调
	 * @param dx 横向移动距离
	 * @param dy 纵向移动距离
	 */
	public void onDrag(float dx, float dy);
}
