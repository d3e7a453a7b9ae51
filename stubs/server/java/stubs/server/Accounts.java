// Stand-in for the account SDK's sign-in backend (stubs/server): keeps the accounts registered through it,
// issues verify codes (the last four digits of the phone, reversed) and checks a phone's password.
// Bodies are {appPkgName, sign}: sign and the replies are AES/ECB/PKCS5 hex with the SDK key of data.json.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

final class Accounts {
    /** Accounts by account name (a phone number, or the device MAC for a MAC/visitor account). */
    private static final Map<String, JSONObject> accounts = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static int nextId = 1000001;

    private Accounts() {
    }

    static void register() {
        StubServer.route(Accounts::setup, "/app/v1/key");
        StubServer.route(r -> signedCall(r, Accounts::login), "/app/v1/account/login");
        StubServer.route(r -> signedCall(r, Accounts::macRegister), "/app/v1/mac/register");
        StubServer.route(r -> signedCall(r, Accounts::registered), "/app/v1/phone/registered");
        StubServer.route(r -> signedCall(r, Accounts::sendCode), "/app/v1/phone/funcode", "/app/v1/phone/sendcode");
        StubServer.route(r -> signedCall(r, q -> phoneAccount(q, false)), "/app/v1/phone/register", "/app/v1/mac/transfer/phone");
        StubServer.route(r -> signedCall(r, q -> phoneAccount(q, true)), "/app/v1/phone/resetpwd");
        StubServer.route(Accounts::macAccount, "account.tvportal.example/api/account/login");
        seed();
    }

    static void clear() {
        accounts.clear();
        codes.clear();
        nextId = 1000001;
        seed();
    }

    /**
     * The phone accounts of data.json (sdk.accounts: phone and password) stand registered, with ids of
     * their own range, so that the device's account is 1000001 on a fresh server.
     */
    private static void seed() {
        int next = nextId;
        nextId = 2000001;
        for (Object o : StubServer.data.getJSONObject("sdk").getJSONArray("accounts")) {
            create(((JSONObject) o).getString("phone"), ((JSONObject) o).getString("password"));
        }
        nextId = next;
    }

    interface Call {
        Reply call(JSONObject q);
    }

    /** The session key: reply encoded with the 24 zero bytes key that util2/AesUtils uses for a null key. */
    private static Reply setup(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("retCode", 200);
        o.put("retMsg", "ok");
        o.put("data", StubServer.data.getJSONObject("sdk").getString("appKey"));
        return Reply.text(crypt(o.toJSONString(), new byte[24]), "text/plain");
    }

    private static Reply signedCall(Req r, Call c) {
        JSONObject q = signed(r);
        return encrypted(q == null ? Reply.fail(1400, "bad sign") : c.call(q));
    }

    private static Reply login(JSONObject q) {
        String name = q.getString("accountName");
        boolean device = name != null && name.equals(q.getString("mac"));
        JSONObject a = accounts.get(name);
        if (a == null && device) {
            // A device logs in with its MAC: its MAC account is made on first login.
            a = create(name, null);
        } else if (a == null) {
            return Reply.fail(1403, "This account is not registered");
        }
        if (q.containsKey("password")) {
            if (!a.getString("password").equals(password(q))) {
                return Reply.fail(1304, "Wrong password");
            }
            a.put("token", UUID.randomUUID().toString().replace("-", ""));
        } else if (!device && !a.getString("token").equals(q.getString("token"))) {
            return Reply.fail(1305, "Login expired, please log in again");
        }
        return Reply.ok(bean(a));
    }

    /** A MAC (visitor) account for the device; 439 when it is registered already. */
    private static Reply macRegister(JSONObject q) {
        if (accounts.containsKey(q.getString("mac"))) {
            return Reply.fail(439, "This device is registered already");
        }
        return Reply.ok(bean(create(q.getString("mac"), null)));
    }

    /** 608 when the phone has an account, 200 when it has none. */
    private static Reply registered(JSONObject q) {
        return accounts.containsKey(q.getString("accountName")) ? Reply.fail(608, "This phone is registered") : Reply.ok(null);
    }

    private static Reply sendCode(JSONObject q) {
        String phone = q.getString("phone");
        String code = new StringBuilder(phone.substring(Math.max(0, phone.length() - 4))).reverse().toString();
        codes.put(phone, code);
        JSONObject o = new JSONObject(true);
        o.put("retCode", 200);
        o.put("retMsg", "The code was sent");
        return Reply.json(o);
    }

    /** Register (or bind a MAC account to) a phone, or reset its password; all need the issued code. */
    private static Reply phoneAccount(JSONObject q, boolean reset) {
        String phone = q.getString("accountName");
        if (codes.get(phone) == null || !codes.get(phone).equals(q.getString("code"))) {
            // The codes RegisterFragment tells apart: 428 (register, bind) and 400 (reset).
            return reset ? Reply.fail(400, "Wrong verify code") : Reply.fail(428, "Wrong verify code");
        }
        JSONObject a = accounts.get(phone);
        if (reset && a == null) {
            return Reply.fail(427, "This account is not registered");
        } else if (!reset && a != null) {
            return Reply.fail(439, "This phone is registered");
        }
        codes.remove(phone);
        if (reset) {
            a.put("password", password(q));
            a.put("token", UUID.randomUUID().toString().replace("-", ""));
        } else {
            a = create(phone, password(q));
        }
        return Reply.ok(bean(a));
    }

    /** The device's MAC account (plain JSON): made on first ask. */
    private static Reply macAccount(Req r) {
        String mac = r.p("hardware_code");
        JSONObject a = accounts.containsKey(mac) ? accounts.get(mac) : create(mac, null);
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("user_name", a.getString("accountName"));
        o.put("user_id", a.getString("accountId"));
        o.put("token", a.getString("token"));
        return Reply.json(o);
    }

    private static JSONObject create(String name, String password) {
        JSONObject a = new JSONObject(true);
        a.put("accountName", name);
        a.put("accountId", String.valueOf(nextId++));
        a.put("token", UUID.randomUUID().toString().replace("-", ""));
        a.put("password", password == null ? "" : password);
        accounts.put(name, a);
        return a;
    }

    private static JSONObject bean(JSONObject a) {
        JSONObject d = new JSONObject(true);
        d.put("accountName", a.getString("accountName"));
        d.put("accountId", a.getString("accountId"));
        d.put("token", a.getString("token"));
        d.put("gameLoginId", a.getString("accountId"));
        d.put("gamePwd", a.getString("token"));
        return d;
    }

    private static String password(JSONObject q) {
        return new String(Base64.getMimeDecoder().decode(q.getString("password")), StandardCharsets.UTF_8);
    }

    /** The decoded "sign" of a {appPkgName, sign} body, or null. */
    static JSONObject signed(Req r) {
        try {
            return JSON.parseObject(aes(r.p("sign"), false));
        } catch (Exception e) {
            return null;
        }
    }

    /** The whole reply text AES-encoded, as the SDK tasks decode it before parsing. */
    static Reply encrypted(Reply plain) {
        return Reply.text(aes(new String(plain.body, StandardCharsets.UTF_8), true), "text/plain");
    }

    static String aes(String s, boolean encrypt) {
        byte[] key = StubServer.data.getJSONObject("sdk").getString("appKey").getBytes(StandardCharsets.UTF_8);
        return encrypt ? crypt(s, key) : decrypt(s, key);
    }

    private static String crypt(String s, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : c.doFinal(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String hex, byte[] key) {
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
