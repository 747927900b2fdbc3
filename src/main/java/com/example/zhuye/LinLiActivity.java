/*
 * Shows a neighbourhood feed in a fragment. The first time it becomes visible, it loads the user's
 * board settings, then loads a page of posts into a RecyclerView inside a pull-to-refresh scroll
 * view; when only a news board is offered, it loads news items instead. Each request goes through
 * OkHttpJson, and its background callback posts a Message to handler, whose what code (1 boards, 2
 * list, 3 like, 4 collect) picks the parsing branch on the main thread. The boards response must
 * arrive before any list request, because it sets ifNew, ifAll and ifHot, which the list branch
 * reads. mList, ziXunList, leiXingList, lastId and pageNum are shared state that pull-down,
 * pull-up, board taps and returning screens reset or advance.
 */
package com.example.zhuye;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.Util.BaseFragment;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.NeighboursgridviewZhiDingAdapter;
import com.example.adapter.NeighbourslistviewAdapter;
import com.example.adapter.NeighbourslistviewzixunAdapter;
import com.example.app.MyApp;
import com.example.view.MyGridView;
import com.example.view.SpaceItemDecoration;
import com.example.zilayout.FaTieActivity;
import com.example.zilayout.GeRenNeighboursActivity;
import com.example.zilayout.NeighboursXiangQiangActivity;
import com.example.zilayout.NeighboursXiaoXiActivity;
import com.example.zilayout.WebviewActivity;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView2;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Despite its name this is a fragment: it inflates into the contentView field it inherits from
 * BaseFragment and is driven by setUserVisibleHint, onCreateView and onActivityResult rather than
 * activity lifecycle methods.
 */
public class LinLiActivity extends BaseFragment {
    private String TAG = "LinLiActivity";

    /**
     * All three are read once in onCreateView with an empty-string default, so a missing
     * preference yields an empty query parameter rather than null.
     */
    private String sessionId, custId, houseId;
    /**
     * Guards the lazy first load in setUserVisibleHint so that repeated visibility changes do not
     * request the boards again.
     */
    private boolean isCreate = true;// 是否第一次执行
    private RecyclerView recyclerView;              // 帖子信息列表布局
    private RelativeLayout relativeLayoutAddNew;    // 添加新帖
    private RelativeLayout relativeLayoutNew;
    private RelativeLayout relativeLayoutLeiXing;        // 置顶和类型分布布局
    private RelativeLayout relativeLayoutZhiDingLeiXing; //  置顶和类型布局，用来设置布局的父容器
    private TextView textNew;
    private TextView textName;
    private ImageView imageTouXiang;
    private ImageView imageViewZanWu;
    private MyGridView myGridView;
    /**
     * Sent with every list request; nothing shown here changes it except a board tap, so after a
     * module load it keeps "0" or the last tapped board.
     */
    private String boardId = "0";   // 模块id
    /**
     * Paging cursor for posts: "0" means first page, and after each non-empty post page it holds
     * the postsId of the last parsed post, which the next request sends.
     */
    private String lastId = "0";    // 最后一条帖子id
    /**
     * Kept as the strings "true"/"false" because they are copied straight into the query; ifNew is
     * also compared with "true" to choose between the news and post branches.
     */
    private String ifHot, ifNew, ifAll; //最热、最新、综合
    private String postsId;         // 帖子ID
    /**
     * String "true" enables posting and the personal page; any other value switches the screen to
     * the single news board.
     */
    private String disabledSpace;
    private String newsNum;
    private PullToRefreshScrollView2 scrollView;
    private ScrollView scrollView1;
    /**
     * pageNum is only advanced on pull-up in news mode, where allPageNum, taken from the
     * response's "pages" field, caps it.
     */
    private int pageNum = 1;
    private int allPageNum = 1;
    private String nickname;    // 昵称
    /**
     * Set when a pull gesture starts a load, so the response branch knows it must call
     * onRefreshComplete to stop the refresh indicator and then clear the flag.
     */
    private boolean isPull = false; // 是否进入下拉刷新
    /**
     * Passed as the request code to startActivityForResult; onActivityResult checks only the
     * result code, not this value.
     */
    private int code = 1;           // activity返回判断标识
    private NeighbourslistviewAdapter adapter;
    private NeighbourslistviewzixunAdapter ziXunAdapter;
    private int PingMuWidth;    // 屏幕宽度
    private int PingMuHeight;   // 屏幕高度
    /**
     * Top of the board row in its original parent, captured once after layout and used as the
     * scroll threshold for pinning the row.
     */
    private int height;         // 类型布局距顶部的位置

    /**
     * Each post is a map keyed by JSON field names, plus "state" and an "accessorys" list of
     * attachment maps; like and collect taps mutate these maps in place.
     */
    private List<Map<String, Object>> mList = new ArrayList<>(); //帖子列表
    /**
     * Each board map holds the ifNew/ifAll/ifHot flags, boardName, boardId and "isChoice", which
     * marks the one highlighted board.
     */
    private List<Map<String, String>> leiXingList = new ArrayList<>();//类型列表
    private List<Map<String, Object>> ziXunList = new ArrayList<>();//资讯列表

    private MyToast toast;

    private HorizontalScrollView horizontalScrollView;
    private NeighboursgridviewZhiDingAdapter zhiDingAdapter;


    /**
     * Used as a lazy loader, for example inside a pager: only the first time the fragment becomes
     * visible does it start the boards request, which then chains into the list request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isCreate) {
            isCreate = false;
            MoKuai(); // 邻里模块
        }
    }

    /**
     * Preferences and screen size are read before the views are wired, because kuangao needs an
     * attached activity and initialUI needs the inflated contentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_linli, container, false);

        // sharepreferences获取值
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        custId = MyApp.sharepreferences.getString("synCustid", "");
        houseId = MyApp.sharepreferences.getString("houseId", "");

        kuangao(); // 获取屏幕宽度和高度

        initialUI();
        return contentView;
    }

    /**
     * Binds views and installs every listener; no data is requested here, since loading starts
     * from setUserVisibleHint or a pull gesture.
     */
    private void initialUI() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.linli_recycler); // 帖子列表布局
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));      //设置布局
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 4));
        // Nested scrolling is off so the outer pull-to-refresh scroll view handles all scrolling
        // and the list lays out at full height inside it.
        recyclerView.setNestedScrollingEnabled(false);

        relativeLayoutAddNew = (RelativeLayout) contentView.findViewById(R.id.linli_relative_new);
        relativeLayoutLeiXing = (RelativeLayout) contentView.findViewById(R.id.linli_pulltorefreshscrollview_relative2); // 置顶和类型分布布局
        relativeLayoutZhiDingLeiXing = (RelativeLayout) contentView.findViewById(R.id.linli_frameLayout_relative);      // 置顶和类型布局，用来设置布局的父容器
        relativeLayoutNew = (RelativeLayout) contentView.findViewById(R.id.linli_pulltorefreshscrollview_geren_xiaoxi);
        textNew = (TextView) contentView.findViewById(R.id.linli_pulltorefreshscrollview_geren_xiaoxi_text);
        textName = (TextView) contentView.findViewById(R.id.linli_pulltorefreshscrollview_geren_name);              //邻里昵称
        imageTouXiang = (ImageView) contentView.findViewById(R.id.linli_pulltorefreshscrollview_geren_image);        //邻里头像
        imageViewZanWu = (ImageView) contentView.findViewById(R.id.linli_zanwutiezi);                               //暂无帖子图标

        // The three clickable views share listent, which tells them apart by view id.
        relativeLayoutNew.setOnClickListener(new listent());
        imageTouXiang.setOnClickListener(new listent());
        relativeLayoutAddNew.setOnClickListener(new listent());

        /** 类型 **/
        horizontalScrollView = (HorizontalScrollView) contentView.findViewById(R.id.linli_pulltorefreshscrollview_relative2_leixing);
        // getTop is zero until the row has been laid out, so the position is read in the first
        // global layout pass and the listener is removed so later layouts do not overwrite it.
        relativeLayoutLeiXing.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = relativeLayoutLeiXing.getTop();//记录类型布局距顶部的位置
                relativeLayoutLeiXing.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        scrollView = (PullToRefreshScrollView2) contentView.findViewById(R.id.linli_pulltorefreshscrollview);
        scrollView1 = scrollView.getRefreshableView();

        // BOTH lets the same scroll view trigger pull-down reload and pull-up paging.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);    // 设置既能拉下刷新又能上拉加载更多
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ObservableScrollView>() {
            /***下拉刷新***/
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {

                // A pull-down rebuilds everything: boards, news and posts are cleared and the
                // cursor reset, and MoKuai is called rather than Invitation so the board row and
                // its default flags are rebuilt first.
                isPull = true;
                leiXingList.clear();
                ziXunList.clear();
                mList.clear();
                lastId = "0";
                pageNum = 1;
                MoKuai();   // 请求类型列表
            }

            /***上拉加载更多***/
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {

                // In news mode paging is by page number. For example, with allPageNum 3 and
                // pageNum 3, pageNum becomes 4, the check 3 >= 4 fails, a toast shows and the
                // indicator stops; pageNum stays 4.
                if ("true".equals(ifNew)) {  // 是最新
                    pageNum++;
                    System.out.println(allPageNum + "//////" + pageNum);
                    if (allPageNum >= pageNum) {
                        isPull = true;
                        Invitation(ifAll, ifNew, ifHot, boardId, lastId, pageNum); // 取网络数据
                    } else {
                        MyToast.showToast(getActivity(), "没有更多帖子了", 0, 2, 0);
                        scrollView.onRefreshComplete();
                    }

                } else {
                    // Outside news mode paging uses lastId, which already points at the last
                    // loaded post, so no counter changes here.
                    isPull = true;
                    Invitation(ifAll, ifNew, ifHot, boardId, lastId, pageNum); // 取网络数据
                }
            }
        });
        /** scrollView滑动监听方法，实现类型布局上移置顶 **/
        scrollView.getRefreshableView().setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // y is the scroll offset; at or past the row's recorded top, the board strip is
                // moved into the pinned container, and it is moved back once scrolled above it.
                if (y >= height) {
                    // The parent check makes the move happen only on crossing the threshold, not
                    // on every scroll event; it also removes the view from its old parent first,
                    // since Android rejects adding a view that still has a parent.
                    if (horizontalScrollView.getParent() != relativeLayoutZhiDingLeiXing) {
                        relativeLayoutZhiDingLeiXing.setVisibility(View.VISIBLE); // 显示父布局
                        relativeLayoutLeiXing.removeView(horizontalScrollView); // 在原布局中移除类型列表
                        relativeLayoutZhiDingLeiXing.addView(horizontalScrollView); // 在新布局中添加类型列表
                    }
                } else {
                    if (horizontalScrollView.getParent() != relativeLayoutLeiXing) {
                        relativeLayoutZhiDingLeiXing.setVisibility(View.GONE);  // 隐藏父布局
                        relativeLayoutZhiDingLeiXing.removeView(horizontalScrollView); // 在置顶布局中移除类型列表
                        relativeLayoutLeiXing.addView(horizontalScrollView); // 在原布局中添加类型列表
                    }
                }
            }
        });


        myGridView = (MyGridView) contentView.findViewById(R.id.linli_pulltorefreshscrollview_relative2_gridview);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Exactly one board is marked chosen: the tapped position gets "true" and every
                // other entry "false", then the adapter redraws the highlight.
                for (int i = 0; i < leiXingList.size(); i++) {
                    if (position == i) {
                        leiXingList.get(i).put("isChoice", "true");
                    } else {
                        leiXingList.get(i).put("isChoice", "false");
                    }
                }
                zhiDingAdapter.notifyDataSetChanged();

                // The tapped board's flags and id replace the current filter, so later pulls and
                // returning screens reload this board.
                ifNew = leiXingList.get(position).get("ifNew");
                ifAll = leiXingList.get(position).get("ifAll");
                ifHot = leiXingList.get(position).get("ifHot");
                boardId = leiXingList.get(position).get("boardId");

                // Both paths reset the lists and cursor to a first-page request and scroll back to
                // the top; isPull is not set, so the refresh indicator is not touched for this
                // load.
                if (ifNew.equals("true")) {  // 是最新
                    ziXunList.clear();
                    mList.clear();
                    lastId = "0";
                    pageNum = 1;
                    Invitation(ifAll, ifNew, ifHot, boardId, lastId, pageNum);
                    scrollView1.smoothScrollTo(0, 0);
                } else {
                    mList.clear();
                    ziXunList.clear();
                    lastId = "0";
                    pageNum = 1;
                    Invitation(ifAll, ifNew, ifHot, boardId, lastId, pageNum);
                    scrollView1.smoothScrollTo(0, 0);
                }
            }
        });

    }

    // handler接收网络请求线程返回内容
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Responses can arrive after the fragment is detached; with no activity there is
            // nothing to update or toast into, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Boards response. Success fills leiXingList, sets the default filter, rebuilds
                // the grid and then issues the list request; failure only stops any running
                // refresh and shows the server's content text.
                case 1:
                    // The callbacks put this exact error string in obj on network failure, so
                    // comparing against it is how failure is told apart from a response body.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                        if (isPull == true) {
                            scrollView.onRefreshComplete();
                            isPull = false;
                        }
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "MoKuai: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                JSONObject object1 = jsonObject.getJSONObject("user");
                                // The results of these getString calls are discarded, but
                                // org.json's getString throws JSONException when a key is missing,
                                // so a response lacking them falls into the catch branch.
                                object1.getString("userId");
                                object1.getString("userName");
                                textName.setText(object1.getString("userNickname"));
                                object1.getString("houseId");
                                String userPhoto = object1.getString("userPhoto");
                                if (userPhoto != "" && userPhoto != null && !userPhoto.equals("null")) {
                                    ImageTool.getPicassoPicture(getActivity(), userPhoto, imageTouXiang, R.drawable.zhanwei);
                                } else {
                                    imageTouXiang.setImageResource(R.drawable.zhanwei);
                                }

                                // Chooses between two response shapes: "true" brings a "boards"
                                // array and enables the add-post button; otherwise a single "news"
                                // object becomes the only board, preselected.
                                disabledSpace = jsonObject.getString("disabledSpace");
                                if (disabledSpace.equals("true")) {
                                    relativeLayoutAddNew.setVisibility(View.VISIBLE);

                                    JSONArray array = jsonObject.getJSONArray("boards");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object2 = array.getJSONObject(i);

                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("ifNew", object2.getString("ifNew"));
                                        map.put("ifAll", object2.getString("ifAll"));
                                        map.put("ifHot", object2.getString("ifHot"));
                                        String boardName = object2.getString("boardName");
                                        map.put("boardName", boardName);
                                        map.put("boardId", object2.getString("boardId"));
                                        // The board named "全部" starts highlighted, matching the
                                        // default filter set below (ifAll true, others false).
                                        if (object2.getString("boardName").equals("全部")) {
                                            map.put("isChoice", "true");
                                        } else {
                                            map.put("isChoice", "false");
                                        }
                                        leiXingList.add(map);
                                    }
                                    ifNew = "false";
                                    ifAll = "true";
                                    ifHot = "false";

                                } else {
                                    relativeLayoutAddNew.setVisibility(View.GONE);

                                    JSONObject object2 = jsonObject.getJSONObject("news");
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("ifNew", object2.getString("ifNew"));
                                    map.put("ifAll", object2.getString("ifAll"));
                                    map.put("ifHot", object2.getString("ifHot"));
                                    String boardName = object2.getString("boardName");
                                    map.put("boardName", boardName);
                                    map.put("boardId", object2.getString("boardId"));
                                    map.put("isChoice", "true");
                                    leiXingList.add(map);
                                    // With only the news board, news mode is forced, so the list
                                    // response is read from "newsList" and paged by pageNum.
                                    ifNew = "true";
                                    ifAll = "false";
                                    ifHot = "false";
                                }
                                // A new adapter is created for each boards load because pull-down
                                // clears leiXingList and refills it.
                                zhiDingAdapter = new NeighboursgridviewZhiDingAdapter(getActivity(), leiXingList);
                                myGridView.setAdapter(zhiDingAdapter);
                                horizontal_layout(); // 设置gridview的参数，跟据参数情况动态变化宽度

                                // Chained here so the list request runs only after the flags it
                                // depends on have been set; the flag fields are passed as they now
                                // stand.
                                Invitation(ifAll, ifNew, ifHot, boardId, lastId, pageNum); //  取网络数据
                            } else {
                                if (isPull == true) {
                                    scrollView.onRefreshComplete();
                                    isPull = false;
                                }
                                String s2 = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), s2, 0, 1, R.drawable.tanhao);
                            }

                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "获取邻里模块数据失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }


                    break;
                // List response. It updates the unread badge, then parses either news items or
                // posts depending on ifNew, and in every branch stops the refresh indicator when
                // isPull is set.
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                        if (isPull == true) {
                            scrollView.onRefreshComplete();
                            isPull = false;
                        }
                    } else {
                        try {
                            String s1 = (String) msg.obj;
                            Log.d(TAG, "Invitation: " + s1);
                            JSONObject jsonObject1 = new JSONObject(s1);
                            String type1 = jsonObject1.getString("type");
                            if (type1.equals("success")) {
                                newsNum = jsonObject1.getString("newCount");
                                // A count of "0" hides the unread bar with INVISIBLE, which keeps
                                // its space in the layout; any other count shows "N条消息未读".
                                if (jsonObject1.getString("newCount").equals("0")) {
                                    relativeLayoutNew.setVisibility(View.INVISIBLE);
                                } else {
                                    relativeLayoutNew.setVisibility(View.VISIBLE);
                                    textNew.setText(newsNum + "条消息未读");
                                }

                                if (ifNew.equals("true")) { // 当选择最新时
                                    JSONArray jsonArray1 = jsonObject1.getJSONArray("newsList");
                                    if (jsonArray1.length() == 0) {
                                        imageViewZanWu.setVisibility(View.VISIBLE);
                                    } else {
                                        imageViewZanWu.setVisibility(View.GONE);
                                        // Total page count is read only when the news page is
                                        // non-empty, so allPageNum keeps its previous value after
                                        // an empty page.
                                        allPageNum = jsonObject1.getInt("pages");
                                        for (int i = 0; i < jsonArray1.length(); i++) {
                                            JSONObject object2 = jsonArray1.getJSONObject(i);
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("title", object2.getString("title"));
                                            map.put("source", object2.getString("source"));
                                            map.put("class", object2.getString("class"));
                                            map.put("newsIsCollect", object2.getBoolean("newsIsCollect"));
                                            map.put("href", object2.getString("href"));

                                            ziXunList.add(map);
                                        }

                                        // A fresh adapter is set and refreshed with the whole
                                        // accumulated ziXunList, so appended pages show together
                                        // with earlier ones.
                                        ziXunAdapter = new NeighbourslistviewzixunAdapter(getActivity());
                                        recyclerView.setAdapter(ziXunAdapter);
                                        ziXunAdapter.setOnItemClickListener(new LinLiActivity.ItemZiXunListener());
                                        ziXunAdapter.refresh(ziXunList);
                                    }
                                } else {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("postsList");
                                    if (jsonArray.length() == 0) {
                                        // An empty page at cursor "0" means the board has no posts
                                        // at all: the placeholder image shows and the list is
                                        // emptied; an empty page after the cursor has moved only
                                        // means the end was reached.
                                        if (lastId.equals("0")) {
                                            imageViewZanWu.setVisibility(View.VISIBLE);
                                            mList.clear();
                                            // 首次加载即为空时尚未创建帖子适配器
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            imageViewZanWu.setVisibility(View.GONE);
                                            if (isPull == true) {
                                                scrollView.onRefreshComplete();
                                            }
                                            MyToast.showToast(getActivity(), "没有更多帖子了", 0, 2, 0);
                                        }
                                    } else {
                                        imageViewZanWu.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object1 = jsonArray.getJSONObject(i);

                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // This local boardId shadows the field, so reading a
                                            // post's board never changes the current filter.
                                            String boardId = object1.getString("boardId");
                                            map.put("boardId", boardId);
                                            map.put("state", -1); // 状态
                                            String boardName = object1.getString("boardName");
                                            map.put("boardName", boardName);
                                            String id = object1.getString("userId");
                                            map.put("userId", id);
                                            String userName = object1.getString("userName");
                                            map.put("userName", userName);
                                            String userNickName = object1.getString("userNickName");
                                            map.put("userNickName", userNickName);
                                            String userPhoto = object1.getString("userPhoto");
                                            map.put("userPhoto", userPhoto);
                                            String postsId = object1.getString("postsId");
                                            map.put("postsId", postsId);
                                            String usercustId = object1.getString("usercustId");
                                            map.put("usercustId", usercustId);
                                            // Advanced on every post, so after the loop lastId is
                                            // the id of the last post in this page and becomes the
                                            // cursor for the next pull-up.
                                            lastId = object1.getString("postsId");
                                            int postsCommentCount = object1.getInt("postsCommentCount");
                                            map.put("postsCommentCount", postsCommentCount);
                                            String postsTop = object1.getString("postsTop");
                                            map.put("postsTop", postsTop);
                                            String postsViews = object1.getString("postsViews");
                                            map.put("postsViews", postsViews);
                                            int postsSupportCount = object1.getInt("postsSupportCount");
                                            map.put("postsSupportCount", postsSupportCount);
                                            Boolean postsIsCollect = object1.getBoolean("postsIsCollect");
                                            map.put("postsIsCollect", postsIsCollect);
                                            String postsTitle = object1.getString("postsTitle");
                                            map.put("postsTitle", postsTitle);
                                            String postsContent = object1.getString("postsContent");
                                            map.put("postsContent", postsContent);
                                            String postsCreateDate = object1.getString("postsCreateDate");
                                            map.put("postsCreateDate", postsCreateDate);
                                            Boolean postsIsSupports = object1.getBoolean("postsIsSupports");
                                            map.put("postsIsSupports", postsIsSupports);
                                            JSONArray jsonArray2 = object1.getJSONArray("accessorys");
                                            // This local list, the post's attachments, shadows the
                                            // field; that is why the post itself is added through
                                            // LinLiActivity.this.mList.
                                            List<Map<String, Object>> mList = new ArrayList<>();
                                            for (int j = 0; j < jsonArray2.length(); j++) {
                                                JSONObject object2 = jsonArray2.getJSONObject(j);
                                                Map<String, Object> map2 = new HashMap<String, Object>();
                                                map2.put("accessoryId", object2.getString("accessoryId"));
                                                map2.put("accessoryUri", object2.getString("accessoryUri"));
                                                mList.add(map2);
                                            }
                                            map.put("accessorys", mList);
                                            LinLiActivity.this.mList.add(map);
                                        } // for (int i = 0; i < jsonArray.length(); i++) 遍历结束
                                        Log.d(TAG, "mListmList: " + mList.size());
                                        // As with news, a new adapter is bound and given the full
                                        // accumulated mList on each page.
                                        adapter = new NeighbourslistviewAdapter(getActivity());
                                        recyclerView.setAdapter(adapter);
                                        adapter.setOnItemClickListener(new LinLiActivity.ItemListener());
                                        adapter.refresh(mList);
                                    }
                                }
                                // Runs for both news and post results, so the pull gesture always
                                // ends here after a successful response.
                                if (isPull == true) {
                                    scrollView.onRefreshComplete();
                                    isPull = false;
                                }
                            } else {
                                if (isPull == true) {
                                    scrollView.onRefreshComplete();
                                    isPull = false;
                                }
                                // A non-success list response shows the empty placeholder and the
                                // server's message, in addition to stopping the refresh.
                                imageViewZanWu.setVisibility(View.VISIBLE);
                                String content = jsonObject1.getString("content");

                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // A malformed list response still has to release the pull indicator,
                            // otherwise it would keep spinning.
                            if (isPull == true) {
                                scrollView.onRefreshComplete();
                                isPull = false;
                            }
                            MyToast.showToast(getActivity(), "获取帖子数据失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                // Like response. The like state and count were already toggled locally before the
                // request, so success only redraws the post list to show them.
                case 3:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {

                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "DianZan: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");

                            if (type.equals("success")) {
                                MyToast.showToast(getActivity(), content, 0, 2, 0);
                                adapter.notifyDataSetChanged();
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "点赞失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                // Collect response. The local flag was toggled before the request, and ifNew
                // decides which list's adapter is redrawn: news items in news mode, posts
                // otherwise.
                case 4:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "ShouCang: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");

                            if (type.equals("success")) {
                                MyToast.showToast(getActivity(), content, 0, 2, 0);
                                if (ifNew.equals("true")) {
                                    ziXunAdapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "收藏失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 取邻里模块数据
     **/
    private void MoKuai() {
        Log.d(TAG, "MoKuai: https://community.example/space/mainPage.jhtml?custId=" + custId + "&houseId=" + houseId);
        OkHttpJson.doGet("https://community.example/space/mainPage.jhtml?custId=" + custId + "&houseId=" + houseId,
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message mgs = new Message();
                        mgs.obj = "网络异常，请重试";
                        mgs.what = 1;
                        handler.sendMessage(mgs);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message mgs = new Message();
                        // The body is read to a string here on the OkHttp thread, because the
                        // handler parses it later on the main thread.
                        mgs.obj = response.body().string();
                        mgs.what = 1;
                        handler.sendMessage(mgs);
                    }
                });
    }

    /**
     * 取帖子列表
     * 最新时  ifNew : true  最热：ifHot    全部： ifAll
     **/
    private void Invitation(String ifAll, String ifNew, String ifHot, String boardId, String lastId, int pageNum) {
        Log.d(TAG, "Invitation: https://community.example/space/slideList.jhtml?custId=" + custId + "&houseId=" + houseId + "&lastId=" + lastId
                + "&boardId=" + boardId + "&ifAll=" + ifAll + "&ifNew=" + ifNew + "&ifHot=" + ifHot + "&pageNum=" + pageNum);
        // Values are concatenated without encoding; they come from server fields and counters
        // rather than user text.
        OkHttpJson.doGet("https://community.example/space/slideList.jhtml?custId=" + custId + "&houseId=" + houseId + "&lastId=" + lastId
                        + "&boardId=" + boardId + "&ifAll=" + ifAll + "&ifNew=" + ifNew + "&ifHot=" + ifHot + "&pageNum=" + pageNum,
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message mgs = new Message();
                        mgs.obj = "网络异常，请重试";
                        mgs.what = 2;
                        handler.sendMessage(mgs);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message mgs = new Message();
                        mgs.obj = response.body().string();
                        mgs.what = 2;
                        handler.sendMessage(mgs);
                    }
                });
    }

    /**
     * 帖子点赞
     **/
    private void DianZan(String postId) {
        Log.d(TAG, "DianZan: https://community.example/space/support.jhtml?custId=" + custId + "&postsId=" + postId);
        OkHttpJson.doGet("https://community.example/space/support.jhtml?custId=" + custId + "&postsId=" + postId,
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message mgs = new Message();
                        mgs.obj = "网络异常，请重试";
                        mgs.what = 3;
                        handler.sendMessage(mgs);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message mgs = new Message();
                        mgs.obj = response.body().string();
                        mgs.what = 3;
                        handler.sendMessage(mgs);
                    }
                });
    }

    /**
     * 帖子收藏
     **/
    private void ShouCang(String postId, String ifNews, String href, String title) {   // ifNews：判断是否是资讯的收藏    true:资讯收藏
        // href：资讯地址         title：资讯标题
        Log.d(TAG, "ShouCang: https://community.example/space/collect.jhtml?custId=" + custId + "&postsId=" + postId + "&ifNews=" + ifNews + "&href=" + href + "&title=" + title);
        // href and title go through Uri.encode because a link contains characters such as '?', '&'
        // and '/', which would otherwise break the query string.
        OkHttpJson.doGet("https://community.example/space/collect.jhtml?custId=" + custId + "&postsId=" + postId + "&ifNews=" + ifNews + "&href=" + Uri.encode(href) + "&title=" + Uri.encode(title),
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message mgs = new Message();
                        mgs.obj = "网络异常，请重试";
                        mgs.what = 4;
                        handler.sendMessage(mgs);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message mgs = new Message();
                        mgs.obj = response.body().string();
                        mgs.what = 4;
                        handler.sendMessage(mgs);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(requestCode + "/////" + resultCode);
        if (resultCode == 1) {
            isPull = false;
            mList.clear();
            lastId = "0";
            pageNum = 1;
            Invitation(ifAll, ifNew, ifHot, boardId, lastId, pageNum); // 取网络数据
        }
    }

    /**
     * gridview的参数设置，跟据参数情况动态变化宽度
     */
    public void horizontal_layout() {
        int num = leiXingList.size();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int allWidth = (int) (60 * num * density + 20 * (num - 1)); // 总的组件宽度，60为子布局组件宽度，20为组件之间的间距
        int itemWidth = (int) (60 * density); // 子布局组件宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        myGridView.setLayoutParams(params); // 设置GirdView组件参数
        myGridView.setColumnWidth(itemWidth); // 设置列表项宽
        myGridView.setHorizontalSpacing(15); // 设置列表项水平间距
        // NO_STRETCH keeps every column at the computed width instead of letting the grid spread
        // them across the width it was given.
        myGridView.setStretchMode(GridView.NO_STRETCH);
        myGridView.setNumColumns(num); // 设置列数量
    }

    /**
     * 获取屏幕宽度和高度
     **/
    private void kuangao() {
        WindowManager mWindowManager = getActivity().getWindowManager();
        PingMuWidth = mWindowManager.getDefaultDisplay().getWidth();
        PingMuHeight = mWindowManager.getDefaultDisplay().getHeight();
    }


    /**
     * 资讯栏点击监听事件
     */
    class ItemZiXunListener implements NeighbourslistviewzixunAdapter.OnItemClickListener {
        @Override
        public void OnItemZiXunClick(int position, String type) {
            if (type.equals("收藏")) {
                Log.d("咨询收藏", "咨询收藏：" + position);
                String postId = "";
                // The flag is flipped before the request, so the screen shows the new state
                // immediately, and the handler's success branch simply redraws.
                if ((Boolean) ziXunList.get(position).get("newsIsCollect")) { // 已收藏同时点击
                    ziXunList.get(position).put("newsIsCollect", false);
                } else {
                    ziXunList.get(position).put("newsIsCollect", true);
                }
                String href = (String) ziXunList.get(position).get("href");
                String title = (String) ziXunList.get(position).get("title");

                ShouCang(postId, "true", href, title);
            } else {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("name", "资讯");
                String link = (String) ziXunList.get(position).get("href");
                intent.putExtra("link", link);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles the four tap kinds on a post, each named by the type string the adapter passes: open
     * detail, open poster profile, collect, like.
     */
    class ItemListener implements NeighbourslistviewAdapter.OnItemClickListener {
        @Override
        public void OnItemClick(int position, String type) {
            if (type.equals("跳转")) {
                Log.d("跳转", "跳转：" + position);
                String pid = (String) mList.get(position).get("postsId");
                Intent intent = new Intent(getActivity(), NeighboursXiangQiangActivity.class);
                intent.putExtra("postsId", pid);
                // Started for a result so that, when the detail screen returns result code 1,
                // onActivityResult reloads the list.
                startActivityForResult(intent, code);
            } else if (type.equals("头像")) {
                Log.d("头像", "头像：" + position);
                // usercustId identifies the poster, not the current user, so the profile opened is
                // the poster's.
                String toUserCudtId = (String) mList.get(position).get("usercustId");
                Intent intent = new Intent(getActivity(), GeRenNeighboursActivity.class);
                intent.putExtra("toUserCudtId", toUserCudtId);
                startActivity(intent);
            } else if (type.equals("收藏")) {
                Log.d("收藏", "收藏：" + position);
                // postsId is stored in the field before the request, which leaves the last
                // acted-on post id in the field.
                postsId = (String) mList.get(position).get("postsId");
                if ((Boolean) mList.get(position).get("postsIsCollect")) { // 已收藏同时点击
                    mList.get(position).put("postsIsCollect", false);
                } else {
                    mList.get(position).put("postsIsCollect", true);
                }

                ShouCang(postsId, "false", "", "");
            } else if (type.equals("点赞")) {
                Log.d("点赞", "点赞：" + position);
                postsId = (String) mList.get(position).get("postsId");
                // Like toggles both the flag and the count. For example, a post with count 5 that
                // is not yet liked becomes 6 and liked; tapping again returns it to 5 and not
                // liked.
                if ((Boolean) mList.get(position).get("postsIsSupports")) { // 已点赞同时点击
                    mList.get(position).put("postsIsSupports", false);
                    mList.get(position).put("postsSupportCount", (int) (mList.get(position).get("postsSupportCount")) - 1);
                } else {
                    mList.get(position).put("postsSupportCount", (int) (mList.get(position).get("postsSupportCount")) + 1);
                    mList.get(position).put("postsIsSupports", true);
                }

                DianZan(postsId);
            }
        }
    }

    /**
     * One click listener for the add-post button, the unread-message bar and the user's avatar,
     * told apart by view id.
     */
    class listent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linli_relative_new:
                    Intent intent2 = new Intent(getActivity(), FaTieActivity.class);
                    // Started for a result so that a new post, reported with result code 1, causes
                    // a first-page reload.
                    startActivityForResult(intent2, code);
                    break;
                case R.id.linli_pulltorefreshscrollview_geren_xiaoxi:
                    Intent intent = new Intent(getActivity(), NeighboursXiaoXiActivity.class);
                    // The unread count is passed along and the bar is hidden at once; the next
                    // list response sets its visibility again from newCount.
                    intent.putExtra("newsNum", newsNum);
                    intent.putExtra("type", "new");
                    startActivity(intent);
                    relativeLayoutNew.setVisibility(View.INVISIBLE);
                    break;
                case R.id.linli_pulltorefreshscrollview_geren_image:
                    // Compared as "true".equals so that a null disabledSpace, before any boards
                    // response, counts as disabled and shows the toast instead of opening the
                    // page.
                    if ("true".equals(disabledSpace)) {
                        Intent intent1 = new Intent(getActivity(), GeRenNeighboursActivity.class);
                        intent1.putExtra("toUserCudtId", custId);
                        startActivity(intent1);
                    } else {
                        MyToast.showToast(getActivity(), "该社区暂无开启邻里圈功能", 0, 2, 0);
                    }
                    break;
            }
        }
    }

}
