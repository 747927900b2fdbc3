/*
 * Turns push-service broadcasts into broadcasts inside the app or an activity launch. onReceive
 * branches on the intent action. A registration is only logged. A custom message is routed by its
 * title to one of three app-local actions. A received notification sends a bare "notice"
 * broadcast. An opened notification opens WebviewActivity on a link read from the extras JSON. Any
 * other action is only logged.
 */
package com.example.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.zilayout.WebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    String TAG ="MyReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[getAction] getActiongetAction : " + intent.getAction());

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())){
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        }else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())){
            Log.d(TAG,"收到了自定义消息。消息内容是："+
                    bundle.getString("cn.jpush.android.TITLE"));
//            提取到自定义消息的名称
            String title = bundle.getString("cn.jpush.android.TITLE");
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            // Titles other than "card", "openDoor" and "removeHouse" are dropped without any
            // broadcast.
            if ("card".equals(title)){
                Intent intent1 = new Intent();
                intent1.setAction("erweima");
                // Setting the package makes the broadcast go only to receivers in this app.
                intent1.setPackage(context.getPackageName());
                intent1.putExtra("msg",message);
                context.sendBroadcast(intent1);
            }else if ("openDoor".equals(title)){
                try {
                    // If the extras are not valid JSON or lack the key, the exception is caught
                    // and printed, and no "liji" broadcast is sent.
                    JSONObject json = new JSONObject(extras);
                    String module = json.getString("message extras key");
                    Intent intent1 = new Intent();
                    intent1.setAction("liji");
                    intent1.setPackage(context.getPackageName());
                    intent1.putExtra("msg",message);
                    intent1.putExtra("key",module);
                    context.sendBroadcast(intent1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if("removeHouse".equals(title)){
                Intent intent1 = new Intent();
                intent1.setAction("removeHouse");
                intent1.setPackage(context.getPackageName());
                // This branch puts the message under "remove", not "msg" as the other two branches
                // do.
                intent1.putExtra("remove",message);
                context.sendBroadcast(intent1);
            }
        }
        else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())){
            Log.d(TAG, "收到了通知" + bundle.getString("cn.jpush.android.EXTRA"));
            Intent intent1 = new Intent();
            // The broadcast carries no extras, so receivers get only the signal that a
            // notification arrived.
            intent1.setAction("notice");
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);
        }else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())){
            Log.d(TAG, "用户点击打开了通知" + bundle.getString("cn.jpush.android.EXTRA"));
            // Any exception here, such as missing extras or a missing "notificationExtras" key, is
            // caught and printed, and no activity starts.
            try {
                JSONObject extras = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                String link = extras.getString("notificationExtras");
                Intent intentXiangQing = new Intent(context, WebviewActivity.class);
                // The receiver's context is not an activity, so starting one from it needs a new
                // task.
                intentXiangQing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentXiangQing.putExtra("name","通知详情");
                intentXiangQing.putExtra("link",link);
                context.startActivity(intentXiangQing);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
