// Backend stand-in: the community phone book, fee bills and types, the property steward, and billing
// replies (Alipay notify, WeChat prepay) that never mark a bill paid.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyApi {

    public static void register(Server s) {
        // phone book of a community: {status:"0", result:[{id, name, number, ..., images}]}
        s.owner("phoneBook/phoneBookController/list.do", r -> {
            String houseId = r.p("houseId", "");
            if (houseId.isEmpty()) return Server.fail("缺少小区");
            return Server.ok(new JSONArray(s.where("phoneBook", "houseId", houseId)));
        });

        // bills of one house number by fee type, newest first, paged
        s.owner("cost/costController/list.do", r -> {
            String houseNum = r.p("houseNum", "");
            String costType = r.p("costType", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : s.where("cost", "houseId", r.p("houseId", ""))) {
                if (c.optString("houseNum").equals(houseNum)
                        && (costType.isEmpty() || c.optString("costType").equals(costType))) {
                    rows.add(c);
                }
            }
            rows.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
            return Server.ok(Server.page(rows, r.i("page", 1), r.i("maxResult", 5)));
        });

        s.owner("cost/costTypeController/listType.do", r ->
                Server.ok(new JSONArray(s.where("costType", "houseId", r.p("houseId", "")))));

        // the steward of the user's community
        s.on("/mycellapp/property/system/employeeController/find.do", r -> {
            JSONObject user = s.find("user", "userId", r.p("userId", ""));
            if (user == null) return Server.fail("用户不存在");
            JSONObject e = s.find("employee", "houseId", user.opt("houseId"));
            return e == null ? Server.fail("暂无物业管家") : Server.ok(e);
        });

        // Billing can't be reached: Alipay's notify is refused and WeChat gives no prepay order,
        // so no bill is ever marked paid here.
        s.owner("user/userController/returnValue.do", r -> "fail");
        s.owner("user/userController/weixinPrepay.do", r -> Server.fail("微信支付未开通，未支付"));
    }
}
