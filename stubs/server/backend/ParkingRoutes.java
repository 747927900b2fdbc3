/*
 * Part of the backend stand-in (see Backend): the paths of the parking — the member's monthly-card
 * cars with their renewal, the car yards to bind a car to, the temporary cars with their parking
 * fee, and the payment records with their detail. A renewal or a fee makes an unpaid "service"
 * order (the pay area takes its payment) and a record; once that order is paid, the next read
 * extends the card or settles the fee.
 */
package backend;

import static backend.Backend.find;
import static backend.Backend.map;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ParkingRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String PLATE = "[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}";

    private ParkingRoutes() {
    }

    public static void register() {
        Backend.on("/car/getCarMoonCard.jhtml", q -> {
            settle();
            Map<String, Object> m = member(q);
            if (m == null) {
                return no("请先绑定房屋");
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : cars(m, "month")) {
                Map<String, Object> p = find("carParks", "id", c.get("parkId"));
                String end = s(c, "monthCardEnd");
                rows.add(map("userId", m.get("id"), "custId", m.get("synCustid"), "parkname", p.get("parkname"),
                        "parkId", p.get("id"), "monthCardEnd", end, "carno", c.get("carno"), "carId", c.get("id"),
                        "noOverdue", String.valueOf(!end.isEmpty() && !LocalDate.parse(end).isBefore(LocalDate.now())),
                        "parkno", p.get("parkno")));
            }
            return ok("list", rows);
        });
        Backend.on("/car/deleteCars.jhtml", q -> {
            Map<String, Object> c = car(q, null);
            if (c == null) {
                return no("车辆不存在");
            }
            Backend.table("parkingCars").remove(c);
            return ok("content", "删除成功");
        });
        Backend.on("/car/carInfo.jhtml", q -> {
            settle();
            Map<String, Object> c = car(q, "month");
            if (c == null) {
                return no("车辆不存在");
            }
            Map<String, Object> p = find("carParks", "id", c.get("parkId"));
            List<Object> months = new ArrayList<>();
            for (Object n : (List<?>) p.get("months")) {
                months.add(map("monthsId", n, "months", n));
            }
            return ok("userName", member(q).get("name"), "carno", c.get("carno"), "parkname", p.get("parkname"),
                    "monthCardBeg", s(c, "monthCardBeg"), "monthCardEnd", s(c, "monthCardEnd"),
                    "monthMoney", p.get("monthMoney"), "listMonths", months);
        });
        Backend.on("/car/OrderMonthCardDeferCS.jhtml", q -> {
            Map<String, Object> p = find("carParks", "parkno", q.p("parkno"));
            Long fee = p == null || monthCar(q.p("carno"), p) == null ? null : renewal(p, q.p("months"));
            return fee == null ? no("请选择有效的续费时长") : ok("sfmoney", fee);
        });
        Backend.on("/car/payMonthOrder.jhtml", q -> {
            Map<String, Object> c = car(q, "month");
            Map<String, Object> p = c == null ? null : find("carParks", "id", c.get("parkId"));
            Long fee = p == null || !p.get("id").equals(q.p("parkId")) ? null : renewal(p, q.p("months"));
            if (fee == null || !String.valueOf(fee).equals(q.p("monthMoney"))) {
                return no("续费信息有误，请重新选择");
            }
            int n = Integer.parseInt(q.p("months"));
            Map<String, Object> r = record(q, c, p, "longPay", fee, "月卡续费" + n + "个月");
            r.put("months", n);
            r.put("payEndDate", extend(c, n)[1]);
            return ok("payOrderNum", r.get("paymentOrder"));
        });
        Backend.on("/car/findParkDownList.jhtml", q -> {
            Map<String, Object> m = member(q);
            if (m == null) {
                return no("请先绑定房屋");
            }
            List<Object> mine = new ArrayList<>();
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> p : Backend.table("carParks")) {
                Map<String, Object> row = map("id", p.get("id"), "parkname", p.get("parkname"));
                all.add(row);
                if (cars(m, "month").stream().anyMatch(c -> p.get("id").equals(c.get("parkId")))) {
                    mine.add(row);
                }
            }
            return ok("list", mine, "listAll", all);
        });
        Backend.on("/car/newCarBind.jhtml", q -> {
            Map<String, Object> m = member(q);
            Map<String, Object> p = find("carParks", "id", q.p("parkId"));
            String refused = m == null ? "请先绑定房屋" : p == null ? "请添加车场" : !q.p("carno").matches(PLATE) ? "车牌号格式不正确"
                    : monthCar(q.p("carno"), p) != null ? "该车辆已绑定此车场" : null;
            if (refused != null) {
                return no(refused);
            }
            Backend.table("parkingCars").add(map("id", Backend.newId(), "custId", m.get("synCustid"), "kind", "month",
                    "carno", q.p("carno"), "parkId", p.get("id"), "monthCardBeg", "", "monthCardEnd", ""));
            return ok("content", "添加成功");
        });
        Backend.on("/car/getCarTemporary.jhtml", q -> {
            settle();
            Map<String, Object> m = member(q);
            if (m == null) {
                return no("请先绑定房屋");
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : cars(m, "temp")) {
                Map<String, Object> v = visit(c.get("carno"), null);
                Map<String, Object> p = v == null ? map() : find("carParks", "id", v.get("parkId"));
                long fee = fee(v);
                rows.add(map("sfstate", fee > 0 ? "未缴费" : "已缴费", "parkname", s(p, "parkname"), "carId", c.get("id"),
                        "parkId", s(p, "id"), "carno", c.get("carno"), "goouttime", "", "stoptimes", stay(v), "sfmoney", fee,
                        "cometime", v == null ? "" : v.get("cometime"), "msg", v == null ? "车辆未在停车场内" : "已缴费，请及时离场",
                        "resultState", String.valueOf(fee > 0), "parkno", s(p, "parkno")));
            }
            return ok("list", rows);
        });
        Backend.on("/car/temporaryCars.jhtml", q -> {
            settle();
            Map<String, Object> c = car(q, "temp");
            Map<String, Object> v = c == null ? null : visit(c.get("carno"), q.p("parkId"));
            if (v == null) {
                return no("车辆不在该停车场内");
            }
            return ok("carno", c.get("carno"), "parkname", find("carParks", "id", v.get("parkId")).get("parkname"),
                    "cometime", v.get("cometime"), "stoptimes", stay(v), "sfmoney", fee(v));
        });
        Backend.on("/car/AccountmoneyWX_EX.jhtml", q -> {
            settle();
            Map<String, Object> c = car(q, "temp");
            Map<String, Object> v = c == null ? null : visit(c.get("carno"), q.p("parkId"));
            if (fee(v) == 0) {
                return no("当前无需缴费");
            }
            Map<String, Object> r = record(q, c, find("carParks", "id", v.get("parkId")), "shortPay", fee(v), "临时停车费");
            r.putAll(map("comeTime", v.get("cometime"), "goouttime", "未出场", "stoptimes", stay(v)));
            return ok("payOrderNum", r.get("paymentOrder"));
        });
        Backend.on("/car/newCarTemporary.jhtml", q -> {
            Map<String, Object> m = member(q);
            String plate = q.p("plateNumber");
            String refused = m == null ? "请先绑定房屋" : !plate.matches(PLATE) ? "车牌号格式不正确"
                    : cars(m, "temp").stream().anyMatch(c -> plate.equals(c.get("carno"))) ? "该车辆已添加" : null;
            if (refused != null) {
                return no(refused);
            }
            Backend.table("parkingCars").add(map("id", Backend.newId(), "custId", m.get("synCustid"), "kind", "temp", "carno", plate));
            return ok("content", "添加成功");
        });
        Backend.on("/car/payRecords.jhtml", q -> {
            settle();
            Map<String, Object> m = member(q);
            if (m == null) {
                return no("请先绑定房屋");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : Backend.where("parkingRecords", "custId", m.get("synCustid"))) {
                if (r.get("payType").equals(q.p("payType"))) {
                    rows.add(view(r));
                }
            }
            rows.sort((a, b) -> s(b, "createDate").compareTo(s(a, "createDate")));
            return ok("list", rows);
        });
        Backend.on("/car/billDetails.jhtml", q -> {
            settle();
            Map<String, Object> r = find("parkingRecords", "id", q.p("id"));
            if (r == null || !r.get("custId").equals(q.p("custId")) || !r.get("payType").equals(q.p("payType"))) {
                return no("记录不存在");
            }
            Map<String, Object> out = ok("userName", find("members", "synCustid", r.get("custId")).get("name"));
            out.putAll(view(r));
            return out;
        });
        Backend.on("/car/deleteRecords.jhtml", q -> {
            List<String> ids = Arrays.asList(q.p("ids").split(","));
            return Backend.table("parkingRecords").removeIf(r -> ids.contains(String.valueOf(r.get("id"))))
                    ? ok("content", "删除成功") : no("请选择要删除的记录");
        });
    }

    /** The member of the request's custId (the app's synCustid), or null. */
    private static Map<String, Object> member(Req q) {
        return q.p("custId").isEmpty() ? null : find("members", "synCustid", q.p("custId"));
    }

    /** The member's cars of a kind ("month", "temp" or null for both); a seed card's end given in days from today is fixed here. */
    private static List<Map<String, Object>> cars(Map<String, Object> m, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Backend.where("parkingCars", "custId", m.get("synCustid"))) {
            Object days = c.remove("endInDays");
            if (days != null) {
                LocalDate end = LocalDate.now().plusDays(((Number) days).longValue());
                c.put("monthCardBeg", end.minusMonths(1).plusDays(1).toString());
                c.put("monthCardEnd", end.toString());
            }
            if (kind == null || kind.equals(c.get("kind"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** The request member's car that carId names, of that kind (null: either), or null. */
    private static Map<String, Object> car(Req q, String kind) {
        Map<String, Object> m = member(q);
        for (Map<String, Object> c : m == null ? Collections.<Map<String, Object>>emptyList() : cars(m, kind)) {
            if (c.get("id").equals(q.p("carId"))) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> monthCar(String carno, Map<String, Object> p) {
        for (Map<String, Object> c : Backend.where("parkingCars", "carno", carno)) {
            if ("month".equals(c.get("kind")) && p.get("id").equals(c.get("parkId"))) {
                return c;
            }
        }
        return null;
    }

    /** The fee in cents of renewing a card at a park for that many months, or null when the park offers no such term. */
    private static Long renewal(Map<String, Object> p, String months) {
        for (Object n : (List<?>) p.get("months")) {
            if (String.valueOf(n).equals(months)) {
                return ((Number) n).longValue() * ((Number) p.get("monthMoney")).longValue();
            }
        }
        return null;
    }

    /** The first and last day of a card renewed for n months: from the day after its end, or today once it has run out. */
    private static String[] extend(Map<String, Object> c, int n) {
        String end = s(c, "monthCardEnd");
        LocalDate from = end.isEmpty() || LocalDate.parse(end).isBefore(LocalDate.now()) ? LocalDate.now() : LocalDate.parse(end).plusDays(1);
        return new String[] {from.toString(), from.plusMonths(n).minusDays(1).toString()};
    }

    /** The car's stay in a park (that park, when given) that has not ended; a seed stay's start given in minutes ago is fixed here. */
    private static Map<String, Object> visit(Object carno, String parkId) {
        for (Map<String, Object> v : Backend.where("parkingVisits", "carno", carno)) {
            Object ago = v.remove("minutesAgo");
            if (ago != null) {
                v.put("cometime", LocalDateTime.now().minusMinutes(((Number) ago).longValue()).format(TIME));
            }
            if (parkId == null || parkId.equals(v.get("parkId"))) {
                return v;
            }
        }
        return null;
    }

    private static long minutes(Object since) {
        return Duration.between(LocalDateTime.parse(String.valueOf(since), TIME), LocalDateTime.now()).toMinutes();
    }

    /** The fee in cents due for a stay: each started hour since it began or was last paid, after the free minutes. */
    private static long fee(Map<String, Object> v) {
        if (v == null) {
            return 0;
        }
        Map<String, Object> p = find("carParks", "id", v.get("parkId"));
        long mins = minutes(v.getOrDefault("paidAt", v.get("cometime")));
        return mins <= ((Number) p.get("freeMinutes")).longValue() ? 0 : (mins + 59) / 60 * ((Number) p.get("hourMoney")).longValue();
    }

    private static String stay(Map<String, Object> v) {
        long mins = v == null ? 0 : minutes(v.get("cometime"));
        return v == null ? "" : mins / 60 + "小时" + mins % 60 + "分钟";
    }

    /** Makes the unpaid service order of a renewal or fee and the payment record that follows it. */
    private static Map<String, Object> record(Req q, Map<String, Object> c, Map<String, Object> p, String type, long cents, String item) {
        String id = Backend.newId();
        String sn = "TC" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id;
        String now = LocalDateTime.now().format(TIME);
        Backend.table("orders").add(map("id", id, "sn", sn, "memberId", member(q).get("id"), "kind", "service", "status", "unpaid",
                "amount", cents / 100.0, "freight", 0, "createDate", now, "shopId", p.get("id"), "shopName", p.get("parkname"),
                "items", Collections.singletonList(map("id", id, "productId", null, "name", item, "image", p.get("image"),
                        "price", cents / 100.0, "quantity", 1, "specs", c.get("carno"))),
                "receiver", null, "shippingMethod", null, "invoice", null, "memo", ""));
        Map<String, Object> r = map("id", id, "custId", q.p("custId"), "payType", type, "product", item, "carId", c.get("id"),
                "carno", c.get("carno"), "parkId", p.get("id"), "accounts", String.format("%.2f", cents / 100.0),
                "createDate", now, "paymentOrder", sn, "orderSn", sn);
        Backend.table("parkingRecords").add(r);
        return r;
    }

    /** Applies the records whose orders the pay area has marked paid since: the card is extended, the stay paid up to now. */
    private static void settle() {
        for (Map<String, Object> r : Backend.table("parkingRecords")) {
            Map<String, Object> o = r.containsKey("orderSn") && !r.containsKey("paidAt") ? find("orders", "sn", r.get("orderSn")) : null;
            if (o == null || Arrays.asList("unpaid", "cancelled").contains(o.get("status"))) {
                continue;
            }
            String now = LocalDateTime.now().format(TIME);
            r.put("paidAt", now);
            r.put("payStyle", "wechatPayPlugin".equals(o.get("paymentPluginId")) ? "微信支付"
                    : "alipayDirectPlugin".equals(o.get("paymentPluginId")) ? "支付宝" : "在线支付");
            Map<String, Object> c = find("parkingCars", "id", r.get("carId"));
            Map<String, Object> v = visit(r.get("carno"), String.valueOf(r.get("parkId")));
            if ("longPay".equals(r.get("payType")) && c != null) {
                String[] term = extend(c, ((Number) r.get("months")).intValue());
                if (term[0].equals(LocalDate.now().toString())) {
                    c.put("monthCardBeg", term[0]);
                }
                c.put("monthCardEnd", term[1]);
                r.put("payEndDate", term[1]);
            } else if (v != null) {
                v.put("paidAt", now);
            }
        }
    }

    /** A record with every key the records list and the detail read. */
    private static Map<String, Object> view(Map<String, Object> r) {
        Map<String, Object> o = r.containsKey("orderSn") ? find("orders", "sn", r.get("orderSn")) : null;
        boolean paid = !r.containsKey("orderSn") || r.containsKey("paidAt");
        Map<String, Object> p = find("carParks", "id", r.get("parkId"));
        return map("id", r.get("id"), "product", s(r, "product"), "carno", r.get("carno"), "accounts", r.get("accounts"),
                "payStatue", paid ? "已支付" : o != null && "cancelled".equals(o.get("status")) ? "已取消" : "未支付",
                "payStyle", paid ? s(r, "payStyle") : "未支付", "months", s(r, "months"), "payEndDate", s(r, "payEndDate"),
                "createDate", r.get("createDate"), "paymentOrder", r.get("paymentOrder"), "parkName", p.get("parkname"),
                "parkId", p.get("id"), "parkno", p.get("parkno"), "comeTime", s(r, "comeTime"), "goouttime", s(r, "goouttime"),
                "stoptimes", s(r, "stoptimes"));
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> out = map("result", "true", "content", "");
        out.putAll(map(kv));
        return out;
    }

    private static Map<String, Object> no(String content) {
        return map("result", "false", "content", content);
    }

    private static String s(Map<String, Object> r, String k) {
        return r.get(k) == null ? "" : String.valueOf(r.get(k));
    }
}
