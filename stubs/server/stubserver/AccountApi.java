package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Account area of the stub server's api.php: accounts, passwords, SMS codes, security questions. */
public class AccountApi {
    /** The security questions a user chooses from (get_question_list), by id. */
    static final String[] QUESTIONS = {"您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？",
            "您小学班主任的名字是？", "您的小学校名是？", "您最喜欢的食物是？", "您的宠物叫什么名字？"};

    static void register(Map<String, Handler> methods) {
        methods.put("login", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            return Handler.reply(acc.getString("password").equals(r.getString("password")) ? 0 : 212);
        });
        methods.put("register", r -> {
            String phone = r.getString("phone");
            if (!proven(phone, r.getString("verify_code"), null)) {
                return Handler.reply(202);
            }
            synchronized (Store.accounts) {
                if (Store.account(phone) != null) {
                    return Handler.reply(213);
                }
                JSONObject acc = new JSONObject(true);
                acc.put("phone", phone);
                acc.put("password", r.getString("password"));
                Store.accounts.put(phone, acc);
            }
            Store.smsCodes.remove(phone);
            return Handler.reply(0);
        });
        methods.put("send_sms_code", r -> {
            Store.newSmsCode(r.getString("phone"));
            return Handler.reply(0);
        });
        // 校验短信验证码或密保答案, without using the code up
        methods.put("check_verify", r -> Handler.reply(
                proven(r.getString("phone"), r.getString("verify_code"), r.getJSONArray("problems")) ? 0 : 202));
        methods.put("modify_password", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            if (!proven(r.getString("phone"), r.getString("verify_code"), r.getJSONArray("problems"))) {
                return Handler.reply(202);
            }
            acc.put("password", r.getString("password"));
            Store.smsCodes.remove(r.getString("phone"));
            return Handler.reply(0);
        });
        methods.put("get_question_list", r -> {
            JSONObject o = Handler.reply(0);
            JSONArray list = new JSONArray();
            for (int i = 0; i < QUESTIONS.length; i++) {
                list.add(problem(i + 1));
            }
            o.put("problems", list);
            return o;
        });
        methods.put("get_user_questions", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            JSONArray list = new JSONArray();
            for (Object q : Store.array(acc, "questions")) {
                list.add(problem(((JSONObject) q).getIntValue("problem_id")));
            }
            JSONObject o = Handler.reply(0);
            o.put("problems", list);
            return o;
        });
        methods.put("set_user_questions", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            if (!Store.array(acc, "questions").isEmpty()
                    && !proven(r.getString("phone"), r.getString("verify_code"), r.getJSONArray("old_problems"))) {
                return Handler.reply(202);
            }
            JSONArray list = new JSONArray();
            for (Object p : r.getJSONArray("problems")) {
                JSONObject q = new JSONObject(true);
                q.put("problem_id", ((JSONObject) p).getIntValue("problem_id"));
                q.put("answer", ((JSONObject) p).getString("answer"));
                list.add(q);
            }
            acc.put("questions", list);
            Store.smsCodes.remove(r.getString("phone"));
            return Handler.reply(0);
        });
    }

    /** One question as the app's Problems bean reads it: id and problem text (never the answer). */
    private static JSONObject problem(int id) {
        JSONObject p = new JSONObject(true);
        p.put("id", id);
        p.put("problem", QUESTIONS[id - 1]);
        return p;
    }

    /**
     * Whether a request proves it comes from the phone's owner: the SMS code last sent to the phone, or the
     * answers (problem_id, answer) to each of the account's security questions.
     */
    static boolean proven(String phone, String code, JSONArray answers) {
        if (code != null && code.equals(Store.smsCodes.get(phone))) {
            return true;
        }
        JSONObject acc = Store.account(phone);
        if (acc == null || answers == null || Store.array(acc, "questions").isEmpty()) {
            return false;
        }
        for (Object q : Store.array(acc, "questions")) {
            boolean answered = false;
            for (Object a : answers) {
                answered |= ((JSONObject) a).getIntValue("problem_id") == ((JSONObject) q).getIntValue("problem_id")
                        && ((JSONObject) q).getString("answer").equals(((JSONObject) a).getString("answer"));
            }
            if (!answered) {
                return false;
            }
        }
        return true;
    }
}
