// Backend stand-in: profile, owner certification, sub-accounts, feedback, about, and the chat service's calls.
package stubserver;

import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileApi {
    public static void register(Server s) {
        // profile edit (SetActivity) and certification details (UserIdentificateActivity)
        s.owner("user/userController/edit.do", r -> {
            JSONObject user = s.find("user", "userId", r.p("userId"));
            if (user == null) return Server.fail("用户不存在");
            for (String k : r.params().keySet()) {
                if (!k.equals("mobileType") && !k.equals("systemType") && !k.equals("upload") && !k.equals("userId")) {
                    user.put(k, r.p(k));
                }
            }
            if (r.p("upload", null) != null) user.put("headUrl", s.savePicture(r.p("upload"), "jpg"));
            return Server.ok(user.optString("headUrl"), "修改成功");
        });
        s.owner("user/userController/certification.do", r -> {
            if (s.find("user", "userId", r.p("userId")) == null) return Server.fail("用户不存在");
            if (!r.p("idCard", "").matches("\\d{17}[\\dXx]")) return Server.fail("身份证号码格式不正确");
            if (!r.p("mobilePhone", "").matches("1\\d{10}")) return Server.fail("手机号码格式不正确");
            JSONObject row = new JSONObject();
            for (String k : new String[] {"userId", "houseId", "regionId", "realName", "mobilePhone", "idCard", "phase", "floor", "unit", "floorNum", "roomNum", "carport"}) {
                row.put(k, r.p(k, ""));
            }
            row.put("state", "审核中");
            return Server.ok(s.insert("certification", row, "certificationId"), "提交成功");
        });
        s.owner("user/userController/queryUserByMasterAccount.do", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : s.where("user", "masterAccount", r.p("userId"))) {
                out.put(new JSONObject().put("realName", u.has("realName") ? u.get("realName") : JSONObject.NULL).put("mobilePhone", u.optString("mobilePhone")));
            }
            return Server.ok(out);
        });
        s.owner("appSet/adviceController/add.do", r -> {
            if (r.p("advice", null) == null) return Server.fail("反馈内容不能为空");
            JSONObject row = new JSONObject().put("advice", r.p("advice")).put("contactWay", r.p("contactWay", ""));
            s.insert("advice", row, "adviceId");
            return Server.ok(null, "提交成功，感谢您的反馈");
        });
        s.owner("appSet/aboutController/find.do", r -> {
            List<JSONObject> rows = s.table("about");
            return rows.isEmpty() ? Server.fail("暂无内容") : Server.ok(rows.get(0));
        });

        // chat service (com.chat.ourtownchat.http.HttpUtil): http://IP/chat/...
        s.on("/chat/login", r -> {
            JSONObject user = s.find("user", "userName", r.p("username"));
            if (user == null || !user.optString("password").equals(r.p("password"))) return Server.fail("用户名或密码错误");
            return Server.ok(new JSONObject().put("realName", user.optString("realName")).put("headUrl", user.optString("headUrl"))
                    .put("token", UUID.randomUUID().toString()).put("username", user.optString("userName"))
                    .put("userId", user.optString("userId")));
        });
        s.on("/chat/message/get", r -> {
            JSONArray messages = new JSONArray();
            for (JSONObject m : s.where("chatMessage", "receiverId", r.p("userId"))) messages.put(m);
            return Server.ok(null).put("messages", messages);
        });
        for (String path : new String[] {"relation/accept", "relation/reject", "group/accept", "group/reject", "group/invite/accept", "group/invite/reject"}) {
            final boolean accept = path.endsWith("accept");
            s.on("/chat/" + path, r -> {
                JSONObject m = null;
                for (JSONObject row : s.where("chatMessage", "messageId", r.p("messageId"))) {
                    if (row.optString("receiverId").equals(r.p("userId"))) m = row;
                }
                if (m == null) return Server.fail("该申请已处理");
                s.table("chatMessage").remove(m);
                if (accept) {
                    s.insert("chatRelation", new JSONObject().put("userId", r.p("userId")).put("user", r.p("user"))
                            .put("group", r.p("group", "")).put("type", m.optString("type")), "relationId");
                }
                return Server.ok(null, accept ? "已同意" : "已拒绝");
            });
        }
    }
}
