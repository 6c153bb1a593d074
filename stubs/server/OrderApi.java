// Backend stand-in: goods orders, delivery addresses, deliveries (distributions) and their tracking and comments.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderApi {
    // orderStatusCode -> orderStatus text
    static final String[] ORDER_STATES = {"已下单", "已取消", "已付款", "已完成"};

    public static void register(Server s) {
        String go = "goods/goodsOrderController/";
        String ad = "goods/goodsAcceptaddressUserController/";
        String ds = "goods/goodsDistributionController/";

        // ---- goods orders ----

        // the user's orders, newest first, by status code (none = all), paged when asked; each also carries its last goods line flat
        s.owner(go + "myGoodsOrders.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : orders(s, r.p("userId"))) {
                if (r.p("orderStatusCode") != null && !r.p("orderStatusCode").equals(o.optString("orderStatusCode"))) continue;
                JSONObject g = lastGoods(o);
                rows.add(new JSONObject(o.toString()).put("goodsId", g.optString("goodId"))
                        .put("goodsImage", g.optString("goodsImage")).put("goodsPrice", g.optString("goodPrice")));
            }
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 0)));
        });

        // the user's orders as goods rows, paged
        s.owner(go + "myGoodsList.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : orders(s, r.p("userId"))) {
                JSONObject g = lastGoods(o);
                rows.add(new JSONObject().put("orderId", o.get("orderId")).put("orderStatusCode", o.optString("orderStatusCode"))
                        .put("orderStatus", o.optString("orderStatus")).put("totalprice", o.optString("totalprice"))
                        .put("createTime", o.optString("createTime")).put("goodsId", g.optString("goodId"))
                        .put("productNum", g.optString("productNum")).put("goodsName", g.optString("goodName"))
                        .put("goodsImage", g.optString("goodsImage")).put("goodsPrice", g.optString("goodPrice"))
                        .put("goodsUnit", g.optString("goodsUnit")).put("isComment", o.optString("isComment", "0"))
                        .put("temp1", o.optString("temp1", "0")));
            }
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 0)));
        });

        s.owner(go + "goodsOrderDetail.do", r -> {
            JSONObject o = s.find("goodsOrder", "orderId", r.p("orderId"));
            return o == null ? Server.fail("订单不存在") : Server.ok(o);
        });

        // only an order not yet paid can be cancelled
        s.owner(go + "cancelOrder.do", r -> {
            JSONObject o = s.find("goodsOrder", "orderId", r.p("orderId"));
            if (o == null) return Server.fail("订单不存在");
            if (o.getInt("orderStatusCode") != 0) return Server.fail("订单" + o.optString("orderStatus") + "，不能取消");
            setState(o, 1);
            return Server.ok(null, "订单已取消");
        });

        // only a cancelled or finished order can be deleted
        s.owner(go + "deleteOrder.do", r -> {
            JSONObject o = s.find("goodsOrder", "orderId", r.p("orderId"));
            if (o == null) return Server.fail("订单不存在");
            int code = o.getInt("orderStatusCode");
            if (code != 1 && code != 3) return Server.fail("订单" + o.optString("orderStatus") + "，不能删除");
            s.delete("goodsOrder", "orderId", o.get("orderId"));
            return Server.ok(null, "删除成功");
        });

        // result 1: the order can be paid online
        s.owner(go + "checkOrderOnline.do", r -> {
            JSONObject o = s.find("goodsOrder", "orderId", r.p("orderId"));
            if (o == null) return Server.fail("订单不存在");
            if (o.getInt("orderStatusCode") != 0) return Server.ok(0, "订单" + o.optString("orderStatus") + "，无需支付");
            return Server.ok(1);
        });

        // payment notice: billing can't be reached here, so no order becomes paid
        s.owner(go + "goodsOrderPayment.do", r -> Server.fail("未支付"));

        // ---- order items (goods orders, or rows of the "orderItem" table) ----

        s.owner("orderItem/orderItemController/find.do", r -> {
            JSONObject o = orderOrItem(s, r.p("orderId"));
            if (o == null) return Server.fail("订单不存在");
            JSONObject out = new JSONObject(o.toString());
            JSONArray lines = o.optJSONArray("goodsOrderDetailData");
            if (lines != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject g = lines.getJSONObject(i);
                    sb.append(i > 0 ? "，" : "").append(g.optString("goodName")).append(" x").append(g.optString("productNum"));
                }
                out.put("orderDetail", sb.toString());
            }
            return Server.ok(out);
        });

        // the user confirms receipt: the order is finished
        s.owner("orderItem/orderItemController/orderReceipt.do", r -> {
            JSONObject o = orderOrItem(s, r.p("orderId"));
            if (o == null) return Server.fail("订单不存在");
            if (o.optInt("orderStatusCode") == 1) return Server.fail("订单已取消");
            setState(o, 3);
            return Server.ok(null, "收货成功");
        });

        s.owner("orderItem/orderItemCommentController/add.do", r -> {
            JSONObject o = orderOrItem(s, r.p("orderId"));
            if (o == null) return Server.fail("订单不存在");
            if (parse(r.p("starLevel")) <= 0) return Server.fail("请选择评价星级");
            if (r.p("commentContent", "").trim().isEmpty()) return Server.fail("评价内容不能为空");
            s.insert("orderComment", new JSONObject().put("orderId", r.p("orderId")).put("commentContent", r.p("commentContent"))
                    .put("starLevel", r.p("starLevel")).put("commentUser", r.p("commentUser", "")).put("houseId", r.p("houseId", ""))
                    .put("createTime", now()), "commentId");
            o.put("isComment", "1");
            return Server.ok(null, "评价成功");
        });

        // ---- delivery addresses ----

        s.owner(ad + "list.do", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : s.where("acceptAddress", "userId", r.p("userId"))) out.put(a);
            return Server.ok(out);
        });

        s.owner(ad + "add.do", r -> {
            String err = checkAddress(r);
            if (err != null) return Server.fail(err);
            saveAddress(s, r, s.insert("acceptAddress", new JSONObject().put("userId", r.p("userId")), "id"));
            return Server.ok(null, "添加成功");
        });

        s.owner(ad + "edit.do", r -> {
            JSONObject a = s.find("acceptAddress", "id", r.p("id"));
            if (a == null) return Server.fail("地址不存在");
            String err = checkAddress(r);
            if (err != null) return Server.fail(err);
            saveAddress(s, r, a);
            return Server.ok(null, "修改成功");
        });

        s.owner(ad + "delete.do", r ->
                s.delete("acceptAddress", "id", r.p("id")) ? Server.ok(null, "删除成功") : Server.fail("地址不存在"));

        // ---- deliveries: distributionStatus 1 not sent, 2 on the way, 3 delivered, 4 cancelled ----

        // by user and status (delivery screen) or by order, paged (an order's delivery records);
        // a delivery whose order is gone has no goods details
        s.owner(ds + "list.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : new ArrayList<>(s.table("distribution"))) {
                if (r.p("userId") != null && !r.p("userId").equals(d.optString("userId"))) continue;
                if (r.p("orderId") != null && !r.p("orderId").equals(d.optString("orderId"))) continue;
                if (r.p("distributionStatus") != null && !r.p("distributionStatus").equals(d.optString("distributionStatus"))) continue;
                JSONObject o = s.find("goodsOrder", "orderId", d.get("orderId"));
                JSONObject row = new JSONObject(d.toString());
                if (o != null) {
                    row.put("shopId", o.optString("shopId")).put("shopName", o.optString("shopName"))
                            .put("goodsIntro", o.optString("goodsIntro")).put("orderStatusCode", o.optString("orderStatusCode"))
                            .put("goodsOrderDetailData", o.getJSONArray("goodsOrderDetailData"))
                            .put("goodsName", lastGoods(o).optString("goodName"));
                }
                rows.add(row);
            }
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 0)));
        });

        // a delivery of one order to the given receiver (the date's hour picks the morning or the afternoon slot)
        Handler add = r -> {
            JSONObject o = s.find("goodsOrder", "orderId", r.p("orderId"));
            if (o == null) return Server.fail("订单不存在");
            if (o.getInt("orderStatusCode") == 1) return Server.fail("订单已取消，不能配送");
            for (String k : new String[] {"acceptUserName", "phone", "acceptAddress", "sendDate"}) {
                if (r.p(k, "").trim().isEmpty()) return Server.fail("配送信息不完整");
            }
            String[] date = r.p("sendDate").split(" ");
            boolean am = date.length < 2 || Integer.parseInt(date[1].split(":")[0]) < 13;
            JSONObject d = s.insert("distribution", new JSONObject().put("orderId", o.get("orderId"))
                    .put("userId", r.p("userId", o.optString("userId"))).put("acceptUserName", r.p("acceptUserName"))
                    .put("phone", r.p("phone")).put("acceptAddress", r.p("acceptAddress")).put("sendDate", date[0])
                    .put("sendStartTime", r.p("sendStartTime", am ? "07:00" : "13:00"))
                    .put("sendEndTime", r.p("sendEndTime", am ? "12:00" : "18:00"))
                    .put("distributionStatus", 1).put("isComment", 0).put("createTime", now()), "distributionId");
            track(s, d, "配送申请已提交");
            return Server.ok(new JSONArray(), "申请配送成功");
        };
        s.owner(ds + "newAdd.do", add);
        s.owner(ds + "add.do", add);

        s.owner(ds + "distributionDetail.do", r -> {
            JSONObject d = s.find("distribution", "distributionId", r.p("distributionId"));
            if (d == null) return Server.fail("配送不存在");
            JSONObject o = s.find("goodsOrder", "orderId", d.get("orderId"));
            return Server.ok(new JSONObject(d.toString()).put("status", d.getInt("distributionStatus"))
                    .put("goodsOrderDetailData", o == null ? null : o.getJSONArray("goodsOrderDetailData")));
        });

        s.owner(ds + "cancelGoodsDistribution.do", r -> {
            JSONObject d = s.find("distribution", "distributionId", r.p("distributionId"));
            if (d == null) return Server.fail("配送不存在");
            if (d.getInt("distributionStatus") != 1) return Server.fail("只能取消未配送的配送");
            d.put("distributionStatus", 4);
            track(s, d, "配送已取消");
            return Server.ok(null, "取消成功");
        });

        // signing for a delivery on the way finishes it and its order
        s.owner(ds + "updateDistribution.do", r -> {
            JSONObject d = s.find("distribution", "distributionId", r.p("distributionId"));
            if (d == null) return Server.fail("配送不存在");
            if (d.getInt("distributionStatus") != 2) return Server.fail("只能签收配送中的配送");
            d.put("distributionStatus", 3);
            track(s, d, "已签收");
            JSONObject o = s.find("goodsOrder", "orderId", d.get("orderId"));
            if (o != null) setState(o, 3);
            return Server.ok(null, "签收成功");
        });

        s.owner(ds + "deleteDistribution.do", r -> {
            JSONObject d = s.find("distribution", "distributionId", r.p("distributionId"));
            if (d == null) return Server.fail("配送不存在");
            int st = d.getInt("distributionStatus");
            if (st != 3 && st != 4) return Server.fail("配送未结束，不能删除");
            s.delete("distribution", "distributionId", d.get("distributionId"));
            return Server.ok(null, "删除成功");
        });

        s.owner("goods/goodsDistributionDetailController/list.do", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : s.where("distributionDetail", "distributionId", r.p("distributionId"))) out.put(t);
            return Server.ok(out);
        });

        s.owner("goods/goodsDistributionCommentController/add.do", r -> {
            JSONObject d = s.find("distribution", "distributionId", r.p("distributionId"));
            if (d == null) return Server.fail("配送不存在");
            if (parse(r.p("starLevel")) <= 0) return Server.fail("请选择评价星级");
            if (r.p("distributionContent", "").trim().isEmpty()) return Server.fail("评价内容不能为空");
            s.insert("distributionComment", new JSONObject().put("distributionId", d.get("distributionId"))
                    .put("distributionContent", r.p("distributionContent")).put("starLevel", r.p("starLevel"))
                    .put("distributionUserName", r.p("distributionUserName", "")), "commentId");
            d.put("isComment", 1);
            return Server.ok(null, "评价成功");
        });
    }

    private static List<JSONObject> orders(Server s, String userId) {
        List<JSONObject> rows = s.where("goodsOrder", "userId", userId);
        rows.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return rows;
    }

    private static JSONObject lastGoods(JSONObject order) {
        JSONArray lines = order.optJSONArray("goodsOrderDetailData");
        return lines == null || lines.length() == 0 ? new JSONObject() : lines.optJSONObject(lines.length() - 1);
    }

    private static JSONObject orderOrItem(Server s, String orderId) {
        JSONObject o = s.find("goodsOrder", "orderId", orderId);
        return o != null ? o : s.find("orderItem", "orderId", orderId);
    }

    private static void setState(JSONObject order, int code) throws Exception {
        order.put("orderStatusCode", code).put("orderStatus", ORDER_STATES[code]);
    }

    private static String checkAddress(Req r) {
        if (r.p("acceptUserName", "").trim().isEmpty()) return "姓名不能为空";
        if (r.p("phone", "").trim().isEmpty()) return "联系方式不能为空";
        if (r.p("acceptAddress", "").trim().isEmpty()) return "地址不能为空";
        return null;
    }

    // a new default address takes the mark from the user's others
    private static void saveAddress(Server s, Req r, JSONObject a) throws Exception {
        String status = "1".equals(r.p("status")) ? "1" : "0";
        if (status.equals("1")) {
            for (JSONObject other : s.where("acceptAddress", "userId", a.optString("userId"))) other.put("status", "0");
        }
        for (String k : new String[] {"province", "city", "district", "phone", "acceptUserName", "acceptAddress"}) {
            a.put(k, r.p(k, ""));
        }
        a.put("status", status);
    }

    private static void track(Server s, JSONObject d, String info) throws Exception {
        s.insert("distributionDetail", new JSONObject().put("distributionId", d.get("distributionId"))
                .put("detailInfo", info).put("sendTime", now()), "detailId");
    }

    private static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
