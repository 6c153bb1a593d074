// Backend stand-in: group buys and their orders and deliveries, reverse group buys, reservation services.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers request handlers by path on the given Server. Each handler reads parameters from its
 * Req and keeps rows as JSONObjects in named tables through find, where and insert. Reservations
 * move by status code: add sets 1, cancel accepts 1 to 3 and sets 5, confirmResult turns 3 into 4,
 * a comment turns 4 into 6, and visible hides rows at 5 or 6. A group-buy order must total the
 * group price times its quantity, and it gets distributionNum times that quantity as its delivery
 * count; each delivery added takes one away. Lists are reversed from table order and paged by
 * Server.page.
 */
public class GroupServiceApi {
    // reservStatusCode -> reservStatus text
    static final String[] RESERV_STATES = {"", "未分派", "分派中", "已分派", "已完成", "已取消", "已评价"};
    // orderStatusCode -> orderStatus text (as the goods orders)
    static final String[] ORDER_STATES = {"已下单", "已取消", "已付款", "已完成"};

    public static void register(Server s) {
        String rs = "reservationServ/reservationServController/";

        // ---- reservation services ----

        s.owner("code/codeController/find.do", r -> {
            JSONArray types = new JSONArray();
            for (JSONObject t : s.where("reservType", "houseId", r.p("houseId", ""))) {
                types.put(t);
            }
            JSONObject info = s.find("serviceInfo", "houseId", r.p("houseId", ""));
            String link = info == null ? "" : info.optString("reservTypeLink");
            return Server.ok(new JSONObject().put("reservTypeLink", link).put("resultReserv", types));
        });

        s.owner("reservationServ/reservationServUserController/listServUser.do", r -> {
            JSONArray users = new JSONArray();
            for (JSONObject u : s.where("reservUser", "reservTypeId", r.p("reServTypeId", ""))) {
                if (u.optString("houseId").equals(r.p("houseId"))) users.put(u);
            }
            return Server.ok(new JSONObject().put("resultReservUser", users));
        });

        s.owner(rs + "add.do", r -> {
            JSONObject type = s.find("reservType", "reservTypeId", r.p("reservTypeId", ""));
            JSONObject worker = s.find("reservUser", "reservationServUserId", r.p("reservationServUserId", ""));
            if (type == null || worker == null || !worker.optString("reservTypeId").equals(type.optString("reservTypeId"))) {
                return Server.fail("请选择服务类型和服务人员");
            }
            if ("1".equals(worker.optString("useAble"))) return Server.fail("该服务人员暂不接受预约");
            Date time = parse(r.p("reservTime", ""), "yyyy-MM-dd HH:mm");
            if (time == null) return Server.fail("请选择预约时间");
            if (time.before(new Date())) return Server.fail("预约时间必须晚于当前时间");
            if (r.p("address", "").trim().isEmpty()) return Server.fail("请输入服务地址");
            JSONObject row = new JSONObject().put("userId", r.p("userId")).put("houseId", r.p("houseId", ""))
                    .put("reservTypeId", type.get("reservTypeId")).put("reservType", type.optString("reservType"))
                    .put("reservationServUserId", worker.get("reservationServUserId")).put("reservUser", worker.optString("name"))
                    .put("reservPhone", worker.optString("phone")).put("reservcost", worker.optString("price"))
                    .put("reservTime", r.p("reservTime")).put("startTime", "").put("endTime", "")
                    .put("address", r.p("address")).put("reservMsg", r.p("reservMsg", "")).put("starLevel", 0)
                    .put("commentContent", "").put("visible", true).put("createTime", now());
            setReserv(row, 1);
            s.insert("reservation", row, "reservId");
            return Server.ok(row.get("reservId"), "预约成功");
        });

        // the user's visible reservations, newest first; help is the community's service phone
        s.owner(rs + "find.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.where("reservation", "userId", r.p("userId", ""))) {
                if (o.optBoolean("visible", true)) rows.add(o);
            }
            Collections.reverse(rows);
            JSONObject user = s.find("user", "userId", r.p("userId", ""));
            JSONObject info = user == null ? null : s.find("serviceInfo", "houseId", user.opt("houseId"));
            return Server.ok(new JSONObject().put("help", info == null ? "" : info.optString("help"))
                    .put("info", Server.page(rows, r.i("page", 1), r.i("maxResult", 0))));
        });

        s.owner(rs + "details.do", r -> {
            JSONObject o = reservation(s, r);
            JSONObject user = s.find("user", "userId", o.opt("userId"));
            JSONObject out = new JSONObject(o.toString()).put("reservCost", o.optString("reservcost"))
                    .put("reservUserName", o.optString("reservUser"))
                    .put("realName", user == null ? "" : user.optString("realName"))
                    .put("mobilePhone", user == null ? "" : user.optString("mobilePhone"));
            return Server.ok(out);
        });

        s.owner(rs + "cancel.do", r -> {
            JSONObject o = reservation(s, r);
            if (!o.optString("userId").equals(r.p("userId"))) return Server.fail("只能取消自己的预约");
            int code = o.getInt("reservStatusCode");
            if (code < 1 || code > 3) return Server.fail("该预约不能取消");
            setReserv(o, 5);
            return Server.ok(null, "取消成功");
        });

        // the owner confirms that the assigned service has been done
        s.owner(rs + "confirmResult.do", r -> {
            JSONObject o = reservation(s, r);
            if (o.getInt("reservStatusCode") != 3) return Server.fail("该预约不能确认");
            setReserv(o, 4);
            return Server.ok(null, "确认成功");
        });

        // removes a cancelled or evaluated reservation from the owner's list; its caller reads status 1 as done
        s.owner(rs + "visible.do", r -> {
            JSONObject o = reservation(s, r);
            int code = o.getInt("reservStatusCode");
            if (code != 5 && code != 6) return Server.fail("该预约不能删除").put("status", 2);
            o.put("visible", false);
            return Server.ok(null, "删除成功").put("status", 1);
        });

        s.owner("reservationServ/reservationServCommentController/add.do", r -> {
            JSONObject o = reservation(s, r);
            if (o.getInt("reservStatusCode") != 4) return Server.fail("只能评价已完成的预约");
            if (number(r.p("starLevel")) <= 0) return Server.fail("请选择评价星级");
            if (r.p("commentContent", "").trim().isEmpty()) return Server.fail("请输入评价内容");
            o.put("starLevel", number(r.p("starLevel"))).put("commentContent", r.p("commentContent"));
            setReserv(o, 6);
            return Server.ok(null, "评价成功");
        });

        // ---- reverse group buys: owners name a thing, a price and a head count they want it for ----

        s.owner("shop/revGroupBuyController/list.do", r -> {
            List<JSONObject> rows = new ArrayList<>(s.where("revGroupBuy", "houseId", r.p("houseId", "")));
            Collections.reverse(rows);
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 0)));
        });

        s.owner("shop/revGroupBuyController/add.do", r -> {
            if (r.p("revGroupBuyName", "").trim().isEmpty()) return Server.fail("请输入想团购的商品");
            if (number(r.p("revGroupBuyPrice")) <= 0) return Server.fail("期望价格不正确");
            if (r.i("revGroupBuyNum", 0) < 2) return Server.fail("成团人数至少2人");
            Date end = parse(r.p("endTime", ""), "yyyy-MM-dd");
            if (end == null || end.before(parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "yyyy-MM-dd"))) {
                return Server.fail("截止日期不正确");
            }
            JSONObject row = new JSONObject().put("houseId", r.p("houseId", "")).put("userId", r.p("userId", ""))
                    .put("revGroupBuyName", r.p("revGroupBuyName").trim()).put("revGroupBuyPrice", r.p("revGroupBuyPrice"))
                    .put("revGroupBuyNum", r.i("revGroupBuyNum", 0)).put("endTime", r.p("endTime"))
                    .put("telephone", r.p("telephone", "")).put("remark", r.p("remark", ""))
                    .put("activityCount", 1).put("createTime", now());
            return Server.ok(s.insert("revGroupBuy", row, "revGroupBuyId"), "发布成功");
        });

        // ---- group buys and their orders (rows of the "orderItem" table, orderType 1) ----

        s.owner("shop/groupBuyController/details.do", r -> {
            JSONObject g = s.find("groupBuy", "groupBuyId", r.p("groupBuyId", ""));
            if (g == null) return Server.fail("团购不存在");
            JSONObject shop = s.find("shop", "shopId", g.opt("shopId"));
            return Server.ok(new JSONObject(g.toString()).put("shopName", shop == null ? "" : shop.optString("shopName")));
        });

        s.owner("orderItem/orderItemController/add.do", r -> {
            JSONObject g = s.find("groupBuy", "groupBuyId", r.p("temp1", ""));
            if (g == null) return Server.fail("团购不存在");
            if (parse(g.optString("endTime"), "yyyy-MM-dd HH:mm:ss").before(new Date())) return Server.fail("团购已结束");
            int num = r.i("productNum", 0);
            if (num < 1 || num > g.optInt("productNum")) return Server.fail("下单数量最大为" + g.optInt("productNum"));
            // the total the owner was shown must be the group price times the quantity
            if (Math.abs(number(r.p("totalprice", "")) - g.getDouble("groupBuyPrice") * num) > 0.005) return Server.fail("订单金额有误");
            if (r.p("receiveUserName", "").trim().isEmpty() || r.p("telephone", "").trim().isEmpty()) {
                return Server.fail("联系人和联系电话不能为空");
            }
            JSONObject row = new JSONObject().put("userId", r.p("userId", "")).put("houseId", r.p("houseId", ""))
                    .put("shopId", g.opt("shopId")).put("orderType", "1").put("groupBuyId", g.get("groupBuyId"))
                    .put("productNum", num).put("totalprice", String.format("%.2f", g.getDouble("groupBuyPrice") * num))
                    .put("receiveUserName", r.p("receiveUserName")).put("receiveAddress", r.p("receiveAddress", ""))
                    .put("telephone", r.p("telephone")).put("remark", r.p("remark", ""))
                    .put("distributionSurplusNum", g.optInt("distributionNum") * num).put("isComment", 0).put("createTime", now());
            setOrder(row, 0);
            s.insert("orderItem", row, "orderId");
            return Server.ok(String.valueOf(row.get("orderId")), "下单成功");
        });

        // Alipay's notice for a group-buy order: payment is billing, which this stand-in doesn't reach
        s.owner("orderItem/orderItemController/orderPayment.do", r -> Server.fail("未支付"));

        s.owner("shop/groupBuyController/myGroupBuyList.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.where("orderItem", "userId", r.p("userId", ""))) {
                if (!o.optString("orderType").equals(r.p("orderType", "1"))) continue;
                JSONObject g = s.find("groupBuy", "groupBuyId", o.opt("groupBuyId"));
                JSONObject row = new JSONObject(o.toString());
                for (String k : new String[] {"title", "originalPrice", "groupBuyPrice", "discount", "smallPicPath", "endTime"}) {
                    row.put(k, g == null ? "" : g.opt(k));
                }
                rows.add(row);
            }
            Collections.reverse(rows);
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 0)));
        });

        // an owner's comment on a finished goods order
        s.owner("goods/goodsOrderCommentController/add.do", r -> {
            JSONObject o = s.find("goodsOrder", "orderId", r.p("orderId", ""));
            if (o == null) return Server.fail("订单不存在");
            if (o.optInt("orderStatusCode") != 3) return Server.fail("只能评价已完成的订单");
            if (number(r.p("starLevel")) <= 0) return Server.fail("请选择评价星级");
            if (r.p("commentContent", "").trim().isEmpty()) return Server.fail("请输入评价内容");
            s.insert("orderComment", new JSONObject().put("orderId", o.get("orderId")).put("commentContent", r.p("commentContent"))
                    .put("starLevel", r.p("starLevel")).put("commentUser", r.p("commentUser", "")).put("houseId", r.p("houseId", ""))
                    .put("createTime", now()), "commentId");
            o.put("isComment", "1");
            return Server.ok(null, "评价成功");
        });

        // ---- deliveries of group-buy orders: distributionStatus 1 not sent, 2 on the way, 3 delivered, 4 cancelled ----

        s.owner("distribution/distributionController/list.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : s.where("groupDistribution", "orderId", r.p("orderId", ""))) {
                JSONObject o = s.find("orderItem", "orderId", d.opt("orderId"));
                JSONObject g = o == null ? null : s.find("groupBuy", "groupBuyId", o.opt("groupBuyId"));
                rows.add(new JSONObject(d.toString()).put("title", g == null ? "" : g.optString("title")));
            }
            Collections.reverse(rows);
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 0)));
        });

        // one of the order's deliveries to the given receiver, on a date and in a slot
        s.owner("distribution/distributionController/add.do", r -> {
            JSONObject o = s.find("orderItem", "orderId", r.p("orderId", ""));
            if (o == null) return Server.fail("订单不存在");
            int code = o.optInt("orderStatusCode");
            if (code != 2 && code != 3) return Server.fail("订单未付款，不能配送");
            if (o.optInt("distributionSurplusNum") <= 0) return Server.fail("配送次数已用完");
            for (String k : new String[] {"acceptUserName", "phone", "acceptAddress", "sendDate"}) {
                if (r.p(k, "").trim().isEmpty()) return Server.fail("配送信息不完整");
            }
            o.put("distributionSurplusNum", o.optInt("distributionSurplusNum") - 1);
            JSONObject d = s.insert("groupDistribution", new JSONObject().put("orderId", o.get("orderId"))
                    .put("acceptUserName", r.p("acceptUserName")).put("phone", r.p("phone"))
                    .put("acceptAddress", r.p("acceptAddress")).put("sendDate", r.p("sendDate"))
                    .put("sendStartTime", r.p("sendStartTime", "")).put("sendEndTime", r.p("sendEndTime", ""))
                    .put("distributionStatus", 1).put("isComment", 0).put("createTime", now()), "distributionId");
            s.insert("groupDistributionDetail", new JSONObject().put("distributionId", d.get("distributionId"))
                    .put("detailInfo", "配送申请已提交").put("sendTime", now()), "detailId");
            return Server.ok(null, "申请配送成功");
        });

        s.owner("distribution/distributionDetailController/list.do", r ->
                Server.ok(new JSONArray(s.where("groupDistributionDetail", "distributionId", r.p("distributionId", "")))));

        s.owner("distribution/distributionCommentController/add.do", r -> {
            JSONObject d = s.find("groupDistribution", "distributionId", r.p("distributionId", ""));
            if (d == null) return Server.fail("配送不存在");
            if (d.optInt("distributionStatus") != 3) return Server.fail("只能评价已送达的配送");
            if (number(r.p("starLevel")) <= 0) return Server.fail("请选择评价星级");
            if (r.p("distributionContent", "").trim().isEmpty()) return Server.fail("请输入评价内容");
            s.insert("groupDistributionComment", new JSONObject().put("distributionId", d.get("distributionId"))
                    .put("distributionContent", r.p("distributionContent")).put("starLevel", r.p("starLevel"))
                    .put("distributionUserName", r.p("distributionUserName", "")).put("createTime", now()), "commentId");
            d.put("isComment", 1);
            return Server.ok(null, "评价成功");
        });
    }

    private static JSONObject reservation(Server s, Req r) {
        JSONObject o = s.find("reservation", "reservId", r.p("reservId", ""));
        if (o == null) throw new IllegalArgumentException("预约不存在");
        return o;
    }

    private static void setReserv(JSONObject o, int code) throws Exception {
        o.put("reservStatusCode", code).put("reservStatus", RESERV_STATES[code]);
    }

    private static void setOrder(JSONObject o, int code) throws Exception {
        o.put("orderStatusCode", code).put("orderStatus", ORDER_STATES[code]);
    }

    private static Date parse(String text, String format) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(format);
            f.setLenient(false);
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
