// Backend stand-in: cars, visitor cars, door-system visitor records, community cameras, intercom devices.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarDeviceApi {
    static final String[] CAR_FIELDS = {"userName", "mobilePhone", "licenseNum", "carModel", "carType", "licenseColor",
            "inspectionRemind", "carInspection"};

    public static void register(Server s) {
        // This one made-up token is created when the handlers are registered, serves every call
        // for the server's whole run and never expires. A token from the Ezviz open platform does
        // expire, and it is the only kind the Ezviz cloud accepts.
        String token = "at." + UUID.randomUUID().toString().replace("-", "");

        s.owner("carInformation/carInfoController/list.do", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject car : s.where("car", "userId", r.i("userId", -1))) a.put(car);
            return Server.ok(a);
        });
        s.owner("carInformation/carInfoController/add.do", r -> {
            int userId = r.i("userId", -1);
            if (s.find("user", "userId", userId) == null) return Server.fail("用户不存在");
            if (s.where("car", "userId", userId).size() >= 5) return Server.fail("添加车辆不能大于5辆");
            String plate = r.p("licenseNum", "").toUpperCase();
            if (plate.isEmpty()) return Server.fail("车牌号不能为空");
            if (s.find("car", "licenseNum", plate) != null) return Server.fail("该车牌号已登记");
            if (r.p("runLicenseImg", "").isEmpty() || r.p("driverLicenseImg", "").isEmpty()) return Server.fail("请上传行驶证和驾驶证照片");
            JSONObject car = new JSONObject().put("userId", userId).put("houseId", r.i("houseId", 0));
            fill(s, r, car);
            car.put("licenseNum", plate);
            s.insert("car", car, "carId");
            return Server.ok(null, "添加成功");
        });
        s.owner("carInformation/carInfoController/edit.do", r -> {
            JSONObject car = s.find("car", "carId", r.i("carId", -1));
            if (car == null) return Server.fail("车辆不存在");
            fill(s, r, car);
            return Server.ok(null, "修改成功");
        });
        s.owner("carInformation/carInfoController/delete.do", r ->
                s.delete("car", "carId", r.i("carId", -1)) ? Server.ok(null, "删除成功") : Server.fail("车辆不存在"));

        s.owner("carWhite/carWhiteController/add.do", r -> {
            String plate = r.p("plateNum", "").toUpperCase();
            if (plate.isEmpty() || r.p("userName", "").isEmpty()) return Server.fail("请填写车主姓名和车牌号");
            if (s.find("user", "userId", r.i("userId", -1)) == null) return Server.fail("用户不存在");
            for (JSONObject w : s.where("carWhite", "plateNum", plate)) {
                if (w.optInt("houseId") == r.i("houseId", 0)) return Server.fail("该车辆已在邀请名单中");
            }
            JSONObject w = new JSONObject().put("houseId", r.i("houseId", 0)).put("userId", r.i("userId", 0))
                    .put("plateNum", plate).put("userName", r.p("userName")).put("mobilePhone", r.p("mobilePhone", ""))
                    .put("carType", r.p("carType", "0")).put("endTime", r.p("endTime", ""));
            s.insert("carWhite", w, "carWhiteId");
            return Server.ok(null, "邀请成功，车辆24小时内可进入小区");
        });

        s.on("/shopmycellapp/control/smartDevice/LingLingGate/listVisitor.do", r -> {
            List<JSONObject> rows = new ArrayList<>(s.where("visitor", "userId", r.i("userId", -1)));
            rows.sort((a, b) -> Long.compare(b.optLong("startTime"), a.optLong("startTime")));
            return Server.ok(new JSONObject().put("records", Server.page(rows, r.i("page", 1), 10)));
        });

        s.owner("camera/cameraController/list.do", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : s.where("camera", "houseId", r.i("houseId", -1))) {
                if (c.optString("type").equals(r.p("type", "0"))) a.put(c);
            }
            return Server.ok(a);
        });

        s.on("/shopmycellapp/control/haikang/indoorDevice/listIndoorDevice.do", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject d : s.where("indoorDevice", "houseId", r.i("houseId", -1))) {
                // houseNum (the owner's flat) narrows the list when the profile has one
                if (r.p("houseNum", "").isEmpty() || d.optString("houseNum").equals(r.p("houseNum"))) a.put(d);
            }
            return Server.ok(a);
        });
        s.on("/shopmycellapp/control/haikang/indoorDevice/getAccessToken.do", r -> Server.ok(token));
    }

    private static void fill(Server s, Req r, JSONObject car) throws Exception {
        for (String f : CAR_FIELDS) {
            if (r.p(f) != null) car.put(f, r.p(f));
        }
        if (!r.p("runLicenseImg", "").isEmpty()) car.put("runLicenseImg", s.savePicture(r.p("runLicenseImg"), "jpg"));
        if (!r.p("driverLicenseImg", "").isEmpty()) car.put("driverLicenseImg", s.savePicture(r.p("driverLicenseImg"), "jpg"));
    }
}
