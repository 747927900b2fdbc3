/*
 * Turns a login JSON response into saved preferences and a result code. ShuJu stages values on the
 * static editor from MyApp, so MyApp.onCreate must have run first. It commits only on the
 * first-login path and the bound-house path.
 */
package com.example.constant;

import com.example.app.MyApp;

import org.json.JSONObject;

public class DengLuShuJu
{
    // Stores the login response; returns "1" on first login, "2" when a house is bound, "3" otherwise or on error.
    public String ShuJu(JSONObject jsonObject)
    {
        try
        {

            // sessionId is staged before the branch, so it is committed on both the "1" path and
            // the "2" path.
            MyApp.editor.putString("sessionId", jsonObject.getString("sessionId"));
            Boolean boolean1 = jsonObject.getBoolean("firstLogin");
            System.out.println("Log" + boolean1);
            // getBoolean throws when firstLogin is missing or not boolean, which sends control to
            // the catch and returns "3".
            if (boolean1)
            {
                MyApp.editor.putString("thyj", "thyj");
                MyApp.editor.commit();
                return "1";
            }
            else
            {
                MyApp.editor.putString("thyj", "");
                JSONObject member = jsonObject.getJSONObject("member");
                MyApp.editor.putString("uhomePassword", member.getString("uhomePassword"));
                MyApp.editor.putBoolean("isPublicHouse", member.getBoolean("isPublicHouse"));
                MyApp.editor.putString("openDoorMode", member.getString("openDoorMode"));
                MyApp.editor.putBoolean("familyPhotos", member.getBoolean("familyPhotos"));
                MyApp.editor.putBoolean("isOwner", member.getBoolean("isOwner"));
                MyApp.editor.putString("isNativePay", member.getString("isNativePay"));
                // Despite its name, this holds the member's houseId. A JSON null read through
                // getString comes back as the text "null", and the next check treats that as no
                // house.
                String isNativePay = member.getString("houseId");

                if (!isNativePay.equals("null") && !isNativePay.equals(null)&& !isNativePay.equals(""))
                {
                    MyApp.editor.putString("houseId", member.getString("houseId"));
                    MyApp.editor.putString("username", member.getString("username"));
                    MyApp.editor.putString("mobile", member.getString("mobile"));
                    MyApp.editor.putString("name", member.getString("name"));
                    MyApp.editor.putString("id", member.getString("id"));
                    MyApp.editor.putString("buildingNo", member.getString("buildingNo"));
                    MyApp.editor.putString("unitNo", member.getString("unitNo"));
                    MyApp.editor.putString("roomNo", member.getString("roomNo"));
                    MyApp.editor.putString("synRmid", member.getString("synRmid"));
                    MyApp.editor.putString("photoPath", member.getString("photoPath"));
                    MyApp.editor.putString("point", member.getString("point"));
                    MyApp.editor.putString("synCustid", member.getString("synCustid"));
                    // A missing community object or a non-integer communityId throws here, before
                    // the commit, so the caller gets "3".
                    JSONObject community = member.getJSONObject("community");
                    MyApp.editor.putString("comname", community.getString("comname"));
                    MyApp.editor.putInt("communityId", community.getInt("communityId"));
                    MyApp.editor.commit();
                    return "2";
                }
                else
                {
                    return "3";
                }
            }
        } catch (Exception ex)
        {
            // Catches any exception from the steps above, such as a response that has sessionId
            // but no firstLogin.
            return "3";
        }
    }
}
