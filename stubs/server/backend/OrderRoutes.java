/*
 * Part of the backend stand-in (see Backend): the paths of the orders, after-sales, delivery tracking, points.
 * The member's orders (shared table "orders") by state with their details, cancel, delete and confirm
 * receipt (which credits the order's points); after-sale requests (table "afterSales") with their
 * reasons, items, detail, revoke and return shipping; the shipments of an order and the courier's
 * tracking query that their deliveryCorpUrl points at; the points balance, rule and redemption records,
 * and the pages of the rule, the coupons to exchange and the member's coupons.
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.now;
import static backend.Backend.where;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class OrderRoutes {
    private static final int PAGE = 10;
    private static final long HOUR = 3600_000L;
    /** myOrder.jhtml's status parameter → the order status it lists ("" = all). */
    private static final String[] TABS = {"", "unpaid", "unshipped", "shipped", "completed"};

    private OrderRoutes() {
    }

    public static void register() {
        Backend.on("/shopping/order/myOrder.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("请重新登录");
            }
            int tab = q.p("status").matches("[0-4]") ? Integer.parseInt(q.p("status")) : 0;
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> o : where("orders", "memberId", m.get("id"))) {
                if (tab == 0 || TABS[tab].equals(o.get("status"))) {
                    mine.add(o);
                }
            }
            mine.sort((a, b) -> String.valueOf(b.get("createDate")).compareTo(String.valueOf(a.get("createDate"))));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : page(mine, q.p("lastId"))) {
                List<Object> items = new ArrayList<>();
                long count = 0;
                for (Map<String, Object> i : items(o)) {
                    items.add(map("price", money(i.get("price")), "thumbnail", i.get("image"), "name", i.get("name"),
                            "quantity", (long) num(i.get("quantity")), "productType", productType(o)));
                    count += (long) num(i.get("quantity"));
                }
                Map<String, Object> row = statuses(o);
                row.putAll(map("id", o.get("id"), "sn", o.get("sn"), "quantitys", count, "isExpired", expired(o),
                        "isInvoice", o.get("invoice") != null, "amountPaid", money(paid(o)),
                        "integral", (long) num(o.get("integral")), "point", (long) num(o.get("point")),
                        "isUnCompleteRefundsAppl", openAfterSale(o), "orderItem", items, "createDate", o.get("createDate"),
                        "invoiceTitle", invoice(o, "invoiceTitle"), "invoiceContent", invoice(o, "invoiceContent"),
                        "pickCode", text(o.get("pickCode")), "supplierId", o.get("shopId"), "supplierName", o.get("shopName"),
                        "productType", productType(o)));
                out.add(row);
            }
            return map("type", "success", "content", "", "orders", out);
        });
        Backend.on("/member/order/orderDetail.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> o = order(m, q.p("sn"));
            if (o == null) {
                return error(m == null ? "请重新登录" : "订单不存在");
            }
            Map<String, Object> receiver = o.get("receiver") instanceof Map ? cast(o.get("receiver")) : map();
            List<Object> items = new ArrayList<>();
            double price = 0;
            for (Map<String, Object> i : items(o)) {
                Map<String, Object> a = afterSale(i.get("id"), false);
                Map<String, Object> row = map("price", money(i.get("price")), "thumbnail", i.get("image"), "name", i.get("name"),
                        "fullName", fullName(i), "quantity", (long) num(i.get("quantity")), "orderItemId", i.get("id"),
                        "productId", i.get("productId"), "productType", productType(o), "isRefundsAppl", a != null);
                if (a != null) {
                    row.putAll(map("refundsApplId", a.get("id"), "serviceType", a.get("serviceType"), "handleStatus", a.get("handleStatus")));
                }
                items.add(row);
                price += num(i.get("price")) * num(i.get("quantity"));
            }
            String status = String.valueOf(o.get("status"));
            Map<String, Object> d = statuses(o);
            d.putAll(map("sn", o.get("sn"), "isExpired", expired(o), "orderLogs", map("create", o.get("createDate"),
                            "payment", text(o.get("paymentDate")), "shipping", text(o.get("shippingDate")),
                            "complete", text(o.get("completeDate")), "cancel", text(o.get("cancelDate"))),
                    "isShippedComplete", !status.equals("unpaid") && !status.equals("unshipped") && !status.equals("cancelled"),
                    "isHandleRefundsAppl", openAfterSale(o), "expire", status.equals("unpaid") ? stamp(o, "expire", HOUR / 2) : 0,
                    "completeTime", status.equals("shipped") ? stamp(o, "completeTime", 240 * HOUR) : 0,
                    "price", money(price), "freight", money(o.get("freight")), "integralAmount", money(o.get("integralAmount")),
                    "couponDiscount", money(o.get("couponDiscount")), "amount", money(o.get("amount")),
                    "amountPaid", money(paid(o)), "amountPayable", money(status.equals("unpaid") ? num(o.get("amount")) : 0),
                    "point", (long) num(o.get("point")), "pickCode", text(o.get("pickCode")),
                    "isHasDelivery", !text(o.get("deliveryAddress")).isEmpty(), "deliveryAddress", text(o.get("deliveryAddress")),
                    "consignee", text(receiver.get("name")), "phone", text(receiver.get("phone")), "areaName", text(receiver.get("areaName")),
                    "address", text(receiver.get("address")), "purchaser", m.get("name"),
                    "mobile", receiver.isEmpty() ? m.get("mobile") : receiver.get("phone"),
                    "isInvoice", o.get("invoice") != null, "isProvideInvoices", true, "invoiceType", invoice(o, "invoiceType"),
                    "invoiceTitle", invoice(o, "invoiceTitle"), "invoiceContent", invoice(o, "invoiceContent"),
                    "taxNo", invoice(o, "taxNo"), "mail", invoice(o, "mail"), "supplierPhone", shopPhone(o),
                    "servicePhone", settings().get("servicePhone"), "shippingMethodName", text(o.get("shippingMethod")),
                    "memo", text(o.get("memo")), "orderItem", items));
            return map("type", "success", "content", "", "orderDetail", d);
        });
        Backend.on("/shopping/order/cancel.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            List<Map<String, Object>> orders = new ArrayList<>();
            for (String sn : q.p("sns").split(",")) {
                Map<String, Object> o = order(m, sn);
                if (o == null || !"unpaid".equals(o.get("status"))) {
                    return error(o == null ? "订单不存在" : isPaid(o) ? "订单已支付，不能取消" : "订单已关闭");
                }
                orders.add(o);
            }
            for (Map<String, Object> o : orders) {
                o.put("status", "cancelled");
                o.put("cancelDate", now());
            }
            return map("type", "success", "content", "取消订单成功");
        });
        Backend.on("/shopping/order/delete.jhtml", q -> {
            Map<String, Object> o = order(Backend.member(q), q.p("sn"));
            if (o == null || !Arrays.asList("completed", "cancelled").contains(o.get("status")) && !"true".equals(expired(o))) {
                return error(o == null ? "订单不存在" : "只能删除已完成或已关闭的订单");
            }
            Backend.table("orders").remove(o);
            return map("type", "success", "content", "删除订单成功");
        });
        Backend.on("/member/order/complete.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> o = order(m, q.p("sn"));
            if (o == null || !"shipped".equals(o.get("status"))) {
                return error(o == null ? "订单不存在" : "订单尚未发货");
            } else if (openAfterSale(o)) {
                return error("当前有未完成的售后单");
            }
            o.put("status", "completed");
            o.put("completeDate", now());
            m.put("point", String.valueOf((long) num(m.get("point")) + (long) num(o.get("point"))));
            return map("type", "success", "content", "确认收货成功");
        });
        Backend.on("/member/order/delivery.jhtml", q -> {
            Map<String, Object> o = order(Backend.member(q), q.p("sn"));
            if (o == null) {
                return error("订单不存在");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : where("shipments", "orderId", o.get("id"))) {
                Map<String, Object> corp = find("deliveryCorps", "id", s.get("deliveryCorpId"));
                List<Object> shipped = new ArrayList<>();
                for (Object x : (List<?>) s.get("items")) {
                    Map<String, Object> i = item(o, cast(x).get("orderItemId"));
                    shipped.add(map("productSn", i.get("productId"), "productName", fullName(i),
                            "quantity", (long) num(cast(x).get("quantity")), "image", i.get("image")));
                }
                out.add(map("deliveryCorp", corp.get("name"), "deliveryCorpCode", corp.get("code"),
                        "deliveryCorpUrl", settings().get("deliveryCorpUrl"), "trackingNo", s.get("trackingNo"), "shippingItem", shipped));
            }
            return map("type", "success", "content", "", "deliverys", out);
        });
        Backend.on("/express/query.jhtml", q -> {
            if (!String.valueOf(q.header("Authorization")).startsWith("APPCODE ")) {
                return map("status", "205", "msg", "没有权限");
            }
            for (Map<String, Object> s : where("shipments", "trackingNo", q.p("nu"))) {
                Map<String, Object> corp = find("deliveryCorps", "id", s.get("deliveryCorpId"));
                if (corp != null && corp.get("code").equals(q.p("com"))) {
                    List<Object> trace = trace(s, find("orders", "id", s.get("orderId")), corp);
                    if (!trace.isEmpty()) {
                        return map("status", "0", "msg", "ok", "data", map("info", map("context", trace)));
                    }
                }
            }
            return map("status", "-3", "msg", "暂无物流信息");
        });

        Backend.on("/member/customer/orderItems.jhtml", q -> {
            Map<String, Object> o = order(Backend.member(q), q.p("sn"));
            if (o == null) {
                return error("订单不存在");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> i : isPaid(o) ? items(o) : new ArrayList<Map<String, Object>>()) {
                if (!taken(i.get("id"))) {
                    out.add(map("orderItemId", i.get("id"), "image", i.get("image"), "productFullName", fullName(i),
                            "quantity", (long) num(i.get("quantity")), "isSelection", "false"));
                }
            }
            return map("type", "success", "content", "", "orderItems", out);
        });
        Backend.on("/member/customer/calculate.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            List<Object> out = new ArrayList<>();
            Object sn = null;
            for (String id : q.p("orderItemIds").split(",")) {
                Map<String, Object> o = itemOrder(m, id);
                if (o == null) {
                    return error("商品不存在");
                }
                Map<String, Object> i = item(o, id);
                sn = o.get("sn");
                out.add(map("image", i.get("image"), "quantity", (long) num(i.get("quantity")), "productFullName", fullName(i)));
            }
            return map("type", "success", "content", "", "sn", sn, "orderItems", out);
        });
        Backend.on("/member/customer/reasons.jhtml", q -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : where("refundReasons", "serviceType", q.p("serviceType"))) {
                if (r.get("isReceived").equals(q.p("isReceived"))) {
                    out.add(map("name", r.get("name")));
                }
            }
            return out.isEmpty() ? error("售后类型错误") : map("type", "success", "content", "", "reasons", out);
        });
        Backend.on("/member/customer/save.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            String bad = checkForm(q);
            List<Map<String, Object>> orders = new ArrayList<>();
            for (String id : q.p("orderItemIds").split(",")) {
                Map<String, Object> o = itemOrder(m, id);
                if (bad == null && (o == null || !isPaid(o))) {
                    bad = "该商品不能申请售后";
                } else if (bad == null && taken(id)) {
                    bad = "该商品已在售后处理中";
                }
                orders.add(o);
            }
            if (bad != null) {
                return error(bad);
            }
            String[] ids = q.p("orderItemIds").split(",");
            for (int k = 0; k < ids.length; k++) {
                Backend.table("afterSales").add(map("id", "A" + Backend.newId(), "memberId", m.get("id"),
                        "orderId", orders.get(k).get("id"), "orderItemId", ids[k], "serviceType", q.p("serviceType"),
                        "isReceived", q.p("isReceived"), "reason", q.p("reason"), "description", q.p("description"),
                        "image", q.p("image"), "handleStatus", "pending", "refuse", "", "createDate", now(), "modifyDate", now(),
                        "deliveryCorpId", "", "trackingNo", ""));
            }
            return map("type", "success", "content", "提交成功");
        });
        Backend.on("/member/customer/update.jhtml", q -> {
            Map<String, Object> a = mine(q);
            String bad = a == null ? "售后单不存在" : !"pending".equals(a.get("handleStatus")) ? "商家已处理，不能修改" : checkForm(q);
            if (bad != null) {
                return error(bad);
            }
            for (String k : Arrays.asList("serviceType", "isReceived", "reason", "description", "image")) {
                a.put(k, q.p(k));
            }
            a.put("modifyDate", now());
            return map("type", "success", "content", "修改成功");
        });
        Backend.on("/member/customer/detail.jhtml", q -> {
            Map<String, Object> a = mine(q);
            return a == null || find("orders", "id", a.get("orderId")) == null ? error("售后单不存在") : afterSaleJson(a);
        });
        Backend.on("/member/customer/list.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("请重新登录");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : where("afterSales", "memberId", m.get("id"))) {
                if (find("orders", "id", a.get("orderId")) != null) {
                    out.add(0, afterSaleJson(a));
                }
            }
            return map("type", "success", "content", "", "refundsAppls", out);
        });
        Backend.on("/member/customer/revoke.jhtml", q -> {
            Map<String, Object> a = mine(q);
            boolean unsent = "agree".equals(a == null ? null : a.get("handleStatus")) && text(a.get("trackingNo")).isEmpty();
            if (a == null || !"pending".equals(a.get("handleStatus")) && !unsent) {
                return error(a == null ? "售后单不存在" : "当前状态不能撤销");
            }
            a.put("handleStatus", "revoke");
            a.put("modifyDate", now());
            return map("type", "success", "content", "撤销成功");
        });
        Backend.on("/member/customer/deliveryCorp.jhtml", q -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : Backend.table("deliveryCorps")) {
                out.add(map("id", c.get("id"), "name", c.get("name"), "code", c.get("code"), "url", settings().get("deliveryCorpUrl")));
            }
            return map("type", "success", "content", "", "deliveryCorps", out);
        });
        Backend.on("/member/customer/returns.jhtml", q -> {
            Map<String, Object> a = mine(q);
            if (a == null || !"returnGoods".equals(a.get("serviceType")) || !"agree".equals(a.get("handleStatus"))) {
                return error("当前不能填写退货物流");
            } else if (find("deliveryCorps", "id", q.p("deliveryCorpId")) == null) {
                return error("请选择物流公司");
            } else if (q.p("trackingNo").trim().isEmpty()) {
                return error("请输入物流单号");
            }
            a.put("deliveryCorpId", q.p("deliveryCorpId"));
            a.put("trackingNo", q.p("trackingNo").trim());
            a.put("modifyDate", now());
            return map("type", "success", "content", "添加成功");
        });

        Backend.on("/integral/integral.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            return m == null ? error("请重新登录") : map("type", "success", "content", "",
                    "point", (long) num(m.get("point")), "lockedPoint", (long) num(m.get("lockedPoint")));
        });
        Backend.on("/exchange/rule.jhtml", q -> {
            Map<String, Object> s = settings();
            return Backend.member(q) == null ? error("请重新登录") : map("type", "success", "content", "",
                    "rule", s.get("rule"), "exchangeUrl", s.get("exchangeUrl"), "recordUrl", s.get("recordUrl"));
        });
        Backend.on("/integral/record.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("请重新登录");
            }
            List<Map<String, Object>> mine = where("pointRecords", "memberId", m.get("id"));
            mine.sort((a, b) -> String.valueOf(b.get("createDate")).compareTo(String.valueOf(a.get("createDate"))));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : page(mine, q.p("lastId"))) {
                out.add(map("id", r.get("id"), "integral", (long) num(r.get("integral")), "createDate", r.get("createDate"),
                        "orderItem", Arrays.asList(map("name", r.get("name")))));
            }
            return map("type", "success", "content", "", "orders", out);
        });
        Backend.on("/integral/rule.html", CoreRoutes::page);
        Backend.on("/exchange/coupon.html", CoreRoutes::page);
        Backend.on("/exchange/myCoupon.html", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return NoticeRoutes.page("我的优惠券", "请重新登录");
            }
            StringBuilder body = new StringBuilder();
            for (Map<String, Object> r : where("pointRecords", "memberId", m.get("id"))) {
                body.append(r.get("name")).append(" ").append(r.get("createDate")).append("<p>");
            }
            return NoticeRoutes.page("我的优惠券", body.length() == 0 ? "暂无优惠券" : body.toString());
        });
    }

    /** The member's order with this sn, or null. */
    private static Map<String, Object> order(Map<String, Object> m, String sn) {
        Map<String, Object> o = find("orders", "sn", sn);
        return m == null || o == null || !String.valueOf(m.get("id")).equals(String.valueOf(o.get("memberId"))) ? null : o;
    }

    /** The member's order that holds this order item, or null. */
    private static Map<String, Object> itemOrder(Map<String, Object> m, String itemId) {
        for (Map<String, Object> o : m == null ? new ArrayList<Map<String, Object>>() : where("orders", "memberId", m.get("id"))) {
            if (item(o, itemId) != null) {
                return o;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> o) {
        return (List<Map<String, Object>>) o.get("items");
    }

    private static Map<String, Object> item(Map<String, Object> o, Object id) {
        for (Map<String, Object> i : items(o)) {
            if (String.valueOf(i.get("id")).equals(String.valueOf(id))) {
                return i;
            }
        }
        return null;
    }

    /** The item's latest after-sale that is not revoked (open only: pending or agreed), or null. */
    private static Map<String, Object> afterSale(Object itemId, boolean open) {
        Map<String, Object> last = null;
        for (Map<String, Object> a : where("afterSales", "orderItemId", itemId)) {
            if (!"revoke".equals(a.get("handleStatus"))) {
                last = a;
            }
        }
        return last == null || open && !Arrays.asList("pending", "agree").contains(last.get("handleStatus")) ? null : last;
    }

    /** Whether the item has an after-sale that bars a new one (any but a refused or revoked one). */
    private static boolean taken(Object itemId) {
        Map<String, Object> a = afterSale(itemId, false);
        return a != null && !"refuse".equals(a.get("handleStatus"));
    }

    private static boolean openAfterSale(Map<String, Object> o) {
        for (Map<String, Object> i : items(o)) {
            if (afterSale(i.get("id"), true) != null) {
                return true;
            }
        }
        return false;
    }

    /** The member's after-sale the request's id names, or null. */
    private static Map<String, Object> mine(Req q) {
        Map<String, Object> m = Backend.member(q);
        Map<String, Object> a = find("afterSales", "id", q.p("id"));
        return m == null || a == null || !String.valueOf(m.get("id")).equals(String.valueOf(a.get("memberId"))) ? null : a;
    }

    private static String checkForm(Req q) {
        if (!Arrays.asList("refund", "returnGoods").contains(q.p("serviceType"))) {
            return "售后类型错误";
        }
        return q.p("reason").trim().isEmpty() ? "请选择退款原因" : null;
    }

    private static Map<String, Object> afterSaleJson(Map<String, Object> a) {
        Map<String, Object> o = find("orders", "id", a.get("orderId"));
        Map<String, Object> i = item(o, a.get("orderItemId"));
        Map<String, Object> corp = find("deliveryCorps", "id", a.get("deliveryCorpId"));
        boolean returns = "returnGoods".equals(a.get("serviceType")) && Arrays.asList("agree", "complete").contains(a.get("handleStatus"));
        Map<String, Object> out = map("type", "success", "content", "", "id", a.get("id"), "sn", "T" + a.get("id"),
                "serviceType", a.get("serviceType"), "handleStatus", a.get("handleStatus"), "returns", returns,
                "returnsId", a.get("id"), "deliveryCorp", corp == null ? "" : corp.get("name"), "trackingNo", a.get("trackingNo"),
                "refuse", a.get("refuse"), "orderStatus", statuses(o).get("orderStatus"), "supplierPhone", shopPhone(o),
                "servicePhone", settings().get("servicePhone"), "createDate", a.get("createDate"), "modifyDate", a.get("modifyDate"),
                "reason", a.get("reason"), "description", a.get("description"), "image", a.get("image"),
                "isReceived", a.get("isReceived"), "orderItemId", a.get("orderItemId"), "quantity", (long) num(i.get("quantity")),
                "productId", i.get("productId"), "productSn", i.get("productId"), "productName", i.get("name"),
                "productFullName", fullName(i), "productImage", i.get("image"), "price", money(i.get("price")));
        out.put("subtotal", money(num(i.get("price")) * num(i.get("quantity"))));
        return out;
    }

    /** The courier's trace of a shipment, newest first, each line once its time has come. */
    private static List<Object> trace(Map<String, Object> s, Map<String, Object> o, Map<String, Object> corp) {
        long t = time(s.get("shipDate"));
        Map<String, Object> receiver = o != null && o.get("receiver") instanceof Map ? cast(o.get("receiver")) : map();
        List<Object[]> lines = new ArrayList<>(Arrays.asList(new Object[] {t, corp.get("name") + "已揽收，运单号" + s.get("trackingNo")},
                new Object[] {t + 6 * HOUR, "快件运输中，发往" + text(receiver.get("address"))},
                new Object[] {t + 20 * HOUR, "快件派送中，请保持电话畅通"}));
        if (o != null && "completed".equals(o.get("status"))) {
            lines.add(new Object[] {time(o.get("completeDate")), "已签收，签收人：" + text(receiver.get("name"))});
        }
        List<Object> out = new ArrayList<>();
        for (Object[] l : lines) {
            if ((long) l[0] <= System.currentTimeMillis()) {
                out.add(0, map("time", String.valueOf((long) l[0] / 1000), "desc", l[1]));
            }
        }
        return out;
    }

    /** The app's three status fields for the shared order status. */
    private static Map<String, Object> statuses(Map<String, Object> o) {
        String s = String.valueOf(o.get("status"));
        boolean paid = !s.equals("unpaid") && !s.equals("cancelled");
        return map("orderStatus", s.equals("unpaid") ? "unconfirmed" : s.equals("cancelled") || s.equals("completed") ? s : "confirmed",
                "paymentStatus", paid ? "paid" : "unpaid",
                "shippingStatus", s.equals("shipped") || s.equals("completed") ? "shipped" : "unshipped");
    }

    private static String expired(Map<String, Object> o) {
        boolean late = "unpaid".equals(o.get("status")) && stamp(o, "expire", HOUR / 2) < System.currentTimeMillis();
        return String.valueOf(late);
    }

    /** A deadline kept on the order; one that has none gets it from now on first sight. */
    private static long stamp(Map<String, Object> o, String key, long after) {
        if (o.get(key) == null) {
            o.put(key, System.currentTimeMillis() + after);
        }
        return (long) num(o.get(key));
    }

    private static boolean isPaid(Map<String, Object> o) {
        return !Arrays.asList("unpaid", "cancelled").contains(o.get("status"));
    }

    private static double paid(Map<String, Object> o) {
        return isPaid(o) ? num(o.get("amount")) : 0;
    }

    private static String productType(Map<String, Object> o) {
        return "goods".equals(o.get("kind")) ? "ordinary" : "service";
    }

    private static Object invoice(Map<String, Object> o, String key) {
        Map<String, Object> inv = o.get("invoice") instanceof Map ? cast(o.get("invoice")) : map();
        Object v = inv.get(key);
        if (v == null || v.toString().isEmpty()) {
            return key.equals("invoiceTitle") ? "个人" : key.equals("invoiceType") ? "paper" : key.equals("invoiceContent") ? "detailed" : null;
        }
        return v;
    }

    private static String fullName(Map<String, Object> i) {
        Object specs = i.get("specs");
        String s = specs instanceof List ? String.join(" ", ((List<?>) specs).stream().map(String::valueOf).toArray(String[]::new)) : text(specs);
        return i.get("name") + (s.isEmpty() ? "" : " [" + s + "]");
    }

    private static Object shopPhone(Map<String, Object> o) {
        Map<String, Object> shop = find("shops", "id", o.get("shopId"));
        return shop != null && shop.get("phone") != null ? shop.get("phone") : text(o.get("shopPhone"));
    }

    private static Map<String, Object> settings() {
        return Backend.table("orderSettings").get(0);
    }

    /** The records after the one with id lastId ("0" or unknown: from the start), one page. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String lastId) {
        int from = 0;
        for (int k = 0; k < rows.size(); k++) {
            if (String.valueOf(rows.get(k).get("id")).equals(lastId)) {
                from = k + 1;
            }
        }
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    private static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : v == null || v.toString().isEmpty() ? 0 : Double.parseDouble(v.toString());
    }

    private static String money(Object v) {
        return String.format("%.2f", num(v));
    }

    private static String text(Object v) {
        return v == null ? "" : v.toString();
    }

    private static long time(Object date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(date)).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
