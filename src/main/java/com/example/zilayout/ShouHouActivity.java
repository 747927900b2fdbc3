/*
 * Shows the signed-in member's after-sales applications in a pull-to-refresh list and opens a
 * detail screen for a tapped entry. The first time the page becomes visible, it reads the stored
 * sessionId and calls ShuJu. ShuJu issues a GET and passes the raw body, or a fixed error text, to
 * the handler as a message with what 1. The handler runs on its Looper thread, parses the JSON,
 * appends one map per application to mList and binds a fresh adapter. Pull-down clears mList and
 * lastId before reloading, while pull-up reloads without clearing, so new rows are appended.
 */
package com.example.zilayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.example.Util.BaseFragment;
import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.ShouHouDingDanAddpter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售后页面
 */
public class ShouHouActivity extends BaseFragment implements DialogManager.ContactInterface{
	
	 private static  String TAG= "ShouHuoActivity";
	private ImageView imageZanWu;//暂无订单图片
	private List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
	private Mylistview listview;//订单显示列表
	private ShouHouDingDanAddpter adapter;
	private PullToRefreshScrollView scrollView;//下拉刷新控件
	/**
	 * The handler closes the refresh indicator only when this is set; the first, visibility-driven
	 * load never starts one.
	 */
	private boolean isPull=false;//标记是不是刷新请求
	/**
	 * Holds the id of the last parsed row, and "0" means the list has been reset; the handler uses
	 * this to choose between the empty-state image and the "no more" toast.
	 */
	private  String lastId = "0";
	private String sessionId;
	private String type="";
	private int positionType;
	private String sns;
	/**
	 * Makes the lazy first load run once per fragment instance, however often the page is shown
	 * again.
	 */
	private boolean isCreate=true;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 页面可见时才加载数据，且只加载一次
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isCreate) {
	            //进行网络请求
	            isCreate=false;
	             // Read when the page is first shown rather than in onCreateView; an absent key
	             // gives an empty string.
	             sessionId = MyApp.sharepreferences.getString("sessionId", "");
	 			ShuJu();
	        } 
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView=inflater.inflate(R.layout.activity_tuihuo, container, false);
		initial();
		
	    
	    return contentView;
	}
	private void initial() {
		imageZanWu=(ImageView) contentView.findViewById(R.id.tuihuo_zanwu);
		listview=(Mylistview) contentView.findViewById(R.id.tuihuo_listview);//进行跳转页面
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A row whose orderItem is null counts as ordinary; otherwise the productType of
				// the first order item decides. For example, "ordinary" opens the after-sales
				// detail keyed by id, and any other type opens the order detail keyed by sn.
				List<Map<String, Object>> lists=(List<Map<String, Object>>) mList.get(position).get("orderItem");
				
				String com = lists == null ? "ordinary" : (String) lists.get(0).get("productType");
				if (com.equals("ordinary")) {
					Intent intent=new Intent(getActivity(),ShouHouXiangQingActivity.class);
					intent.putExtra("ID", (String)mList.get(position).get("id"));
					startActivity(intent);
				} else {
					Intent intent=new Intent(getActivity(),DingdanxiangqingActivity.class);
					intent.putExtra("dingdanhao", (String)mList.get(position).get("sn"));
					startActivity(intent);
				}
				
			}
		});
		
		scrollView=(PullToRefreshScrollView) contentView.findViewById(R.id.tuihuo_scrollview);
		// BOTH enables pull-down to reload and pull-up to load more, and each gesture goes to one
		// of the two callbacks below.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");  
		scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");   
		scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~"); 
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				isPull=true;
				lastId="0";//重置初始值
				// Notifying right away keeps the list from showing stale rows while the new
				// request is in flight.
				mList.clear();//重置数据
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				ShuJu();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				isPull=true;//表示是刷新请求
				ShuJu();
			}
		});
				
	}
	private void ShuJu() {
		// The sessionId is the only query parameter sent.
		String paths="https://app.shop.example/member/customer/list.jhtml?sessionId="+sessionId;
		Log.d(TAG, "ShuJu: lastId="+lastId);
		OkHttpJson.doGet(paths, new okhttp3.Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				// Both callbacks run off the main thread, so results go to the handler instead of
				// touching views here.
				Message message=new Message();
				message.obj="网络异常，请重试";
				message.what=1;
				handler.sendMessage(message);
			}
			@Override
			public void onResponse(Call arg0, Response arg1)
					throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message=new Message();
				// The whole body is read into a String on this background thread, so the handler
				// receives text, not the Response.
				message.obj=arg1.body().string();
				message.what=1;
				handler.sendMessage(message);
			}
		});
	}
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, normally the main thread.
     */
    Handler handler=new Handler(){
	    public void handleMessage(Message msg) {
	    	// A reply can arrive after the fragment is detached, when there is no activity to show
	    	// toasts or start screens with.
	    	if (getActivity()==null) {
	    		return;
	    	}
	    	if (msg.what==1) {
				// Failure and success share what 1, and the failure case is told apart only by
				// this exact text.
				if (msg.obj.equals("网络异常，请重试")) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(getActivity(), "网络异常，请重试", 0,1, R.drawable.tanhao);//显示吐司
				} else {
				try {
					String ShuJu=(String) msg.obj;
				Log.d(TAG, "ShuJu: "+ShuJu);
					JSONObject json=new JSONObject(ShuJu);
					String type=json.getString("type");
					if (type.equals("success")) {
						JSONArray array2=json.getJSONArray("refundsAppls");
						if (array2.length()==0) {
							// lastId is still "0" only when no row has been parsed since the last
							// reset, so an empty reply then means there is nothing at all. After a
							// pull-down the empty image shows; after a pull-up that follows a
							// loaded page, the toast shows.
							if (lastId.equals("0")) {
								//第一次请求，没数据，显示暂无
								imageZanWu.setVisibility(View.VISIBLE);
							}else{
								//你请求没数据
								MyToast.showToast(getActivity(), "没有更多订单了", 0, 2, 0);
							}
						} else{
							//返回有数据
							imageZanWu.setVisibility(View.GONE);
							for (int  i= 0; i < array2.length(); i++) {
								JSONObject object2=array2.getJSONObject(i);
								Map<String, Object> map=new HashMap<String, Object>();
								map.put("id", object2.getString("id"));
								// Overwritten on each pass, so after the loop it holds the id of
								// the last element in the reply.
								lastId = object2.getString("id"); //这个为最后一个ID,即为最后的ID
								map.put("createDate", object2.getString("createDate"));
								map.put("modifyDate", object2.getString("modifyDate"));
								map.put("sn", object2.getString("sn"));
								map.put("serviceType", object2.getString("serviceType"));
								map.put("quantity", object2.getString("quantity"));
								map.put("reason", object2.getString("reason"));
								map.put("description", object2.getString("description"));
								map.put("image", object2.getString("image"));
								map.put("refuse", object2.getString("refuse"));
								map.put("handleStatus", object2.getString("handleStatus"));
								map.put("orderItemId", object2.getString("orderItemId"));
								map.put("productId", object2.getString("productId"));
								map.put("productSn", object2.getString("productSn"));
								map.put("productName", object2.getString("productName"));
								map.put("productFullName", object2.getString("productFullName"));
								map.put("productImage", object2.getString("productImage"));
								map.put("price", object2.getString("price"));
								map.put("subtotal", object2.getString("subtotal"));
								mList.add(map);
							}
							// A new adapter is built over the whole accumulated mList on each page
							// and given liste, so item buttons resolve positions against the same
							// list.
							adapter=new ShouHouDingDanAddpter(getActivity(), mList);
							adapter.setDoXiangQIng(liste);
							listview.setAdapter(adapter);
						}
						// The indicator is closed on every path, including the error paths below;
						// otherwise the control would stay in its refreshing state.
						if (isPull) {
							scrollView.onRefreshComplete();
						}
					} else {
						if (isPull) {
							scrollView.onRefreshComplete();
						}
						// A non-success reply is expected to carry a content message; if it is
						// missing, getString throws and the catch shows the generic failure toast.
						String content=json.getString("content");
						MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
					}
				} catch (JSONException e) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(getActivity(), "订单列表获取失败，请联系客服", 0, 1, R.drawable.tanhao);
					e.printStackTrace();
				}
				}
			}
	    	super.handleMessage(msg);
	    }
	   };
	/**
	 * The contact-interface callbacks do nothing on this page.
	 */
	@Override
	public void callBackByTel() {
		
	}
	@Override
	public void doBackByTel(int calltype) {
		
	}
	protected View.OnClickListener liste=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter is expected to tag the detail button with its Integer row position;
			// other views and other tag types are ignored.
			Object tag=v.getTag();
			if (v.getId()==R.id.shouhoudingdan_item_relative4_xiangqing) {
			if (tag!=null&&tag instanceof Integer) {
				int sex=(Integer) tag;
				Intent intent=new Intent(getActivity(),ShouHouXiangQingActivity.class);
				intent.putExtra("ID", (String)mList.get(sex).get("id"));
				startActivity(intent);
			}
			}
		}
	};
}
