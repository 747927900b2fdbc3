package com.example.adapter;

public interface WheelAdapter<T> {
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	/**
	 * Gets a wheel item by index.
	 *
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public T getItem(int index);

	/**
	 * Inverse of getItem: for the item at index i it returns i.
	 */
	int indexOf(T t);
}
