/*
 * Part of the backend stand-in (see Backend): the paths of the Home and Services tabs — weather,
 * channels and their use, banners, the notices (also read by the announcement screens; the detail's id marks one read), the
 * neighbours preview, activities, special offers, the visitor QR code and Bluetooth visit codes,
 * the property phones, the member's identity in a house and binding a house by its code.
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.now;
import static backend.Backend.table;
import static backend.Backend.where;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class HomeRoutes {
    /** The product tag of the special offers (the offers list asks for tagId=3 too). */
    private static final String OFFER_TAG = "3";

    private HomeRoutes() {
    }

    public static void register() {
        Backend.on("/index/weather.jhtml", q -> {
            Map<String, Object> w = find("weather", "city", q.p("cityName"));
            return w == null ? error("暂无" + q.p("cityName") + "的天气") : map("type", "success", "content",
                    map("results", list(map("now", map("text", w.get("text"), "temperature", w.get("temperature"))))));
        });
        Backend.on("/index/index.jhtml", q -> channels(q, "navigation"));
        Backend.on("/index/life.jhtml", q -> channels(q, "life"));
        Backend.on("/channel/channels.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("请重新登录");
            }
            List<Map<String, Object>> services = new ArrayList<>();
            List<Map<String, Object>> recent = new ArrayList<>();
            List<Map<String, Object>> uses = where("channelUses", "memberId", m.get("id"));
            for (int i = uses.size() - 1; i >= 0 && recent.size() < 4; i--) {
                Map<String, Object> c = find("channels", "id", uses.get(i).get("channelId"));
                if (c != null && !recent.contains(c)) {
                    recent.add(c);
                }
            }
            if (!recent.isEmpty()) {
                services.add(map("id", "recent", "name", "最近使用", "channels", recent));
            }
            for (Map<String, Object> g : table("serviceGroups")) {
                services.add(map("id", g.get("id"), "name", g.get("name"), "channels", where("channels", "groupId", g.get("id"))));
            }
            return map("type", "success", "content", "", "services", services);
        });
        Backend.on("/channel/use.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> c = find("channels", "id", q.p("channelId"));
            if (m == null || c == null) {
                return error(m == null ? "请重新登录" : "没有此栏目");
            }
            table("channelUses").add(map("memberId", m.get("id"), "channelId", c.get("id"),
                    "usePosition", q.p("usePosition"), "date", now()));
            return map("type", "success", "content", "已记录");
        });
        Backend.on("/advertising/list.jhtml", q -> {
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            return h == null ? error("房屋不存在") : map("type", "success", "content", "", "upList", ads("up", h),
                    "middleList", ads("middle", h), "downList", ads("down", h));
        });
        Backend.on("/advertising/serve.jhtml", q -> map("type", "success", "content", "", "serveList", ads("serve", null)));
        Backend.on("/notice/notices.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            if (m == null || h == null || CoreRoutes.link(m, h) == null) {
                return error("您不是该房屋的住户");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : inCommunity("notices", h)) {
                boolean read = false;
                for (Map<String, Object> r : where("noticeReads", "noticeId", n.get("id"))) {
                    read |= String.valueOf(r.get("memberId")).equals(String.valueOf(m.get("id")));
                }
                if (!read && String.valueOf(n.get("id")).equals(q.p("id"))) {
                    Backend.table("noticeReads").add(map("memberId", m.get("id"), "noticeId", n.get("id")));
                    read = true;
                }
                out.add(CoreRoutes.with(n, "isRead", String.valueOf(read)));
            }
            out.sort(Comparator.comparing((Map<String, Object> n) -> String.valueOf(n.get("date"))).reversed());
            return map("type", "success", "content", "", "notices", out);
        });
        Backend.on("/space/firstList.jhtml", q -> {
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            if (h == null) {
                return error("房屋不存在");
            }
            List<Map<String, Object>> posts = inCommunity("posts", h);
            posts.sort(Comparator.comparing((Map<String, Object> p) -> String.valueOf(p.get("postsCreateDate"))).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : posts.subList(0, Math.min(3, posts.size()))) {
                out.add(map("postsId", p.get("postsId"), "boardId", p.get("boardId"), "boardName", p.get("boardName"),
                        "postsContent", p.get("postsContent"), "userPhoto", p.get("userPhoto")));
            }
            return map("type", "success", "content", "", "list", out);
        });
        Backend.on("/activity/index.jhtml", q -> {
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            if (h == null) {
                return map("result", "false", "content", "房屋不存在");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : inCommunity("activities", h)) {
                out.add(map("id", a.get("id"), "name", a.get("name"), "cover", a.get("cover"), "count", a.getOrDefault("count", 0)));
            }
            return map("result", "true", "content", "", "url", "http://" + q.host + "/activity/detail.jhtml", "list", out);
        });
        Backend.on("/index/products.jhtml", q -> {
            if (Backend.member(q) == null) {
                return error("请重新登录");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : table("products")) {
                boolean offer = false;
                for (Object t : (List<?>) p.getOrDefault("tags", new ArrayList<>())) {
                    offer |= String.valueOf(t).equals(OFFER_TAG);
                }
                if (offer && ((Number) p.getOrDefault("stock", 0L)).doubleValue() > 0) {
                    out.add(map("id", p.get("id"), "name", p.get("name"), "fullName", p.getOrDefault("fullName", p.get("name")),
                            "image", p.get("image"), "thumbnail", p.getOrDefault("thumbnail", p.get("image")),
                            "price", p.get("price"), "marketPrice", p.get("marketPrice"), "point", p.getOrDefault("point", 0),
                            "address", p.getOrDefault("address", ""), "isUseIntegral", p.getOrDefault("isUseIntegral", "false")));
                }
            }
            return map("type", "success", "content", out);
        });
        Backend.on("/QRCode/useType.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> c = find("qrCodes", "id", q.p("id"));
            if (m == null || c == null || !String.valueOf(c.get("memberId")).equals(String.valueOf(m.get("id")))) {
                return error("二维码不存在");
            }
            c.put("useType", q.p("useType"));
            return map("type", "success", "content", "已更新");
        });
        Backend.on("/bluetooth/shareBlueToothReturn.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            List<Map<String, Object>> locks = m == null ? new ArrayList<>() : where("doorLocks", "houseId", m.get("houseId"));
            if (locks.isEmpty()) {
                return map("result", "false", "content", "该房屋暂无蓝牙门禁");
            }
            int visitIndex = where("blueShares", "memberId", m.get("id")).size() + 1;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : locks) {
                out.add(map("CommunityCode", l.get("CommunityCode"), "BuildingCode", l.get("BuildingCode"), "visitIndex", visitIndex));
            }
            return map("result", "true", "content", "", "bluetooths", out);
        });
        Backend.on("/bluetooth/shareBlueTooth.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return map("result", "false", "content", "请重新登录");
            }
            table("blueShares").add(map("memberId", m.get("id"), "houseId", m.get("houseId"), "date", now()));
            return map("result", "true", "content", "已分享");
        });
        Backend.on("/property/tel.jhtml", q -> {
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            if (h == null) {
                return error("房屋不存在");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : inCommunity("propertyTels", h)) {
                out.add(map("time", t.get("time"), "tel", t.get("tel")));
            }
            return map("type", "success", "content", "", "customService", out);
        });
        Backend.on("/house/identity.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            Map<String, Object> l = m == null || h == null ? null : CoreRoutes.link(m, h);
            return l == null ? error("您不是该房屋的住户") : map("type", "success", "content", "", "identity", l.get("identity"));
        });
    }

    private static Map<String, Object> channels(Req q, String position) {
        if (Backend.member(q) == null) {
            return error("请重新登录");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : table("channels")) {
            if (Boolean.TRUE.equals(c.get(position))) {
                out.add(c);
            }
        }
        return map("type", "success", "content", "", position, out);
    }

    private static List<Map<String, Object>> ads(String position, Map<String, Object> house) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : where("adverts", "position", position)) {
            if (house == null || String.valueOf(a.get("communityId")).equals(String.valueOf(house.get("communityId")))) {
                out.add(a);
            }
        }
        return out;
    }

    /** The records of a table that belong to the house's community (by communityId, or by their houseId). */
    private static List<Map<String, Object>> inCommunity(String table, Map<String, Object> house) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            Map<String, Object> h = r.containsKey("communityId") ? r : find("houses", "id", r.get("houseId"));
            if (h != null && String.valueOf(h.get("communityId")).equals(String.valueOf(house.get("communityId")))) {
                out.add(r);
            }
        }
        return out;
    }

    private static List<Object> list(Object... items) {
        List<Object> out = new ArrayList<>();
        for (Object i : items) {
            out.add(i);
        }
        return out;
    }
}
