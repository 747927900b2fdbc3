/*
 * Part of the backend stand-in (see Backend): the paths of the announcements, notifications, activities,
 * and what the web container asks of the server (the WeChat app id, the mall search page).
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.where;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class NoticeRoutes {
    private NoticeRoutes() {
    }

    public static void register() {
        Backend.on("/news/isHave.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            return m == null ? refused() : map("result", "true", "content", "", "count",
                    String.valueOf(unread(messages(m, null))));
        });
        Backend.on("/news/messageTypeList.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return refused();
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : Backend.table("messageTypes")) {
                List<Map<String, Object>> ms = messages(m, t.get("id"));
                if (!ms.isEmpty()) {
                    out.add(map("id", t.get("id"), "name", t.get("name"), "photoUrl", t.get("photoUrl"),
                            "date", ms.get(0).get("date"), "content", ms.get(0).get("title"),
                            "count", String.valueOf(unread(ms))));
                }
            }
            return map("result", "true", "content", "", "list", out);
        });
        Backend.on("/news/messageList.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return refused();
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : messages(m, q.p("id"))) {
                n.put("read", true);
                out.add(map("id", n.get("id"), "title", n.get("title"), "content", n.get("content"),
                        "date", n.get("date"), "photoUrl", n.get("photoUrl"),
                        "url", "http://" + q.host + "/news/detail.jhtml?id=" + n.get("id")));
            }
            return map("result", "true", "content", "", "list", out);
        });
        Backend.on("/news/delete.jhtml", q -> remove(q, "id", "该通知不存在"));
        Backend.on("/news/deleteAll.jhtml", q -> remove(q, "typeId", "该通知列表不存在"));
        Backend.on("/news/detail.jhtml", q -> {
            Map<String, Object> n = find("messages", "id", q.p("id"));
            return n == null ? page("通知详情", "该通知不存在")
                    : page(String.valueOf(n.get("title")), n.get("date") + "<p>" + n.get("content"));
        });
        Backend.on("/activity/list.jhtml", q -> {
            Map<String, Object> house = find("houses", "id", q.p("houseId"));
            if (house == null) {
                return map("result", "false", "content", "请先绑定房屋", "url", "", "list", new ArrayList<>());
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : where("activities", "communityId", house.get("communityId"))) {
                out.add(map("id", a.get("id"), "name", a.get("name"), "cover", a.get("cover"),
                        "date", a.get("startDate"), "status", status(a)));
            }
            out.sort((x, y) -> String.valueOf(y.get("date")).compareTo(String.valueOf(x.get("date"))));
            return map("result", "true", "content", "", "url", "http://" + q.host + "/activity/detail.jhtml",
                    "list", out);
        });
        Backend.on("/activity/detail.jhtml", q -> {
            Map<String, Object> a = find("activities", "id", q.p("id"));
            return a == null ? page("活动详情", "该活动不存在") : page(String.valueOf(a.get("name")),
                    status(a) + "<p>" + a.get("startDate") + " ~ " + a.get("endDate") + "<p>" + a.get("content"));
        });
        Backend.on("/payment/appid.jhtml", q -> {
            List<Map<String, Object>> apps = Backend.table("wechatApps");
            return Backend.member(q) == null || apps.isEmpty() ? error("请重新登录")
                    : map("type", "success", "content", "", "wechatPay", apps.get(0).get("appId"));
        });
        Backend.on("/product/shopUrl.jhtml", q -> Backend.member(q) == null
                ? error("请重新登录")
                : map("type", "success", "content", "",
                        "shopUrl", "https://shop.mall.example/dist/search/index?sessionId=" + q.p("sessionId")));
    }

    /** The member's notifications, newest first; of one type, or of all when typeId is null. */
    static List<Map<String, Object>> messages(Map<String, Object> m, Object typeId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : where("messages", "memberId", m.get("id"))) {
            if (typeId == null || String.valueOf(typeId).equals(String.valueOf(n.get("typeId")))) {
                out.add(n);
            }
        }
        out.sort((x, y) -> String.valueOf(y.get("date")).compareTo(String.valueOf(x.get("date"))));
        return out;
    }

    static long unread(List<Map<String, Object>> ms) {
        return ms.stream().filter(n -> !Boolean.TRUE.equals(n.get("read"))).count();
    }

    /** Deletes the member's notifications whose field equals the request's id. */
    static Map<String, Object> remove(Req q, String field, String missing) {
        Map<String, Object> m = Backend.member(q);
        if (m == null) {
            return refused();
        }
        boolean removed = Backend.table("messages").removeIf(n -> String.valueOf(n.get("memberId")).equals(
                String.valueOf(m.get("id"))) && String.valueOf(n.get(field)).equals(q.p("id")));
        return removed ? map("result", "true", "content", "删除成功") : map("result", "false", "content", missing);
    }

    static Map<String, Object> refused() {
        return map("result", "false", "content", "请重新登录");
    }

    /** Sign-up, about to start, under way or over, by the activity's times and now. */
    static String status(Map<String, Object> a) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (now.compareTo(String.valueOf(a.get("signUpEnd"))) < 0) {
            return "活动报名中";
        } else if (now.compareTo(String.valueOf(a.get("startDate"))) < 0) {
            return "活动即将开始";
        }
        return now.compareTo(String.valueOf(a.get("endDate"))) < 0 ? "活动进行中" : "活动已结束";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }
}
