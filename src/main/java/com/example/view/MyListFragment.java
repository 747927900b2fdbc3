/*
 * Shows one board's list of either posts or news items, loading it the first time the fragment has
 * both a view and user visibility. lazyLoad wires the RecyclerView, reads arguments and stored
 * session values, then calls Invitation. Invitation, DianZan and ShouCang each send a GET whose
 * callback wraps the body, or a fixed failure string, in a Message with what 2, 3 or 4. The
 * handler parses that JSON and fills mList or ziXunList. The click listener changes a row's map in
 * place before starting a like or collect request, and the handler refreshes the adapter when that
 * request succeeds.
 */
package com.example.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.BaseFragment;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.NeighbourslistviewAdapter;
import com.example.adapter.NeighbourslistviewzixunAdapter;
import com.example.app.MyApp;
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

public class MyListFragment extends BaseFragment {
    private String TAG="MyListFragment";
    /**
     * Both isUIVisible and isViewCreated must be true for lazyLoad to run, and lazyLoad clears
     * both. A later visibility change alone therefore does nothing until onCreateView sets
     * isViewCreated again.
     */
    private boolean isUIVisible;
    private boolean isViewCreated;
    RecyclerView recyclerView;
	private NeighbourslistviewAdapter adapter;
	private TextView textView;
	/**
	 * Total page count, taken from the "pages" field of each successful list response.
	 */
	private int alwaysPages=0;
	/**
	 * Sent as pageNum. It starts at the first page.
	 */
	private int pages=1;
	private boolean isCreate=true;
	/**
	 * Argument string. Only the exact value "true" selects the news branch, both in the handler
	 * and in the collect click.
	 */
	private String ifNew;
	private String ifAll;
	private String ifHot;
	private String boardName;
	private String boardId;
	/**
	 * Post id of the most recent like or collect click, set by the click listener just before the
	 * request.
	 */
	private String postsId;
	private String sessionId;
	private String custId;
	private String houseId;
	/**
	 * Created anew on every non-empty news response and swapped into recyclerView in place of
	 * adapter.
	 */
	private NeighbourslistviewzixunAdapter ziXunAdapter;
	//资讯列表
	private List<Map<String, Object>> ziXunList = new ArrayList<Map<String, Object>>();
	//帖子列表
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The hint can arrive before onCreateView. In that case lazyLoad returns without loading,
		// and onCreateView retries once the view exists.
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			Log.d(TAG, "isVisibleToUser: "+isVisibleToUser);
			isUIVisible=true;
			lazyLoad();
		}else{
			isUIVisible=false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView is the field that lazyLoad later searches for the RecyclerView, so it must
		// be assigned before lazyLoad runs.
		contentView = inflater.inflate(R.layout.activity_mylistfragment,container,false);
		// Set before calling lazyLoad, so that if the fragment is already visible the load happens
		// right here.
		isViewCreated=true;
		lazyLoad();
		return contentView;
	}
	
	//视图已创建且对用户可见时才加载一次
	private void lazyLoad(){
		if(isViewCreated && isUIVisible){
			// Everything below rebuilds the list setup, and it runs only once per created view
			// because the flags are cleared at the end.
			recyclerView = (RecyclerView) contentView.findViewById(R.id.linli_recycler);

			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			adapter = new NeighbourslistviewAdapter(getActivity());
			recyclerView.setAdapter(adapter);
			adapter.setOnItemClickListener(new ItemListener());
			// Without arguments the filter fields keep their previous values, null at first.
			// String concatenation then sends null ones as the text "null".
			if(getArguments()!=null){
				ifNew = getArguments().getString("ifNew");
				ifAll = getArguments().getString("ifAll");
				ifHot = getArguments().getString("ifHot");
				boardName = getArguments().getString("boardName");
				boardId = getArguments().getString("boardId");
			}
			// Each value defaults to an empty string when nothing is stored, and each is sent
			// as-is in the request URLs.
			sessionId = MyApp.sharepreferences.getString("sessionId", "");
			custId = MyApp.sharepreferences.getString("synCustid", "");
			houseId = MyApp.sharepreferences.getString("houseId", "");
			Log.d(TAG, "boardName: "+boardName);
			// Cleared before the request so the posts response fills the list from empty and does
			// not append to an earlier load.
			mList.clear();
			Invitation(ifAll, ifNew, ifHot, boardId, pages);
			// Clearing both flags makes later setUserVisibleHint(true) calls skip the load until
			// the view is created again.
			isViewCreated=false;
			isUIVisible=false;
		}

	}


	/**
	 * 加载帖子或资讯列表
	 */
	private void Invitation(String ifAll, String ifNew, String ifHot,String boardId,int pages){
		Log.d(TAG, "Invitation: "+"https://uhome.example/space/slideList.jhtml?custId="+custId+"&houseId="+houseId+"&pageNum="+pages+"&boardId="+boardId+"&ifAll="+ifAll+"&ifNew="+ifNew+"&ifHot="+ifHot);
		// The result goes to the handler as what 2. Failure sends the same fixed string the
		// handler compares against, so the handler can tell a failure apart from a response body.
		OkHttpJson.doGet("https://uhome.example/space/slideList.jhtml?custId="+custId+"&houseId="+houseId+"&pageNum="+pages+"&boardId="+boardId+"&ifAll="+ifAll+"&ifNew="+ifNew+"&ifHot="+ifHot, new okhttp3.Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
                message.what = 2;
                handler.sendMessage(message);
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read fully here, on the callback's thread, and only the raw text
                // goes to the handler.
                message.obj = response.body().string();
                message.what = 2;
                handler.sendMessage(message);
			}
		});
	}
	/**
	 * Sends a like for one post. The callback reports through the handler with what 3.
	 */
	private void DianZan(String postsId) {
		Log.d(TAG, "DianZan: "+"https://uhome.example/space/support.jhtml?custId="+custId+"&postsId="+postsId);
		OkHttpJson.doGet("https://uhome.example/space/support.jhtml?custId="+custId+"&postsId="+postsId, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
                message.what = 3;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 3;
                handler.sendMessage(message);
			}
		});
	}
	/**
	 * Sends a collect request, reported with what 4. Posts pass their postsId with empty href and
	 * title; news passes an empty postsId with href and title, which are run through Uri.encode.
	 */
	private void ShouCang(String postsId,String ifNews,String href,String title) {
		Log.d(TAG, "DianZan: "+"https://uhome.example/space/collect.jhtml?custId="+custId+"&postsId="+postsId+"&ifNews="+ifNews+"&href="+href+"&title="+title);
		OkHttpJson.doGet("https://uhome.example/space/collect.jhtml?custId="+custId+"&postsId="+postsId+"&ifNews="+ifNews+"&href="+Uri.encode(href)+"&title="+Uri.encode(title), new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
                message.what = 4;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 4;
                handler.sendMessage(message);
			}
		});
	}
	/**
	 * 处理网络请求结果：2 列表加载，3 点赞，4 收藏
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment has left its activity. Without an activity
			// there is no context for toasts, so the message is dropped.
			if (getActivity()==null) {
				return;
			}
			switch (msg.what) {
			case 2:
				
				// Only the exact failure string from onFailure takes this branch. Any other text
				// is parsed as JSON.
				if((msg.obj).equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")){
					MyToast.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				}else{
					try {
						String Invitation = (String) msg.obj;
						Log.d(TAG,"Invitation: "+Invitation);
						JSONObject obj = new JSONObject(Invitation);
						String type = obj.getString("type");
						if(type.equals("success")){
							alwaysPages = obj.getInt("pages");
							// ifNew picks which array to read. With "true" only newsList is read;
							// otherwise only postsList is read.
							if(ifNew.equals("true")){
	                            JSONArray newsList = obj.getJSONArray("newsList");
								// The break here leaves the whole switch, so an empty page shows a
								// toast and changes nothing.
								if(newsList.length() ==0){
									MyToast.showToast(getActivity(), "\u6ca1\u6709\u8d44\u8baf\u54e6~", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
									break;
								}
								for (int i = 0; i < newsList.length(); i++) {
									JSONObject obj2 = newsList.getJSONObject(i);
									Map<String, Object> m = new HashMap<String, Object>(); 
		                            m.put("title",obj2.getString("title"));
		                            m.put("source",obj2.getString("source"));
		                            m.put("class",obj2.getString("class"));
		                            m.put("newsIsCollect",obj2.getBoolean("newsIsCollect"));
		                            m.put("href",obj2.getString("href"));
		                            ziXunList.add(m);
								}
								// News rows use their own adapter class, so the posts adapter is
								// replaced on screen for this fragment.
								ziXunAdapter = new NeighbourslistviewzixunAdapter(getActivity());
								recyclerView.setAdapter(ziXunAdapter);
								ziXunAdapter.refresh(ziXunList);
								break;
							}else{
	                            JSONArray postsList = obj.getJSONArray("postsList");
	                            if(postsList.length() ==0){
	                            	MyToast.showToast(getActivity(), "\u6ca1\u6709\u5e16\u5b50\u54e6~", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
	                            	break;
	                            }
	                            for (int i = 0; i < postsList.length(); i++) {
	                                JSONObject obj2 = postsList.getJSONObject(i);
	                                Map<String, Object> m = new HashMap<String, Object>();
	                                m.put("boardId",obj2.getString("boardId"));
	                                m.put("state",-1);
	                                m.put("boardName",obj2.getString("boardName"));
	                                m.put("userId",obj2.getString("userId"));
	                                m.put("userName",obj2.getString("userName"));
	                                m.put("userNickName",obj2.getString("userNickName"));
	                                m.put("userPhoto",obj2.getString("userPhoto"));
	                                m.put("postsId",obj2.getString("postsId"));
	                                // Counts are stored as Integer because the like click casts
	                                // postsSupportCount to Integer and adds one.
	                                m.put("postsCommentCount",obj2.getInt("postsCommentCount"));
	                                m.put("postsTop",obj2.getString("postsTop"));
	                                m.put("postsViews",obj2.getString("postsViews"));
	                                m.put("postsSupportCount",obj2.getInt("postsSupportCount"));
	                                m.put("postsIsCollect",obj2.getBoolean("postsIsCollect"));
	                                m.put("postsTitle",obj2.getString("postsTitle"));
	                                m.put("postsContent",obj2.getString("postsContent"));
	                                m.put("postsCreateDate",obj2.getString("postsCreateDate"));
	                                m.put("postsIsSupports",obj2.getBoolean("postsIsSupports"));

	                                // Each post carries its own list of attachment maps, with id
	                                // and URI, stored under "accessorys".
	                                JSONArray accessorymList = obj2.getJSONArray("accessorys");
	                                List<Map<String, Object>> listmimages = new ArrayList<Map<String, Object>>();
	                                for (int j = 0; j < accessorymList.length(); j++) {
	                                    JSONObject obja = accessorymList.getJSONObject(j);
	                                    Map<String, Object> mm = new HashMap<String, Object>();
	                                    mm.put("accessoryId",obja.getString("accessoryId"));
	                                    mm.put("accessoryUri", obja.getString("accessoryUri"));
	                                    listmimages.add(mm);
	                                }
	                                m.put("accessorys",listmimages);//图片列表
	                                mList.add(m);
	                            }
	                            Log.d(TAG, "mListmList: "+mList.size());
	                            // adapter receives the whole mList, including posts added by
	                            // earlier responses since the last clear.
	                            adapter.refresh(mList);
								break;
							}
						}else{
							// On any type other than "success", the server's content text is shown
							// as an error toast.
							String content = obj.getString("content");
							MyToast.showToast(getActivity(), content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				// Same failure check as for the list. On failure, the like count already raised by
				// the click stays in the row map.
				if((msg.obj).equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")){
					MyToast.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				}else{
					String DianZan;
					try {
						DianZan = (String) msg.obj;
						Log.d(TAG,"DianZan: "+DianZan);
						JSONObject obj = new JSONObject(DianZan);
						String type = obj.getString("type");
						String content = obj.getString("content");
						if(type.equals("success")){
							MyToast.showToast(getActivity(), content, Toast.LENGTH_SHORT, 2, 0);
							//刷新列表
							adapter.notifyDataSetChanged();
						}else{
							MyToast.showToast(getActivity(), content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				// Collect results are handled exactly like like results: a toast, then a redraw on
				// success.
				if((msg.obj).equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")){
					MyToast.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				}else{
					String DianZan;
					try {
						DianZan = (String) msg.obj;
						Log.d(TAG,"DianZan: "+DianZan);
						JSONObject obj = new JSONObject(DianZan);
						String type = obj.getString("type");
						String content = obj.getString("content");
						if(type.equals("success")){
							MyToast.showToast(getActivity(), content, Toast.LENGTH_SHORT, 2, 0);
							//刷新列表
							adapter.notifyDataSetChanged();
						}else{
							MyToast.showToast(getActivity(), content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			default:
				break;
			}
			// Runs for every message, including cases that left the switch early through an inner
			// break.
			super.handleMessage(msg);
		};
	};
	/**
	 * 帖子卡片上的点击事件
	 */
	protected View.OnClickListener liste = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			Object listener = v.getTag();
			int viewId = v.getId();
			switch (viewId) {
			case R.id.neighbourstiezi_item_relative_image://头像
				// Avatar taps only print the row index.
				if(listener !=null&& listener instanceof Integer){
					int item=(Integer) listener;
					System.out.println("\u70b9\u51fb\u5934\u50cf\u8df3\u8f6c"+item);
					
				}
				break;
			case R.id.neighbourstiezi_consultationitem_check_shoucanglinear://收藏
			case R.id.neighbourstiezi_consultationitem_check_shoucang:
			case R.id.neighbourstiezi_item_check_shoucang:
			case R.id.neighbourstiezi_item_check_shoucanglinear:
				System.out.println("\u6536\u85cf");
				if(listener !=null&& listener instanceof Integer){
					int item=(Integer) listener;
					System.out.println("\u6536\u85cf\u6536\u85cf"+item);
					// News rows take href and title from ziXunList at the tapped index and send an
					// empty postsId with ifNews "true".
					if((ifNew).equals("true")){
						String href = (String) ziXunList.get(item).get("href");
						String title = (String) ziXunList.get(item).get("title");
						mList.get(item).put("postsIsCollect", true);
						ShouCang("", "true", href, title);
					}else{
						// Post rows send the post's id with ifNews "false". postsIsCollect is set
						// true before the server answers.
						postsId = (String) mList.get(item).get("postsId");
						mList.get(item).put("postsIsCollect", true);
						ShouCang(postsId, "false", "", "");
					}
				}
				break;
			case R.id.neighbourstiezi_item_check_dianzan://点赞
			case R.id.neighbourstiezi_item_check_dianzanlinear:
			case R.id.neighbourstiezi_item_dianzan:
				System.out.println("\u70b9\u8d5e");
				if(listener !=null&& listener instanceof Integer){
					int item=(Integer) listener;
					System.out.println("\u70b9\u8d5e\u70b9\u8d5e"+item);
					postsId = (String) mList.get(item).get("postsId");
					// The count is raised locally before the request, for example 5 becomes 6.
					// postsIsSupports becomes true, and case 3 redraws once the server answers.
					mList.get(item).put("postsSupportCount", ((Integer)mList.get(item).get("postsSupportCount")+1));
					mList.get(item).put("postsIsSupports", true);
					DianZan(postsId);
				}
				break;
			default:
				break;
			}
		}
		};
	/**
	 * Row clicks from the posts adapter are only logged with their position, and the url argument
	 * is not used.
	 */
	class ItemListener implements NeighbourslistviewAdapter.OnItemClickListener{

		@Override
		public void OnItemClick(int position, String url) {
			Log.d("ImageSelector","\u662f\u5426\u662f\u62cd\u7167\u56fe\u7247\uff1a"+position);
		}
		}
}
