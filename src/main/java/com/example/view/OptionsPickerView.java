/*
 * Shows a bottom dialog with two NumberPicker columns, where the second column's entries depend on
 * the first, and reports the chosen positions on confirmation. The Builder gathers colors, text,
 * linkage and starting positions into final fields, and setPicker supplies the data. Each show()
 * with data builds a fresh dialog and view tree in code. option1 and option2 carry the selection
 * between calls: show() opens the pickers on them, and confirm writes the picked values back
 * before calling the listener, so the next show() starts where the user left off.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 两级联动的条件选择器：底部弹框，标题栏带"取消"和"确定"，下面两列选择滚轮，
 * 第二列的内容随第一列变化，点"确定"回调 onOptionsSelect(第一列位置, 第二列位置, 0, 确定按钮)
 */
public class OptionsPickerView {

    /**
     * 选定回调
     */
    public interface OnOptionsSelectListener {
        /**
         * options3 is passed as 0 by the only caller here, since there are just two columns.
         */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String titleText;
    private final int contentTextSize;
    private final int dividerColor;
    private final int bgColor;
    private final int titleBgColor;
    private final int titleColor;
    private final int cancelColor;
    private final int submitColor;
    private final int textColorCenter;
    private final boolean linkage;
    /**
     * An ARGB color for the dimmed area outside the panel, not a resource id.
     */
    private final int backgroundId;

    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private int option1; // 当前选中
    private int option2;

    /**
     * Copies every setting out of the builder, so later builder calls don't affect this picker.
     */
    private OptionsPickerView(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        titleText = builder.titleText;
        contentTextSize = builder.contentTextSize;
        dividerColor = builder.dividerColor;
        bgColor = builder.bgColor;
        titleBgColor = builder.titleBgColor;
        titleColor = builder.titleColor;
        cancelColor = builder.cancelColor;
        submitColor = builder.submitColor;
        textColorCenter = builder.textColorCenter;
        linkage = builder.linkage;
        backgroundId = builder.backgroundId;
        option1 = builder.option1;
        option2 = builder.option2;
    }

    /**
     * 设置两级数据：第一列 options1Items，第 i 项对应的第二列为 options2Items.get(i)
     */
    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items) {
        // The lists are stored by reference and read again on each show() and on every wheel
        // change.
        this.options1Items = options1Items;
        this.options2Items = options2Items;
    }

    /**
     * 弹出选择框；没有数据时不显示
     */
    public void show() {
        if (options1Items == null || options1Items.isEmpty()) {
            return;
        }
        // A stored first position beyond the data, for example after setPicker was given a shorter
        // list, restarts at 0. option2 is bounded later inside setValues.
        if (option1 >= options1Items.size()) {
            option1 = 0;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        // 半透明遮罩，点击关闭
        FrameLayout root = new FrameLayout(context);
        // The root fills the whole window with the mask color, and a tap anywhere on it dismisses
        // the dialog.
        root.setBackgroundColor(backgroundId);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(bgColor);
        panel.setClickable(true); // 面板内的点击不关闭

        // 标题栏：取消  标题  确定
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(titleBgColor);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(cancelColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(titleText);
        title.setTextColor(titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        final TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(submitColor);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        submit.setPadding(padding, padding, padding, padding);
        titleBar.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the title all the space between the two buttons, which
        // centers it between them.
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        // A 1 px line, not scaled by density.
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // 两列滚轮
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setPadding(padding, padding, padding, padding);
        final NumberPicker picker1 = newPicker();
        final NumberPicker picker2 = newPicker();
        // Equal weights split the width evenly between the two columns.
        wheels.addView(picker1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(picker2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setValues(picker1, options1Items, option1);
        // The second column starts from the list for the stored first position; a stale option2
        // falls back to 0 in setValues.
        setValues(picker2, secondItems(option1), option2);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // With linkage off, the second column keeps the list it opened with even when the
                // first column moves.
                if (linkage) {
                    // 第二列跟随第一列
                    setValues(picker2, secondItems(newVal), 0);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1 = picker1.getValue();
                // Position 0 is reported when the chosen first item has no second-level entries.
                option2 = secondItems(option1).isEmpty() ? 0 : picker2.getValue();
                // The dialog is dismissed before the listener runs; the confirm TextView itself is
                // passed as the view argument.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(option1, option2, 0, submit);
                }
            }
        });

        root.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background and no dim leave the root's mask color as the only
            // darkening. MATCH_PARENT lets that mask cover the whole screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
    }

    private NumberPicker newPicker() {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // being edited. Wrapping off stops scrolling past either end.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // The text color and size setters of NumberPicker exist only from API 29, so older devices
        // keep the default look.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(textColorCenter);
            // setTextSize takes pixels, so the sp value is multiplied by scaledDensity: 18 sp at a
            // scaledDensity of 3.0 gives 54 px.
            picker.setTextSize(contentTextSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        return picker;
    }

    private ArrayList<String> secondItems(int position) {
        // Any position without a list, including null entries and out-of-range indexes, yields a
        // new empty list, so callers never get null.
        if (options2Items == null || position < 0 || position >= options2Items.size()
                || options2Items.get(position) == null) {
            return new ArrayList<String>();
        }
        return options2Items.get(position);
    }

    private static void setValues(NumberPicker picker, ArrayList<String> items, int selected) {
        // 先清空显示值，避免新的最大值小于旧数组长度时报错
        picker.setDisplayedValues(null);
        // An empty list shows one blank row at value 0, so the picker still has a valid range.
        if (items.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(0);
            picker.setDisplayedValues(new String[]{""});
            picker.setValue(0);
            return;
        }
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[items.size()]));
        // A selection outside the list falls back to the first item; for example, 4 with three
        // items gives 0.
        picker.setValue(selected >= 0 && selected < items.size() ? selected : 0);
        picker.setWrapSelectorWheel(false);
    }

    /**
     * 构建器
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        /**
         * Given in sp; it is converted to pixels, and applied only where API 29 allows.
         */
        private int contentTextSize = 18;
        private int dividerColor = Color.LTGRAY;
        private int bgColor = Color.WHITE;
        private int titleBgColor = Color.WHITE;
        private int titleColor = Color.BLACK;
        private int cancelColor = Color.BLACK;
        private int submitColor = Color.BLACK;
        private int textColorCenter = Color.BLACK;
        private boolean linkage = true;
        /**
         * Alpha 0x66 over black gives a translucent dark mask.
         */
        private int backgroundId = 0x66000000;
        private int option1;
        private int option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * 滚轮文字大小（sp）
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /**
         * 初始选中位置
         */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /**
         * 第二列是否随第一列联动
         */
        public Builder setLinkage(boolean linkage) {
            this.linkage = linkage;
            return this;
        }

        /**
         * 滚轮上没有单位标签，无需居中处理
         */
        public Builder isCenterLabel(boolean isCenterLabel) {
            // The argument is ignored; the builder is returned so calls can still be chained.
            return this;
        }

        /**
         * 弹框外遮罩的颜色
         */
        public Builder setBackgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
