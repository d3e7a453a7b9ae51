// Stand-in for the app's backends (stubs/server): topics, packages, cards, tests, stars, tickets,
// up-packages, promo activities, recommended apps, posters and videos, answered from data.json.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import stubs.server.StubServer.Account;
import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Answers the content routes from StubServer.data, mapping topics, packages, cards, tests,
 * up-packages, tickets, products, recommended apps and videos into reply beans. Each account from
 * StubServer.account keeps state that these handlers change: the day each package was opened, the
 * best stars per package, the star total, the test count, used tickets and unlocked packages. A
 * package counts as unlocked when the data marks it free or the account's unlocked set holds it,
 * and every handler that locks or unlocks content goes through that one check. When a package has
 * no tests, testList builds one question per card. videoPlay encodes its reply with xorEncode and
 * the data's videoPlayKey.
 */
final class Learning {
    private Learning() {
    }

    static void register() {
        StubServer.route(Learning::launcher, "/api/children/launcher/v1");
        StubServer.route(Learning::topicDetail, "/api/children/topic/getDetail");
        StubServer.route(Learning::cardList, "/api/children/package/getCardList");
        StubServer.route(Learning::testList, "/api/children/package/getTestList");
        StubServer.route(Learning::uploadResult, "/api/children/test/uploadResult");
        StubServer.route(Learning::personalCenter, "/api/children/personalCenter/getData");
        StubServer.route(Learning::upPackage, "/api/children/topic/getUpPackage");
        StubServer.route(Learning::starConsume, "/api/children/star/consume");
        StubServer.route(Learning::ticketConsume, "/api/app/ticket/code/consume");
        StubServer.route(Learning::activityInfo, "/api/app/activity/info");
        StubServer.route(Learning::recommend, "/outgoing/quit/recommend/v1");
        StubServer.route(Learning::poster, "/api/children/poster/getUrlInfo");
        StubServer.route(r -> videoList(r, "episodes", "episode_id"), "media.example/media/episode/v2");
        StubServer.route(r -> videoList(r, "items", "media_id"), "content.example/orange/anchorvideo", "content.example/orange/topic");
        StubServer.route(Learning::videoPlay, "media.example/media/play/v2", "content.example/orange/play/", "content.example/orange/play");
    }

    static JSONObject pkg(String id) {
        return id == null ? null : StubServer.data.getJSONObject("packages").getJSONObject(id);
    }

    static boolean unlocked(Account a, String id) {
        JSONObject p = pkg(id);
        return p != null && (p.getBooleanValue("free") || a.unlocked.contains(id));
    }

    private static JSONObject topic(String id) {
        for (Object o : StubServer.data.getJSONArray("topics")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static Reply launcher(Req r) {
        JSONArray topics = new JSONArray();
        for (Object o : StubServer.data.getJSONArray("topics")) {
            JSONObject t = (JSONObject) o;
            JSONObject b = new JSONObject(true);
            b.put("objectId", t.getString("id"));
            b.put("name", t.getString("name"));
            b.put("title", t.getString("name"));
            b.put("image", t.getString("image"));
            b.put("audio", t.getString("audio"));
            b.put("cornerTag", t.getString("cornerTag"));
            b.put("actionTemplate", "topic");
            b.put("url", "topicId=" + t.getString("id"));
            topics.add(b);
        }
        JSONObject d = new JSONObject();
        d.put("topics", topics);
        return Reply.ok(d);
    }

    private static Reply topicDetail(Req r) {
        JSONObject t = topic(r.p("topicId"));
        if (t == null) {
            return Reply.fail(404, "no such topic");
        }
        Account a = StubServer.account(r);
        JSONArray rows = new JSONArray();
        for (Object o : t.getJSONArray("rows")) {
            JSONObject row = (JSONObject) o;
            JSONArray details = new JSONArray();
            boolean products = "posterList".equals(row.getString("type"));
            for (Object id : row.getJSONArray("items")) {
                details.add(products ? product((String) id) : packageBean(a, (String) id));
            }
            JSONObject out = new JSONObject(true);
            out.put("name", row.getString("name"));
            out.put("type", row.getString("type"));
            out.put("details", details);
            rows.add(out);
        }
        JSONObject d = new JSONObject(true);
        d.put("titleIcon", t.getString("titleIcon"));
        d.put("topic", rows);
        return Reply.ok(d);
    }

    static JSONObject packageBean(Account a, String id) {
        JSONObject p = pkg(id);
        JSONObject b = new JSONObject(true);
        b.put("objectId", id);
        b.put("name", p.getString("name"));
        b.put("title", p.getString("name"));
        b.put("image", p.getString("image"));
        b.put("cardNum", String.valueOf(p.getJSONArray("cards").size()));
        b.put("lock", unlocked(a, id) ? "0" : "1");
        b.put("payType", p.getString("payType"));
        b.put("price", p.getString("price"));
        b.put("virtualCurrencies", p.getString("stars"));
        b.put("starCount", "3");
        b.put("score", String.valueOf(a.bestStars.getOrDefault(id, 0)));
        b.put("summarySwitch", p.getString("summarySwitch"));
        b.put("description", p.getString("description"));
        b.put("learningTime", p.getString("learningTime"));
        b.put("audience", p.getString("audience"));
        b.put("actionTemplate", "package");
        b.put("url", "packageId=" + id);
        return b;
    }

    private static JSONObject product(String id) {
        JSONObject p = StubServer.data.getJSONObject("products").getJSONObject(id);
        JSONObject b = new JSONObject(true);
        b.put("objectId", id);
        b.put("name", p.getString("name"));
        b.put("title", p.getString("name"));
        b.put("image", p.getString("image"));
        b.put("description", p.getString("action"));
        b.put("url", p.getString("url"));
        b.put("actionTemplate", "product");
        return b;
    }

    private static Reply cardList(Req r) {
        String id = r.p("packageId");
        JSONObject p = pkg(id);
        Account a = StubServer.account(r);
        if (p == null) {
            return Reply.fail(404, "no such package");
        }
        if (!unlocked(a, id)) {
            return Reply.fail(1001, "package is locked");
        }
        a.opened.put(id, LocalDate.now().toEpochDay());
        JSONObject d = new JSONObject(true);
        d.put("title", p.getString("name"));
        d.put("packageId", id);
        d.put("cards", p.getJSONArray("cards"));
        return Reply.ok(d);
    }

    private static Reply testList(Req r) {
        String id = r.p("packageId");
        JSONObject p = pkg(id);
        if (p == null) {
            return Reply.fail(404, "no such package");
        }
        if (!unlocked(StubServer.account(r), id)) {
            return Reply.fail(1001, "package is locked");
        }
        JSONArray tests = p.getJSONArray("tests");
        if (tests == null) {
            // A package without its own test asks for each card among up to three of its cards.
            tests = new JSONArray();
            JSONArray cards = p.getJSONArray("cards");
            for (int i = 0; i < cards.size(); i++) {
                JSONObject c = cards.getJSONObject(i);
                JSONObject q = new JSONObject(true);
                q.put("title", "Which one is the " + c.getString("name") + "?");
                q.put("audio", c.getJSONArray("audios").getString(0));
                q.put("countDown", 10);
                q.put("answer", i + 1);
                JSONArray options = new JSONArray();
                for (int k = 0; k < Math.min(3, cards.size()); k++) {
                    int j = (i + k) % cards.size();
                    JSONObject oc = cards.getJSONObject(j);
                    JSONObject opt = new JSONObject(true);
                    opt.put("id", j + 1);
                    opt.put("name", oc.getString("name"));
                    opt.put("image", oc.getString(oc.containsKey("image1") ? "image1" : "bgImage"));
                    opt.put("color", oc.getString("bgColor"));
                    options.add(opt);
                }
                // The answer moves through the positions from question to question.
                java.util.Collections.rotate(options, i % options.size());
                q.put("options", options);
                tests.add(q);
            }
        }
        JSONObject d = new JSONObject();
        d.put("tests", tests);
        return Reply.ok(d);
    }

    /** Scores a test: 90+ gives 3 stars, 60+ 2, above 0 1; only stars above the package's best are added. */
    private static Reply uploadResult(Req r) {
        String id = r.p("packageId");
        if (pkg(id) == null) {
            return Reply.fail(404, "no such package");
        }
        int rate = Integer.parseInt(r.p("correctRate").trim());
        int stars = rate >= 90 ? 3 : rate >= 60 ? 2 : rate > 0 ? 1 : 0;
        Account a = StubServer.account(r);
        int best = a.bestStars.getOrDefault(id, 0);
        int gained = Math.max(0, stars - best);
        a.bestStars.put(id, Math.max(best, stars));
        a.stars += gained;
        a.testTimes++;
        JSONObject d = new JSONObject(true);
        d.put("score", stars);
        d.put("totalScore", a.stars);
        d.put("description", "You got " + rate + " points and " + gained + " new stars.");
        return Reply.ok(d);
    }

    private static Reply personalCenter(Req r) {
        Account a = StubServer.account(r);
        long today = LocalDate.now().toEpochDay();
        int todayCards = 0;
        int weekCards = 0;
        for (java.util.Map.Entry<String, Long> e : a.opened.entrySet()) {
            int n = pkg(e.getKey()).getJSONArray("cards").size();
            todayCards += e.getValue() == today ? n : 0;
            weekCards += today - e.getValue() < 7 ? n : 0;
        }
        JSONArray history = new JSONArray();
        for (Object o : StubServer.data.getJSONArray("topics")) {
            JSONObject t = (JSONObject) o;
            int total = 0;
            int finished = 0;
            for (Object row : t.getJSONArray("rows")) {
                if ("packageList".equals(((JSONObject) row).getString("type"))) {
                    for (Object id : ((JSONObject) row).getJSONArray("items")) {
                        int n = pkg((String) id).getJSONArray("cards").size();
                        total += n;
                        finished += a.opened.containsKey(id) ? n : 0;
                    }
                }
            }
            JSONObject h = new JSONObject(true);
            h.put("topicId", t.getString("id"));
            h.put("topicName", t.getString("name"));
            h.put("finishCardNum", String.valueOf(finished));
            h.put("totalCardNum", String.valueOf(total));
            history.add(h);
        }
        JSONObject d = new JSONObject(true);
        d.put("score", String.valueOf(a.stars));
        d.put("testTimes", String.valueOf(a.testTimes));
        d.put("todayCards", String.valueOf(todayCards));
        d.put("weekCards", String.valueOf(weekCards));
        d.put("history", history);
        return Reply.ok(d);
    }

    static JSONObject upPack(String packId) {
        for (Object list : StubServer.data.getJSONObject("upPackages").values()) {
            for (Object o : (JSONArray) list) {
                if (((JSONObject) o).getString("id").equals(packId)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    private static Reply upPackage(Req r) {
        Account a = StubServer.account(r);
        JSONArray list = StubServer.data.getJSONObject("upPackages").getJSONArray(r.p("topicId"));
        JSONArray out = new JSONArray();
        for (Object o : list == null ? new JSONArray() : list) {
            JSONObject u = (JSONObject) o;
            boolean all = true;
            for (Object id : u.getJSONArray("packages")) {
                all &= unlocked(a, (String) id);
            }
            JSONObject b = new JSONObject(true);
            for (String k : new String[] {"id", "name", "price", "originalPrice", "image", "description", "prompt"}) {
                b.put(k, u.getString(k));
            }
            b.put("lock", all ? "0" : "1");
            out.add(b);
        }
        return Reply.ok(out);
    }

    /** Unlocks a package for its star price (the data's), or answers 805 when the stars fall short. */
    private static Reply starConsume(Req r) {
        String id = r.p("packageId");
        JSONObject p = pkg(id);
        if (p == null) {
            return Reply.fail(404, "no such package");
        }
        Account a = StubServer.account(r);
        if (!unlocked(a, id)) {
            int price = p.getIntValue("stars");
            if (a.stars < price) {
                return Reply.fail(805, "Not enough stars: " + a.stars + " of " + price);
            }
            a.stars -= price;
            a.unlocked.add(id);
        }
        JSONObject d = new JSONObject();
        d.put("totalStar", String.valueOf(a.stars));
        return Reply.ok(d);
    }

    private static Reply ticketConsume(Req r) {
        String code = r.p("code") == null ? "" : r.p("code").trim();
        Account a = StubServer.account(r);
        for (Object o : StubServer.data.getJSONArray("tickets")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("code").equalsIgnoreCase(code)) {
                if (!a.tickets.add(t.getString("code"))) {
                    return Reply.fail(1102, "This ticket has already been used");
                }
                for (Object id : t.getJSONArray("packages")) {
                    a.unlocked.add((String) id);
                }
                JSONObject d = new JSONObject(true);
                d.put("remarks", t.getString("remarks"));
                d.put("topicId", t.getString("topicId"));
                return Reply.ok(d);
            }
        }
        return Reply.fail(1101, "Invalid ticket code");
    }

    private static Reply activityInfo(Req r) {
        return Reply.ok(StubServer.data.getJSONArray("activities"));
    }

    private static Reply recommend(Req r) {
        JSONArray out = new JSONArray();
        for (Object o : StubServer.data.getJSONArray("recommendApps")) {
            JSONObject app = (JSONObject) ((JSONObject) o).clone();
            String pkg = app.getString("pkgName");
            app.put("apkUrl", "http://apps.example/download/" + pkg + ".apk");
            app.put("pkgSize", Media.packageBytes(pkg, 32768).length);
            app.put("md5", Media.md5(Media.packageBytes(pkg, 32768)));
            out.add(app);
        }
        return Reply.ok(out);
    }

    private static Reply poster(Req r) {
        JSONObject p = StubServer.data.getJSONObject("products").getJSONObject(r.p("posterId"));
        if (p == null || p.getString("bgImage") == null) {
            return Reply.fail(404, "no such poster");
        }
        JSONObject d = new JSONObject();
        d.put("bgImage", p.getString("bgImage"));
        return Reply.ok(d);
    }

    private static Reply videoList(Req r, String listKey, String idKey) {
        JSONObject v = StubServer.data.getJSONObject("videos").getJSONObject(r.p("id"));
        if (v == null) {
            return Reply.fail(404, "no such video");
        }
        JSONArray items = new JSONArray();
        for (Object o : v.getJSONArray("items")) {
            JSONObject it = (JSONObject) o;
            JSONObject b = new JSONObject(true);
            b.put(idKey, it.getString("id"));
            b.put("name", it.getString("name"));
            b.put("img", it.getString("img"));
            items.add(b);
        }
        JSONObject d = new JSONObject(true);
        d.put("name", v.getString("name"));
        d.put(listKey, items);
        return Reply.ok(d);
    }

    /** Play info of one video item, encoded as f/a/c/XorCodec decodes it: Base64, XOR with the key, Base64. */
    private static Reply videoPlay(Req r) {
        String id = r.p("id");
        for (Object vo : StubServer.data.getJSONObject("videos").values()) {
            JSONObject v = (JSONObject) vo;
            for (Object o : v.getJSONArray("items")) {
                JSONObject it = (JSONObject) o;
                if (!it.getString("id").equals(id)) {
                    continue;
                }
                JSONArray torrents = new JSONArray();
                for (Object c : v.getJSONArray("clarities")) {
                    String fsp = "fsp://stand-in/" + id + "/" + c;
                    JSONObject code = new JSONObject();
                    code.put("fsp", fsp);
                    JSONObject t = new JSONObject(true);
                    t.put("clarity", c);
                    t.put("fsp", fsp);
                    t.put("codes", new JSONArray(java.util.Collections.singletonList(code)));
                    torrents.add(t);
                }
                JSONObject d = new JSONObject(true);
                d.put("name", it.getString("name"));
                d.put("torrents", torrents);
                JSONObject reply = new JSONObject(true);
                reply.put("retCode", 200);
                reply.put("retMsg", "ok");
                reply.put("data", d);
                return Reply.text(xorEncode(JSON.toJSONString(reply), StubServer.data.getString("videoPlayKey")), "text/plain");
            }
        }
        return Reply.text(xorEncode("{\"retCode\":404,\"retMsg\":\"no such video\"}", StubServer.data.getString("videoPlayKey")), "text/plain");
    }

    static String xorEncode(String json, String key) {
        String b64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(b64.length());
        for (int i = 0; i < b64.length(); i++) {
            sb.append((char) (b64.charAt(i) ^ key.charAt(i % key.length())));
        }
        return Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
