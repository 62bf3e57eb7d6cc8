package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Code area of the stub server: the clothing codes of data.json (api.php query_code, activate_code_203,
 * reactivate_code, get_code_list, rename_code, unbind_code) and the payment server (pay.php and api.php
 * create_charge), which makes Ping++-style charges and keeps them pending in Store.charges: payment would be
 * confirmed by Ping++'s webhook, which never comes here, so a charge grants nothing.
 * A code record (Store.codes) holds price, time, days from data.json; once activated enddate (yyyy-MM-dd, the
 * end of its period); while bound phone, ward_id (String), description, pictures, bind_no (the list's order).
 */
public class CodeApi {
    static void register(Map<String, Handler> methods) {
        // 扫码查询: 301 not ours, 305 period over, 303 bound, else 304 with the code's price (yuan) and period
        methods.put("query_code", r -> {
            JSONObject c = Store.codes.get(r.getString("code"));
            int state = state(c);
            JSONObject o = Handler.reply(state);
            if (state == 304) {
                o.put("price", c.getFloatValue("price"));
                o.put("time", c.getString("time"));
            }
            return o;
        });
        // 激活 (free path): price 0 or a child already protected; else 210 (pay first, pay.php)
        methods.put("activate_code_203", r -> bind(r, r.getJSONArray("pictures"), false));
        // 重新激活: a code activated before and unbound since, within its period
        methods.put("reactivate_code", r -> bind(r, r.getJSONArray("pictrues"), true));
        // 服装码列表: the codes bound to one of the account's children, in the order they were bound
        methods.put("get_code_list", r -> {
            String phone = r.getString("phone");
            if (Store.account(phone) == null) {
                return Handler.reply(211);
            }
            List<JSONObject> bound = new ArrayList<>();
            for (JSONObject c : Store.codes.values()) {
                if (phone.equals(c.getString("phone")) && String.valueOf(r.get("ward_id")).equals(c.getString("ward_id"))) {
                    bound.add(c);
                }
            }
            bound.sort(Comparator.comparingInt(c -> c.getIntValue("bind_no")));
            JSONArray codes = new JSONArray();
            for (JSONObject c : bound) {
                JSONObject o = new JSONObject(true);
                o.put("code", c.getString("code"));
                o.put("description", c.getString("description"));
                o.put("serial_number", c.containsKey("serial_number") ? c.getString("serial_number") : c.getString("code").substring(4));
                o.put("pictures", Store.array(c, "pictures"));
                codes.add(o);
            }
            JSONObject o = Handler.reply(0);
            o.put("codes", codes);
            return o;
        });
        // 修改服装名称和照片 (owner only)
        methods.put("rename_code", r -> {
            JSONObject c = owned(r);
            if (c == null) {
                return Handler.reply(Store.codes.containsKey(r.getString("code")) ? 305 : 301);
            }
            if (blank(r.getString("description"))) {
                return Handler.reply(3);
            }
            c.put("description", r.getString("description"));
            c.put("pictures", r.getJSONArray("pictures") == null ? new JSONArray() : r.getJSONArray("pictures"));
            return Handler.reply(0);
        });
        // 解除绑定 (owner only): the code keeps its period and may be bound again
        methods.put("unbind_code", r -> {
            JSONObject c = owned(r);
            if (c == null) {
                return Handler.reply(Store.codes.containsKey(r.getString("code")) ? 305 : 301);
            }
            for (String k : new String[]{"phone", "ward_id", "description", "pictures", "bind_no"}) {
                c.remove(k);
            }
            return Handler.reply(0);
        });
        // pay.php: a pending charge for activate_code_203, add_ward or renewals_ward_203; null (no charge) if refused
        methods.put(StubServer.PAY, r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            String method = r.getString("method");
            float price = -1;
            if (acc == null) {
                return null;
            } else if ("activate_code_203".equals(method)) {
                JSONObject c = Store.codes.get(r.getString("code"));
                if (state(c) == 304 && Store.ward(r.getString("phone"), r.getString("ward_id")) != null && !blank(r.getString("description"))) {
                    price = c.getFloatValue("price");
                }
            } else if ("add_ward".equals(method)) {
                for (Object p : Store.data.getJSONArray("prices")) {
                    if (!blank(r.getString("name")) && ((JSONObject) p).getString("id").equals(r.getString("time_id"))) {
                        price = ((JSONObject) p).getFloatValue("price");
                    }
                }
            } else if ("renewals_ward_203".equals(method) && Store.ward(r.getString("phone"), r.getString("ward_id")) != null) {
                price = Store.data.getFloatValue("renewal_price");
            }
            return price > 0 && fen(r.getString("amount")) == Math.round(price * 100) ? charge(r, r.getString("channel")) : null;
        });
        // 在线支付 (PayContext): a charge of amount (fen) for user_id; wx asks for {result, charge}, alipay for the charge
        methods.put("create_charge", r -> {
            String channel = r.getString("channel");
            JSONObject ch = Store.account(r.getString("user_id")) != null && fen(r.getString("amount")) > 0
                    ? charge(r, channel) : null;
            if (!"wx".equals(channel)) {
                return ch;
            }
            JSONObject o = new JSONObject(true);
            o.put("result", ch == null ? 1 : 0);
            o.put("charge", ch);
            return o;
        });
    }

    /** 301 not in the system, 305 its period is over, 303 bound to a child, 304 free to activate. */
    static int state(JSONObject c) {
        if (c == null) {
            return 301;
        }
        if (c.getString("enddate") != null && c.getString("enddate").compareTo(LocalDate.now().toString()) < 0) {
            return 305;
        }
        return c.getString("ward_id") != null ? 303 : 304;
    }

    private static Object bind(JSONObject r, JSONArray pictures, boolean again) {
        JSONObject acc = Store.account(r.getString("phone"));
        JSONObject c = Store.codes.get(r.getString("code"));
        int state = state(c);
        if (acc == null || state != 304 || again && c.getString("enddate") == null) {
            return Handler.reply(acc == null ? 211 : state);
        }
        JSONObject ward = Store.ward(r.getString("phone"), r.getString("ward_id"));
        if (ward == null) {
            return Handler.reply(216);
        }
        if (blank(r.getString("description"))) {
            return Handler.reply(3);
        }
        if (c.getFloatValue("price") > 0 && !guarded(ward)) {
            return Handler.reply(210);
        }
        c.put("phone", acc.getString("phone"));
        c.put("ward_id", String.valueOf(ward.get("id")));
        c.put("description", r.getString("description"));
        c.put("pictures", pictures == null ? new JSONArray() : pictures);
        c.put("bind_no", Store.nextId());
        if (c.getString("enddate") == null) {
            c.put("enddate", LocalDate.now().plusDays(c.getIntValue("days")).toString());
        }
        return Handler.reply(0);
    }

    /** Whether the child is protected (as get_ward_list tells the app: until its end date, else its wardstatus). */
    static boolean guarded(JSONObject w) {
        String end = w.getString("enddate") == null ? "" : w.getString("enddate").replaceAll("\\D", "");
        return end.isEmpty() ? "1".equals(w.getString("wardstatus")) : end.compareTo(LocalDate.now().toString().replace("-", "")) >= 0;
    }

    /** The request's code if it is bound under the request's phone, else null. */
    private static JSONObject owned(JSONObject r) {
        JSONObject c = Store.codes.get(r.getString("code"));
        return c != null && c.getString("ward_id") != null && c.getString("phone").equals(r.getString("phone")) ? c : null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An amount in fen as the app sends it ("1000"), rounded; -1 if it is none. */
    private static long fen(String amount) {
        try {
            return Math.round(Double.parseDouble(amount));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A new Ping++-style charge (unpaid) for the order r, kept pending under its order_no; null for an unknown channel. */
    private static JSONObject charge(JSONObject r, String channel) {
        JSONObject cred = new JSONObject(true);
        cred.put("object", "credential");
        JSONObject c = new JSONObject(true);
        if ("wx".equals(channel)) {
            c.put("appId", "wx_stub_app");
            c.put("partnerId", "1900000109");
            c.put("prepayId", "wx" + token(28));
            c.put("nonceStr", token(32));
            c.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            c.put("packageValue", "Sign=WXPay");
            c.put("sign", token(32));
        } else if ("alipay".equals(channel)) {
            c.put("orderInfo", "service=\"mobile.securitypay.pay\"&out_trade_no=\"" + token(16) + "\"");
        } else if ("upacp".equals(channel)) {
            c.put("tn", token(21));
            c.put("mode", "01");
        } else {
            return null;
        }
        cred.put(channel, c);
        long now = System.currentTimeMillis() / 1000;
        long amount = fen(r.getString("amount"));
        JSONObject ch = new JSONObject(true);
        ch.put("id", "ch_" + token(24));
        ch.put("object", "charge");
        ch.put("created", now);
        ch.put("livemode", false);
        ch.put("paid", false);
        ch.put("refunded", false);
        ch.put("app", "app_stubserver00001");
        ch.put("channel", channel);
        ch.put("order_no", now + String.format("%04d", Store.nextId()));
        ch.put("client_ip", "127.0.0.1");
        ch.put("amount", amount);
        ch.put("amount_settle", amount);
        ch.put("currency", "cny");
        ch.put("subject", "防走丢");
        ch.put("body", r.getString("method"));
        ch.put("time_expire", now + 7200);
        ch.put("amount_refunded", 0);
        ch.put("extra", new JSONObject());
        JSONObject order = new JSONObject(true);
        order.putAll(r);
        ch.put("metadata", order);
        ch.put("credential", cred);
        Store.charges.put(ch.getString("order_no"), ch);
        return ch;
    }

    private static String token(int n) {
        String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            b.append(abc.charAt(random.nextInt(abc.length())));
        }
        return b.toString();
    }
}
