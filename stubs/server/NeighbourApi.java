// Backend stand-in: neighbours' posts (help, second-hand, lease, activities), activity sign-ups and show-yourself posts.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class NeighbourApi {
    private static final String CLOSED = "3";
    private static final String DELETED = "4";

    public static void register(Server s) {
        s.owner("operation/operationController/list.do", r -> list(s, r));
        s.owner("operation/operationController/add.do", r -> add(s, r));
        s.owner("operation/operationController/details.do", r -> {
            JSONObject op = post(s, r.p("operationId"));
            JSONObject res = new JSONObject();
            for (String k : new String[] {"theme", "oprateDetail", "telephone", "endTime", "picPath", "temp1"}) {
                res.putOpt(k, op.opt(k));
            }
            JSONObject user = s.find("user", "userId", op.opt("userId"));
            res.put("petname", user == null ? "" : user.optString("petname"));
            res.put("realName", user == null ? "" : user.optString("realName"));
            JSONArray joined = new JSONArray();
            for (JSONObject a : s.where("signUp", "operationId", op.opt("operationId"))) {
                joined.put(a);
            }
            res.put("activityList", joined);
            return Server.ok(res);
        });
        s.owner("operation/operationController/editStatus.do", r -> {
            JSONObject op = post(s, r.p("operationId"));
            if (!String.valueOf(op.opt("userId")).equals(r.p("userId"))) {
                return Server.fail("只能修改自己发布的信息");
            }
            String to = r.p("temp1", "");
            if (!to.equals(CLOSED) && !to.equals(DELETED)) {
                return Server.fail("状态不正确");
            }
            op.put("temp1", Integer.parseInt(to));
            return Server.ok(null, to.equals(CLOSED) ? "已关闭" : "已删除");
        });
        s.owner("operation/activityController/update.do", r -> signUp(s, r));
        s.owner("showMyself/showMyselfController/add.do", r -> {
            if (empty(r.p("content"))) {
                return Server.fail("请输入内容");
            }
            JSONObject user = s.find("user", "userId", r.p("userId"));
            JSONObject row = new JSONObject().put("userId", r.p("userId")).put("petname", r.p("petname", ""))
                    .put("headUrl", user == null ? "" : user.optString("headImg")).put("houseId", r.p("houseId", ""))
                    .put("content", r.p("content")).put("time", now()).put("picPath", pictures(s, r.p("upload")));
            return Server.ok(s.insert("showMyself", row, "showMyselfId"), "发表成功");
        });
        s.owner("showMyself/showMyselfCommentController/add.do", r -> {
            if (s.find("showMyself", "showMyselfId", r.p("showMyselfId")) == null) {
                return Server.fail("该消息不存在");
            }
            if (empty(r.p("commentContent"))) {
                return Server.fail("请输入回复内容");
            }
            JSONObject from = s.find("user", "userId", r.p("fromId"));
            JSONObject to = s.find("user", "userId", r.p("userId"));
            JSONObject row = new JSONObject().put("showMyselfId", r.p("showMyselfId")).put("houseId", r.p("houseId", ""))
                    .put("fromId", r.p("fromId")).put("fromPetname", r.p("fromPetname", ""))
                    .put("fromHeadUrl", from == null ? "" : from.optString("headImg"))
                    .put("userId", r.p("userId", "")).put("petname", r.p("petname", ""))
                    .put("toHeadUrl", to == null ? "" : to.optString("headImg"))
                    .put("commentContent", r.p("commentContent")).put("picPath", pictures(s, r.p("upload")))
                    .put("commentTime", now());
            return Server.ok(s.insert("showMyselfComment", row, "showMyselfCommentId"), "回复成功");
        });
    }

    /** A type's posts, newest first: one user's, or the community's (type 0) or its city's (type 1). */
    private static JSONObject list(Server s, Req r) throws Exception {
        String houseId = r.p("houseId", "");
        JSONObject house = s.find("house", "houseId", houseId);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject op : s.where("operation", "oprateType", r.p("oprateType", ""))) {
            if (op.optString("temp1").equals(DELETED)) {
                continue;
            }
            boolean in;
            if (r.p("userId") != null) {
                in = r.p("userId").equals(op.optString("userId"));
            } else if ("1".equals(r.p("type")) && house != null) {
                JSONObject h = s.find("house", "houseId", op.opt("houseId"));
                in = h != null && h.optString("regionId").equals(house.optString("regionId"));
            } else {
                in = houseId.equals(op.optString("houseId"));
            }
            if (in) {
                rows.add(op);
            }
        }
        rows.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")) != 0
                ? b.optString("createTime").compareTo(a.optString("createTime"))
                : b.optInt("operationId") - a.optInt("operationId"));
        JSONArray out = new JSONArray();
        JSONArray page = Server.page(rows, r.i("page", 1), r.i("maxResult", 0));
        for (int i = 0; i < page.length(); i++) {
            JSONObject op = page.getJSONObject(i);
            JSONArray pics = op.optJSONArray("picPath");
            out.put(new JSONObject().put("operationId", op.opt("operationId")).put("theme", op.optString("theme"))
                    .put("createTime", op.optString("createTime")).put("oprateDetail", op.optString("oprateDetail"))
                    .put("image", pics == null || pics.length() == 0 ? "" : pics.getString(0)));
        }
        return Server.ok(out);
    }

    /** Answers at the top level, the title as "themt", as the publish screens read it. */
    private static JSONObject add(Server s, Req r) throws Exception {
        if (s.find("user", "userId", r.p("userId")) == null) {
            return Server.fail("请先登录");
        }
        if (empty(r.p("theme")) || empty(r.p("oprateDetail")) || empty(r.p("telephone"))) {
            return Server.fail("请填写主题、详情和联系电话");
        }
        int type = r.i("oprateType", 0);
        if (type < 1 || type > 8) {
            return Server.fail("信息类型不正确");
        }
        JSONObject row = new JSONObject().put("userId", r.i("userId", 0)).put("oprateType", type)
                .put("theme", r.p("theme")).put("oprateDetail", r.p("oprateDetail")).put("telephone", r.p("telephone"))
                .put("houseId", r.i("houseId", 0)).put("createTime", now()).put("temp1", 1);
        if (type == 1) {
            // "yyyy/MM/dd 24:00:00": the end of that day
            String end = r.p("endTime", "").replace('/', '-').replace(" 24:00:00", " 23:59:59");
            if (end.length() != 19 || !end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                return Server.fail("请选择截止时间");
            }
            row.put("endTime", end);
        }
        row.put("picPath", pictures(s, r.p("upload")));
        s.insert("operation", row, "operationId");
        JSONObject o = Server.ok(null, "发布成功");
        o.put("operationId", row.get("operationId")).put("themt", row.get("theme")).put("createTime", row.get("createTime"));
        return o;
    }

    /** type 1 signs the user up to an open activity; type 2 cancels a sign-up by its id. */
    private static JSONObject signUp(Server s, Req r) throws Exception {
        if ("2".equals(r.p("type"))) {
            if (!s.delete("signUp", "activityId", r.p("activityId"))) {
                return Server.fail("报名记录不存在");
            }
            return Server.ok(null, "已取消报名");
        }
        JSONObject op = post(s, r.p("operationId"));
        if (op.optString("temp1").equals(CLOSED)) {
            return Server.fail("活动已关闭");
        }
        if (op.optString("endTime").compareTo(now()) < 0) {
            return Server.fail("报名已截止");
        }
        if (empty(r.p("activityName")) || empty(r.p("activityPhone"))) {
            return Server.fail("请填写姓名和电话");
        }
        for (JSONObject a : s.where("signUp", "operationId", op.opt("operationId"))) {
            if (a.optString("userid").equals(r.p("userId"))) {
                return Server.fail("您已报名");
            }
        }
        JSONObject row = s.insert("signUp", new JSONObject().put("operationId", op.opt("operationId"))
                .put("userid", r.p("userId", "")).put("activityName", r.p("activityName"))
                .put("activityPhone", r.p("activityPhone")), "activityId");
        return Server.ok(new JSONObject().put("activityId", row.get("activityId")).put("userId", row.get("userid"))
                .put("activityName", row.get("activityName")).put("activityPhone", row.get("activityPhone")), "报名成功");
    }

    private static JSONObject post(Server s, String operationId) {
        JSONObject op = s.find("operation", "operationId", operationId);
        if (op == null || op.optString("temp1").equals(DELETED)) {
            throw new IllegalArgumentException("该信息不存在");
        }
        return op;
    }

    /** Stores each comma-separated Base64 picture; gives their relative paths. */
    private static JSONArray pictures(Server s, String upload) {
        JSONArray paths = new JSONArray();
        if (!empty(upload)) {
            for (String b64 : upload.split(",")) {
                if (!b64.trim().isEmpty()) {
                    paths.put(s.savePicture(b64, b64.trim().startsWith("iVBOR") ? "png" : "jpg"));
                }
            }
        }
        return paths;
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
