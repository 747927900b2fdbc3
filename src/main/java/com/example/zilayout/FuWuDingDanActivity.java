/*
 * Fragment that shows the activity_fuwudingdan layout as its whole view and adds no behaviour of
 * its own.
 */
package com.example.zilayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.Util.BaseFragment;
import com.cyrofen.ulifeshop.R;

public class FuWuDingDanActivity extends BaseFragment {


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// False leaves attaching to container to the fragment manager; contentView is an inherited
		// field, so the parent class can reach the view.
		contentView=inflater.inflate(R.layout.activity_fuwudingdan, container, false);
		return contentView;
	}

}
