/*
 * Part of the backend stand-in (see Backend): the paths of the repairs and complaints — the repair
 * form's data and charges standard, the submit, the records and the detail, the rating, and the
 * complaints with their records and detail. Also a minimal /cart/directBuy.jhtml for a repair's fee
 * (the pay area owns the full one).
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.now;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RepairRoutes {
    private static final int PAGE = 5;

    private RepairRoutes() {
    }

    public static void register() {
        Backend.on("/repair/repairMessage.jhtml", q -> {
            Map<String, Object> m = find("members", "synCustid", q.p("custId"));
            Map<String, Object> house = house(m, q.p("houseId"));
            if (house == null) {
                return map("result", "false", "content", "请先绑定房屋");
            }
            Map<String, Object> set = settings(house);
            List<String> dates = dates(set);
            List<Object> times = new ArrayList<>();
            dates.forEach(d -> times.add(set.get("timeSlots")));
            List<Object> kinds = new ArrayList<>();
            for (Map<String, Object> p : Backend.where("repairProfessions", "communityId", house.get("communityId"))) {
                kinds.add(map("professionName", p.get("professionName"), "professionId", p.get("professionId")));
            }
            return map("result", "true", "content", "", "name", m.get("name"), "phone", m.get("mobile"),
                    "address", address(house), "communityName", community(house), "dateList", dates,
                    "retrunTime", times, "AllProfession", kinds);
        });
        Backend.on("/repair/getChargesStandard.jhtml", q -> {
            Map<String, Object> p = find("repairProfessions", "professionId", q.p("professionId"));
            Map<String, Object> house = find("houses", "id", q.p("houseId"));
            if (p == null || house == null || !String.valueOf(p.get("communityId")).equals(String.valueOf(house.get("communityId")))
                    || ((List<?>) p.get("charges")).isEmpty()) {
                return map("result", "false", "content", "暂无收费标准");
            }
            return map("result", "true", "chargesStandard", "http://" + q.host + "/repair/charges.jhtml?professionId=" + p.get("professionId"));
        });
        Backend.on("/repair/charges.jhtml", q -> {
            Map<String, Object> p = find("repairProfessions", "professionId", q.p("professionId"));
            StringBuilder html = new StringBuilder("<html><body><h3>" + (p == null ? "暂无收费标准" : p.get("professionName") + "收费标准") + "</h3>");
            for (Object c : p == null ? Collections.emptyList() : (List<?>) p.get("charges")) {
                html.append("<p>").append(((Map<?, ?>) c).get("item")).append("：").append(((Map<?, ?>) c).get("price")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
        Backend.on("/repair/repairSubmit.jhtml", q -> {
            Map<String, Object> m = find("members", "synCustid", q.p("custId"));
            Map<String, Object> house = house(m, q.p("houseId"));
            Map<String, Object> p = find("repairProfessions", "professionId", q.p("professionId"));
            if (house == null) {
                return fail("请先绑定房屋");
            } else if (p == null || !String.valueOf(p.get("communityId")).equals(String.valueOf(house.get("communityId")))) {
                return fail("请选择维修种类");
            } else if (q.p("repairContent").trim().isEmpty() || q.p("name").isEmpty() || q.p("phone").isEmpty()) {
                return fail("请填写完整的报修信息");
            }
            Map<String, Object> set = settings(house);
            boolean reserved = !q.p("date").isEmpty();
            if (reserved && (!dates(set).contains(q.p("date")) || !((List<?>) set.get("timeSlots")).contains(q.p("time")))) {
                return fail("请选择有效的预约时间");
            }
            String id = Backend.newId();
            Backend.table("repairs").add(map("id", id, "sn", "BX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id,
                    "custId", m.get("synCustid"), "houseId", house.get("id"), "name", q.p("name"), "phone", q.p("phone"),
                    "address", q.p("address"), "professionId", p.get("professionId"), "profession", p.get("professionName"),
                    "repairContent", q.p("repairContent"), "photoUrl", split(q.p("photoUrl")),
                    "reservation", reserved ? q.p("date") + " " + q.p("time") : "", "ownMaterial", q.p("ownMaterial"),
                    "scope", q.p("scope"), "isUrgent", q.p("isUrgent"), "repairDate", now(),
                    "repairStatus", "newreport", "payStatus", "wait", "amountPayable", 0.0));
            String[] hours = String.valueOf(set.get("businessHours")).split("-");
            String t = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            boolean open = reserved || (t.compareTo(hours[0]) >= 0 && t.compareTo(hours[1]) < 0);
            return map("type", "success", "content", "报修成功，我们会尽快安排师傅上门", "result", String.valueOf(open),
                    "repairsTel", set.get("repairsTel"), "businessHours", set.get("businessHours"));
        });
        Backend.on("/repair/repairRecord.jhtml", q -> {
            Map<String, Object> m = find("members", "synCustid", q.p("custId"));
            if (m == null) {
                return map("result", "false", "content", "请重新登录", "returnRepairRecord", Collections.emptyList());
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> r : page(Backend.where("repairs", "custId", q.p("custId")), q.p("lastId"))) {
                Map<String, Object> house = find("houses", "id", r.get("houseId"));
                rows.add(map("repairContent", r.get("repairContent"), "amountPayable", r.get("amountPayable"), "id", r.get("id"),
                        "profession", r.get("profession"), "address", r.getOrDefault("address", address(house)),
                        "repairStatus", r.get("repairStatus"), "phone", r.getOrDefault("phone", m.get("mobile")),
                        "payStatus", r.get("payStatus"), "name", r.getOrDefault("name", m.get("name")), "sn", r.get("sn"),
                        "community", community(house), "repairDate", r.get("repairDate")));
            }
            return map("result", "true", "content", "", "returnRepairRecord", rows);
        });
        Backend.on("/repair/repairDetails.jhtml", q -> {
            Map<String, Object> r = find("repairs", "sn", q.p("sn"));
            if (r == null) {
                return map("result", "false", "content", "报修单不存在");
            }
            Map<String, Object> m = find("members", "synCustid", r.get("custId"));
            Map<String, Object> house = find("houses", "id", r.get("houseId"));
            Map<String, Object> ev = eval(r);
            boolean bad = Math.min(star(ev, "timeStar"), Math.min(star(ev, "effectStar"), star(ev, "attitudeStar"))) <= 2;
            return map("result", "true", "content", "", "address", r.getOrDefault("address", address(house)),
                    "name", r.getOrDefault("name", m.get("name")), "phone", r.getOrDefault("phone", m.get("mobile")),
                    "repairContent", r.get("repairContent"), "repairDate", r.get("repairDate"), "repairId", r.get("id"),
                    "productId", settings(house).get("feeProductId"), "reservation", s(r, "reservation"), "photoUrl", r.get("photoUrl"),
                    "repairStatus", r.get("repairStatus"), "payStatus", r.get("payStatus"), "amountPayable", r.get("amountPayable"),
                    "workerName", s(r, "workerName"), "workerPhone", s(r, "workerPhone"), "shangmenDate", s(r, "shangmenDate"),
                    "wangongDate", s(r, "wangongDate"), "weixiuContent", s(r, "weixiuContent"),
                    "wangongPhoto", r.getOrDefault("wangongPhoto", Collections.emptyList()),
                    "title", ev.isEmpty() || !s(ev, "content").isEmpty() ? "" : "用户未填写评价内容",
                    "warning", !ev.isEmpty() && bad ? "【差评】" : "", "evaluationContent", s(ev, "content"),
                    "evaluationPhotoUrl", s(ev, "photoUrl"));
        });
        Backend.on("/repair/evaluationSubmit.jhtml", q -> {
            Map<String, Object> r = find("repairs", "id", q.p("repairId"));
            if (r == null || !"completed".equals(r.get("repairStatus"))) {
                return error("该报修单暂不能评价");
            }
            Map<String, Object> ev = map("content", q.p("evaluationContent"), "photoUrl", q.p("evaluationPhotoUrl"));
            for (String k : Arrays.asList("timeStar", "effectStar", "attitudeStar")) {
                int n = q.p(k).matches("[1-5]") ? Integer.parseInt(q.p(k)) : 0;
                if (n == 0) {
                    return error("请评价本次服务");
                }
                ev.put(k, n);
            }
            r.put("evaluation", ev);
            r.put("repairStatus", "visit");
            return map("type", "success", "content", "评价成功");
        });
        Backend.on("/complaint/complaintSubmit.jhtml", q -> {
            Map<String, Object> m = find("members", "synCustid", q.p("custId"));
            Map<String, Object> house = house(m, q.p("houseId"));
            if (house == null) {
                return error("请先绑定房屋");
            } else if (q.p("complaintContent").trim().isEmpty()) {
                return error("投诉内容不能为空");
            }
            Backend.table("complaints").add(map("id", Backend.newId(), "custId", m.get("synCustid"), "houseId", house.get("id"),
                    "content", q.p("complaintContent"), "photoUrl", split(q.p("photoUrl")), "date", now(),
                    "complaintStatus", "daiheshi", "processingOpinion", ""));
            return map("type", "success", "content", "提交成功，我们会尽快处理");
        });
        Backend.on("/complaint/complaintRecord.jhtml", q -> {
            if (find("members", "synCustid", q.p("custId")) == null) {
                return map("result", "false", "content", "请重新登录");
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : page(Backend.where("complaints", "custId", q.p("custId")), q.p("lastId"))) {
                rows.add(map("complaintStatus", c.get("complaintStatus"), "date", c.get("date"), "content", c.get("content"), "id", c.get("id")));
            }
            return map("result", "true", "content", "", "complaintRecord", rows);
        });
        Backend.on("/complaint/complaintDetails.jhtml", q -> {
            Map<String, Object> c = find("complaints", "id", q.p("id"));
            if (c == null) {
                return map("result", "false", "content", "投诉记录不存在");
            }
            boolean done = Arrays.asList("daihuifang", "yiwancheng").contains(c.get("complaintStatus"));
            return map("result", "true", "complaintDate", c.get("date"), "complaintContent", c.get("content"),
                    "StatusResult", String.valueOf(done), "processingOpinion", c.get("processingOpinion"), "photoUrl", c.get("photoUrl"));
        });
    }

    /** The member's house of that id, or null when the member is not tied to it. */
    private static Map<String, Object> house(Map<String, Object> m, String houseId) {
        Map<String, Object> house = find("houses", "id", houseId);
        return m == null || house == null || CoreRoutes.link(m, house) == null ? null : house;
    }

    private static Map<String, Object> settings(Map<String, Object> house) {
        return find("repairSettings", "communityId", house.get("communityId"));
    }

    /** The days a visit can be booked: from tomorrow on. */
    private static List<String> dates(Map<String, Object> set) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= ((Number) set.get("days")).intValue(); i++) {
            out.add(LocalDate.now().plusDays(i).toString());
        }
        return out;
    }

    private static String address(Map<String, Object> house) {
        return house == null ? "" : house.get("buildingNo") + "号楼" + house.get("unitNo") + "单元" + house.get("roomNo");
    }

    private static Object community(Map<String, Object> house) {
        Map<String, Object> c = house == null ? null : find("communities", "communityId", house.get("communityId"));
        return c == null ? "" : c.get("comname");
    }

    /** Newest first, PAGE at a time, older than the record lastId names ("0": from the newest). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String lastId) {
        long last = "0".equals(lastId) || !lastId.matches("\\d+") ? Long.MAX_VALUE : Long.parseLong(lastId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (Long.parseLong(String.valueOf(r.get("id"))) < last) {
                out.add(r);
            }
        }
        out.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("id"))), Long.parseLong(String.valueOf(a.get("id")))));
        return out.subList(0, Math.min(PAGE, out.size()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> eval(Map<String, Object> r) {
        return r.get("evaluation") == null ? map() : (Map<String, Object>) r.get("evaluation");
    }

    private static int star(Map<String, Object> ev, String k) {
        return ev.get(k) == null ? 5 : ((Number) ev.get(k)).intValue();
    }

    private static List<String> split(String urls) {
        return urls.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(urls.split(",")));
    }

    private static String s(Map<String, Object> r, String k) {
        return String.valueOf(r.getOrDefault(k, ""));
    }

    private static Map<String, Object> fail(String content) {
        return map("type", "error", "content", content, "result", "false", "repairsTel", "", "businessHours", "");
    }
}
