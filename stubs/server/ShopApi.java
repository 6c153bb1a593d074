// Backend stand-in: shops, their goods, goods orders placed from a goods detail, and the
// phone-book categories with their merchants (the "nearby" tab).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopApi {
    /** Goods shown with a shop's details; goods/goodsController/list.do pages on from there. */
    static final int FIRST_GOODS = 5;

    public static void register(Server s) {
        s.owner("shop/shopController/list.do", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject shop : s.where("shop", "houseId", r.i("houseId", 0))) out.put(shop);
            return Server.ok(out);
        });
        s.owner("shop/shopController/details.do", r -> {
            JSONObject shop = shop(s, r.p("shopId"));
            JSONObject out = new JSONObject(shop.toString());
            out.put("goodsList", Server.page(s.where("goods", "shopId", shop.get("shopId")), 1, FIRST_GOODS));
            return Server.ok(out);
        });
        s.owner("goods/goodsController/list.do", r -> {
            shop(s, r.p("shopId"));
            List<JSONObject> goods = s.where("goods", "shopId", r.p("shopId"));
            return Server.ok(Server.page(goods, r.i("page", 1), r.i("maxResult", 10)));
        });
        s.owner("goods/goodsController/goodsDetail.do", r -> {
            JSONObject goods = goods(s, r.p("goodsId"));
            JSONObject shop = shop(s, goods.optString("shopId"));
            JSONObject out = new JSONObject(goods.toString());
            out.put("shopAddress", shop.optString("shopAddress"));
            out.put("shopPhone", shop.optString("telephone"));
            out.put("shopPhone2", shop.optString("telephone2"));
            return Server.ok(out);
        });
        // data: [{goodId, goodName, productNum, goodPrice}] as the goods detail sends it. The
        // group-buy order screen (distribution "0" or "1") reads {status:"1", orderId} or {info}.
        s.owner("goods/goodsOrderController/placeOrder.do", r -> {
            boolean group = !"2".equals(r.p("distribution"));
            JSONArray data = new JSONArray(r.p("data", "[]"));
            if (data.length() == 0) return group ? new JSONObject().put("status", "0").put("info", "请选择商品") : Server.fail("请选择商品");
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject d = data.getJSONObject(i);
                items.add(item(s, d.optString("goodId"), d.optString("productNum")));
            }
            JSONObject order = order(s, r, r.p("shopId"), items);
            if (group) return new JSONObject().put("status", "1").put("orderId", order.optString("orderId"));
            return Server.ok(order.optString("orderId"), "下单成功");
        });
        s.owner("goods/goodsOrderController/add.do", r -> {
            List<JSONObject> items = new ArrayList<>();
            items.add(item(s, r.p("goodsId"), r.p("productNum")));
            JSONObject order = order(s, r, r.p("shopId"), items);
            order.put("receiveUserName", r.p("receiveUserName", "")).put("receiveAddress", r.p("receiveAddress", ""))
                    .put("telephone", r.p("telephone", "")).put("remark", r.p("remark", ""));
            return Server.ok(order.optString("orderId"), "下单成功");
        });
        s.owner("phoneBook/phoneBookTypeController/phoneBookTypeList.do", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : s.where("phoneBookType", "houseId", r.i("houseId", 0))) out.put(t);
            return Server.ok(out);
        });
        // flag: 0 all, 1 certified, 2 uncertified; distanceType: 1 within 500 m, 2 within 1000 m, 3 any.
        s.owner("phoneBook/phoneBookController/listByType.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            int flag = r.i("flag", 0), limit = new int[] {0, 500, 1000}[Math.max(0, r.i("distanceType", 3)) % 3];
            for (JSONObject m : s.where("merchant", "typeId", r.i("type", 0))) {
                if (m.optInt("houseId") != r.i("houseId", 0)) continue;
                if (flag != 0 && m.optInt("certified") != (flag == 1 ? 1 : 0)) continue;
                if (limit == 0 || distance(m, r) <= limit) rows.add(m);
            }
            if (rows.isEmpty()) return Server.fail("暂无商户");
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 10)));
        });
    }

    /** Metres from the sent position to the merchant's; without both, the merchant's distance from its community. */
    static double distance(JSONObject m, Req r) {
        double lat = Double.parseDouble(r.p("lat", "0")), lng = Double.parseDouble(r.p("lng", "0"));
        if (lat == 0 && lng == 0 || !m.has("lat")) return m.optDouble("distance", 0);
        double dLat = Math.toRadians(m.optDouble("lat") - lat), dLng = Math.toRadians(m.optDouble("lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(m.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    static JSONObject shop(Server s, String shopId) {
        JSONObject shop = s.find("shop", "shopId", shopId);
        if (shop == null) throw new IllegalArgumentException("店铺不存在");
        return shop;
    }

    static JSONObject goods(Server s, String goodsId) {
        JSONObject goods = s.find("goods", "goodsId", goodsId);
        if (goods == null) throw new IllegalArgumentException("商品不存在");
        return goods;
    }

    /** One order line, priced from the stored goods (not from what the app sends). */
    private static JSONObject item(Server s, String goodsId, String productNum) throws Exception {
        JSONObject goods = goods(s, goodsId);
        int num;
        try {
            num = Integer.parseInt(productNum.trim());
        } catch (Exception e) {
            num = 0;
        }
        if (num < 1 || num > 999) throw new IllegalArgumentException("下单数量应为1到999");
        return new JSONObject().put("goodId", goods.getInt("goodsId")).put("goodName", goods.getString("goodsName"))
                .put("goodsImage", goods.optString("goodsImage")).put("goodPrice", goods.getDouble("goodsPrice"))
                .put("productNum", num).put("goodsUnit", goods.optString("goodsUnit"));
    }

    /** Stores a new order (status "0" 已下单) of the user's goods from one shop. */
    private static JSONObject order(Server s, Req r, String shopId, List<JSONObject> items) throws Exception {
        JSONObject shop = shop(s, shopId);
        if (s.find("user", "userId", r.p("userId")) == null) throw new IllegalArgumentException("用户不存在");
        double total = 0;
        JSONArray detail = new JSONArray();
        for (JSONObject item : items) {
            if (!String.valueOf(shop.get("shopId")).equals(goods(s, item.optString("goodId")).optString("shopId"))) {
                throw new IllegalArgumentException("商品不属于该店铺");
            }
            total += item.getDouble("goodPrice") * item.getInt("productNum");
            detail.put(item);
        }
        JSONObject order = new JSONObject()
                .put("userId", Integer.parseInt(r.p("userId"))).put("houseId", r.i("houseId", 0))
                .put("shopId", shop.getInt("shopId")).put("shopName", shop.getString("shopName"))
                .put("distribution", r.p("distribution", "2")).put("totalprice", total)
                .put("orderStatusCode", 0).put("orderStatus", "已下单").put("isComment", "0").put("temp1", "0")
                .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("goodsIntro", items.get(0).getString("goodName")).put("goodsOrderDetailData", detail);
        return s.insert("goodsOrder", order, "orderId");
    }
}
