// Backend stand-in: panic buys (shop offers of a community), the buy check, the owner's bought
// panic buys with their codes, and Alipay's payment notify (billing: answers unpaid).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class PanicBuyApi {
    static final String BASE = "/shopmycellapp/control/bottom/PanicBuyController/";
    static final int PAGE = 5;

    public static void register(Server s) {
        // First page of a community's offers; with panicBuyId, the page after that offer.
        Handler list = r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : s.where("panicBuy", "houseId", r.i("houseId", 0))) {
                if (p.getInt("id") > r.i("panicBuyId", 0)) rows.add(p);
            }
            return new JSONObject().put("infos", Server.page(rows, 1, PAGE));
        };
        s.on(BASE + "refreshPanicBuyByCustomer.do", list);
        s.on(BASE + "loadPanicBuyByCustomer.do", list);
        s.on(BASE + "queryPanicBuyDetailByCustomer.do", r -> {
            JSONObject p = panicBuy(s, r.p("panicBuyId"));
            JSONObject info = new JSONObject(p.toString());
            info.remove("imgDetails");
            JSONArray imgs = new JSONArray();
            JSONArray details = p.optJSONArray("imgDetails");
            for (int i = 0; details != null && i < details.length(); i++) {
                imgs.put(new JSONObject().put("id", i + 1).put("panicBuyId", p.getInt("id")).put("imgUrl", details.getString(i)));
            }
            JSONObject shop = ShopApi.shop(s, p.optString("shopId"));
            JSONObject o = new JSONObject();
            for (String k : new String[] {"shopName", "categoryList", "shopAddress", "telephone", "telephone2", "lng", "lat",
                    "city", "province", "district", "street", "streetNum", "shopDesc", "logoPath", "website"}) {
                o.put(k, shop.optString(k));
            }
            for (String k : new String[] {"shopId", "houseId", "category", "cityCode", "starLevel", "flag"}) {
                o.put(k, shop.optInt(k));
            }
            return new JSONObject().put("code", "0").put("imgUrls", imgs.length() == 0 ? JSONObject.NULL : imgs)
                    .put("info", info).put("shop", o);
        });
        // result 0: may buy; 1 sold out; 2 already bought; 3 ended; 4 not started.
        s.on(BASE + "checkPanicBuyByUserIdAndId.do", r -> {
            JSONObject p = panicBuy(s, r.p("id"));
            JSONObject user = s.find("user", "userId", r.p("userId"));
            if (user == null) return Server.fail("用户不存在");
            long now = System.currentTimeMillis();
            for (JSONObject t : s.where("panicBuyTicket", "panicBuyId", p.getInt("id"))) {
                if (t.optString("userName").equals(user.optString("mobilePhone"))) return Server.ok(2, "您已抢购过该商品");
            }
            if (p.getInt("productRestNum") <= 0) return Server.ok(1, "已抢光");
            if (now > p.getLong("endTime")) return Server.ok(3, "抢购已结束");
            if (now < p.getLong("startTime")) return Server.ok(4, "抢购尚未开始");
            return Server.ok(0, "可以抢购");
        });
        // The owner's bought panic buys (userName is the mobile phone); with panicBuyId, those after it.
        Handler mine = r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : s.where("panicBuyTicket", "userName", r.p("userName"))) {
                JSONObject p = panicBuy(s, t.optString("panicBuyId"));
                if (p.getInt("id") <= r.i("panicBuyId", 0)) continue;
                rows.add(new JSONObject().put("id", p.getInt("id")).put("smallPicPath", p.getString("smallPicPath"))
                        .put("title", p.getString("title")).put("endTime", p.getLong("endTime"))
                        .put("panicCode", t.getString("panicCode")).put("useFlag", t.getInt("useFlag")));
            }
            return new JSONObject().put("infos", Server.page(rows, 1, PAGE));
        };
        s.on(BASE + "refreshPanicBuyInCustomerCenter.do", mine);
        s.on(BASE + "loadPanicBuyInCustomerCenter.do", mine);
        // Alipay's notify: no payment reaches this stand-in, so nothing is recorded as paid.
        s.on(BASE + "returnValue.do", r -> "fail");
    }

    static JSONObject panicBuy(Server s, String id) {
        JSONObject p = s.find("panicBuy", "id", id);
        if (p == null) throw new IllegalArgumentException("抢购不存在");
        return p;
    }
}
