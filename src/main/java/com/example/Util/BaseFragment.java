/*
 * Base Fragment that keeps a content view and an action bar layout for subclasses to assign, and
 * fills that bar's left icon, title and right icon by view ID.
 */
package com.example.Util;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

/**
 *Fragment的基类
 */
public class BaseFragment extends Fragment {
    /**
     * 一级界面的内容
     */
    protected View contentView = null;
    /**
     * 界面的actionbar
     */
    protected LinearLayout actionbar = null;


    /**
     * 初始化ActionBar，资源id为-1或标题为空时隐藏对应的控件
     * @param leftIconResId  左侧图标的资源id
     * @param text           标题
     * @param rightIconResId 右侧图标的资源id
     */
    protected void initialActionbar(int leftIconResId,String text,int rightIconResId){
        // Nothing happens until a subclass sets actionbar, so this must run after the bar is
        // assigned.
        if(this.actionbar == null)
            return;
        ImageView leftIcon = (ImageView) this.actionbar.findViewById(R.id.imagview_actionbar_left);
        if(leftIconResId == -1){
            // INVISIBLE keeps the icon's space, so the title does not shift when an icon is
            // hidden.
            leftIcon.setVisibility(View.INVISIBLE);
        }
        else{
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageResource(leftIconResId);
        }
        TextView tv = (TextView) this.actionbar.findViewById(R.id.textview_actionbar_title);
        // Null and empty titles are both hidden.
        if(TextUtils.isEmpty(text))
            tv.setVisibility(View.INVISIBLE);
        else{
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
        ImageView rightIcon = (ImageView) this.actionbar.findViewById(R.id.imagview_actionbar_right);
        if(rightIconResId == -1){
            rightIcon.setVisibility(View.INVISIBLE);
        }else{
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(rightIconResId);
        }
    }
}
