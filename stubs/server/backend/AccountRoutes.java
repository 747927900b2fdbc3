/*
 * Part of the backend stand-in (see Backend): the paths of the account jobs: register, SMS login, passwords, profile, settings, app download.
 */
package backend;

import static backend.Backend.error;
import static backend.Backend.find;
import static backend.Backend.map;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class AccountRoutes {
    private AccountRoutes() {
    }

    public static void register() {
        Backend.on("/validation/checkRegister.jhtml", q -> find("members", "username", q.p("mobile")) != null
                ? error("该手机号已注册") : text(q.p("mobile"), "register"));
        Backend.on("/validation/checkMobile.jhtml", q -> find("members", "username", q.p("mobile")) == null
                ? error("该手机号未注册") : text(q.p("mobile"), "mobile"));
        Backend.on("/member/register.jhtml", q -> {
            if (find("members", "username", q.p("mobile")) != null) {
                return error("该手机号已注册");
            }
            if (!useCode(q, "register")) {
                return error("验证码错误");
            }
            String id = Backend.newId();
            Backend.table("members").add(map("id", id, "username", q.p("mobile"), "mobile", q.p("mobile"),
                    "password", q.p("password"), "name", q.p("name"), "nickName", "", "gender", "", "birthday", "",
                    "photoPath", "", "point", "0", "synCustid", "C" + id, "uhomePassword", "", "openDoorMode", "0",
                    "isNativePay", "1", "familyPhotos", false, "familyStatus", "", "firstLogin", false, "houseId", null));
            return map("type", "success", "content", "注册成功");
        });
        Backend.on("/login/validationLogin.jhtml", q -> {
            Map<String, Object> m = find("members", "username", q.p("mobile"));
            return m == null ? error("该手机号未注册") : useCode(q, "mobile") ? CoreRoutes.login(m) : error("验证码错误");
        });
        Backend.on("/member/phonePwd.jhtml", q -> {
            Map<String, Object> m = find("members", "username", q.p("mobile"));
            if (m == null || !useCode(q, "mobile")) {
                return error(m == null ? "该手机号未注册" : "验证码错误");
            }
            m.put("password", q.p("password"));
            return map("type", "success", "content", "密码已重置");
        });
        Backend.on("/member/modifyPwd.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null || !String.valueOf(m.get("password")).equals(q.p("oldPassword"))) {
                return error(m == null ? "请重新登录" : "原密码错误");
            }
            m.put("password", q.p("newPassword"));
            m.put("firstLogin", false);
            return map("type", "success", "content", "密码修改成功");
        });
        Backend.on("/member/update.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("请重新登录");
            }
            String[][] fields = {{"nickname", "nickName"}, {"name", "name"}, {"gender", "gender"},
                    {"birth", "birthday"}, {"photoPath", "photoPath"}, {"familyStatus", "familyStatus"}};
            for (String[] f : fields) {
                m.put(f[1], q.p(f[0]));
            }
            return map("type", "success", "content", "修改成功");
        });
        Backend.on("/logout/logout.jhtml", q -> {
            Map<String, Object> m = Backend.member(q);
            if (m == null) {
                return error("未登录");
            }
            // the next login starts on the default house; the app's own re-logins keep the current one
            for (Map<String, Object> l : Backend.where("memberHouses", "memberId", m.get("id"))) {
                if (Boolean.TRUE.equals(l.get("isDefault"))) {
                    m.put("houseId", l.get("houseId"));
                }
            }
            Backend.closeSession(q.p("sessionId"));
            return map("type", "success", "content", "已退出");
        });
        Backend.on("/images/icon/logo/appxiazai.png", q -> {
            Map<String, Object> e = find("editions", "app", "thyj");
            return e == null ? error("没有此应用") : Backend.qr(String.valueOf(e.get("androidLink")));
        });
    }

    /** Makes a code that the real backend would text, keeps it for the phone and the purpose, and logs it. */
    private static Map<String, Object> text(String mobile, String purpose) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        synchronized (Backend.class) {
            Backend.table("smsCodes").removeIf(c -> mobile.equals(c.get("mobile")) && purpose.equals(c.get("purpose")));
            Backend.table("smsCodes").add(map("mobile", mobile, "purpose", purpose, "code", code));
        }
        Backend.log("SMS to " + mobile + ": " + code);
        return map("type", "success", "content", "验证码已发送");
    }

    /** True, and the code is used up, when the request's validateCode is the one texted to its mobile. */
    private static boolean useCode(Req q, String purpose) {
        synchronized (Backend.class) {
            return Backend.table("smsCodes").removeIf(c -> q.p("mobile").equals(c.get("mobile"))
                    && purpose.equals(c.get("purpose")) && q.p("validateCode").equals(c.get("code")));
        }
    }
}
