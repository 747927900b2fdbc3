/*
 * Part of the backend stand-in (see Backend): the paths of the personal tab, houses, family, door opening:
 * the house's members and their removal, binding a house by code, the member's houses (switch, default),
 * invite codes, family photos and their review status, the door QR code, the Bluetooth locks and the
 * record of each opening, the door-screen ad, the WeChat app id, and the service products by category.
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.now;
import static backend.Backend.where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class HouseRoutes {
    private static final String FOREVER = "2099-12-31 00:00:00";
    private static final List<String> INVITES = Arrays.asList("family", "friend", "renter", "renovation", "nanny", "driver");

    private HouseRoutes() {
    }

    public static void register() {
        Backend.on("/familyPhotos/meStatus.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            return m == null ? map("result", "false", "status", "", "content", "用户不存在")
                    : map("result", "true", "status", photoStatus(m));
        });
        Backend.on("/familyPhotos/photosList.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return map("result", "false", "content", "用户不存在");
            }
            Map<String, Object> f = find("familyPhotos", "memberId", m.get("id"));
            return map("result", "true", "content", "", "status", photoStatus(m),
                    "familyPhotosList", f == null ? new ArrayList<>() : f.get("photos"),
                    "reason", f == null ? "" : f.get("reason"));
        });
        Backend.on("/familyPhotos/photosSubmit.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            List<String> photos = new ArrayList<>();
            for (String p : q.p("familyPhotos").split(",")) {
                if (p.startsWith("http")) {
                    photos.add(p);
                }
            }
            String refused = m == null ? "用户不存在" : photos.isEmpty() ? "请先上传业主照片"
                    : photos.size() > 7 ? "最多上传7张照片" : null;
            if (refused != null) {
                return map("result", "false", "content", refused);
            }
            Backend.table("familyPhotos").remove(find("familyPhotos", "memberId", m.get("id")));
            Backend.table("familyPhotos").add(map("memberId", m.get("id"), "status", "审核中", "reason", "",
                    "photos", photos, "submitDate", now()));
            m.put("familyPhotos", true);
            return map("result", "true", "content", "提交成功");
        });
        Backend.on("/house/house.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> h = null;
            for (Map<String, Object> x : where("houses", "communityId", q.p("communityId"))) {
                if (q.p("buildingNo").equals(x.get("buildingNo")) && q.p("unitNo").equals(x.get("unitNo"))
                        && q.p("roomNo").equals(x.get("roomNo"))) {
                    h = x;
                }
            }
            Map<String, Object> mine = m == null || h == null ? null : CoreRoutes.link(m, h);
            if (mine == null) {
                return error("暂无房屋信息");
            }
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> l : where("memberHouses", "houseId", h.get("id"))) {
                Map<String, Object> o = find("members", "id", l.get("memberId"));
                if (l != mine && o != null) {
                    others.add(map("identity", l.get("identity"), "userId", o.get("id"), "name", o.get("name"),
                            "phone", o.get("mobile"), "endDate", end(l)));
                }
            }
            Map<String, Object> c = find("communities", "communityId", h.get("communityId"));
            return map("type", "success", "content", "", "communityName", c == null ? "" : c.get("comname"),
                    "buildingNo", h.get("buildingNo"), "unitNo", h.get("unitNo"), "roomNo", h.get("roomNo"),
                    "identity", mine.get("identity"), "houseId", h.get("id"), "name", m.get("name"),
                    "phone", m.get("mobile"), "endDate", end(mine), "identitys", others);
        });
        Backend.on("/house/delete.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            Map<String, Object> mine = m == null || h == null ? null : CoreRoutes.link(m, h);
            Map<String, Object> u = find("members", "id", q.p("userId"));
            Map<String, Object> theirs = mine == null || u == null || u == m ? null : CoreRoutes.link(u, h);
            if (theirs == null) {
                return error(mine == null ? "您未绑定该房屋" : "该成员不存在");
            }
            String me = (String) mine.get("identity");
            boolean kin = Arrays.asList("owner", "family").contains(theirs.get("identity"));
            if (!"owner".equals(me) && !("family".equals(me) && !kin)) {
                return error("您没有删除此成员的权限");
            }
            Backend.table("memberHouses").remove(theirs);
            if (String.valueOf(h.get("id")).equals(String.valueOf(u.get("houseId")))) {
                List<Map<String, Object>> left = where("memberHouses", "memberId", u.get("id"));
                u.put("houseId", left.isEmpty() ? null : left.get(0).get("houseId"));
            }
            return map("type", "success", "content", "删除成功");
        });
        Backend.on("/house/addHouse.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> invite = find("houseInvites", "code", q.p("code"));
            Map<String, Object> h = invite != null ? find("houses", "id", invite.get("houseId"))
                    : q.p("code").isEmpty() ? null : find("houses", "houseCode", q.p("code"));
            String refused = m == null ? "请重新登录" : h == null ? "房屋码无效"
                    : invite != null && end(invite).compareTo(now()) < 0 ? "二维码已过期"
                    : CoreRoutes.link(m, h) != null ? "您已绑定该房屋" : null;
            if (refused != null) {
                return error(refused);
            }
            Backend.table("houseInvites").remove(invite);
            Backend.table("memberHouses").add(map("memberId", m.get("id"), "houseId", h.get("id"),
                    "identity", invite == null ? "owner" : invite.get("identity"), "isDefault", m.get("houseId") == null,
                    "endDate", invite == null ? FOREVER : end(invite)));
            m.put("houseId", h.get("id"));
            return map("type", "success", "content", "绑定成功");
        });
        Backend.on("/house/houses.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("用户不存在");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : where("memberHouses", "memberId", m.get("id"))) {
                Map<String, Object> h = find("houses", "id", l.get("houseId"));
                if (h != null && !q.p("houseId").equals(String.valueOf(h.get("id")))) {
                    Map<String, Object> c = find("communities", "communityId", h.get("communityId"));
                    out.add(map("communityName", c == null ? "" : c.get("comname"), "buildingNo", h.get("buildingNo"),
                            "unitNo", h.get("unitNo"), "roomNo", h.get("roomNo"), "endDate", end(l),
                            "identity", l.get("identity"), "houseId", h.get("id"),
                            "isDefault", String.valueOf(Boolean.TRUE.equals(l.get("isDefault")))));
                }
            }
            return map("type", "success", "content", "", "houses", out);
        });
        Backend.on("/house/changeHouse.jhtml", q -> pick(q, false));
        Backend.on("/house/defaultHouse.jhtml", q -> pick(q, true));
        Backend.on("/login/loginInfo.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            return m == null || q.p("sessionId").isEmpty() ? error("请重新登录")
                    : map("type", "success", "sessionId", q.p("sessionId"),
                    "firstLogin", Boolean.TRUE.equals(m.get("firstLogin")), "member", CoreRoutes.memberJson(m));
        });
        Backend.on("/house/addCode.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            Map<String, Object> mine = m == null || h == null ? null : CoreRoutes.link(m, h);
            String me = mine == null ? "" : (String) mine.get("identity");
            String who = q.p("identityType");
            String refused = mine == null ? "您未绑定该房屋"
                    : !INVITES.contains(who) || !me.equals("owner") && !(me.equals("family") && !who.equals("family"))
                    ? "您暂无邀请权限" : !q.p("endDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")
                    || q.p("endDate").compareTo(now()) < 0 ? "请选择有效期" : null;
            if (refused != null) {
                return map("type", "error", "content", refused, "code", "");
            }
            String code = "INV" + Backend.newId();
            Backend.table("houseInvites").add(map("code", code, "houseId", h.get("id"), "memberId", m.get("id"),
                    "identity", who, "endDate", q.p("endDate")));
            return map("type", "success", "content", qr(q, code), "code", code);
        });
        Backend.on("/QRCode/QRCode.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null || m.get("houseId") == null) {
                return error(m == null ? "请重新登录" : "暂无绑定房屋");
            }
            for (Map<String, Object> old : where("qrCodes", "memberId", m.get("id"))) {
                old.put("status", "expired");
            }
            String id = Backend.newId();
            String code = "DOOR" + id;
            Backend.table("qrCodes").add(map("id", id, "code", code, "memberId", m.get("id"), "houseId", m.get("houseId"),
                    "registrationId", q.p("registrationId"), "useType", "open", "createDate", now(), "status", "valid"));
            return map("type", "success", "content", "", "QRCode", qr(q, code), "id", id);
        });
        Backend.on("/advertising/menJin.jhtml", q -> {
            Map<String, Object> h = find("houses", "id", q.p("houseId"));
            return h == null ? error("暂无房屋信息")
                    : map("type", "success", "content", "", "menJinList", where("menJinAds", "communityId", h.get("communityId")));
        });
        Backend.on("/bluetooth/getAllBlueTooth.jhtml", q -> {
            List<Map<String, Object>> keys = new ArrayList<>();
            for (Map<String, Object> lock : locks(Backend.member(q))) {
                keys.add(map("blueToothId", lock.get("blueToothId"), "password", lock.get("password"), "Rssi", lock.get("Rssi")));
            }
            return keys.isEmpty() ? map("result", "false", "content", "暂无门禁钥匙")
                    : map("result", "true", "content", "", "bluetooths", keys);
        });
        Backend.on("/bluetooth/saveCardRecord.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            for (Map<String, Object> lock : locks(m)) {
                if (q.p("blueToothId").equals(lock.get("blueToothId"))) {
                    Backend.table("cardRecords").add(map("id", Backend.newId(), "memberId", m.get("id"),
                            "houseId", m.get("houseId"), "blueToothId", lock.get("blueToothId"), "createDate", now()));
                    return map("result", "true", "content", "已记录");
                }
            }
            return map("result", "false", "content", "无此门禁权限");
        });
        for (String category : new String[]{"diwen", "chuishui"}) {
            Backend.on("/productCategory/" + category + ".jhtml", q -> {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> p : where("products", "link", q.path)) {
                    out.add(map("id", p.get("id"), "image", p.get("image"), "name", p.get("name"),
                            "price", p.get("price"), "score", p.getOrDefault("point", 0)));
                }
                return map("type", "success", "content", "", "productCategory", map("products", out));
            });
        }
    }

    /** Switches the member's house to the one asked for, or makes it the default one that a login after a logout starts on. */
    private static Map<String, Object> pick(Req q, boolean asDefault) {
        Map<String, Object> m = Backend.member(q);
        Map<String, Object> h = find("houses", "id", q.p("houseId"));
        Map<String, Object> mine = m == null || h == null ? null : CoreRoutes.link(m, h);
        if (mine == null) {
            return error("您未绑定该房屋");
        }
        if (asDefault) {
            for (Map<String, Object> l : where("memberHouses", "memberId", m.get("id"))) {
                l.put("isDefault", l == mine);
            }
        } else {
            m.put("houseId", h.get("id"));
        }
        return map("type", "success", "content", asDefault ? "已设为默认房屋" : "切换成功");
    }

    /** The locks the member's current house opens: its building's and the community's gates. */
    private static List<Map<String, Object>> locks(Map<String, Object> m) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> h = m == null ? null : find("houses", "id", m.get("houseId"));
        for (Map<String, Object> lock : h == null ? new ArrayList<Map<String, Object>>()
                : where("blueTooths", "communityId", h.get("communityId"))) {
            if ("".equals(lock.get("buildingNo")) || String.valueOf(h.get("buildingNo")).equals(lock.get("buildingNo"))) {
                out.add(lock);
            }
        }
        return out;
    }

    private static String photoStatus(Map<String, Object> m) {
        Map<String, Object> f = find("familyPhotos", "memberId", m.get("id"));
        return f == null ? "请上传照片" : (String) f.get("status");
    }

    private static String end(Map<String, Object> record) {
        return String.valueOf(record.getOrDefault("endDate", FOREVER));
    }

    /** Makes the QR image of a text, served from then on, and gives its URL. */
    private static String qr(Req q, String text) throws Exception {
        String path = "/qrcode/" + text + ".png";
        Backend.putFile(path, Backend.qr(text));
        return "http://" + q.host + path;
    }
}
