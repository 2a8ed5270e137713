// News API server stand-in: start page, login, registration, codes, password and profile calls.
package newsapi;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import static newsapi.Call.fail;
import static newsapi.Call.json;

/**
 * Each handler reads its params through Call and returns the JSON body; a refusal is thrown as
 * Call.Fail, carrying its response code and message.
 */
final class AccountApi {
    private static final Random RANDOM = new Random();

    /**
     * Both code endpoints share sendCode: a reset code needs a registered mobile, and a register
     * code needs an unregistered one.
     */
    static void register(Map<String, Function<Call, JSONObject>> m) {
        m.put("home/start_page", AccountApi::startPage);
        m.put("user/login", AccountApi::login);
        m.put("send_code/send_register_code", c -> sendCode(c, false));
        m.put("send_code/send_reset_pwd_code", c -> sendCode(c, true));
        m.put("user/register", AccountApi::register);
        m.put("user/save_reset_password", AccountApi::resetPassword);
        m.put("user/reg_agreement", c -> json("url", c.page("agreement")));
        m.put("user/get_user_info", c -> json("user_info", c.userInfo(c.member())));
        m.put("user/save_user_info", AccountApi::saveUserInfo);
        m.put("user/modify_password", AccountApi::modifyPassword);
        m.put("user/feedback", AccountApi::feedback);
    }

    static JSONObject startPage(Call c) {
        // An empty or missing splash gives "" rather than a URL, because img("") would build base
        // + "img/.png".
        String splash = c.s.seed.splash;
        return json("image", splash == null || splash.isEmpty() ? "" : c.img(splash));
    }

    /** Phone users (type 2) by password; a third-party user (3 WeChat, 4 QQ, 5 Weibo) is created on first login. */
    static JSONObject login(Call c) {
        String type = c.str("user_type");
        // Users are keyed "type/name", e.g. "2/13800000000" for a phone user.
        Store.User u = c.s.users.get(type + "/" + c.str("user_name"));
        if (type.matches("[345]") && u == null && !c.str("user_name").isEmpty())
            u = c.s.addUser(type, c.str("user_name"), c.str("nick_name"), c.str("head_img"));
        // Type 1 is refused here even when that key exists.
        if (u == null || type.equals("1")) throw fail(2, "用户不存在");
        // The password is compared without regard to case, as in modifyPassword.
        if (type.equals("2") && !u.password.equalsIgnoreCase(c.str("password"))) throw fail(2, "密码错误");
        // This is set before the reply is built, so last_login_time in the reply is this login.
        u.lastLogin = System.currentTimeMillis();
        return json("response_info", "登录成功", "user_info", c.userInfo(u));
    }

    /**
     * The mobile must be 1 followed by ten digits: "13800000000" passes, while "23800000000" fails
     * with code 1; code 3 means already registered and code 2 means not registered.
     */
    private static String mobile(Call c, boolean mustExist) {
        String mobile = c.str("mobile");
        if (!mobile.matches("1\\d{10}")) throw fail(1, "手机号格式不正确");
        boolean exists = c.s.users.containsKey("2/" + mobile);
        if (exists && !mustExist) throw fail(3, "该手机号已注册");
        if (!exists && mustExist) throw fail(2, "该手机号未注册");
        return mobile;
    }

    /** Sends a 6-digit code: it goes to the log and is kept for the mobile. */
    static JSONObject sendCode(Call c, boolean reset) {
        String mobile = mobile(c, reset);
        // %06d pads with zeros, so a draw of 42 becomes "000042"; a new code replaces any earlier
        // one for that mobile.
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.s.codes.put(mobile, code);
        System.out.println("[news api] sms code for " + mobile + ": " + code);
        return json("response_info", "验证码已发送");
    }

    private static void checkCode(Call c, String mobile) {
        // A mobile with no code sent fails, since equals(null) is false; a wrong code leaves the
        // stored one usable, and only a match removes it.
        if (!c.str("code").equals(c.s.codes.get(mobile))) throw fail(2, "验证码错误");
        c.s.codes.remove(mobile);
    }

    static JSONObject register(Call c) {
        String mobile = mobile(c, false);
        checkCode(c, mobile);
        // The nickname is 用户 plus the last four digits, e.g. 13800001234 gives 用户1234.
        c.s.addUser("2", mobile, "用户" + mobile.substring(7), null).password = c.str("password");
        return json("response_info", "注册成功");
    }

    static JSONObject resetPassword(Call c) {
        String mobile = mobile(c, true);
        checkCode(c, mobile);
        // mobile(c, true) has already checked that this key exists, so get does not return null
        // here.
        c.s.users.get("2/" + mobile).password = c.str("password");
        return json("response_info", "密码重置成功");
    }

    /** Stores the profile fields sent and the head_img file, which is then served as an image URL. */
    static JSONObject saveUserInfo(Call c) {
        Store.User u = c.member();
        // Only keys in Store.PROFILE that appear in the params are copied; the others keep their
        // old values.
        for (String key : Store.PROFILE) if (c.p.containsKey(key)) u.profile.put(key, c.str(key));
        byte[] head = c.files.get("head_img");
        if (head != null) {
            // The stored name keeps its .jpg extension, so img serves it unchanged under base +
            // "img/".
            u.head = "upload_" + c.s.id() + ".jpg";
            c.s.uploads.put(u.head, head);
        }
        u.saved = true;
        c.s.record(u, "profile");
        return json("response_info", "保存成功", "user_info", c.userInfo(u));
    }

    static JSONObject modifyPassword(Call c) {
        Store.User u = c.member();
        if (!u.password.equalsIgnoreCase(c.str("old_password"))) throw fail(2, "原密码错误");
        u.password = c.str("new_password");
        return json("response_info", "修改密码成功");
    }

    static JSONObject feedback(Call c) {
        // A feedback entry needs no signed-in user: user_type and user_name are kept exactly as
        // sent, and the time is stored in milliseconds.
        if (c.str("content").isEmpty()) throw fail(1, "反馈内容不能为空");
        c.s.feedback.add(json("contact", c.str("contact"), "type", c.str("type"), "content", c.str("content"),
                "user_type", c.str("user_type"), "user_name", c.str("user_name"), "time", System.currentTimeMillis()));
        return json("response_info", "提交成功,感谢您的反馈!");
    }
}
