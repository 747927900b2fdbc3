/*
 * Callback that receives the position of the item that was selected.
 */
package com.example.view;

public interface OnItemSelectedListener{
	void onItemSelected(int position);
}
