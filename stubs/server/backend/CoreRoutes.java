/*
 * Part of the backend stand-in (see Backend): the start jobs — the version check, the start-page ad,
 * password login (also the app's https auto-login) — the member's profile that the personal tab and
 * the profile screens read, the shared upload servlet, and the service agreement page.
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;

import java.util.Map;

public final class CoreRoutes {
    private CoreRoutes() {
    }

    public static void register() {
        Backend.on("/member/edition.jhtml", q -> {
            Map<String, Object> e = find("editions", "app", q.p("app"));
            return e == null ? error("没有此应用") : with(e, "type", "success");
        });
        Backend.on("/startPage/startPage.jhtml", q -> {
            Map<String, Object> ad = Backend.table("startPages").isEmpty() ? null : Backend.table("startPages").get(0);
            return ad == null ? error("暂无广告") : with(ad, "type", "success");
        });
        Backend.on("/login/submit.jhtml", q -> {
            Map<String, Object> m = find("members", "username", q.p("username"));
            if (m == null || !String.valueOf(m.get("password")).equals(q.p("password"))) {
                return error("账号或密码错误");
            }
            return login(m);
        });
        Backend.on("/member/member.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            return m == null ? error("请重新登录") : map("type", "success",
                    "nickname", m.get("nickName"), "name", m.get("name"), "point", m.get("point"),
                    "photoPath", m.get("photoPath"), "gender", m.get("gender"),
                    "familyStatus", m.get("familyStatus"), "birth", m.get("birthday"));
        });
        Backend.on("/UploadServlet", q -> {
            if (q.files.isEmpty()) {
                return map("result", "false", "type", "error", "content", "没有文件");
            }
            String path = "/upload/" + Backend.newId() + ".jpg";
            Backend.putFile(path, q.files.values().iterator().next());
            return map("result", "true", "type", "success", "url", "http://" + q.host + path);
        });
        Backend.on("/protocol.html", CoreRoutes::page);
    }

    /** The plain page that the seed's table "pages" holds for the request's path. */
    static String page(Req q) {
        Map<String, Object> p = find("pages", "path", q.path);
        return NoticeRoutes.page(String.valueOf(p.get("title")), String.valueOf(p.get("content")));
    }

    /** Opens a session for a member and answers with the keys the app stores after a login. */
    public static Map<String, Object> login(Map<String, Object> m) {
        return map("type", "success", "sessionId", Backend.openSession(m),
                "firstLogin", Boolean.TRUE.equals(m.get("firstLogin")), "member", memberJson(m));
    }

    /** The member with its current house and community, as the login answers carry it. */
    public static Map<String, Object> memberJson(Map<String, Object> m) {
        Map<String, Object> house = find("houses", "id", m.get("houseId"));
        Map<String, Object> out = map("id", m.get("id"), "username", m.get("username"), "mobile", m.get("mobile"),
                "name", m.get("name"), "photoPath", m.get("photoPath"), "point", m.get("point"),
                "synCustid", m.get("synCustid"), "uhomePassword", m.get("uhomePassword"),
                "openDoorMode", m.get("openDoorMode"), "isNativePay", m.get("isNativePay"),
                "familyPhotos", Boolean.TRUE.equals(m.get("familyPhotos")),
                "houseId", house == null ? null : house.get("id"));
        if (house != null) {
            Map<String, Object> link = link(m, house);
            out.put("isOwner", link != null && "owner".equals(link.get("identity")));
            out.put("isPublicHouse", Boolean.TRUE.equals(house.get("isPublicHouse")));
            out.put("buildingNo", house.get("buildingNo"));
            out.put("unitNo", house.get("unitNo"));
            out.put("roomNo", house.get("roomNo"));
            out.put("synRmid", house.get("synRmid"));
            out.put("community", find("communities", "communityId", house.get("communityId")));
        } else {
            out.put("isOwner", false);
            out.put("isPublicHouse", false);
        }
        return out;
    }

    /** The member's tie to a house (identity owner, family or tenant), or null. */
    public static Map<String, Object> link(Map<String, Object> m, Map<String, Object> house) {
        for (Map<String, Object> l : Backend.where("memberHouses", "memberId", m.get("id"))) {
            if (String.valueOf(l.get("houseId")).equals(String.valueOf(house.get("id")))) {
                return l;
            }
        }
        return null;
    }

    static Map<String, Object> with(Map<String, Object> record, Object... kv) {
        Map<String, Object> out = map(kv);
        out.putAll(record);
        return out;
    }
}
