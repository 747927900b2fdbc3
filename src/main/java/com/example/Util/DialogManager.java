/*
 * Builds and shows the app's modal dialogs and bottom sheets, each from its own layout, and
 * reports the user's choice to the caller through small callback interfaces. The dialog methods
 * share one pattern: create an AlertDialog, show it, then replace its content with an inflated
 * layout and wire click listeners that call back and dismiss. Most dialogs keep their state in
 * local or final variables, but three flows share static state. The logistics picker uses popWin,
 * wuLiuName and wuLiuId. The region picker is driven from outside by showAddressDialog, then
 * repeated TiHuan calls, then a Handler message that returns the picked path. The cart sheet keeps
 * the quantity, stock and chosen SKU in static fields that are reset on each open.
 */
package com.example.Util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.AddressHengAdapter;
import com.example.adapter.AddressShuAdapter;
import com.example.adapter.CanshuAdapter;
import com.example.adapter.DianhuaAdapter;
import com.example.adapter.NewZiTiDianAdapter;
import com.example.adapter.TagAdapter;
import com.example.adapter.TuiKuanShouHouAdapter;
import com.example.adapter.ZiTiDianAdapter;
import com.example.view.FlowTagLayout;
import com.example.view.MyGridView;
import com.example.view.SpaceItemDecoration;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对话框帮助类
 * 
 */
public class DialogManager {
	/**
	 * Horizontal row of the region picker; showAddressDialog reassigns it on each open.
	 */
	public static RecyclerView recyclerView;
	/**
	 * Dropdown content for the logistics picker, inflated again each time the dropdown opens.
	 */
	private static View layoutLeft;
	private static ListView menulistLeft;
	/**
	 * Static so that a second tap on the selector row can find the open dropdown and close it
	 * instead of stacking another one.
	 */
	private static PopupWindow popWin;
	/**
	 * Chosen logistics company name; the empty string means nothing is picked yet, and the confirm
	 * button checks exactly that.
	 */
	private static String wuLiuName = "";
	/**
	 * Id of the chosen logistics company, the only value the confirm callback receives.
	 */
	private static String wuLiuId = "";
	/**
	 * Public and static, so it refers to the tracking-number field of the most recently opened
	 * logistics dialog.
	 */
	public static EditText editTextDanHao;
	public static MyToast toast;
	public static MyGridView myGridView;
	// 对话框
	public static AlertDialog dialog;

	/**
	 * Adapter for the chosen-path tabs; jiaShuJu and TiHuan use it, so they need showAddressDialog
	 * to have run first.
	 */
	public static AddressHengAdapter adapter;
	/**
	 * Adapter for the vertical option list; it reads pvalue, so changes to pvalue appear after
	 * notifyDataSetChanged.
	 */
	public static AddressShuAdapter shuAdapter;
	/**
	 * Callback kept so the Handler can deliver the final path after showAddressDialog has
	 * returned.
	 */
	public static DiQuInterface interFace;
	/**
	 * Options at the current level of the region picker. Each map is read by its "id" and "name"
	 * keys.
	 */
	public static List<Map<String, String>> pvalue = new ArrayList<Map<String, String>>();// 数据源
	/**
	 * Picked path shown as tabs. Each map holds "id", "name" and "dianji". A trailing entry with
	 * id "" and name "请选择" marks the level still to choose.
	 */
	public static List<Map<String, String>> mList = new ArrayList<Map<String, String>>();// 横向数据源
	/**
	 * Scratch list used to cut mList back to a prefix; it is emptied again right after use.
	 */
	public static List<Map<String, String>> tiHuanList = new ArrayList<Map<String, String>>();// 替换数据源
	/**
	 * Starts true and is set false by the first vertical tap; nothing here sets it back. While
	 * true, jiaShuJu adds the placeholder without refreshing the adapter.
	 */
	public static boolean isShuJu = true;// 判断是不是数据
	/**
	 * True after a tap in the vertical list, false after a tap on a path tab; TiHuan uses it to
	 * decide whether the path grows or only the options change.
	 */
	public static boolean isHeng = true;// 判断是不是点击的横向的item
	/**
	 * One-based index of the tab tapped last, 0 when no tab edit is pending. Example: tapping tab
	 * 1 stores 2.
	 */
	public static int hengNum = 0;// 点击横向item的下标
	/**
	 * Screen density, stored each time showAddressDialog measures the display.
	 */
	public static float density;

	/***
	 * 弹出拨打电话对话框
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            显示文本内容
	 * @param contactInterface
	 *            接口回调
	 */
	public static void showPopupDialog(Context context,String text,
			final ContactInterface contactInterface) {
		// The content view is set after show() because AlertDialog installs its own layout while
		// it is being shown, which would overwrite an earlier setContentView.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View.inflate(context, R.layout.dialog_tanchuang, null);
		// 设置布局
		dialog.setContentView(view);
		
		TextView textView = (TextView) view.findViewById(R.id.dialog_relative_title);
		RelativeLayout relative_no = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_no);
		RelativeLayout relative_yes = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_yes);
		// 赋值
		textView.setText(text);
		// 设置监听点击事件-否则按钮
		relative_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
		// 设置监听点击事件-是的按钮
		relative_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notify first, then dismiss, so the callback runs while the dialog is still on
				// screen.
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();
			}
		});
	}
	
	/***
	 * 弹出支付遇到问题的对话框
	 * 
	 * @param context
	 *            上下文
	 * @param contactInterface
	 *            接口回调
	 */
	public static void showZhiFuDialog(Context context,
			final ContactInterface contactInterface) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// Not cancelable, so the back key cannot close it and the user has to pick one of the two
		// buttons.
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		View view = View.inflate(context, R.layout.dialog_zhifutanchuang, null);
		// 设置布局
		dialog.setContentView(view);
		
		TextView textView = (TextView) view.findViewById(R.id.dialog_relative_title);
		RelativeLayout relative_no = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_no);
		RelativeLayout relative_yes = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_yes);
		// 设置监听点击事件-否则按钮
		relative_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				contactInterface.doBackByTel(1);
				dialog.dismiss();
				
			}
		});
		// 设置监听点击事件-是的按钮
		relative_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();
			}
		});
	}

	/***
	 * 弹出检查更新对话框
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            显示文本内容
	 * @param contactInterface
	 *            接口回调
	 */
	public static void showGengXinDialog(Context context,String text,
			final ContactInterface contactInterface) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// Non-cancelable update prompt. button1 reports doBackByTel(1) and button2 calls
		// callBackByTel, each followed by dismiss.
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		View view = View.inflate(context, R.layout.activity_dialog_gengxin, null);
		// 设置布局
		dialog.setContentView(view);
		Button button1 = (Button) view
				.findViewById(R.id.dialog_gengxin_button1);
		Button button2 = (Button) view
				.findViewById(R.id.dialog_gengxin_button2);
		TextView textView = (TextView) view.findViewById(R.id.dialog_gengxin_content);
		// 赋值
		textView.setText(text);
		
		// 设置监听点击事件-否则按钮
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				contactInterface.doBackByTel(1);
				dialog.dismiss();
				
			}
		});
		// 设置监听点击事件-是的按钮
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();
			}
		});
	}
	

	/**
	 * 通用对话框
	 * 
	 * @param context
	 * @param title
	 * @param left
	 * @param right
	 * @param net
	 */
	public static void showDialog(final Context context, String title,
			String left, String right, final ContactInterface net) {
		// Title and the two button labels come from the arguments; this reuses the layout of
		// showPopupDialog.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View.inflate(context, R.layout.dialog_tanchuang, null);
		// 设置布局
		dialog.setContentView(view);
		TextView textView = (TextView) view
				.findViewById(R.id.dialog_relative_title);
		TextView text_left = (TextView) view.findViewById(R.id.text_left);
		TextView text_right = (TextView) view.findViewById(R.id.text_right);
		RelativeLayout relative_no = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_no);
		RelativeLayout relative_yes = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_yes);
		// 赋值
		textView.setText(title);
		text_left.setText(left);
		text_right.setText(right);
		// 设置监听点击事件-否则按钮
		relative_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
				// Only the "no" side calls back, with code 1, after dismissing; the "yes" side
				// just closes the dialog.
				net.doBackByTel(1);
			}
		});
		// 设置监听点击事件-是的按钮
		relative_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
	}

	/**
	 * 退出登录对话框
	 * 
	 * @param context
	 * @param title
	 * @param left
	 * @param right
	 * @param net
	 */
	public static void showLogDialog(final Context context, String title,
			String left, String right, final ContactInterface net) {
		// Same layout and labels as showDialog, but both sides call back: "no" reports
		// doBackByTel(1), "yes" calls callBackByTel.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View.inflate(context, R.layout.dialog_tanchuang, null);
		// 设置布局
		dialog.setContentView(view);
		TextView textView = (TextView) view
				.findViewById(R.id.dialog_relative_title);
		TextView text_left = (TextView) view.findViewById(R.id.text_left);
		TextView text_right = (TextView) view.findViewById(R.id.text_right);
		RelativeLayout relative_no = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_no);
		RelativeLayout relative_yes = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_yes);
		// 赋值
		textView.setText(title);
		text_left.setText(left);
		text_right.setText(right);
		// 设置监听点击事件-否则按钮
		relative_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
				net.doBackByTel(1);
			}
		});
		// 设置监听点击事件-是的按钮
		relative_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
				net.callBackByTel();
			}
		});
	}

	/**
	 * 下架或者售空对话框
	 * 
	 * @param context
	 * @param title
	 */
	public static void showXiaJiaOrShouKongDialog(final Context context,
			String title) {
		// One-button notice that shows the given title and only closes when acknowledged.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View.inflate(context, R.layout.dialog_xaijiaorshoukongtanchuang,
				null);
		// 设置布局
		dialog.setContentView(view);
		TextView textView = (TextView) view
				.findViewById(R.id.dialog_relative_title);
		RelativeLayout relative_yes = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_yes);
		// 赋值
		textView.setText(title);
		// 设置监听点击事件-是的按钮
		relative_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
	}

	/**
	 * 物流公司对话框
	 * 
	 * @param context
	 * @param list
	 * @param wuLiuInterface
	 */
	public static void showWuLiuDialog(final Context context,
			final List<Map<String, String>> list,
			final WuLiuInterface wuLiuInterface) {
		// Logistics form. It combines a dropdown of companies from list, a tracking-number field
		// with a scan shortcut, and a confirm that checks both inputs.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View.inflate(context, R.layout.dialog_wuliutanchuang, null);
		// Cleared on every open, so a company picked in an earlier dialog cannot pass this
		// dialog's confirm check.
		wuLiuName = "";
		wuLiuId = "";
		// 设置布局
		dialog.setContentView(view);
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text input. Clearing
		// it lets the soft keyboard open for the tracking-number EditText.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final TextView textViewWuLiuGongSi = (TextView) view
				.findViewById(R.id.dialog_wuliu_spinner_relative_text);
		editTextDanHao = (EditText) view
				.findViewById(R.id.dialog_wuliu_spinner_relative_text1);
		RelativeLayout relativeImage = (RelativeLayout) view
				.findViewById(R.id.dialog_wuliu_spinner_relative_image);
		final RelativeLayout relative = (RelativeLayout) view
				.findViewById(R.id.dialog_wuliu_spinner_relative);
		RelativeLayout relative_no = (RelativeLayout) view
				.findViewById(R.id.dialog_wuliu_relative_no);
		RelativeLayout relative_yes = (RelativeLayout) view
				.findViewById(R.id.dialog_wuliu_relative_yes);
		// 设置监听点击事件-下拉列表按钮
		relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selector row toggles the dropdown: a tap while it is showing closes it,
				// otherwise a fresh list is built and shown.
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
				} else {
					// layoutLeft 下拉菜单显示的内容
					layoutLeft = View.inflate(context, R.layout.pop_menulist,
							null);
					menulistLeft = (ListView) layoutLeft
							.findViewById(R.id.menulist);

					// 设置适配器
					SimpleAdapter adapter = new SimpleAdapter(context, list,
							R.layout.pop_menuitem, new String[] { "name" },
							new int[] { R.id.menuitem });
					menulistLeft.setAdapter(adapter);
					menulistLeft
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The chosen name and id are stored in static fields, which
									// are reset each time this dialog opens.
									wuLiuName = list.get(position).get("name");
									wuLiuId = list.get(position).get("id");
									textViewWuLiuGongSi.setText(wuLiuName);
									textViewWuLiuGongSi
											.setTextColor(Color.BLACK);
									if (popWin != null && popWin.isShowing()) {
										popWin.dismiss();
									}
								}
							});

					// Width follows the selector row. The MATCH_PARENT height is replaced by the
					// fixed 230 pixels set a few lines below.
					popWin = new PopupWindow(layoutLeft, relative.getWidth(),
							ViewGroup.LayoutParams.MATCH_PARENT);
					// With a background drawable set, the popup can close on outside touches and
					// on the back key.
					ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
					popWin.setBackgroundDrawable(dw);
					popWin.update();
					popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					popWin.setHeight(230);
					popWin.setTouchable(true);
					popWin.setOutsideTouchable(true);
					popWin.setFocusable(true);

					// The vertical offset is 40% of the gap between the row's bottom and the text
					// height. Example: bottom 120 px and text 40 px give (120 - 40) * 40 / 100 =
					// 32 px.
					int height = relative.getBottom();
					popWin.showAsDropDown(relative, 0, (height
							- textViewWuLiuGongSi.getHeight()) * 40 / 100);

					// 点击PopupWindow外部时关闭
					popWin.setTouchInterceptor(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent keyCode) {
							// Consumes touches outside the popup and closes it; other touches fall
							// through to the list.
							if (keyCode.getAction() == MotionEvent.ACTION_OUTSIDE) {
								popWin.dismiss();
								return true;
							}
							return false;
						}
					});
				}
			}
		});
		// 设置监听点击事件-扫码按钮
		relativeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用Activity的扫码逻辑方法
				wuLiuInterface.saoMaCallBack();
			}
		});
		// 设置监听点击事件-取消
		relative_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
		// 设置监听点击事件-确定
		relative_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: company first, then tracking number. With no company
				// picked, only the company prompt shows, even if the number is blank too.
				String danHao = editTextDanHao.getText().toString();
				// 判断物流公司是不是为空
				if (wuLiuName.equals("")) {
					MyToast.showToast(context, "请选择物流公司", 0, 1, R.drawable.tanhao);
				} else {
					// 判断单号是不是为空
					if (danHao.equals("")) {
						MyToast.showToast(context, "请输入物流单号", 0, 1, R.drawable.tanhao);
					} else {
						// 消除
						dialog.dismiss();
						// 调用
						wuLiuInterface.wuLiuCallBack(wuLiuId);
					}
				}
			}
		});
	}

	/**
	 * 物流公司接口
	 */
	public interface WuLiuInterface {
		/**
		 * Called by confirm with the chosen company id after both checks pass.
		 */
		void wuLiuCallBack(String id);

		/**
		 * Called when the scan area of the logistics form is tapped; the dialog stays open.
		 */
		void saoMaCallBack();
	}

	/**
	 * 对话框 接口
	 * 
	 * @param context
	 * @param showText
	 * @param contactInterface
	 */
	public static void showContactDialog(final Context context,
			String showText, final ContactInterface contactInterface) {
		// Message with two buttons: button1 only closes, button2 calls callBackByTel and then
		// closes.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View
				.inflate(context, R.layout.activity_dialog_manager, null);
		// 设置布局
		dialog.setContentView(view);
		TextView textView = (TextView) view.findViewById(R.id.dialog_text);
		Button button1 = (Button) view.findViewById(R.id.dialog_button1);
		Button button2 = (Button) view.findViewById(R.id.dialog_button2);
		// 赋值
		textView.setText(showText);
		// 设置监听点击事件
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实现拨打电话
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();
			}
		});
	}

	/**
	 * 对话框显示评价客服接口
	 * 
	 * @param context
	 * @param contactInterface
	 */
	public static void showPingJiaDialog(final Context context,
			final ContactInterface contactInterface) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// Non-cancelable with a single action area, so the callback fires each time this dialog is
		// closed.
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		View view = View.inflate(context, R.layout.activity_dialog_pingjiamanager,
				null);
		// 设置布局
		dialog.setContentView(view);
		RelativeLayout relative = (RelativeLayout) view
				.findViewById(R.id.pingjia_dialog_relative);
		// 设置监听点击时间
		relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();

			}
		});

	}

	/**
	 * 删除对话框
	 * 
	 * @param context
	 * @param title
	 * @param contactInterface
	 */
	public static void showShanChuDialog(final Context context, String title,
			final ContactInterface contactInterface) {
		// Same single-action flow as showPingJiaDialog, with a caller-supplied title on the shared
		// shanchu layout.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		View view = View.inflate(context,
				R.layout.activity_dialog_shanchumanager, null);
		// 设置布局
		dialog.setContentView(view);
		TextView textview = (TextView) view
				.findViewById(R.id.dialog_title_text);
		RelativeLayout relative = (RelativeLayout) view
				.findViewById(R.id.pingjia_dialog_relative);
		// 赋值
		textview.setText(title);
		// 设置监听点击时间
		relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();

			}
		});

	}

	/**
	 * 提示对话框
	 * 
	 * @param context
	 * @param title
	 * @param textzhidaole
	 * @param contactInterface
	 */
	public static void showXianShiDialog(final Context context, String title,
			String textzhidaole, final ContactInterface contactInterface) {
		// Reuses the shanchu layout and also relabels its action text with textzhidaole.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		View view = View.inflate(context,
				R.layout.activity_dialog_shanchumanager, null);
		// 设置布局
		dialog.setContentView(view);
		TextView textview = (TextView) view
				.findViewById(R.id.dialog_title_text);
		TextView textvie1w = (TextView) view
				.findViewById(R.id.dialog_relative_zhidaole);
		RelativeLayout relative = (RelativeLayout) view
				.findViewById(R.id.pingjia_dialog_relative);
		// 赋值
		textview.setText(title);
		textvie1w.setText(textzhidaole);
		// 设置监听点击时间
		relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();

			}
		});

	}

	/**
	 * 批量退款对话框
	 * 
	 * @param context
	 * @param contactInterface
	 */
	public static void showPiLiangTuiKuanDialog(final Context context,
			final ContactInterface contactInterface) {
		// Single non-cancelable action; tapping it always calls callBackByTel before dismissing.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		View view = View.inflate(context,
				R.layout.activity_dialog_piliangtuikuanmanager, null);
		// 设置布局
		dialog.setContentView(view);
		RelativeLayout relative = (RelativeLayout) view
				.findViewById(R.id.piliangtuikuan_dialog_relative);
		// 设置监听点击时间
		relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();

			}
		});

	}

	/**
	 * 打开电话的列表框
	 * 
	 * @param context
	 * @param mList
	 *            电话list接口
	 */
	public static void showDianHuaDialog(final Context context,
			final List<Map<String, String>> mList, ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View.inflate(context, R.layout.activity_dialog_dianhua, null);
		// 设置布局
		dialog.setContentView(view);
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_dianhua_quxiao);
		ListView listView = (ListView) view.findViewById(R.id.dialog_dianhua_list);
		// Each map in mList supplies its number under the "tel" key.
		listView.setAdapter(new DianhuaAdapter(context, mList));
		// 设置监听事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// ACTION_CALL dials straight away. Without the call permission startActivity
					// throws SecurityException, which is caught here.
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ mList.get(position).get(
											"tel")));
					context.startActivity(intent);
				} catch (SecurityException e) {
					// Asks for CALL_PHONE with request code 1. The call is not retried here, so
					// the user has to tap the number again after granting. The cast requires
					// context to be an Activity.
					ActivityCompat.requestPermissions((Activity) context,
							new String[] { Manifest.permission.CALL_PHONE }, 1);
				}
			}
		});
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 性别的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showXingBieDialog(final Context context,
			final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// Bottom-sheet setup, also used by later dialogs: bottom gravity, zero decor padding and
		// full width with wrap-content height. It runs after show() so the window already exists.
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.xingbie_dialog, null);
		dialog.setContentView(view);
		RelativeLayout relativeLayout_nan = (RelativeLayout) view
				.findViewById(R.id.xingbie_dialog_nan);
		RelativeLayout relativeLayout_nv = (RelativeLayout) view
				.findViewById(R.id.xingbie_dialog_nv);
		RelativeLayout relativeLayout_Cancel = (RelativeLayout) view
				.findViewById(R.id.xingbie_dialog_quxiao);
		// 设置监听事件
		relativeLayout_nan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two choices report codes 1 and 2; cancel closes without a callback.
				cI.doBackByTel(1);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout_nv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(2);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 货物的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showHuoWuDialog(final Context context,
			final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.huowu_dialog, null);
		dialog.setContentView(view);
		RelativeLayout relativeLayout_nan = (RelativeLayout) view
				.findViewById(R.id.xingbie_dialog_wei);
		RelativeLayout relativeLayout_nv = (RelativeLayout) view
				.findViewById(R.id.xingbie_dialog_yi);
		RelativeLayout relativeLayout_Cancel = (RelativeLayout) view
				.findViewById(R.id.huowu_dialog_quxiao);
		// 设置监听事件
		relativeLayout_nan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two choices report codes 100 and 101 through the shared doBackByTel; cancel
				// sends nothing.
				cI.doBackByTel(100);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout_nv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(101);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 退款售后的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showTuiKuanShouHouDialog(final Context context,
			final List<String> list, final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.tuikuanshouhou_dialog, null);
		dialog.setContentView(view);
		RelativeLayout quxiao = (RelativeLayout) view
				.findViewById(R.id.tuikuanshouhou_dialog_relative);
		ListView listView = (ListView) view
				.findViewById(R.id.tuikuanshouhou_dialog_listview);
		// Note the argument order: this adapter takes the list before the context.
		listView.setAdapter(new TuiKuanShouHouAdapter(list, context));
		// 设置监听事件
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置监听事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 回调
				cI.doBackByTel(position);
				// 退出
				dialog.dismiss();
			}
		});

	}

	/**
	 * 自提点的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showZiTiDianDialog(final Context context,
			final List<Map<String, String>> list, final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.zitidian_dialog, null);
		dialog.setContentView(view);
		RelativeLayout quxiao = (RelativeLayout) view
				.findViewById(R.id.zitidian_dialog_relative);
		ListView listView = (ListView) view
				.findViewById(R.id.zitidian_dialog_listview);
		listView.setAdapter(new ZiTiDianAdapter(context, list));
		// 设置监听事件
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置监听事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 回调
				cI.doBackByTel(position);
				// 退出
				dialog.dismiss();
			}
		});

	}

	/***
	 * 显示联系客服或者拨打电话对话框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            显示文本内容
	 * @param contactInterface
	 *            接口回调
	 */
	public static void showContactDialogDianhua(final Context context,String title,String right,String left,
			final ContactInterface contactInterface) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View view = View.inflate(context, R.layout.dialog_tanchuang, null);
		// 设置布局
		dialog.setContentView(view);
		TextView textView = (TextView) view.findViewById(R.id.dialog_relative_title);
		TextView relative_left = (TextView) view
				.findViewById(R.id.text_left);
		TextView relative_right = (TextView) view
				.findViewById(R.id.text_right);
		RelativeLayout relative_no = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_no);
		RelativeLayout relative_yes = (RelativeLayout) view
				.findViewById(R.id.dialog_relative_yes);
		// 赋值
		textView.setText(title);
		
		// The right argument fills text_left and left fills text_right, so callers pass the labels
		// in that crossed order.
		relative_left.setText(right);
		relative_right.setText(left);
		// 设置监听点击事件-否则按钮
		relative_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
		// 设置监听点击事件-是的按钮
		relative_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();
			}
		});
	}

	/**
	 * 意见反馈的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showYijianDialog(final Context context, String text1,
			String text2, final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// 设置布局
		View view = View.inflate(context, R.layout.dialog, null);
		dialog.setContentView(view);
		TextView textView1 = (TextView) view.findViewById(R.id.textview_dialog1);
		TextView textView2 = (TextView) view.findViewById(R.id.textview_dialog2);
		textView1.setText(text1);
		textView2.setText(text2);
		// 设置监听事件
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// text2 reports code 2 and text1 reports code 1; each closes the dialog after
				// calling back.
				cI.doBackByTel(2);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(1);
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 分享的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showfenxiangDialog(final Context context,
			final ContactInterface cI, String level) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// 设置布局
		View view = View.inflate(context, R.layout.fenxiangdialog, null);
		dialog.setContentView(view);
		RelativeLayout relative1 = (RelativeLayout) view
				.findViewById(R.id.fenxiang_relative1);
		RelativeLayout relative2 = (RelativeLayout) view
				.findViewById(R.id.fenxiang_relative2);
		RelativeLayout relative3 = (RelativeLayout) view
				.findViewById(R.id.fenxiang_relative3);
		// level must not be null. "1" reveals the first row, "2" the first two, and any other
		// value leaves the layout's default visibility. The third row's visibility is never
		// changed here.
		if (level.equals("1")) {
			relative1.setVisibility(View.VISIBLE);
		} else if (level.equals("2")) {
			relative1.setVisibility(View.VISIBLE);
			relative2.setVisibility(View.VISIBLE);
		}
		// 设置监听事件
		relative1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(1);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relative2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(2);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relative3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(3);
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 扫码开门选择门禁设备的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void OpenDoorDialog(final Context context,
			final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// 设置布局
		View view = View.inflate(context, R.layout.opendoordialog, null);
		dialog.setContentView(view);
		RelativeLayout relative1 = (RelativeLayout) view
				.findViewById(R.id.opendoorone);
		RelativeLayout relative2 = (RelativeLayout) view
				.findViewById(R.id.opendoortwo);
		// 设置监听事件
		relative1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports which of the two door devices was tapped, 1 or 2.
				cI.doBackByTel(1);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relative2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(2);
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 下载的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showXiaZaiDialog(final Context context,
			final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.download_dialog, null);
		dialog.setContentView(view);
		RelativeLayout relativeLayout_weixin = (RelativeLayout) view
				.findViewById(R.id.xaizai_weixin);
		RelativeLayout relativeLayout_qq = (RelativeLayout) view
				.findViewById(R.id.xaizai_qq);
		RelativeLayout relativeLayout_baocun = (RelativeLayout) view
				.findViewById(R.id.xaizai_baocun);
		RelativeLayout relativeLayout_quxiao = (RelativeLayout) view
				.findViewById(R.id.xaizai_quxiao);
		// 设置监听事件
		relativeLayout_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows report 1, 2 and 3 in layout order; cancel closes without a callback.
				cI.doBackByTel(1);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(2);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout_baocun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(3);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 分享的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showShareDialog(final Context context, String diviceId,
			final ContactInterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.share_dialog, null);
		dialog.setContentView(view);
		RelativeLayout relative_weixin = (RelativeLayout) view
				.findViewById(R.id.share_weixin);
		RelativeLayout relative_qq = (RelativeLayout) view
				.findViewById(R.id.share_qq);
		RelativeLayout relative_duanxin = (RelativeLayout) view
				.findViewById(R.id.share_duanxin);
		RelativeLayout relative_quxiao = (RelativeLayout) view
				.findViewById(R.id.share_quxiao);
		// The constant-first equals handles null. "1" hides the third share row and "2" shows it.
		// null, "0" or "null" shows a toast but the dialog stays open with the layout's default
		// visibility.
		if ("1".equals(diviceId)) {
			relative_duanxin.setVisibility(View.GONE);
		} else if ("2".equals(diviceId)) {
			relative_duanxin.setVisibility(View.VISIBLE);
		} else if (diviceId == null || diviceId.equals("0")
				|| diviceId.equals("null")) {
			// 分享设别id不存在
			MyToast.showToast(context, "暂无门禁设备！", 0, 1, R.drawable.tanhao);
		}
		// 设置监听事件
		relative_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share rows report 1, 2 and 3; cancel closes silently.
				cI.doBackByTel(1);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relative_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(2);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relative_duanxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cI.doBackByTel(3);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relative_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 用户协议
	 * 
	 * @param context
	 * @param content
	 *            协议的内容
	 * @param contactInterface
	 *            接口
	 */
	public static void showXieYiDialog(final Context context, String content,
			final ContactInterface contactInterface) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		View view = View.inflate(context, R.layout.activity_dialog_xieyi, null);
		// 设置布局
		dialog.setContentView(view);
		Button button1 = (Button) view.findViewById(R.id.dialog_xieyi_button1);
		Button button2 = (Button) view.findViewById(R.id.dialog_xieyi_button2);
		TextView textView_xieyi = (TextView) view.findViewById(R.id.dialog_text);
		TextView textView = (TextView) view.findViewById(R.id.dialog_content);
		final CheckBox check = (CheckBox) view.findViewById(R.id.dialog_check);
		// 点击文字切换勾选状态
		textView_xieyi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});
		// 赋值
		textView.setText(content);
		// 设置监听点击事件
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回调
				contactInterface.doBackByTel(1);
				// 消除
				dialog.dismiss();
			}
		});
		// 设置监听点击事件
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreeing needs the box checked. When it is checked the dialog reports code 2 and
				// closes; otherwise it stays open and shows a prompt.
				if (check.isChecked()) {
					// 回调
					contactInterface.doBackByTel(2);
					// 消除
					dialog.dismiss();
				} else {
					Toast.makeText(context, "是否同意此协议？", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 报修提示
	 * 
	 * @param context
	 * @param content
	 *            提示的内容
	 * @param contactInterface
	 *            接口
	 */
	public static void showBaoXiuDialog(final Context context, String content,
			final ContactInterface contactInterface) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		// Non-cancelable notice: button1 only closes, button2 calls callBackByTel and then closes.
		View view = View.inflate(context, R.layout.activity_dialog_baoxiu, null);
		// 设置布局
		dialog.setContentView(view);
		Button button1 = (Button) view.findViewById(R.id.dialog_baoxiu_button1);
		Button button2 = (Button) view.findViewById(R.id.dialog_baoxiu_button2);
		TextView textView = (TextView) view.findViewById(R.id.dialog_baoxiucontent);
		//赋值
		textView.setText(content);
		// 设置监听点击事件
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
		// 设置监听点击事件
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回调
				contactInterface.callBackByTel();
				// 消除
				dialog.dismiss();
			}
		});
	}

	/**
	 * 更新
	 * 
	 * @param context
	 * @param content
	 *            更新的内容
	 * @param contactInterface
	 *            接口
	 */
	public static void showUpdateDialog(final Context context, String content,
			final ContactInterface contactInterface) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		final AlertDialog dialog = alert.create();
		dialog.show();
		// Non-cancelable; button1 reports code 1 and closes.
		View view = View.inflate(context, R.layout.activity_dialog_update, null);
		// 设置布局
		dialog.setContentView(view);
		Button button1 = (Button) view.findViewById(R.id.dialog_update_button1);
		Button button2 = (Button) view.findViewById(R.id.dialog_update_button2);
		TextView textView = (TextView) view.findViewById(R.id.dialog_update_content);
		// 赋值
		textView.setText(content);
		// 设置监听点击事件
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回调
				contactInterface.doBackByTel(1);
				// 消除
				dialog.dismiss();
			}
		});
		// 设置监听点击事件
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 加载框
	 * 
	 * @param context
	 * @param contactInterface
	 *            接口
	 */
	public static void showJiaZaiDialog(final Context context,
			final ContactInterface contactInterface) {
		// 加载对话框
		dialog = new AlertDialog.Builder(context).create();
		// 点击对话框以外的地方时不允许取消
		dialog.setCanceledOnTouchOutside(false);
		// Kept in the static dialog field so the caller can close it later through
		// DialogManager.dialog. showAddressDialog writes the same field, so opening one replaces
		// the reference to the other. Outside taps are ignored, but the back key can still cancel.
		dialog.show();
		// 设置对话框的布局（会覆盖掉AlertDialog.Builder的）
		View view = View.inflate(context, R.layout.activity_dialog_jiazai, null);
		dialog.setContentView(view);
	}

	/**
	 * 参数界面
	 * 
	 * @param context
	 * @param contactInterface
	 *            接口
	 */
	public static void showCanShuDialog(final Context context, List<Map<String, String>> mList,
			final ContactInterface contactInterface) {
		// Read-only list sheet: the confirm text and the cancel area both just close it.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// 获取对应的窗口
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.canshu_dialog, null);
		dialog.setContentView(view);
		// 参数item的listview
		ListView listView = (ListView) view.findViewById(R.id.redianxiangqing_canshu_list);
		// 取消的按钮
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.redianxiangqing_canshu_relative);
		// 设置适配器
		listView.setAdapter(new CanshuAdapter(context, mList));
		// 确定的控件
		TextView textView = (TextView) view.findViewById(R.id.redianxiangqing_canshu_queding);
		// 设置监听事件
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消除
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 新增的自提点的对话框
	 * 
	 * @param context
	 * @param cI
	 */
	public static void showNewZiTiDianDialog(final Context context,
			final List<Map<String, Object>> pvalue, final NewZiTinterface cI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.canshu_dialog, null);
		dialog.setContentView(view);
		// The adapter is created before its check listener is registered and before it is attached
		// to the list.
		final NewZiTiDianAdapter newZiTiDianAdapter = new NewZiTiDianAdapter(context,pvalue);
		ListView listView = (ListView) view.findViewById(R.id.redianxiangqing_canshu_list);
		// 设置监听事件
				newZiTiDianAdapter.setOnCheck(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 根据标识来区分各个 item 内部的 控件
						Object object = v.getTag();
						// Only clicks from a view with id R.id.relative whose tag is an Integer
						// count; that tag is the row position.
						if (v.getId() == R.id.relative && object != null
								&& object instanceof Integer) {
							int position = (int) object;
							Log.e("position", "" + position);
							// Every "isCheck" is cleared first, so the read below sees false and
							// the tapped row ends up checked. The result is a single selection.
							// Each map must hold a Boolean under "isCheck", or unboxing fails.
							for (int i = 0; i < pvalue.size(); i++) {
								pvalue.get(i).put("isCheck", false);
							}
							boolean isCheck = (boolean) pvalue.get(position).get(
									"isCheck");
							if (isCheck) {
								pvalue.get(position).put("isCheck", false);
							} else {
								pvalue.get(position).put("isCheck", true);
							}
							newZiTiDianAdapter.notifyDataSetChanged();
						}
					}
				});
		 // 设置适配器 
		listView.setAdapter(newZiTiDianAdapter);
		// 标题的控件
		TextView textView = (TextView) view.findViewById(R.id.redianxiangqing_canshu);
		// 给控件赋值
		textView.setText("选择自提地址");
		// 取消的按钮
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.redianxiangqing_canshu_relative);
		// 确定的控件
		textView = (TextView) view.findViewById(R.id.redianxiangqing_canshu_queding);
		// 设置监听事件
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls back for the checked row with its "deliveryName" and "deliveryId" strings.
				// If no row is checked nothing happens and the dialog stays open.
				for (int i = 0; i < pvalue.size(); i++) {
					boolean isCheck = (boolean) pvalue.get(i).get(
							"isCheck");
					if (isCheck) {
						cI.ziTiCallBack((String)pvalue.get(i).get("deliveryName"),(String)pvalue.get(i).get("deliveryId"));
						dialog.dismiss();
					}
				}
			}
		});
		// 设置监听事件
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}
	
	// 自提地址的接口回调
		public interface NewZiTinterface {
			/**
			 * Receives the picked address's display name and its id.
			 */
			void ziTiCallBack(String content,String id);
		}
		
	/**
	 * 配送方式选择
	 * 
	 * @param context
	 * @param pI
	 */
	public static void showPeiSongFangShiDialog(final Context context,String expressDelivery1,String expressDelivery2,String expressDelivery3,
			final PeiSongFangShiInterface pI) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.peisongfangshi_dialog, null);
		dialog.setContentView(view);
		final ImageView imageViewOne = (ImageView) view.findViewById(R.id.peisongfangshi_item_one);
		final ImageView imageViewTwo = (ImageView) view.findViewById(R.id.peisongfangshi_item_two);
		final ImageView imageViewThree = (ImageView) view.findViewById(R.id.peisongfangshi_item_three);
		RelativeLayout relativeLayoutOne = (RelativeLayout) view.findViewById(R.id.rl_peisongfangshi_item_one);
		RelativeLayout relativeLayoutTwo = (RelativeLayout) view.findViewById(R.id.rl_peisongfangshi_item_two);
		RelativeLayout relativeLayoutThree = (RelativeLayout) view.findViewById(R.id.rl_peisongfangshi_item_three);
		// 取消的按钮
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.redianxiangqing_canshu_relative);
		// 判断配送方式的显示与否
		if (expressDelivery1.equals("true")) {
			relativeLayoutOne.setVisibility(View.VISIBLE);
		} else {
			relativeLayoutOne.setVisibility(View.GONE);
		}
		if (expressDelivery2.equals("true")) {
			relativeLayoutTwo.setVisibility(View.VISIBLE);
		} else {
			relativeLayoutTwo.setVisibility(View.GONE);
		}
		if (expressDelivery3.equals("true")) {
			relativeLayoutThree.setVisibility(View.VISIBLE);
		} else {
			relativeLayoutThree.setVisibility(View.GONE);
		}
		// A one-element array lets the listeners change the value. "0" stays if nothing is tapped.
		// The rows map to "1", "3" and "2" in layout order, not in sequence.
		final String[] type = {"0"};
		// 设置监听事件
		relativeLayoutOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewOne.setBackground(context.getResources().getDrawable(R.drawable.checked));
				imageViewTwo.setBackground(context.getResources().getDrawable(R.drawable.danxuan));
				imageViewThree.setBackground(context.getResources().getDrawable(R.drawable.danxuan));
				type[0] = "1";
			}
		});
		// 设置监听事件
		relativeLayoutTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewOne.setBackground(context.getResources().getDrawable(R.drawable.danxuan));
				imageViewTwo.setBackground(context.getResources().getDrawable(R.drawable.checked));
				imageViewThree.setBackground(context.getResources().getDrawable(R.drawable.danxuan));
				type[0] = "3";
			}
		});
		// 设置监听事件
		relativeLayoutThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewOne.setBackground(context.getResources().getDrawable(R.drawable.danxuan));
				imageViewTwo.setBackground(context.getResources().getDrawable(R.drawable.danxuan));
				imageViewThree.setBackground(context.getResources().getDrawable(R.drawable.checked));
				type[0] = "2";
			}
		});
		TextView textView = (TextView) view.findViewById(R.id.redianxiangqing_canshu_queding);
		// 设置监听事件
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm passes the current code even when it is still "0", so the caller has to
				// handle "no choice".
				pI.peiSongFangShiCallBack(type[0]);
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}

	// 配送方式的接口
	public interface PeiSongFangShiInterface {
		/**
		 * Receives the delivery code chosen in the sheet, or "0".
		 */
		void peiSongFangShiCallBack(String content);
	}
	
	/**
	 * 优惠选择
	 * 
	 * @param context
	 * @param list
	 * @param skuID
	 */
	public static void showYouHuiDialog(final Context context,final List<Map<String, Object>> list,String skuID) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View view = View.inflate(context, R.layout.youhui_dialog, null);
		dialog.setContentView(view);
		// 取消的按钮
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.redianxiangqing_canshu_relative);
		LinearLayout linearLayout_a = (LinearLayout) view.findViewById(R.id.ll_youhui0);
		LinearLayout linearLayout_one = (LinearLayout) view.findViewById(R.id.ll_youhui1);
		LinearLayout linearLayout_two = (LinearLayout) view.findViewById(R.id.ll_youhui2);
		TextView textView = (TextView) view.findViewById(R.id.redianxiangqing_canshu_queding);
		TextView textview1 = (TextView) view.findViewById(R.id.youhui1_content);
		TextView textview2 = (TextView) view.findViewById(R.id.youhui2_content);
		// Only the entry whose "id" equals skuID changes the sheet. The header row shows when that
		// entry has points deduction or a limited promotion.
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get("id").equals(skuID)) {
					if (list.get(i).get("isUseIntegral").equals("true") || list.get(i).get("isLimitedPromotion").equals("true")) {
						linearLayout_a.setVisibility(View.VISIBLE);
					} else {
						linearLayout_a.setVisibility(View.GONE);
					}
					if (list.get(i).get("isUseIntegral").equals("true")) {
						linearLayout_one.setVisibility(View.VISIBLE);
						// Shows the points deduction amount from "deductibleAmount".
						textview1.setText("积分可抵扣"+list.get(i).get("deductibleAmount")+"元");
					} else {
						linearLayout_one.setVisibility(View.GONE);
					}
					if (list.get(i).get("isLimitedPromotion").equals("true")) {
						linearLayout_two.setVisibility(View.VISIBLE);
						// A per-person limit of "1" reads as a single item; other limits read as a
						// range. Example: limit "3", promo price "9.9" and community price "12"
						// produce "活动期间购买商品1-3件享受单价9.9元，超过3件按单价12元".
						if (list.get(i).get("limitedPromotionItemSingleQuantity").equals("1")) {
							textview2.setText("活动期间购买商品"+list.get(i).get("limitedPromotionItemSingleQuantity")+"件"+"享受单价"+list.get(i).get("limitedPromotionItemPrice")+"元，超过"+list.get(i).get("limitedPromotionItemSingleQuantity")
							+"件按单价"+list.get(i).get("communityPrice")+"元");
						} else {
							textview2.setText("活动期间购买商品1-"+list.get(i).get("limitedPromotionItemSingleQuantity")+"件"+"享受单价"+list.get(i).get("limitedPromotionItemPrice")+"元，超过"+list.get(i).get("limitedPromotionItemSingleQuantity")
									+"件按单价"+list.get(i).get("communityPrice")+"元");
						}
					} else {
						linearLayout_two.setVisibility(View.GONE);
					}
				}
			}
		}
		// 设置监听事件
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
		// 设置监听事件
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				dialog.dismiss();
			}
		});
	}

	/**
	 * 地址栏选择框
	 * 
	 * @param context
	 *            上下文
	 * @param diQuInterface
	 *            接口回调
	 */
	public static void showAddressDialog(final Context context,
			final List<Map<String, String>> list,List<Map<String, String>> mlist,
			final DiQuInterface diQuInterface) {
		// Assigned to the static field so the Handler can close this dialog once the path is
		// complete.
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// 获取对应的窗口
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 获取手机屏幕宽高 
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // 宽度
        int width = dm.widthPixels;
        // 高度
        double height = dm.heightPixels;
        //获取手机密度
        density = dm.density;
		// 设置布局
		View view = View.inflate(context, R.layout.address_dialog, null);
		dialog.setContentView(view);
		// 宽度充满全屏，高度为屏幕的70%
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,(int)( (height )*0.7));
		// 固定步骤
		interFace = diQuInterface;
		// The shared lists are reset for this session. If the caller gives no earlier path,
		// jiaShuJu starts one with the placeholder tab; the refresh below then shows it.
		mList.clear();
		pvalue.clear();
		pvalue.addAll(list);
		if (mlist.size() == 0) {
			jiaShuJu();
		} else {
			mList.addAll(mlist);
		}
		// 横向地址加载
		recyclerView = (RecyclerView) view
				.findViewById(R.id.address_dialog_recyclerview);
		LinearLayoutManager manager = new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		adapter = new AddressHengAdapter(context);
		
		recyclerView.setAdapter(adapter);
		// SpaceItemDecoration(40, 0) adds spacing between tabs in the horizontal row.
		recyclerView.addItemDecoration(new SpaceItemDecoration(40, 0));
		// 刷新adapter
		adapter.refresh(mList);
		adapter.setOnItemClickListener(new AddressHengAdapter.OnItemClickListener() {
			@Override
			public void OnItemClick(int position) {
				// The tapped tab is marked "dianji" and redrawn. A tab with an empty id (the
				// placeholder) does nothing further.
				String addressID = mList.get(position).get("id");
				mList.get(position).put("dianji", "true");
				adapter.refresh(mList);
				if (!addressID.equals("")) {
					// 设置不是点击的横向地址栏
					isHeng = false;
					// 获取点击的横向地址栏的下标
					hengNum = position + 1;
					if (position == 0) {
						diQuInterface.diQuCallBack("");
					} else {
						String s = mList.get(position - 1).get("id");
						diQuInterface.diQuCallBack(s);
					}
				}
			}
		});

		// 竖向地址加载
		ListView listView = (ListView) view
				.findViewById(R.id.address_dialog_listview);
		shuAdapter = new AddressShuAdapter(context, pvalue);
		// 设置适配器 
		listView.setAdapter(shuAdapter);
		// 设置监听事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置点击的是纵向
				isShuJu = false;
				// 设置点击的不是横向
				isHeng = true;
				// No tab edit pending, so the pick replaces the last tab, the placeholder.
				// Example: [A, 请选择] with B picked becomes [A, B].
				if (hengNum == 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", pvalue.get(position).get("id"));
					map.put("name", pvalue.get(position).get("name"));
					map.put("dianji", "false");
					mList.set(mList.size() - 1, map);
					System.out.println("88888" + mList.size());
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", pvalue.get(position).get("id"));
					map.put("name", pvalue.get(position).get("name"));
					map.put("dianji", "false");
					// Editing tab hengNum-1 overwrites that tab and keeps only the tabs up to it,
					// dropping deeper levels. Example: [A, B, C] with tab index 1 re-picked as B'
					// becomes [A, B']. hengNum then returns to 0.
					mList.set(hengNum - 1, map);
					for (int i = 0; i < hengNum; i++) {
						tiHuanList.add(i, mList.get(i));
					}
					mList.clear();
					mList.addAll(tiHuanList);
					tiHuanList.clear();
					hengNum = 0;
					System.out.println("9999" + mList.size());
				}
				// The caller loads the children of the picked region and passes them to TiHuan,
				// which grows the path or finishes the picker.
				String diQuId = pvalue.get(position).get("id");
				diQuInterface.diQuCallBack(diQuId);
			}
		});
		// 设置监听事件
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.address_dialog_relative);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing notifies the caller, empties the shared lists so the next open starts
				// clean, then dismisses.
				diQuInterface.fanHuiCallBack();
				// 注销所有数据
				mList.clear();
				pvalue.clear();
				// 退出
				dialog.dismiss();
			}
		});
	}

	// 更新横向的数据
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mList itself is handed over and cleared right after, so the receiver must copy what
			// it needs during the callback.
			interFace.shuJuCallBack(mList);
			dialog.dismiss();
			mList.clear();
			pvalue.clear();
		}
	};

	// 接口
	public interface DiQuInterface {
		/**
		 * Receives the parent id whose child regions should be loaded, "" for the top level; the
		 * caller answers by calling TiHuan.
		 */
		void diQuCallBack(String id);
		
		/**
		 * Receives the finished path when a picked region has no children.
		 */
		void shuJuCallBack(List<Map<String, String>> list);
		
		/**
		 * Called when the user closes the region picker without finishing.
		 */
		void fanHuiCallBack();
	}

	// 添加数据
	public static void jiaShuJu() {
		// The placeholder's empty id is what makes tab taps on it skip the reload callback.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "");
		map.put("name", "请选择");
		map.put("dianji", "false");
		mList.add(map);
		if (!isShuJu) {
			adapter.refresh(mList);
		}
	}

	// 替换数据
	public static void TiHuan(List<Map<String, String>> list) {
		// After a vertical pick: an empty child list means the pick was a leaf, so the path is
		// shown and the picker finishes 500 ms later. A non-empty list adds a new placeholder
		// level and shows the children.
		if (isHeng) {
			if (list.size() == 0) {
				adapter.refresh(mList);
				// 关闭当前dialog
				handler.sendEmptyMessageDelayed(0, 500);
			} else {
				if (hengNum == 0) {
					jiaShuJu();
				} else {
					adapter.refresh(mList);
				}
				pvalue.clear();
				pvalue.addAll(list);
				shuAdapter.notifyDataSetChanged();
				// Safe to read index 0 here because this branch only runs for a non-empty list.
				System.out.println("*****" + pvalue.get(0).get("name"));
			}
		} else {
			// After a tab tap only the options change; the path stays as it is until the next
			// vertical pick.
			pvalue.clear();
			pvalue.addAll(list);
			shuAdapter.notifyDataSetChanged();
		}
	}

	// 选择的数量（不能小于1）
	private static int shopNum = 1;
	// 点击的商品的库存
	private static int Stock = 0;
	// 限购剩余的数量
	private static int XianGou = 0;
	// 限购一次的数量
	private static int GeRenXianGou = 0;
	// 商品的规格参数
	private static String Spec = "";
	// 商品的SKUid
	private static String id = "";
	// 商品的规格
	private static String specificationValue = "";

	
	/**
	 * 购物车
	 * 
	 * @param context
	 * @param CI
	 */
	public static void showCartDialog(final Context context,
			final List<String> list, final List<Map<String, Object>> content,
			final String buy, final boolean isoff, String selectedID,
			final CallbackInterface CI) {
		// The static cart state is reset for this sheet. specificationValue is not reset, so if
		// selectedID matches no entry, the value from the previous sheet is passed to the tags.
		shopNum = 1;
		Stock = 0;
		Spec = "";
		id = "";
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 显示在底部
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置窗口宽度为充满全屏
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口高度为包裹内容
		window.setAttributes(wl);
		// 设置布局
		View v = View.inflate(context, R.layout.choice_dialog, null);
		dialog.setContentView(v);
		final TextView price = (TextView) v.findViewById(R.id.choice_shop_price);
		final TextView kucun = (TextView) v.findViewById(R.id.choice_shop_kucun);
		final TextView guige = (TextView) v.findViewById(R.id.choice_shop_guige);
		final ImageView photo = (ImageView) v.findViewById(R.id.choice_shop_photo);
		final TextView num = (TextView) v.findViewById(R.id.tv_shop_num);
		final Button decrease = (Button) v.findViewById(R.id.btn_shop_cut);
        final Button increase = (Button) v.findViewById(R.id.btn_shop_add);
        
        num.setText(shopNum + "");
        // Each pass overwrites the limits, so the last entry in content decides them. Entries
        // without a promotion get 10000. The promotion numbers must be stored as Integer for the
        // int casts.
        for (int i = 0; i < content.size(); i++) {
        	if (content.get(i).get("isLimitedPromotion").equals("true")) {
				GeRenXianGou = (int) content.get(i).get("limitedPromotionItemSingleQuantity");
				XianGou = (int)content.get(i).get("limitedPromotionItemQuantity") -  (int)content.get(i).get("limitedPromotionItemCountSales");
			} else {
				GeRenXianGou = 10000;
				XianGou = 10000;
			}
		}
		
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果点击后数量大于1，可以让数量减一
            	if (shopNum > 1) {
            		shopNum--;
            	} else {
            		MyToast.showToast(context, "最少要有一个", 0, 2, 0);
            	}
                num.setText(shopNum + "");
            }
        });
        
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 判断数量是否小于库存
            	if (shopNum < Stock) {
            		// 判断点击之后的数量是不是等于个人限购的数量
            		shopNum++;
            		if (shopNum == GeRenXianGou) {
                		MyToast.showToast(context, "该商品限购"+GeRenXianGou+"件，超出数量以结算价为准", 0, 3, 0);
					}
				} else {
            		MyToast.showToast(context, "数量已达到上限", 0, 3, 0);
            	}
                num.setText(shopNum + "");
            }
        });
        
        // Preselects the entry whose "id" equals selectedID. For a promotion, stock is the
        // promotional quantity minus the sold count, or availableStock once that reaches 0.
        // Example: 50 - 48 gives Stock 2.
        for (int i = 0; i < content.size(); i++) {
			if (content.get(i).get("id").equals(selectedID)) {
				specificationValue = (String) content.get(i).get("specificationValue");
				if (content.get(i).get("isLimitedPromotion").equals("true")) {
					price.setText("¥ " + content.get(i).get("limitedPromotionItemPrice"));
					int shengYu = (int)content.get(i).get("limitedPromotionItemQuantity") -  (int)content.get(i).get("limitedPromotionItemCountSales");
					if (shengYu==0) {
						Stock = (int) content.get(i).get("availableStock");
						kucun.setText("库  存 : " + Stock);
					} else {
						Stock = shengYu;
						kucun.setText("库  存 : " + shengYu);
					}
				} else {
					price.setText("¥ " + content.get(i).get("communityPrice"));
					Stock = (int) content.get(i).get("availableStock");
					kucun.setText("库  存 : " + Stock);
				}
				Spec = (String) content.get(i).get("specificationValue");
				guige.setText("规  格 : " + Spec);
				id = (String) content.get(i).get("id");
			}
		}
		
        final FlowTagLayout flowTagLayout = (FlowTagLayout) v
				.findViewById(R.id.choice_flowtaglayout);
		final TagAdapter<String> tagAdapter = new TagAdapter<String>(context);
		flowTagLayout.setAdapter(tagAdapter);
		// The photo starts from the first entry's image, whichever entry is preselected; content
		// must not be empty.
		String txt = (String) content.get(0).get("image");
		ImageTool.getPicassoPicture(
				context, txt,
				photo, R.drawable.zhanwei);
		// 设置监听事件
		flowTagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
			@Override
			public void onItemClick(FlowTagLayout parent, View view,
                                    int position) {
				
				// The tag position indexes content directly, so the tag labels in list must follow
				// content's order.
				if (content.get(position).get("isLimitedPromotion").equals("true")) {
					price.setText("¥ " + content.get(position).get("limitedPromotionItemPrice"));
				} else {
					price.setText("¥ " + content.get(position).get("communityPrice"));
				}
				Spec = (String) content.get(position).get("specificationValue");
				guige.setText("规  格 : " + Spec);
				if (content.get(position).get("isLimitedPromotion").equals("true")) {
					price.setText("¥ " + content.get(position).get("limitedPromotionItemPrice"));
					int shengYu = (int)content.get(position).get("limitedPromotionItemQuantity") -  (int)content.get(position).get("limitedPromotionItemCountSales");
					if (shengYu==0) {
						Stock = (int) content.get(position).get("availableStock");
						kucun.setText("库  存 : " + Stock);
					} else {
						Stock = shengYu;
						kucun.setText("库  存 : " + shengYu);
					}
				} else {
					price.setText("¥ " + content.get(position).get("communityPrice"));
					Stock = (int) content.get(position).get("availableStock");
					kucun.setText("库  存 : " + Stock);
				}
				// Updating id, Spec and Stock here is what the confirm and close handlers later
				// read.
				id = (String) content.get(position).get("id");
				String txt = (String) content.get(position).get("image");
				ImageTool.getPicassoPicture(
						context, txt,
						photo, R.drawable.zhanwei);
				// 点击的时候能改变选择状态
				tagAdapter.setSelectedPosition(position);
				tagAdapter.notifyDataSetChanged();
			}
		});
         // 添加数据
		tagAdapter.onlyAddAll(list, specificationValue);
		final TextView textview = (TextView) v.findViewById(R.id.choice_shop_queding);
		if (buy.equals("buy")) {
			textview.setText("立即购买");
		} else {
			textview.setText("加入购物车");
			if (isoff) {
				textview.setBackgroundColor(context.getResources().getColor(R.color.car));
			}
		}
		textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isoff set the sheet only warns that the event has not started, and no order
				// goes out.
				if (isoff) {
					MyToast.showToast(context, "活动未开始", 0, 1, R.drawable.tanhao);
					textview.setBackgroundColor(context.getResources().getColor(R.color.car));
				} else {
					System.out.println("333" + Spec + "2222" + Stock + "1111"
							+ id);
					// Checks run in order, no specification and then zero stock, before the SKU
					// id, quantity and mode are passed to callBack. The static state is reset
					// afterwards for the next open.
					if (Spec.equals("")) {
						// 没有选择规格
						MyToast.showToast(context, "请选择商品参数", 0, 3, 0);
					} else {
						if (Stock == 0) {
							// 判断如果库存为0
							MyToast.showToast(context, "该商品已无库存", 0, 3, 0);
						} else {
							CI.callBack(id, shopNum, buy);
							// 消除
							dialog.dismiss();
							shopNum = 1;
							Stock = 0;
							Spec = "";
							id = "";
						}
					}
				}
			}
		});
		ImageView imageView = (ImageView) v.findViewById(R.id.choice_close);
		imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing after a specification was chosen still reports it through
						// shuaXin so the caller can show the choice; without one the sheet just
						// closes.
						if (!Spec.equals("")) {
							CI.shuaXin(id, shopNum, buy);
							shopNum = 1;
							Stock = 0;
							Spec = "";
							id = "";
						}
						// 消除
						dialog.dismiss();
					}
				});
	}
	
	
	

	/*******************************************************************************************************/
	/*******************************************************************************************************/
	/******************************************接口系统*******************************************************/
	/*******************************************************************************************************/
	/*******************************************************************************************************/

	/**
	 * 购物车接口
	 */
	public interface CallbackInterface {
		// 关闭时已选规格的回调
		void shuaXin(String skuID, int num, String buy);
		// 点击确定的回调
		void callBack(String skuID, int num, String buy);
	}
	
	// 设置对话框接口
	public interface ContactInterface {
		// 设置回调
		void doBackByTel(int str);

		// 打电话
		void callBackByTel();
	}
}
