/*
 * Static Volley helpers: a queue built from MyApp.context at class load backs an ImageLoader with
 * an in-memory LruCache, and loadImage shows a placeholder drawable while loading and on failure.
 * loadCarYardInfo lazily creates a second queue, fetches the URL as text, parses it with Gson into
 * CarYardMemberBean and reports through the listener.
 */
package com.example.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.app.MyApp;
import com.google.gson.Gson;
import com.cyrofen.ulifeshop.R;

/**
 * Volley 框架的工具类
 */
public class AllCarYardHttpUtil {

    public static RequestQueue queue = Volley.newRequestQueue(MyApp.context);
    //图片缓存类
    private static ImageLoader imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
        // Capacity is one eighth of the max heap in bytes, since sizeOf returns height times row
        // bytes; a 1000x500 ARGB_8888 bitmap counts 500 x 4000 = 2,000,000.
        LruCache<String, Bitmap> cache  = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory()/8)){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                //计算一张图片占用内存的大小
                return value.getHeight()*value.getRowBytes();
            }
        };
        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url,bitmap);
        }
        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }
    });

    //根据地址借助volley 加载图片
    public static void loadImage(String url,ImageView iv){
        //突出加载图片过程中和加载图片失败情况图像
        final ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
                R.drawable.zhanwei,R.drawable.zhanwei);
        imageLoader.get(url,listener);
    }

    /**
     * 加载结果的监听器
     */
    public static interface WeatherLoadListenercar{
        void onCarYardLoadEnd(CarYardMemberBean bean);
        void chuCuo();
    }

    /**
     * Created from the context of the first loadCarYardInfo call and reused afterwards; contexts
     * passed in later calls are ignored.
     */
    public static RequestQueue queue1 = null;

    /** 请求网址并把返回结果解析为 CarYardMemberBean
     * @param context   上下文环境
     * @param url       请求网址
     * @param listener  网络加载监听器
     */
    public static void loadCarYardInfo(Context context,String url,final WeatherLoadListenercar listener){
        if(queue1 == null){
            queue1 = Volley.newRequestQueue(context);
        }


        try {
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i("666666666666",s);

                    try {

                    // Gson errors are caught here, so a malformed body reaches the listener as
                    // chuCuo.
                    CarYardMemberBean bean = new Gson().fromJson(s, CarYardMemberBean.class);
                        listener.onCarYardLoadEnd(bean);

                    }catch (Exception e){
                        listener.chuCuo();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("TAG",volleyError.getMessage()+"sadasdsads");
                    // Network and HTTP errors also end in chuCuo, so callers cannot tell them from
                    // parse failures.
                    listener.chuCuo();
                }
            });

            // The request runs asynchronously; this method returns before either listener method
            // is called.
            queue1.add(request);

        }catch (Exception e){
            listener.chuCuo();
        }

    }

}
