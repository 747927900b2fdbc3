/*
 * Part of the backend stand-in (see Backend): the paths of the shop: special offers, product detail,
 * cart, the mall checkout that turns cart lines or a direct buy into "goods" orders of the shared
 * "orders" table, receivers with their regions, and the invoice of an order. A product record is one
 * sellable spec with a numeric id (the app parses these ids as integers); its "skus" list the ids of
 * the specs of the same goods. Shops, pick-up points (deliveryPoints), cart lines (cartItems, a
 * direct buy being a line marked direct) and regions are tables of their own. Money: 100 points = ¥1.
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;
import static backend.Backend.table;
import static backend.Backend.where;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ShopRoutes {
    private static final int PAGE = 3;
    /** Shipping method ids as the app sends them: 1 pick-up, 2 express, 3 the shop's own delivery. */
    private static final String[] METHODS = {"", "到店自提", "快递配送", "商家配送"};

    private ShopRoutes() {
    }

    public static void register() {
        Backend.on("/product/productTag.jhtml", q -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> p : table("products")) {
                if (onSale(p) && list(p.get("tags")).stream().anyMatch(t -> text(t).equals(q.p("tagId")))) {
                    all.add(p);
                }
            }
            int from = 0;
            for (int k = 0; k < all.size(); k++) {
                from = text(all.get(k).get("id")).equals(q.p("lastId")) ? k + 1 : from;
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : all.subList(from, Math.min(all.size(), from + PAGE))) {
                out.add(map("id", p.get("id"), "name", p.get("name"), "fullName", fullName(p), "image", p.get("image"),
                        "thumbnail", p.getOrDefault("thumbnail", p.get("image")), "price", money(dec(p.get("price"))),
                        "marketPrice", p.get("marketPrice"), "point", p.getOrDefault("point", 0),
                        "address", p.getOrDefault("address", ""), "isUseIntegral", text(p.getOrDefault("isUseIntegral", false))));
            }
            return map("type", "success", "content", out);
        });
        Backend.on("/shopping/product/productDetail.jhtml", q -> {
            Map<String, Object> p = find("products", "id", q.p("productId"));
            if (p == null || !onSale(p)) {
                return error("该商品已下架");
            }
            List<Object> specs = new ArrayList<>();
            for (Map<String, Object> k : specs(p)) {
                specs.add(detail(k));
            }
            return map("type", "success", "content", "", "supplierId", p.get("shopId"), "supplierName", p.get("shopName"),
                    "parameters", p.getOrDefault("parameters", new ArrayList<>()), "productDetail", specs);
        });
        Backend.on("/shopping/cart/countCart.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            return m == null ? error("请重新登录") : map("type", "success", "count", count(m));
        });
        Backend.on("/shopping/cart/addCart.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> p = find("products", "id", q.p("id"));
            boolean direct = "true".equals(q.p("isDirectBuy"));
            long n = q.p("quantity").matches("\\d{1,6}") ? Long.parseLong(q.p("quantity")) : 0;
            if (m == null || p == null || !onSale(p) || n < 1) {
                return error(m == null ? "请重新登录" : n < 1 ? "数量有误" : "该商品已下架");
            }
            Map<String, Object> line = direct ? null : mine(lines(m, false), "productId", p.get("id"));
            long total = n + (line == null ? 0 : lng(line.get("quantity")));
            if (total > lng(p.get("stock"))) {
                return error("库存不足");
            }
            if (direct) {
                table("cartItems").removeAll(lines(m, true));
            }
            if (line == null) {
                table("cartItems").add(map("id", Backend.newId(), "memberId", m.get("id"), "productId", p.get("id"),
                        "quantity", n, "direct", direct));
            } else {
                line.put("quantity", total);
            }
            return map("type", "success", "content", String.valueOf(count(m)));
        });
        Backend.on("/shopping/cart/cartList.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("请重新登录");
            }
            Map<Object, Map<String, Object>> shops = new LinkedHashMap<>();
            for (Map<String, Object> l : lines(m, false)) {
                Map<String, Object> p = find("products", "id", l.get("productId"));
                Map<String, Object> s = shops.computeIfAbsent(p.get("shopId"), id -> shopJson(find("shops", "id", id), p));
                Map<String, Object> pr = promotion(p);
                Map<String, Object> item = map("id", l.get("id"), "productId", p.get("id"), "fullName", fullName(p),
                        "image", p.get("image"), "quantity", lng(l.get("quantity")), "price", money(pr == null ? dec(p.get("price")) : dec(pr.get("price"))),
                        "isLowStock", text(lng(p.get("stock")) < lng(l.get("quantity"))), "isMarketable", text(onSale(p)),
                        "isLimitedPromotion", text(pr != null));
                if (pr != null) {
                    item.putAll(promotionJson(pr));
                }
                list(s.get("cartItem")).add(item);
            }
            return map("type", "success", "content", "", "cartList", new ArrayList<>(shops.values()));
        });
        Backend.on("/shopping/cart/editCart.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> l = m == null ? null : mine(lines(m, false), "id", q.p("id"));
            long n = q.p("quantity").matches("\\d{1,6}") ? Long.parseLong(q.p("quantity")) : 0;
            if (l == null || n < 1) {
                return error(m == null ? "请重新登录" : l == null ? "购物车中没有该商品" : "最少要有一个商品");
            } else if (n > lng(find("products", "id", l.get("productId")).get("stock"))) {
                return error("库存不足");
            }
            l.put("quantity", n);
            return map("type", "success", "content", "", "checkItemsTotal", sum(m, q.p("checkIds")));
        });
        Backend.on("/shopping/cart/calculateCart.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            return m == null ? error("请重新登录") : map("type", "success", "content", "", "checkedPrice", sum(m, q.p("ids")));
        });
        Backend.on("/shopping/cart/deleteCarts.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            List<String> ids = Arrays.asList(q.p("ids").split(","));
            boolean removed = m != null && table("cartItems").removeIf(l -> owns(m, l) && ids.contains(text(l.get("id"))));
            return removed ? map("type", "success", "content", "删除成功") : error(m == null ? "请重新登录" : "没有要删除的商品");
        });
        Backend.on("/shopping/receiver/receiver.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> r = m == null ? null : mine(where("receivers", "memberId", m.get("id")), "isDefault", true);
            return r == null ? error(m == null ? "请重新登录" : "暂无默认收货地址") : map("type", "success", "content", "",
                    "id", r.get("id"), "consignee", r.get("consignee"), "phone", r.get("phone"), "areaFullName", areaName(r.get("areaId")));
        });
        Backend.on("/shopping/receiver/list.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("请重新登录");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : where("receivers", "memberId", m.get("id"))) {
                out.add(map("id", r.get("id"), "selected", text(text(r.get("id")).equals(q.p("id"))), "consignee", r.get("consignee"),
                        "phone", r.get("phone"), "areaName", areaName(r.get("areaId")), "address", r.get("address"),
                        "isDefault", text(r.get("isDefault")), "zipCode", text(r.get("zipCode"))));
            }
            return map("type", "success", "content", "", "receivers", out);
        });
        Backend.on("/shopping/receiver/edit.jhtml", q -> {
            Map<String, Object> r = receiver(q);
            if (r == null) {
                return error("收货地址不存在");
            }
            List<Object> areas = new ArrayList<>();
            for (Map<String, Object> a : chain(r.get("areaId"))) {
                List<Object> level = new ArrayList<>();
                for (Map<String, Object> s : where("regions", "parentId", a.get("parentId"))) {
                    level.add(map("id", s.get("id"), "name", s.get("name"), "isCheck", s == a));
                }
                areas.add(level);
            }
            return map("type", "success", "content", "", "id", r.get("id"), "consignee", r.get("consignee"), "phone", r.get("phone"),
                    "areaName", areaName(r.get("areaId")), "address", r.get("address"), "isDefault", text(r.get("isDefault")), "areas", areas);
        });
        Backend.on("/shopping/receiver/save.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            String wrong = m == null ? "请重新登录" : checkReceiver(q);
            if (wrong != null) {
                return error(wrong);
            }
            Map<String, Object> r = map("id", Backend.newId(), "memberId", m.get("id"), "zipCode", "");
            table("receivers").add(r);
            return saveReceiver(q, m, r, "添加成功");
        });
        Backend.on("/shopping/receiver/update.jhtml", q -> {
            Map<String, Object> r = receiver(q);
            String wrong = r == null ? "收货地址不存在" : checkReceiver(q);
            return wrong != null ? error(wrong) : saveReceiver(q, Backend.member(q), r, "修改成功");
        });
        Backend.on("/shopping/receiver/delete.jhtml", q -> {
            Map<String, Object> r = receiver(q);
            if (r == null) {
                return error("收货地址不存在");
            }
            table("receivers").remove(r);
            return map("type", "success", "content", "删除成功");
        });
        Backend.on("/member/receiver/children.jhtml", q -> {
            if (!q.p("id").isEmpty() && find("regions", "id", q.p("id")) == null) {
                return error("地区不存在");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : where("regions", "parentId", q.p("id"))) {
                out.add(map("id", a.get("id"), "name", a.get("name")));
            }
            return map("type", "success", "content", "", "children", out);
        });
        Backend.on("/shopping/order/shippingMethods.jhtml", q -> {
            Map<String, Object> s = find("shops", "id", q.p("supplierId"));
            if (s == null) {
                return error("店铺不存在");
            }
            List<Object> points = new ArrayList<>();
            for (Map<String, Object> d : where("deliveryPoints", "shopId", s.get("id"))) {
                points.add(map("deliveryId", d.get("id"), "deliveryName", d.get("name"), "deliveryAddress", d.get("address"),
                        "storeId", s.get("id")));
            }
            return map("type", "success", "content", "", "isSelfTake", text(s.get("isSelfTake")), "isExpress", text(s.get("isExpress")),
                    "isSupplierShipping", text(s.get("isSupplierShipping")), "deliverys", points);
        });
        Backend.on("/shopping/order/calculateProduct.jhtml", q -> {
            Object c = checkout(q);
            if (c instanceof String) {
                return error((String) c);
            }
            Map<String, Object> co = cast(c);
            return map("type", "success", "content", "", "orderList", co.get("orders"), "cartToken", co.get("token"),
                    "isProvideInvoices", text(co.get("invoices")), "price", money(dec(co.get("price"))),
                    "amountPayable", money(dec(co.get("payable"))), "isUseIntegral", text(dec(co.get("deduct")).signum() > 0),
                    "orderMaxIntegral", co.get("max"), "usableIntegral", points(Backend.member(q)), "deductible", money(BigDecimal.valueOf(lng(co.get("max")), 2)),
                    "checkedPoint", co.get("integral"));
        });
        Backend.on("/shopping/order/createOrder.jhtml", ShopRoutes::createOrder);
        Backend.on("/member/order/addInvoice.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            Map<String, Object> o = find("orders", "sn", q.p("sn"));
            if (m == null || o == null || !text(m.get("id")).equals(text(o.get("memberId")))) {
                return error(m == null ? "请重新登录" : "订单不存在");
            } else if ("cancelled".equals(o.get("status")) || o.get("invoice") != null) {
                return error(o.get("invoice") != null ? "该订单已申请发票" : "订单已取消，不能开具发票");
            }
            o.put("invoice", invoice(q::p));
            return map("type", "success", "content", "发票申请已提交");
        });
    }

    /** Turns the checked lines (or the direct buy) into one "goods" order per shop; answers their sns. */
    private static Object createOrder(Req q) {
        Object c = checkout(q);
        if (c instanceof String) {
            return error((String) c);
        }
        Map<String, Object> co = cast(c), m = Backend.member(q);
        if (!text(q.json.get("cartToken")).equals(co.get("token"))) {
            return error("订单信息已过期，请重新结算");
        }
        List<Map<String, Object>> orders = cast(co.get("orders")), lines = cast(co.get("lines"));
        List<Object> pickIds = list(q.json.get("deliveryIds")), memos = list(q.json.get("memos"));
        List<Map<String, Object>> points = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            long method = lng(orders.get(i).get("shippingMethodId"));
            Map<String, Object> d = find("deliveryPoints", "id", i < pickIds.size() ? lng(pickIds.get(i)) : "");
            if (method == 0 || method == 1 && (d == null || !text(d.get("shopId")).equals(text(orders.get(i).get("supplierId"))))) {
                return error(method == 0 ? "请选择配送方式" : "请选择自提点");
            }
            points.add(d);
        }
        for (Map<String, Object> l : lines) {
            Map<String, Object> p = find("products", "id", l.get("productId"));
            if (lng(l.get("quantity")) > lng(p.get("stock"))) {
                return error(p.get("name") + "库存不足");
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        long left = lng(co.get("integral"));
        List<String> sns = new ArrayList<>();
        Map<String, Object> receiver = cast(co.get("receiver"));
        for (int i = 0; i < orders.size(); i++) {
            Map<String, Object> o = orders.get(i);
            BigDecimal whole = dec(o.get("price")).add(dec(o.get("freight")));
            long used = Math.min(left, whole.movePointRight(2).longValue());
            BigDecimal amount = whole.subtract(BigDecimal.valueOf(used, 2));
            left -= used;
            List<Object> items = new ArrayList<>();
            List<Map<String, Object>> bought = cast(o.get("orderItemList"));
            for (Map<String, Object> it : bought) {
                Map<String, Object> p = find("products", "id", it.get("productId"));
                items.add(map("id", Backend.newId(), "productId", p.get("id"), "name", p.get("name"), "image", p.get("image"),
                        "price", dec(it.get("price")).doubleValue(), "quantity", lng(it.get("quantity")), "specs", spec(p)));
            }
            String sn = now.replaceAll("\\D", "").substring(0, 12) + Backend.newId();
            Map<String, Object> d = points.get(i);
            table("orders").add(map("id", Backend.newId(), "sn", sn, "memberId", m.get("id"), "kind", "goods",
                    "status", amount.signum() == 0 ? "unshipped" : "unpaid", "amount", amount.doubleValue(),
                    "freight", dec(o.get("freight")).doubleValue(), "createDate", now, "shopId", o.get("supplierId"),
                    "shopName", o.get("supplierName"), "items", items, "receiver", map("name", receiver.get("consignee"),
                            "phone", receiver.get("phone"), "areaName", areaName(receiver.get("areaId")), "address", receiver.get("address")),
                    "shippingMethod", o.get("deliveryName"), "deliveryAddress", d == null ? "" : d.get("name") + " " + d.get("address"),
                    "invoice", "true".equals(text(q.json.get("isInvoice"))) ? invoice(k -> text(q.json.get(k))) : null,
                    "memo", i < memos.size() ? text(memos.get(i)) : "", "integral", used, "integralAmount", used / 100.0,
                    "point", amount.longValue()));
            sns.add(sn);
        }
        for (Map<String, Object> l : lines) {
            Map<String, Object> p = find("products", "id", l.get("productId")), pr = promotion(p);
            if (pr != null) {
                pr.put("sales", lng(pr.get("sales")) + cheap(pr, lng(l.get("quantity"))));
            }
            p.put("stock", lng(p.get("stock")) - lng(l.get("quantity")));
            p.put("sales", lng(p.get("sales")) + lng(l.get("quantity")));
        }
        table("cartItems").removeAll(lines);
        m.put("point", String.valueOf(points(m) - lng(co.get("integral"))));
        return map("type", "success", "content", String.join(",", sns));
    }

    /**
     * Prices the request's checkout (JSON body: ids = product ids, supplierIds, shippingMethodIds,
     * integral, receiverId, isDirectBuy): its orders per shop with freight, points and amount
     * payable; or why it can't be had.
     */
    private static Object checkout(Req q) {
        Map<String, Object> m = Backend.member(q), j = q.json;
        Map<String, Object> r = m == null ? null : mine(where("receivers", "memberId", m.get("id")), "id", text(j.get("receiverId")));
        if (r == null) {
            return m == null ? "请重新登录" : "请选择收货地址";
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Object id : list(j.get("ids"))) {
            Map<String, Object> l = mine(lines(m, "true".equals(text(j.get("isDirectBuy")))), "productId", lng(id));
            if (l == null || !onSale(find("products", "id", l.get("productId")))) {
                return "商品已失效，请重新选择";
            }
            lines.add(l);
        }
        List<Object> shops = list(j.get("supplierIds")), methods = list(j.get("shippingMethodIds"));
        List<Object> orders = new ArrayList<>();
        BigDecimal price = BigDecimal.ZERO, freight = BigDecimal.ZERO, deduct = BigDecimal.ZERO;
        boolean invoices = true;
        int count = 0;
        for (int i = 0; i < shops.size(); i++) {
            Map<String, Object> s = find("shops", "id", lng(shops.get(i)));
            List<Object> items = new ArrayList<>();
            BigDecimal sub = BigDecimal.ZERO;
            for (Map<String, Object> l : lines) {
                Map<String, Object> p = find("products", "id", l.get("productId"));
                if (s != null && text(s.get("id")).equals(text(p.get("shopId")))) {
                    long n = lng(l.get("quantity"));
                    BigDecimal total = total(p, n);
                    items.add(map("productId", p.get("id"), "fullName", fullName(p), "image", p.get("image"), "quantity", n,
                            "price", money(total.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP))));
                    sub = sub.add(total);
                    deduct = deduct.add(yes(p.get("isUseIntegral"))
                            ? dec(p.get("deductibleAmount")).multiply(BigDecimal.valueOf(n)) : BigDecimal.ZERO);
                }
            }
            int method = i < methods.size() ? (int) lng(methods.get(i)) : 0;
            if (s == null || items.isEmpty() || method < 0 || method > 3) {
                return "订单信息有误";
            } else if (method > 0 && !yes(s.get(new String[] {"", "isSelfTake", "isExpress", "isSupplierShipping"}[method]))) {
                return "该店铺不支持此配送方式";
            } else if (method == 3 && chain(r.get("areaId")).stream().noneMatch(a -> a.get("id").equals(s.get("deliveryAreaId")))) {
                return "该地址不在商家配送范围内";
            }
            String[] rule = {"basisFreight", "fullMail", "basisFreightSupplier", "fullMailSupplier"};
            int k = method == 3 ? 2 : 0;
            BigDecimal free = dec(s.get(rule[k + 1]));
            BigDecimal f = method < 2 || free.signum() > 0 && sub.compareTo(free) >= 0 ? BigDecimal.ZERO : dec(s.get(rule[k]));
            orders.add(map("supplierId", s.get("id"), "supplierName", s.get("name"), "deliveryId", "0", "freight", money(f),
                    "shippingMethodId", method, "deliveryName", METHODS[method], "price", money(sub), "orderItemList", items));
            price = price.add(sub);
            freight = freight.add(f);
            invoices &= yes(s.get("invoice"));
            count += items.size();
        }
        long points = points(m), integral = text(j.get("integral")).matches("\\d{1,9}") ? Long.parseLong(text(j.get("integral"))) : -1;
        long max = points < 100 ? 0 : Math.min(points, deduct.movePointRight(2).longValue());
        if (count != lines.size() || shops.isEmpty()) {
            return "订单信息有误";
        } else if (integral < 0 || integral > max) {
            return "积分不足";
        }
        StringBuilder token = new StringBuilder();
        lines.forEach(l -> token.append(l.get("id")).append('x').append(lng(l.get("quantity"))).append(','));
        return map("token", "T" + Integer.toHexString(token.toString().hashCode()), "orders", orders, "lines", lines,
                "receiver", r, "price", price, "invoices", invoices, "deduct", deduct, "max", max, "integral", integral,
                "payable", price.add(freight).subtract(BigDecimal.valueOf(integral, 2)));
    }

    /** One spec as the product detail lists it. */
    private static Map<String, Object> detail(Map<String, Object> p) {
        List<Object> images = new ArrayList<>();
        for (Object src : list(p.get("images"))) {
            images.add(map("source", src));
        }
        Map<String, Object> pr = promotion(p);
        Map<String, Object> d = map("id", p.get("id"), "sn", "SN" + p.get("id"), "name", p.get("name"), "fullName", fullName(p),
                "specificationValue", spec(p), "communityPrice", money(dec(p.get("price"))), "marketPrice", p.get("marketPrice"),
                "image", p.get("image"), "thumbnail", p.getOrDefault("thumbnail", p.get("image")),
                "introduction", p.getOrDefault("introduction", "null"), "stock", lng(p.get("stock")), "availableStock", lng(p.get("stock")),
                "allocatedStock", 0, "sales", lng(p.get("sales")), "hits", 0, "point", p.getOrDefault("point", 0),
                "unit", text(p.get("unit")), "weight", text(p.get("weight")), "brand", text(p.get("brand")),
                "address", text(p.get("address")), "supplier", p.get("shopName"), "pmId", "", "seoDescription", "",
                "startSale", "", "endSale", 0, "isSpike", "false", "spikeDate", "",
                "isUseIntegral", text(yes(p.get("isUseIntegral"))), "deductibleAmount", money(dec(p.get("deductibleAmount"))),
                "isLimitedPromotion", text(pr != null), "productImage", images);
        if (pr != null) {
            d.putAll(promotionJson(pr));
        }
        return d;
    }

    private static Map<String, Object> promotionJson(Map<String, Object> pr) {
        return map("limitedPromotionName", pr.get("name"), "limitedPromotionStartDate", 0,
                "limitedPromotionEndDate", millis(pr.get("endDate")), "limitedPromotionItemSingleQuantity", lng(pr.get("single")),
                "limitedPromotionItemPrice", money(dec(pr.get("price"))), "limitedPromotionItemQuantity", lng(pr.get("quantity")),
                "limitedPromotionItemCountSales", lng(pr.get("sales")));
    }

    /** The product's promotion while it runs and has some left, or null. */
    private static Map<String, Object> promotion(Map<String, Object> p) {
        Map<String, Object> pr = p.get("promotion") instanceof Map ? cast(p.get("promotion")) : null;
        return pr != null && millis(pr.get("endDate")) > System.currentTimeMillis()
                && lng(pr.get("sales")) < lng(pr.get("quantity")) ? pr : null;
    }

    /** How many of n bought go at the promotion's price: up to its limit per buyer and what it has left. */
    private static long cheap(Map<String, Object> pr, long n) {
        return pr == null ? 0 : Math.min(n, Math.min(lng(pr.get("single")), lng(pr.get("quantity")) - lng(pr.get("sales"))));
    }

    /** What n of a product cost, the promotion's share at its price. */
    private static BigDecimal total(Map<String, Object> p, long n) {
        Map<String, Object> pr = promotion(p);
        long cheap = cheap(pr, n);
        return dec(p.get("price")).multiply(BigDecimal.valueOf(n - cheap))
                .add(pr == null ? BigDecimal.ZERO : dec(pr.get("price")).multiply(BigDecimal.valueOf(cheap)));
    }

    /** The total of the member's cart lines named in ids (comma separated). */
    private static BigDecimal sum(Map<String, Object> m, String ids) {
        BigDecimal s = BigDecimal.ZERO;
        List<String> wanted = Arrays.asList(ids.split(","));
        for (Map<String, Object> l : lines(m, false)) {
            if (wanted.contains(text(l.get("id")))) {
                s = s.add(total(find("products", "id", l.get("productId")), lng(l.get("quantity"))));
            }
        }
        return money(s);
    }

    private static List<Map<String, Object>> specs(Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(p.get("skus"))) {
            Map<String, Object> k = find("products", "id", id);
            if (k != null && onSale(k)) {
                out.add(k);
            }
        }
        return out.isEmpty() ? Collections.singletonList(p) : out;
    }

    /** The member's cart lines, or their direct buy. */
    private static List<Map<String, Object>> lines(Map<String, Object> m, boolean direct) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : where("cartItems", "memberId", m.get("id"))) {
            if (Boolean.TRUE.equals(l.get("direct")) == direct) {
                out.add(l);
            }
        }
        return out;
    }

    private static long count(Map<String, Object> m) {
        return lines(m, false).stream().mapToLong(l -> lng(l.get("quantity"))).sum();
    }

    /** A cart's shop header; a product's shop missing from "shops" has no free-freight rule and no delivery. */
    private static Map<String, Object> shopJson(Map<String, Object> s, Map<String, Object> p) {
        Map<String, Object> shop = s == null ? map("id", p.get("shopId"), "name", p.get("shopName")) : s;
        Map<String, Object> out = map("supplierId", shop.get("id"), "supplierName", shop.get("name"), "cartItem", new ArrayList<>());
        for (String k : new String[] {"basisFreight", "fullMail", "basisFreightSupplier", "fullMailSupplier", "isSelfTake",
                "isExpress", "isSupplierShipping"}) {
            out.put(k, text(shop.getOrDefault(k, k.startsWith("is") ? "false" : "0")).replaceAll("\\.0$", ""));
        }
        return out;
    }

    /** The request's receiver (id) of its member, or null. */
    private static Map<String, Object> receiver(Req q) {
        Map<String, Object> m = Backend.member(q);
        return m == null ? null : mine(where("receivers", "memberId", m.get("id")), "id", q.p("id"));
    }

    private static String checkReceiver(Req q) {
        Map<String, Object> area = find("regions", "id", q.p("areaId"));
        if (q.p("consignee").trim().isEmpty()) {
            return "请输入收件人姓名";
        } else if (!q.p("phone").matches("1[3-9]\\d{9}")) {
            return "请输入正确的手机号";
        } else if (area == null || !where("regions", "parentId", area.get("id")).isEmpty()) {
            return "请选择所在地区";
        }
        return q.p("address").trim().isEmpty() ? "请输入详细地址" : null;
    }

    /** Writes the form into the receiver; the default one is the only default, and a first one is default. */
    private static Map<String, Object> saveReceiver(Req q, Map<String, Object> m, Map<String, Object> r, String done) {
        List<Map<String, Object>> all = where("receivers", "memberId", m.get("id"));
        boolean isDefault = "true".equals(q.p("isDefault")) || all.size() == 1;
        for (Map<String, Object> o : all) {
            o.put("isDefault", isDefault ? o == r : o != r && Boolean.TRUE.equals(o.get("isDefault")));
        }
        r.putAll(map("consignee", q.p("consignee").trim(), "phone", q.p("phone"), "areaId", q.p("areaId"),
                "address", q.p("address").trim()));
        return map("type", "success", "content", done);
    }

    /** A region and its parents, from the top. */
    private static List<Map<String, Object>> chain(Object areaId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a = find("regions", "id", areaId); a != null; a = find("regions", "id", a.get("parentId"))) {
            out.add(0, a);
        }
        return out;
    }

    private static String areaName(Object areaId) {
        StringBuilder s = new StringBuilder();
        chain(areaId).forEach(a -> s.append(a.get("name")));
        return s.toString();
    }

    private static Map<String, Object> invoice(Function<String, String> form) {
        return map("invoiceType", form.apply("invoiceType"), "invoiceTitle", form.apply("invoiceTitle").isEmpty() ? "个人"
                : form.apply("invoiceTitle"), "invoiceContent", form.apply("invoiceContent"), "taxNo", form.apply("taxNo"),
                "mail", form.apply("mail"));
    }

    private static boolean onSale(Map<String, Object> p) {
        return p != null && !"false".equals(text(p.get("isMarketable")));
    }

    private static boolean yes(Object v) {
        return "true".equals(text(v));
    }

    private static String spec(Map<String, Object> p) {
        List<Object> s = list(p.get("specifications"));
        return s.isEmpty() ? "默认" : String.join(" ", s.stream().map(ShopRoutes::text).toArray(String[]::new));
    }

    private static String fullName(Map<String, Object> p) {
        return text(p.getOrDefault("fullName", p.get("name") + " [" + spec(p) + "]"));
    }

    private static Map<String, Object> mine(List<Map<String, Object>> rows, String field, Object value) {
        for (Map<String, Object> row : rows) {
            if (text(row.get(field)).equals(text(value))) {
                return row;
            }
        }
        return null;
    }

    private static boolean owns(Map<String, Object> m, Map<String, Object> row) {
        return text(m.get("id")).equals(text(row.get("memberId")));
    }

    private static long points(Map<String, Object> m) {
        return lng(m.get("point"));
    }

    private static long millis(Object date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(date)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static BigDecimal dec(Object v) {
        return v == null || text(v).isEmpty() ? BigDecimal.ZERO : new BigDecimal(text(v));
    }

    private static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    private static long lng(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : text(v).matches("-?\\d+(\\.\\d+)?") ? (long) Double.parseDouble(text(v)) : 0;
    }

    private static String text(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }
}
