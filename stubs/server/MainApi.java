// Backend stand-in: logging in, regions and communities, the home screen's banner and goods, coupons, the app version.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainApi {
    public static void register(Server s) {
        // the profile fields LoginActivity stores; a house brings its name and region
        s.owner("user/LogonController/login.do", r -> {
            JSONObject user = s.find("user", "userName", r.p("username", ""));
            if (user == null) user = s.find("user", "mobilePhone", r.p("username", ""));
            if (user == null || !user.optString("password").equals(r.p("password"))) return Server.fail("用户名或密码错误");
            JSONObject result = new JSONObject(user.toString());
            result.remove("password");
            // "1": a certified owner; "2": not (yet) an owner of the community
            result.put("certificationFlag", user.optString("certificationFlag", "2"));
            result.put("houseId", user.optInt("houseId"));
            result.put("column1", String.valueOf(user.optInt("houseId"))); // the push alias
            JSONObject house = s.find("house", "houseId", user.optInt("houseId"));
            if (house != null) {
                JSONObject region = s.find("region", "regionId", house.optInt("regionId"));
                result.put("hourseName", house.optString("houseName")).put("regionId", house.optInt("regionId"))
                        .put("regionName", region == null ? "" : region.optString("regionName"));
            }
            result.put("token", "token-" + user.optInt("userId"));
            return Server.ok(result, "登录成功");
        });

        s.owner("house/regionController/listAll.do", r -> {
            JSONArray result = new JSONArray();
            for (JSONObject region : s.table("region")) {
                result.put(new JSONObject().put("regionId", region.optInt("regionId")).put("district", region.optString("regionName")));
            }
            return Server.ok(result);
        });

        // communities of a region
        s.owner("house/houseController/find.do", r -> {
            JSONArray result = new JSONArray();
            for (JSONObject house : s.where("house", "regionId", r.p("regionId", ""))) {
                result.put(new JSONObject(house.toString()).put("imagePath", house.optString("imgUrl")));
            }
            return Server.ok(result);
        });

        s.owner("houseManage/homePicController/homePicList.do", r -> {
            JSONObject reply = Server.ok(new JSONArray(s.where("homePic", "houseId", r.p("houseId", ""))));
            return reply.put("status", "0");
        });

        s.owner("goods/goodsController/allList.do", r -> {
            List<JSONObject> goods = new ArrayList<>();
            for (JSONObject shop : s.where("shop", "houseId", r.p("houseId", ""))) {
                goods.addAll(s.where("goods", "shopId", shop.opt("shopId")));
            }
            return Server.ok(new JSONArray(goods)).put("status", "0");
        });

        s.owner("privilege/privilegeController/list.do", r ->
                Server.ok(Server.page(s.where("privilege", "houseId", r.p("houseId", "")), r.i("page", 1), r.i("maxResult", 0))));

        // one coupon; userId is set when this user has claimed it
        s.owner("privilege/privilegeController/findContent.do", r -> {
            JSONObject priv = s.find("privilege", "privId", r.p("privId", ""));
            if (priv == null) return Server.fail("优惠券不存在");
            JSONObject result = new JSONObject(priv.toString());
            if (claimed(s, r.p("userId", ""), r.p("privId", ""))) result.put("userId", r.p("userId"));
            return Server.ok(result);
        });

        s.owner("privilege/privilegeActivityController/add.do", r -> {
            if (s.find("privilege", "privId", r.p("privId", "")) == null) return Server.fail("优惠券不存在");
            if (claimed(s, r.p("userId", ""), r.p("privId", ""))) return Server.fail("您已领取过该优惠券");
            s.insert("privilegeUser", new JSONObject().put("userId", r.p("userId")).put("privId", r.p("privId")), "id");
            return Server.ok(null, "领取成功");
        });

        s.owner("appSet/versionController/find.do", r -> Server.ok(s.table("version").isEmpty() ? null : s.table("version").get(0)));
    }

    private static boolean claimed(Server s, String userId, String privId) {
        for (JSONObject row : s.where("privilegeUser", "userId", userId)) {
            if (row.optString("privId").equals(privId)) return true;
        }
        return false;
    }
}
