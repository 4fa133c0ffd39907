// A stand-in for the registrar's web API (app.example, app.registrar.example, api.example,
// service.example, mobile.registrar.example) and the web pages the app opens (post-code search, the portal's
// join page at sso.portal.example), which cannot be had here. JDK only.
// It answers every path the app calls, whatever the host name, over http and https on 127.0.0.1, from its own
// state: seeded from data.txt beside this file, changed by the calls, kept for the life of the process.
// Mail codes are recorded (and logged); no mail is sent.
// Usage: java StubServer <data.txt> <server.p12> [http port] [https port]   (stubs/with-server.sh runs it)

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class StubServer {
    static final String[] INFO = {"type", "user_id", "name", "eng_name", "corp_num", "corp_name", "eng_corp_name",
        "ceo_name", "eng_ceo_name", "email", "zipcode", "kr_addr1", "kr_addr2", "en_addr1", "en_addr2",
        "phone1", "phone2", "phone3", "mobile1", "mobile2", "mobile3", "email_send", "sms_send"};
    static final String[] ALERTS = {"push", "email", "sms", "ad_email", "ad_sms", "domain"};
    static final String ID = "[a-z][a-z0-9]{3,11}", MAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+",
        LABEL = "[\\p{L}\\p{N}]([\\p{L}\\p{N}-]{0,61}[\\p{L}\\p{N}])?", HOST = "([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}",
        IP = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)",
        PW_MSG = "비밀번호는 영문과 숫자를 섞어 6~16자로 입력해 주십시오.", MAIL_MSG = "이메일 주소가 올바르지 않습니다.";
    static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    static final Map<String, String> sessions = new HashMap<>();   // session id -> user_id
    static final SecureRandom random = new SecureRandom();
    static Path dir;
    static int seq;
    // the request being answered (one at a time, under the db lock)
    static Map<String, String> in;
    static String me;

    static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

    public static void main(String[] a) throws Exception {
        Path data = Paths.get(a[0]).toAbsolutePath();
        dir = data.getParent();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 1; i < f.length; i++) {
                int e = f[i].indexOf('=');
                String v = f[i].substring(e + 1);
                r.put(f[i].substring(0, e), v.matches("@[+-]?\\d+") ? day(Long.parseLong(v.substring(1))) : v);
            }
            add(f[0], r);
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream ksIn = Files.newInputStream(Paths.get(a[1]))) { ks.load(ksIn, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int httpPort = a.length > 2 ? Integer.parseInt(a[2]) : 80, httpsPort = a.length > 3 ? Integer.parseInt(a[3]) : 443;
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50), https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("ready: http 127.0.0.1:" + httpPort + ", https 127.0.0.1:" + httpsPort);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), type = "application/json; charset=utf-8", user = null;
        Map<String, String> p = new LinkedHashMap<>(), ck = new HashMap<>();
        Object out;
        int status = 200;
        try {
            int amp = path.indexOf('&');   // parameters written after '&' instead of '?'
            if (amp >= 0) { form(path.substring(amp + 1), p); path = path.substring(0, amp); }
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : h.split(";"))
                    if (c.contains("=")) ck.put(c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1).trim());
            synchronized (db) {
                in = p;
                me = user = sessions.get(ck.get("SESSID"));
                out = route(path, ck.get("SESSID"), ex);
            }
        } catch (Fail e) {
            out = obj("result", "0", "msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            status = 500;
            out = obj("result", "0", "msg", "서버 오류: " + e);
        }
        byte[] b;
        if (out instanceof byte[]) { b = (byte[]) out; type = "image/png"; }
        else if (out instanceof String) { b = ((String) out).getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
        else {
            if (out == null) { status = 404; out = obj("result", "0", "msg", "없는 주소입니다: " + path); }
            b = json(out).getBytes(StandardCharsets.UTF_8);
        }
        String text = type.startsWith("application") ? new String(b, StandardCharsets.UTF_8) : b.length + " bytes";
        System.out.println(String.format("%tT ", LocalTime.now()) + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
            + " " + p.keySet() + (user != null ? " [" + user + "]" : "") + " -> " + status + " "
            + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static Object route(String path, String sid, HttpExchange ex) {
        switch (path) {
        case "/app-version-check.json": {
            String cur = find("app").get("version");
            boolean last = version().equals(cur);
            return ok(last ? "최신 버전입니다." : "새 버전(" + cur + ")이 나왔습니다. 업데이트 후 이용해 주십시오.", obj("lastest", last ? "1" : "0"));
        }
        case "/app-login-login.json": {
            Map<String, String> u = find("user", "user_id", arg("userid"));
            if (u == null || !u.get("password").equals(arg("password")))
                return obj("result", "0", "msg", "아이디 또는 비밀번호가 일치하지 않습니다.", "data", obj("reason", "LOGINFAIL"));
            String id = u.get("user_id"), cur = find("app").get("version"), reason = "LOGINSUCCESS", msg = u.get("name") + "님 환영합니다.";
            if (id.equals(me)) { reason = "LOGINALREADY"; msg = "이미 로그인되어 있습니다."; }
            else sessions.put(sid = HexFormat.of().formatHex(bytes()), id);
            if (!version().equals(cur)) { reason = "NOTRECENT"; msg = "새 버전(" + cur + ")이 나왔습니다. 업데이트 후 이용해 주십시오."; }
            if (find("event", "user", id, "event_date", day(0)) == null) add("event", row("user", id, "event_date", day(0)));
            ex.getResponseHeaders().add("Set-Cookie", "SESSID=" + sid + "; Path=/");
            return ok(msg, obj("reason", reason, "user_id", id));
        }
        case "/app-login-logout.json":
            return sessions.remove(sid) != null ? ok("로그아웃 되었습니다.", null) : obj("result", "0", "msg", "로그인 상태가 아닙니다.");
        case "/app-domain-search-bulk.json": {
            String name = arg("domain_name").trim().toLowerCase(), tld = arg("domain_tld").trim().toLowerCase();
            boolean avail = name.matches(LABEL) && price(tld, "origin") > 0 && registered(name + "." + tld) == null;
            return ok(avail ? "등록 가능한 도메인입니다." : "등록할 수 없는 도메인입니다.", obj("domain", name, "tld", tld, "avail", avail ? 1 : 0));
        }
        case "/app-news-get.json":
            return ok("", list(newestFirst(rows("news")), "title", "regdate", "content"));
        case "/app-send-mail.json": {
            String mail = arg("mail").trim();
            need(mail.matches(MAIL), MAIL_MSG);
            need(emailFree(mail, arg("id")), "이미 사용중인 이메일입니다.");
            need(!arg("code").isEmpty(), "인증번호가 없습니다.");
            add("mail", row("mail", mail, "code", arg("code"), "id", arg("id"), "time", LocalDateTime.now().toString()));
            System.out.println("mail code " + arg("code") + " for " + mail + " recorded, no mail sent");
            return ok(mail + "로 인증번호를 보냈습니다.", null);
        }
        case "/app-member-modifiy.json":
        case "/app-company-modifiy.json": {
            boolean co = path.startsWith("/app-company");
            String id = arg("id"), num = arg("num1") + "-" + arg("num2") + "-" + arg("num3");
            need(id.matches(ID), "아이디는 영문 소문자로 시작하는 4~12자의 영문 소문자와 숫자로 입력해 주십시오.");
            need(find("user", "user_id", id) == null, "이미 사용중인 아이디입니다.");
            need(pwOk(arg("pw")), PW_MSG);
            need(!arg("name").isBlank() && !(co && arg("name2").isBlank()), co ? "회사명과 대표자명을 입력해 주십시오." : "이름을 입력해 주십시오.");
            need(!co || num.matches("\\d{3}-\\d{2}-\\d{5}"), "사업자등록번호가 올바르지 않습니다.");
            need(co || arg("friend").isEmpty() || find("user", "user_id", arg("friend")) != null, "추천인 아이디가 없습니다.");
            need(arg("email").matches(MAIL), MAIL_MSG);
            need(emailFree(arg("email"), id), "이미 사용중인 이메일입니다.");
            Map<String, String> u = new LinkedHashMap<>();
            for (String k : INFO) u.put(k, "");
            set(u, "user_id", "id", "password", "pw", "name", "name", "eng_name", "en_name", "email", "email", "zipcode", "zip",
                "kr_addr1", "kr_zip1", "kr_addr2", "kr_zip2", "en_addr1", "en_zip1", "en_addr2", "en_zip2",
                "phone1", "phone", "phone2", "phone2", "phone3", "phone3", "email_send", "email_send", "sms_send", "sms_send");
            if (co) {
                set(u, "corp_name", "name", "ceo_name", "name2", "eng_corp_name", "en_name", "eng_ceo_name", "en_name2");
                u.put("corp_num", num);
            }
            u.put("type", co ? "company" : "member");
            u.put("alerts", "1,1,1," + u.get("email_send") + "," + u.get("sms_send") + ",1");
            add("user", u);
            return ok("회원가입이 완료되었습니다. 로그인해 주십시오.", null);
        }
        case "/app-user-update.json": {
            Map<String, String> u = find("user", "user_id", arg("user_id"));
            need(u != null, "회원 정보를 찾을 수 없습니다.");
            need(u.get("type").equals(arg("type")), "회원 구분이 맞지 않습니다.");
            if (!arg("old_pw").isEmpty() || !arg("pw").isEmpty()) {
                need(u.get("password").equals(arg("old_pw")), "기존 비밀번호가 일치하지 않습니다.");
                need(pwOk(arg("pw")), PW_MSG);
                u.put("password", arg("pw"));
            }
            need(arg("st_email").matches(MAIL), MAIL_MSG);
            need(emailFree(arg("st_email"), u.get("user_id")), "이미 사용중인 이메일입니다.");
            set(u, "email", "st_email", "phone1", "st_phone1", "phone2", "st_phone2", "phone3", "st_phone3",
                "mobile1", "st_mobile1", "mobile2", "st_mobile2", "mobile3", "st_mobile3", "zipcode", "st_zipcode1",
                "kr_addr1", "st_kr_zip1", "kr_addr2", "st_kr_zip2", "en_addr1", "st_en_zip1", "en_addr2", "st_en_zip2",
                "email_send", "tmep_email", "sms_send", "tmep_sms");
            if (u.get("type").equals("company")) set(u, "eng_corp_name", "eng_corp_name", "eng_ceo_name", "st_eng_name");
            else set(u, "eng_name", "eng_name");
            return ok("회원정보가 수정되었습니다.", null);
        }
        case "/app-user-info.json": {
            Map<String, String> u = user();
            need(arg("user_id").isEmpty() || arg("user_id").equals(me), "로그인한 회원의 정보만 볼 수 있습니다.");
            Map<String, Object> d = obj();
            for (String k : INFO) d.put(k, u.getOrDefault(k, ""));
            return ok("", d);
        }
        case "/app-member-alert-get.json":
        case "/app-member-alert.json": {
            Map<String, String> u = user();
            boolean save = path.equals("/app-member-alert.json");
            String[] v = u.get("alerts").split(",");
            Map<String, Object> d = obj();
            for (int i = 0; i < ALERTS.length; i++) {
                if (save && in.containsKey(ALERTS[i])) v[i] = "1".equals(arg(ALERTS[i])) ? "1" : "0";
                d.put(ALERTS[i], Integer.valueOf(v[i]));
            }
            u.put("alerts", String.join(",", v));
            return ok(save ? "알림 설정이 저장되었습니다." : "", d);
        }
        case "/app-inquiry-output.json": {
            List<Map<String, String>> l = newestFirst(mine("inquiry"));
            need(arg("offset").matches("\\d*"), "잘못된 페이지입니다.");
            int page = arg("offset").isEmpty() ? 0 : Integer.parseInt(arg("offset")), n = l.size();
            l = page < 1 ? l.subList(0, Math.min(3, n)) : l.subList(Math.min((page - 1) * 10, n), Math.min(page * 10, n));
            List<Object> d = new ArrayList<>();
            for (Map<String, String> r : l) {
                Map<String, Object> o = pick(r, "idx", "title", "content", "signup_time");
                o.put("state", Integer.valueOf(r.get("state")));
                d.add(o);
            }
            return ok("", d);
        }
        case "/app-inquiry.json":
            need(!arg("title").isBlank() && !arg("content").isBlank(), "제목과 내용을 입력해 주십시오.");
            add("inquiry", row("user", member(), "signup_time", day(0), "state", "0", "title", arg("title"), "content", arg("content")));
            return ok("문의가 등록되었습니다.", null);
        case "/app-inquiry-delete.json": {
            Map<String, String> r = find("inquiry", "user", member(), "idx", arg("idx"));
            need(r != null, "문의 내역을 찾을 수 없습니다.");
            rows("inquiry").remove(r);
            return ok("문의가 삭제되었습니다.", null);
        }
        case "/app-domain-list.json": {
            List<Object> d = new ArrayList<>();
            for (Map<String, String> r : mine("domain")) {
                String n = r.get("name");
                long remain = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(r.get("expire")));
                d.add(obj("name", n.substring(0, n.indexOf('.')), "tld", n.substring(n.indexOf('.') + 1), "exDate", r.get("expire"),
                    "remain", String.valueOf(remain), "lockState", r.get("lock")));
            }
            return ok("", d);
        }
        case "/app-domain-lock-set.json":
        case "/app-domain-lock-unset.json": {
            boolean on = path.contains("-set");
            owned(domain()).put("lock", on ? "1" : "0");
            return ok(domain() + (on ? " 도메인 잠금이 설정되었습니다." : " 도메인 잠금이 해제되었습니다."), null);
        }
        case "/app-domain-nameserver-get.json": {
            Map<String, String> r = owned(domain());
            List<Object> host = new ArrayList<>(), ip = new ArrayList<>();
            for (int i = 1; i <= 5; i++)
                if (!r.getOrDefault("host" + i, "").isEmpty()) { host.add(r.get("host" + i)); ip.add(r.getOrDefault("ip" + i, "")); }
            return ok("", obj("host", host, "ip", ip));
        }
        case "/app-domain-nameserver.json": {
            Map<String, String> r = owned(domain());
            List<String> host = new ArrayList<>(), ip = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                String h = arg("nsad" + i).trim().toLowerCase(), a = arg("nsip" + i).trim();
                if (h.isEmpty()) { need(a.isEmpty(), i + "번째 네임서버의 호스트 이름을 입력해 주십시오."); continue; }
                need(h.matches(HOST), "네임서버 호스트 이름이 올바르지 않습니다: " + h);
                need(a.isEmpty() || a.matches(IP), "네임서버 IP 주소가 올바르지 않습니다: " + a);
                need(!a.isEmpty() || !h.endsWith("." + domain()), h + "는 도메인 안의 네임서버이므로 IP 주소가 필요합니다.");
                host.add(h);
                ip.add(a);
            }
            need(host.size() >= 2, "네임서버는 2개 이상 입력해 주십시오.");
            for (int i = 1; i <= 5; i++) {
                r.put("host" + i, i <= host.size() ? host.get(i - 1) : "");
                r.put("ip" + i, i <= ip.size() ? ip.get(i - 1) : "");
            }
            return ok(domain() + "의 네임서버가 변경되었습니다.", null);
        }
        case "/app-domain-forwarding-get.json": {
            Map<String, String> r = owned(domain());
            return ok("", obj("enable", r.get("fwd_enable"), "type", r.get("fwd_type"), "title", r.get("fwd_title"), "address", r.get("fwd_address")));
        }
        case "/app-domain-forwarding.json": {
            Map<String, String> r = owned(domain());
            boolean on = "1".equals(arg("enable"));
            if (on) {
                need(arg("address").trim().matches("(https?://)?[^\\s/]+\\.[^\\s]+"), "포워딩할 주소가 올바르지 않습니다.");
                set(r, "fwd_title", "title", "fwd_address", "address");
                r.put("fwd_type", "1".equals(arg("type")) ? "1" : "0");
            }
            r.put("fwd_enable", on ? "1" : "0");
            return ok(domain() + (on ? " 포워딩이 설정되었습니다." : " 포워딩이 해제되었습니다."), null);
        }
        case "/app-domain-parking-get.json": {
            Map<String, String> r = owned(domain());
            return ok("", obj("enable", r.get("park_enable"), "type", r.get("park_type"),
                "title", URLEncoder.encode(r.get("park_title"), StandardCharsets.UTF_8), "message", URLEncoder.encode(r.get("park_message"), StandardCharsets.UTF_8)));
        }
        case "/app-domain-parking.json": {
            Map<String, String> r = owned(domain());
            boolean on = "1".equals(arg("enable"));
            if (on) {
                need(!arg("title").isBlank(), "파킹 페이지 제목을 입력해 주십시오.");
                set(r, "park_title", "title", "park_message", "message");
                r.put("park_type", "1".equals(arg("imagetype")) ? "1" : "0");
            }
            r.put("park_enable", on ? "1" : "0");
            return ok(domain() + (on ? " 파킹이 설정되었습니다." : " 파킹이 해제되었습니다."), null);
        }
        case "/app-domain-record-get.json":
            return ok("", list(all("record", "domain", owned(domain()).get("name")), "record_id", "host", "data"));
        case "/app-domain-record.json": {
            String dn = owned(domain()).get("name"), act = arg("action");
            need(act.matches("add|chg|del"), "알 수 없는 요청입니다.");
            Map<String, String> r = act.equals("add") ? row("domain", dn) : find("record", "domain", dn, "record_id", arg("id"));
            need(r != null, "레코드를 찾을 수 없습니다.");
            if (act.equals("del")) rows("record").remove(r);
            else {
                String host = arg("host").trim().toLowerCase().replaceAll("^$", "@"), data = arg("data").trim();
                need(host.matches("@|(\\*|[a-z0-9_]([a-z0-9_-]*[a-z0-9])?)(\\.[a-z0-9_]([a-z0-9_-]*[a-z0-9])?)*"), "호스트 이름이 올바르지 않습니다: " + host);
                need(!data.isEmpty(), "레코드 값을 입력해 주십시오.");
                Map<String, String> same = find("record", "domain", dn, "host", host, "data", data);
                need(same == null || same == r, "이미 있는 레코드입니다.");
                r.put("host", host);
                r.put("data", data);
                if (act.equals("add")) add("record", r);
            }
            String done = act.equals("add") ? "추가" : act.equals("chg") ? "수정" : "삭제";
            return ok("레코드가 " + done + "되었습니다.", pick(r, "record_id", "host", "data"));
        }
        case "/app-domain-wish.json": {
            String u = member(), d = arg("domain").trim().toLowerCase(), t = arg("tld").trim().toLowerCase();
            need(d.matches(LABEL) && price(t, "origin") > 0, "관심 도메인으로 등록할 수 없는 이름입니다.");
            need(find("wish", "user", u, "domain", d, "tld", t) == null, d + "." + t + "는 이미 관심 도메인입니다.");
            add("wish", row("user", u, "domain", d, "tld", t));
            return ok(d + "." + t + "를 관심 도메인으로 등록하였습니다.", null);
        }
        case "/app-domain-wish-list.json": {
            List<Object> d = new ArrayList<>();
            for (Map<String, String> r : mine("wish")) {
                Map<String, String> reg = registered(r.get("domain") + "." + r.get("tld"));
                d.add(obj("domain", r.get("domain"), "tld", r.get("tld"), "expmsg", reg == null ? "등록 가능" : "만료일 " + reg.get("expire"),
                    "price", String.valueOf(price(r.get("tld"), "origin"))));
            }
            return ok("", d);
        }
        case "/app-domain-wish-delete.json": {
            Map<String, String> r = find("wish", "user", member(), "domain", arg("domain").trim().toLowerCase(), "tld", arg("tld").trim().toLowerCase());
            need(r != null, "관심 도메인이 아닙니다.");
            rows("wish").remove(r);
            return ok(r.get("domain") + "." + r.get("tld") + "를 관심 도메인에서 삭제하였습니다.", null);
        }
        case "/app-data-price.json": {
            Map<String, Object> d = obj();
            for (String kind : new String[] {"origin", "renew"}) {
                Map<String, Object> m = obj();
                for (Map<String, String> r : rows("price"))
                    for (String t : r.get("tlds").split(" ")) {
                        List<Object> l = new ArrayList<>();
                        for (int y = 0; y <= 10; y++) l.add(y * Integer.parseInt(r.get(kind)) * (y < 2 ? 100 : 100 - (y + 1)) / 100);
                        m.put(t, l);
                    }
                d.put(kind, m);
            }
            return ok("", obj("data", d));
        }
        case "/app-coupon-result.json": {
            List<Map<String, String>> l = new ArrayList<>();
            for (Map<String, String> r : mine("coupon"))
                if (!LocalDate.parse(r.get("expire_time")).isBefore(LocalDate.now())) l.add(r);
            return ok("", list(l, "coupon_id", "coupon_name", "discount_value", "discount_type", "expire_time"));
        }
        case "/app-point-result.json":
        case "/app-cash-result.json": {
            String k = path.contains("point") ? "point" : "cash", time = k.equals("point") ? "expire_time" : "signup_time";
            List<Object> d = new ArrayList<>();
            int sum = 0;   // every row carries the balance: the list screen writes each row's into its total label
            for (Map<String, String> r : mine(k)) sum += Integer.parseInt(r.get("amount"));
            for (Map<String, String> r : mine(k))
                d.add(0, obj(k, String.valueOf(sum), k + "_use", r.get("amount"), "msg", r.get("msg"), time, r.get(time)));
            return ok("", d);
        }
        case "/app-wish-event.json": {
            List<Map<String, String>> l = mine("event");
            l.sort(Comparator.comparing(r -> r.get("event_date")));
            return ok("", list(l, "event_date"));
        }
        case "/app-data-banner.json":
            return ok("", list(rows("banner"), "image", "link"));
        case "/app-post-modify": {
            String q = arg("q").trim().toLowerCase();
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>우편번호 검색</title></head><body><form><input name=\"q\" value=\"" + esc(q) + "\" placeholder=\"도로명 주소\"><button>검색</button></form><ul>");
            for (Map<String, String> r : rows("addr"))
                if (!q.isEmpty() && (r.get("kr") + " " + r.get("en").toLowerCase()).contains(q))
                    b.append("<li><a href=\"#\" data-z=\"" + esc(r.get("zip")) + "\" data-k=\"" + esc(r.get("kr")) + "\" data-e=\"" + esc(r.get("en"))
                        + "\" onclick=\"var d=this.dataset;window.dotnamepost.testMove(d.z,d.k,d.e);return false\">" + esc(r.get("zip") + " " + r.get("kr")) + "</a></li>");
            return b.append("</ul></body></html>").toString();
        }
        case "/join":   // the portal's join flow (a sign-in service), as plain as SignupActivity needs it
        case "/join_completion":
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>회원가입</title></head><body>"
                + (path.equals("/join") ? "<a href=\"/join_completion\">가입 완료</a>" : "가입이 완료되었습니다.") + "</body></html>";
        default:   // banner images
            Path f = dir.resolve(path.substring(1));
            try {
                return path.matches("/[\\w-]+\\.png") && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // state
    static List<Map<String, String>> rows(String kind) { return db.computeIfAbsent(kind, k -> new ArrayList<>()); }

    static void add(String kind, Map<String, String> r) {
        if (kind.equals("record")) r.put("record_id", String.valueOf(++seq));
        if (kind.equals("inquiry")) r.put("idx", String.valueOf(++seq));
        rows(kind).add(r);
    }

    static List<Map<String, String>> all(String kind, String... kv) {
        List<Map<String, String>> l = new ArrayList<>();
        next:
        for (Map<String, String> r : rows(kind)) {
            for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equals(r.get(kv[i]))) continue next;
            l.add(r);
        }
        return l;
    }

    static Map<String, String> find(String kind, String... kv) {
        List<Map<String, String>> l = all(kind, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<Map<String, String>> mine(String kind) { return all(kind, "user", member()); }

    static String member() {
        if (me == null) throw new Fail("로그인이 필요합니다.");
        return me;
    }

    static Map<String, String> user() { return find("user", "user_id", member()); }

    static Map<String, String> owned(String name) {
        Map<String, String> r = find("domain", "user", member(), "name", name);
        need(r != null, name + "는 보유하신 도메인이 아닙니다.");
        return r;
    }

    static Map<String, String> registered(String name) {
        Map<String, String> r = find("domain", "name", name);
        return r != null ? r : find("taken", "name", name);
    }

    static int price(String tld, String kind) {
        for (Map<String, String> r : rows("price"))
            if ((" " + r.get("tlds") + " ").contains(" " + tld + " ")) return Integer.parseInt(r.get(kind));
        return 0;
    }

    static boolean emailFree(String mail, String id) {
        for (Map<String, String> u : rows("user"))
            if (u.get("email").equalsIgnoreCase(mail) && !u.get("user_id").equals(id)) return false;
        return true;
    }

    // the same rule as the app's effectiveness.Passwrodvalidate
    static boolean pwOk(String pw) { return pw.length() >= 6 && pw.length() <= 16 && pw.matches(".*[A-Za-z].*") && pw.matches(".*\\d.*"); }

    static byte[] bytes() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return b;
    }

    static String day(long n) { return LocalDate.now().plusDays(n).toString(); }

    // request
    static String arg(String k) { return in.getOrDefault(k, ""); }

    static String version() { return arg("appversion").split(";")[0]; }

    static String domain() { return (arg("domain_name").isEmpty() ? arg("domain") + "." + arg("tld") : arg("domain_name")).trim().toLowerCase(); }

    static void set(Map<String, String> r, String... kv) { for (int i = 0; i < kv.length; i += 2) r.put(kv[i], arg(kv[i + 1])); }

    static void need(boolean ok, String msg) { if (!ok) throw new Fail(msg); }

    static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    // response
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = obj("result", "1", "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> pick(Map<String, String> r, String... keys) {
        Map<String, Object> m = obj();
        for (String k : keys) m.put(k, r.get(k));
        return m;
    }

    static List<Object> list(List<Map<String, String>> rows, String... keys) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> r : rows) l.add(pick(r, keys));
        return l;
    }

    static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        List<Map<String, String>> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return l;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object e : (List<?>) o) j.add(json(e));
            return j.toString();
        }
        if (o instanceof Number) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray())
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        return b.append('"').toString();
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
