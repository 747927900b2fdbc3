/*
 * One page of the image viewer. newInstance stores the address in the fragment arguments, and
 * onCreateView reads it back and loads it into the page's ImageView. An absolute path to an
 * existing file is loaded from disk with Picasso, showing the zhanwei drawable while loading and
 * on error. Anything else, including a missing argument or null, is handed to
 * ImageTool.getPicassoPicture.
 */
package com.example.zilayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 看大图的一页：显示一张网络图片或本地图片
 */
public class ImageFragment extends Fragment {

    private static final String IMAGE_URL = "image";

    /**
     * Keeping the address in the arguments lets it survive the fragment being recreated by the
     * system.
     */
    public static Fragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.fragment_image_image);
        String url = getArguments() != null ? getArguments().getString(IMAGE_URL) : null;
        if (url != null && url.startsWith("/") && new File(url).exists()) {
            // 本地图片（如刚选的待上传照片）
            Picasso.with(getActivity()).load(new File(url))
                    .placeholder(R.drawable.zhanwei).error(R.drawable.zhanwei).into(imageView);
        } else {
            ImageTool.getPicassoPicture(getActivity(), url, imageView, R.drawable.zhanwei);
        }
        return view;
    }
}
