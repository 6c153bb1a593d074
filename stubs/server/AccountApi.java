// Backend stand-in: SMS codes, registering an account and resetting its password (both checked against the code sent).
package stubserver;

import java.util.Random;
import org.json.JSONObject;

public class AccountApi {
    private static final Random RANDOM = new Random();

    public static void register(Server s) {
        // status "1": code to register, "2": code to reset the password of an existing phone;
        // the code goes to the phone (here the console), never into the reply
        s.owner("user/RegController/getCode.do", r -> {
            String phone = r.p("mobilePhone", "");
            if (!phone.matches("1\\d{10}")) return Server.fail("手机号格式不正确");
            if ("2".equals(r.p("status")) && s.find("user", "mobilePhone", phone) == null) return Server.fail("该手机号未注册");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            s.delete("smsCode", "mobilePhone", phone);
            s.insert("smsCode", new JSONObject().put("mobilePhone", phone).put("code", code).put("time", System.currentTimeMillis()), "smsCodeId");
            System.out.println("[stub] SMS code for " + phone + ": " + code);
            return Server.ok(null, "验证码已发送");
        });

        // type "1": new account (masterAccount 0, or the owner's userId for a sub-account); type "2": new password;
        // a phone number needs the code sent to it in the last 120 s (a citizen card number has none)
        s.owner("user/RegController/register.do", r -> {
            String phone = r.p("mobilePhone", "");
            String password = r.p("password", "");
            if (phone.isEmpty() || password.isEmpty()) return Server.fail("手机号和密码不能为空");
            JSONObject user = s.find("user", "mobilePhone", phone);
            if ("2".equals(r.p("type"))) {
                if (user == null) return Server.fail("该手机号未注册");
                if (!codeOk(s, r)) return Server.fail("验证码不正确");
                user.put("password", password);
                return Server.ok(null, "密码重置成功");
            }
            if (user != null) return Server.fail("该手机号已注册");
            if (phone.matches("1\\d{10}") && !codeOk(s, r)) return Server.fail("验证码不正确");
            JSONObject row = new JSONObject().put("userName", phone).put("mobilePhone", phone).put("password", password)
                    .put("petname", r.p("petname", "")).put("masterAccount", r.i("masterAccount", 0));
            if (r.p("idCard") != null) row.put("idCard", r.p("idCard"));
            s.insert("user", row, "userId");
            return Server.ok(null, "注册成功");
        });
    }

    // the code last sent to the request's phone, used up once it matches
    private static boolean codeOk(Server s, Req r) {
        JSONObject sent = s.find("smsCode", "mobilePhone", r.p("mobilePhone", ""));
        if (sent == null || !sent.optString("code").equals(r.p("code")) || System.currentTimeMillis() - sent.optLong("time") > 120000) return false;
        s.delete("smsCode", "mobilePhone", r.p("mobilePhone"));
        return true;
    }
}
