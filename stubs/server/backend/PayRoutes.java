/*
 * Part of the backend stand-in (see Backend): the paths of the fees, electricity, checkout and payment.
 * A direct buy (fees, an electricity top-up, a service product, a repair's fee) is kept in "directBuys"
 * until the single-order checkout turns it into an order of the shared "orders" table; payment prepares
 * a record in "payments" for any order there. The bank's image server (raw socket, port 8000) is here too.
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.where;

import java.io.DataInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayRoutes {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private PayRoutes() {
    }

    public static void register() {
        Backend.on("/paymentProject/list.jhtml", q -> {
            Map<String, Object> house = house(q);
            return house == null ? error(Backend.member(q) == null ? "请重新登录" : "请先绑定房屋") : map("type", "success",
                    "content", "", "paymentProjects", where("feeProjects", "communityId", house.get("communityId")));
        });
        Backend.on("/paymentProject/detail.jhtml", q -> {
            Map<String, Object> house = house(q);
            if (house == null) {
                return error("请先绑定房屋");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : where("feeBills", "houseId", house.get("id"))) {
                if (q.p("id").equals(b.get("projectId"))) {
                    List<Map<String, Object>> ex = new ArrayList<>();
                    for (Map<String, Object> e : list(b.get("expenses"))) {
                        ex.add(CoreRoutes.with(e, "RmID", house.get("synRmid")));
                    }
                    out.add(map("id", b.get("id"), "name", b.get("name"), "expenses", ex));
                }
            }
            return map("type", "success", "content", "", "payments", out);
        });
        Backend.on("/propertyPayment/record.jhtml", q -> {
            Map<String, Object> house = house(q);
            if (house == null) {
                return error("请先绑定房屋");
            }
            Map<String, Object> c = find("communities", "communityId", house.get("communityId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : page("propertyPayments", house, q.p("lastId"))) {
                rows.add(map("id", r.get("id"), "sn", r.get("sn"), "name", r.get("name"), "paymentDate", r.get("paymentDate"),
                        "amountPaid", r.get("amountPaid"), "paymentPluginId", r.get("paymentPluginId"),
                        "communityName", c.get("comname"), "buildingNo", house.get("buildingNo"),
                        "unitNo", house.get("unitNo"), "roomNo", house.get("roomNo")));
            }
            return map("type", "success", "content", "", "propertyPaymentRecords", rows);
        });
        Backend.on("/propertyPayment/detail.jhtml", q -> {
            Map<String, Object> r = record("propertyPayments", q);
            return r == null ? error("缴费记录不存在") : CoreRoutes.with(r, "type", "success", "content", "");
        });
        Backend.on("/paymentProject/electricPay.jhtml", q -> {
            Map<String, Object> house = house(q);
            Map<String, Object> card = house == null ? null : find("electricCards", "houseId", house.get("id"));
            Map<String, Object> project = find("feeProjects", "id", q.p("id"));
            if (card == null || project == null || !"electric".equals(project.get("paymentType"))) {
                return error(house == null ? "请先绑定房屋" : "该房屋未开通电卡");
            }
            Map<String, Object> p = find("products", "category", "electric");
            return map("type", "success", "name", card.get("name"), "meter", card.get("meter"),
                    "products", Arrays.asList(map("id", p.get("id"), "price", p.get("price"))));
        });
        Backend.on("/electricRecord/electricRecord.jhtml", q -> {
            Map<String, Object> house = house(q);
            if (house == null) {
                return error("请先绑定房屋");
            }
            Map<String, Map<String, Object>> months = new LinkedHashMap<>();
            for (Map<String, Object> r : page("electricRecords", house, q.p("lastId"))) {
                String date = String.valueOf(r.get("payDate"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
                list(months.computeIfAbsent(date.substring(0, 7), k -> map("month", k, "lists", new ArrayList<>()))
                        .get("lists")).add(map("id", r.get("id"), "amount", r.get("amount"), "status", r.get("status"),
                        "payDate", date, "doorNo", house.get("buildingNo") + "-" + house.get("unitNo") + "-" + house.get("roomNo"),
                        "week", WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]));
            }
            return map("type", "success", "content", "", "electricRecords", new ArrayList<>(months.values()));
        });
        Backend.on("/electricRecord/electricDetail.jhtml", q -> {
            Map<String, Object> r = record("electricRecords", q);
            Map<String, Object> card = r == null ? null : find("electricCards", "houseId", r.get("houseId"));
            return r == null ? error("购电记录不存在") : CoreRoutes.with(r, "type", "success", "payStatus", r.get("status"),
                    "name", card.get("name"), "meterNo", card.get("meter"));
        });
        Backend.on("/life_service/content.jhtml", q -> {
            Map<String, Object> p = find("products", "id", q.p("productId"));
            if (p == null) {
                return error("商品不存在");
            }
            List<Map<String, Object>> images = new ArrayList<>();
            for (Object src : list(p.getOrDefault("images", Arrays.asList(p.get("image"))))) {
                images.add(map("source", src));
            }
            return map("type", "success", "productImages", images, "introduction", p.getOrDefault("introduction", ""),
                    "productCommunity", map("price", p.get("price"), "product", map("id", p.get("id"), "name", p.get("name"))),
                    "servicePrice", p.getOrDefault("servicePrice", 0), "alertContent", p.getOrDefault("alertContent", ""));
        });
        Backend.on("/cart/directBuy.jhtml", PayRoutes::directBuy);
        Backend.on("/member/order/calculateProduct.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> buy = null;
            for (Map<String, Object> b : where("directBuys", "ids", q.p("ids"))) {
                buy = m != null && m.get("id").equals(b.get("memberId")) ? b : buy;
            }
            if (buy == null) {
                return error(m == null ? "请重新登录" : "订单已失效，请重新下单");
            }
            BigDecimal price = dec(buy.get("amount"));
            long points = num(m.get("point")), integral = num(q.p("integral"));
            long max = points < 100 ? 0 : Math.min(points, price.movePointRight(2).longValue());
            if (integral > max) {
                return error("积分不足");
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> i : list(buy.get("items"))) {
                items.add(CoreRoutes.with(i, "fullName", i.get("name") + (i.get("specs").equals("") ? "" : " [" + i.get("specs") + "]"),
                        "payamount", dec(i.get("price")).multiply(dec(i.get("quantity")))));
            }
            return map("type", "success", "content", "", "cartToken", buy.get("token"), "price", price,
                    "amountPayable", price.subtract(BigDecimal.valueOf(integral, 2)), "isUseIntegral", "true",
                    "orderMaxIntegral", max, "usableIntegral", points, "deductible", BigDecimal.valueOf(max, 2),
                    "isProvideInvoices", String.valueOf(!"electric".equals(buy.get("type"))), "cartItems", items);
        });
        Backend.on("/member/order/createOrder.jhtml", PayRoutes::createOrder);
        Backend.on("/shopping/order/amountPayable.jhtml", q -> {
            Object orders = payable(q);
            return orders instanceof String ? error((String) orders) : map("type", "success", "content", "",
                    "amountPayable", sum(list(orders)));
        });
        Backend.on("/payment/payment.jhtml", PayRoutes::payment);
        Backend.on("/bankPay/bankLogin.jhtml", q -> {
            Map<String, Object> pay = find("payments", "sn", q.p("sn"));
            Map<String, Object> m = find("members", "username", q.p("phone"));
            String body;
            if (m == null || !q.p("password").equals(m.get("uhomePassword"))) {
                body = "<p>登录失败：账号或密码错误</p>";
            } else if (pay == null || !m.get("id").equals(pay.get("memberId")) || !q.p("projectSn").equals(pay.get("projectSn"))) {
                body = "<p>支付单不存在</p>";
            } else {
                body = "<p>" + m.get("name") + "，您好</p><p>支付单号：" + pay.get("sn") + "</p><p>支付金额：¥" + pay.get("amount")
                        + "</p><button onclick=\"jsObj.Scan('')\">扫码</button><button onclick=\"jsObj.UploadImgs(1)\">上传凭证</button>"
                        + "<button onclick=\"jsObj.CallPhone('95595')\">客服电话</button>";
            }
            return "<html><head><meta charset=\"utf-8\"><title>光大银行在线支付</title><script>function receiveFromHtml(s){}"
                    + "function uploadImgsBack(u){}function scanBle(m){}</script></head><body>" + body + "</body></html>";
        });
    }

    /** The bank's image server: a name (writeUTF), a length (writeLong), then the bytes, kept as an image path. */
    public static void startMore() throws Exception {
        ServerSocket server = new ServerSocket(8000);
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    String name = in.readUTF();
                    byte[] data = new byte[(int) in.readLong()];
                    in.readFully(data);
                    if (name.matches("[\\w.-]+")) {
                        Backend.putFile("/images/upload_mobile/" + name, data);
                        Backend.log("image server took " + name + " (" + data.length + " bytes)");
                    }
                } catch (Exception e) {
                    Backend.log("image server: " + e);
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static Object directBuy(Req q) {
        Map<String, Object> m = Backend.member(q);
        Map<String, Object> house = house(q);
        if (m == null) {
            return error("请重新登录");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        String type;
        BigDecimal amount = BigDecimal.ZERO;
        if (!q.p("payfeesIds").isEmpty()) {
            type = "fee";
            String[] ids = q.p("ids").split(","), groups = q.p("payfeesIds").split(",");
            for (int i = 0; i < ids.length; i++) {
                Map<String, Object> bill = find("feeBills", "id", ids[i]);
                if (bill == null || house == null || !bill.get("houseId").equals(house.get("id")) || i >= groups.length) {
                    return error("缴费项目不存在");
                }
                BigDecimal sum = BigDecimal.ZERO;
                List<String> specs = new ArrayList<>();
                for (String e : groups[i].split("_")) {
                    Map<String, Object> ex = null;
                    for (Map<String, Object> x : list(bill.get("expenses"))) {
                        ex = e.equals(x.get("CBiIIItemID")) ? x : ex;
                    }
                    if (ex == null) {
                        return error("缴费项目不存在");
                    }
                    sum = sum.add(dec(ex.get("ActualAmount")));
                    specs.add(ex.get("StartTime") + "-" + ex.get("EndTime"));
                }
                amount = amount.add(sum);
                items.add(item(bill.get("id"), bill.get("name"), find("feeProjects", "id", bill.get("projectId")).get("icon"),
                        sum, String.join(",", specs)));
            }
        } else {
            Map<String, Object> p = find("products", "id", q.p("ids"));
            type = !q.p("repairId").isEmpty() ? "repair" : p == null ? "" : String.valueOf(p.get("category"));
            try {
                amount = new BigDecimal(q.p("amounts"));
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            if ((p == null && type.isEmpty()) || amount.signum() <= 0) {
                return error(p == null && type.isEmpty() ? "商品不存在" : "金额不正确");
            }
            items.add(item(q.p("ids"), p == null ? "维修费用" : p.get("name"), p == null ? "" : p.get("image"), amount,
                    q.p("dwDate")));
        }
        Map<String, Object> buy = map("id", Backend.newId(), "memberId", m.get("id"), "ids", q.p("ids"), "type", type,
                "amount", amount, "items", items, "token", "T" + Backend.newId(), "repairId", q.p("repairId"),
                "payfeesIds", q.p("payfeesIds"));
        Backend.table("directBuys").add(buy);
        return map("type", "success", "content", "", "receiverId", buy.get("id"));
    }

    private static Object createOrder(Req q) {
        Map<String, Object> m = Backend.member(q);
        Map<String, Object> buy = find("directBuys", "id", q.p("receiverId"));
        if (m == null || buy == null || !m.get("id").equals(buy.get("memberId")) || !q.p("ids").equals(buy.get("ids"))) {
            return error(m == null ? "请重新登录" : "订单已失效，请重新下单");
        }
        if (!q.p("cartToken").equals(buy.get("token"))) {
            return error("订单信息已变更，请重新结算");
        }
        long points = num(m.get("point")), integral = num(q.p("integral"));
        BigDecimal price = dec(buy.get("amount")), payable = price.subtract(BigDecimal.valueOf(integral, 2));
        if (integral > points || (integral > 0 && points < 100) || payable.signum() < 0) {
            return error("积分不足");
        }
        m.put("point", String.valueOf(points - integral));
        Backend.table("directBuys").remove(buy);
        Map<String, Object> house = find("houses", "id", m.get("houseId"));
        Map<String, Object> c = house == null ? null : find("communities", "communityId", house.get("communityId"));
        Map<String, Object> p = find("products", "id", list(buy.get("items")).get(0).get("productId"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String sn = now.replaceAll("\\D", "").substring(0, 8) + Backend.newId();
        Map<String, Object> order = map("id", Backend.newId(), "sn", sn, "memberId", m.get("id"), "kind", "service",
                "status", payable.signum() == 0 ? "unshipped" : "unpaid", "amount", payable.doubleValue(), "freight", 0L,
                "createDate", now, "shopId", p == null ? "P13-S2" : p.get("shopId"),
                "shopName", p == null ? "物业服务中心" : p.get("shopName"), "items", buy.get("items"),
                "receiver", house == null ? null : map("name", m.get("name"), "phone", m.get("mobile"), "address",
                        c.get("comname") + "" + house.get("buildingNo") + "号楼" + house.get("unitNo") + "单元" + house.get("roomNo")),
                "shippingMethod", "", "memo", "", "serviceType", buy.get("type"), "price", price.doubleValue(),
                "point", integral, "payfeesIds", buy.get("payfeesIds"), "repairId", buy.get("repairId"),
                "invoice", !"true".equals(q.p("isInvoice")) ? null : map("invoiceType", q.p("invoiceType"),
                        "invoiceTitle", q.p("invoiceTitle").isEmpty() ? "个人" : q.p("invoiceTitle"), "taxNo", q.p("taxNo"),
                        "mail", q.p("mail"), "invoiceContent", q.p("invoiceContent")));
        Backend.table("orders").add(order);
        if ("electric".equals(buy.get("type")) && house != null) {
            Map<String, Object> card = find("electricCards", "houseId", house.get("id"));
            Backend.table("electricRecords").add(map("id", Backend.newId(), "houseId", house.get("id"), "sn", sn,
                    "amount", price.toPlainString(), "status", "wait", "payDate", now, "paymentMethod", "",
                    "point", "0", "surplusElectric", card == null ? "0" : card.get("surplusElectric")));
        }
        return map("type", "success", "content", sn);
    }

    private static Object payment(Req q) {
        Object orders = payable(q);
        String plugin = q.p("paymentPluginId");
        if (orders instanceof String) {
            return map("result", "false", "content", orders);
        }
        if (!Arrays.asList("alipayDirectPlugin", "wechatPayPlugin", "guangdaPayPlugin").contains(plugin)) {
            return map("result", "false", "content", "不支持的支付方式");
        }
        Map<String, Object> m = Backend.member(q);
        Map<String, Object> house = find("houses", "id", m.get("houseId"));
        String sn = "PAY" + Backend.newId();
        BigDecimal amount = sum(list(orders));
        Map<String, Object> pay = map("sn", sn, "memberId", m.get("id"), "orderSns", q.p("sns"), "plugin", plugin,
                "amount", amount, "status", "wait", "projectSn", "PRJ" + (house == null ? "0" : house.get("communityId")));
        Backend.table("payments").add(pay);
        if (plugin.startsWith("guangda")) {
            return map("result", "true", "sn", sn, "projectSn", pay.get("projectSn"));
        }
        Map<String, Object> params = plugin.startsWith("alipay")
                ? map("pay", "out_trade_no=" + sn + "&total_amount=" + amount + "&subject=优家助手订单")
                : map("appid", "wx13ulifeshop", "partnerid", "1313131313", "prepayid", "wx" + sn, "package", "Sign=WXPay",
                "noncestr", "N" + Backend.newId(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "sign", Integer.toHexString((sn + amount).hashCode()), "sn", sn);
        return map("result", "true", "parameterMap", params);
    }

    /** The request's unpaid orders of its member (sns, comma separated), or why they can't be paid. */
    private static Object payable(Req q) {
        Map<String, Object> m = Backend.member(q);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String sn : q.p("sns").split(",")) {
            Map<String, Object> o = find("orders", "sn", sn);
            if (m == null || o == null || !String.valueOf(m.get("id")).equals(String.valueOf(o.get("memberId")))) {
                return m == null ? "请重新登录" : "订单不存在";
            }
            if (!"unpaid".equals(o.get("status"))) {
                return "订单已支付或已取消";
            }
            out.add(o);
        }
        return out;
    }

    private static BigDecimal sum(List<Map<String, Object>> orders) {
        BigDecimal s = BigDecimal.ZERO;
        for (Map<String, Object> o : orders) {
            s = s.add(dec(o.get("amount")));
        }
        return s.setScale(2, RoundingMode.HALF_UP);
    }

    /** The house of the request's member (sessionId or custId), or null. */
    private static Map<String, Object> house(Req q) {
        Map<String, Object> m = Backend.member(q);
        return m == null ? null : find("houses", "id", m.get("houseId"));
    }

    /** A record of the member's house from a table, by the request's id. */
    private static Map<String, Object> record(String table, Req q) {
        Map<String, Object> house = house(q), r = find(table, "id", q.p("id"));
        return house == null || r == null || !house.get("id").equals(r.get("houseId")) ? null : r;
    }

    /** Ten records of the house, newest (highest id) first, after lastId ("0": from the start). */
    private static List<Map<String, Object>> page(String table, Map<String, Object> house, String lastId) {
        List<Map<String, Object>> rows = new ArrayList<>(where(table, "houseId", house.get("id")));
        rows.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("id")), Long.parseLong((String) a.get("id"))));
        long last = lastId.isEmpty() || lastId.equals("0") ? Long.MAX_VALUE : Long.parseLong(lastId);
        rows.removeIf(r -> Long.parseLong((String) r.get("id")) >= last);
        return rows.subList(0, Math.min(10, rows.size()));
    }

    private static Map<String, Object> item(Object productId, Object name, Object image, BigDecimal price, String specs) {
        return map("id", Backend.newId(), "productId", productId, "name", name, "image", image, "price", price.doubleValue(),
                "quantity", 1L, "specs", specs);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) o;
    }

    private static long num(Object v) {
        return String.valueOf(v).isEmpty() ? 0 : (long) Double.parseDouble(String.valueOf(v));
    }

    private static BigDecimal dec(Object v) {
        return new BigDecimal(String.valueOf(v));
    }
}
