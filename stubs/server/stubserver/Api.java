/* The app API of the servers' stand-in: in-memory users, questions, answers, comments, votes, articles,
 * favourites and shares, watch lists, advisers, pictures; one dispatcher keyed by path. */
package stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class Api {
	private static final String BASE = "http://api.stockapp.example";
	private static final Charset GBK = Charset.forName("GBK");
	private final SecureRandom rnd = new SecureRandom();
	private int nextId = 1000;
	private final Seed seed;
	private final Quotes quotes;
	private final List<Map<String, String>> advisers, articles, commonq, recommends;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final List<Map<String, Object>> questions = new ArrayList<>(), comments = new ArrayList<>(), holdings = new ArrayList<>(), favorites = new ArrayList<>();
	private final Set<String> votes = new HashSet<>(), viewed = new HashSet<>();
	private final Map<String, String> sms = new HashMap<>(), captchas = new HashMap<>(), accounts = new HashMap<>(), push = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Integer> downloads = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();

	Api(Seed seed) {
		this.seed = seed;
		quotes = new Quotes(seed);
		advisers = seed.all("adviser");
		articles = seed.all("article");
		commonq = seed.all("commonq");
		recommends = seed.all("recommend");
		for (Map<String, String> u : seed.all("user")) users.put(u.get("id"), new LinkedHashMap<>(u));
		for (Map<String, String> s : seed.all("question")) {
			Map<String, Object> q = question(s.get("id"), s.get("userid"), "", Integer.parseInt(s.get("asktype")), s.get("stockcode"), s.get("stockname"), s.get("content"), s.get("adviserid"), s.get("questiontime"));
			q.put("answer", answer(q, s.get("adviserid"), s.get("answer"), later(s.get("questiontime"))));
			questions.add(0, q);
		}
		for (Map<String, String> c : seed.all("comment")) comments.add(0, m("id", id(), "questionid", c.get("questionid"), "owner", c.get("userid").isEmpty() ? "d:seed" : c.get("userid"), "userid", c.get("userid"), "comment", c.get("comment"), "commenttime", c.get("commenttime")));
		for (Map<String, String> h : seed.all("holding"))
			holdings.add(m("id", id(), "owner", h.get("userid"), "stockcode", h.get("stockcode"), "stockname", quotes.stocks.get(h.get("stockcode")).get("name"), "hasstake", Integer.parseInt(h.get("hasstake")), "stakeprice", Double.parseDouble(h.get("stakeprice"))));
		for (Map<String, String> f : seed.all("favorite")) favorites.add(0, m("owner", f.get("userid"), "infomationid", f.get("infomationid"), "kind", f.get("type"), "favoritetime", f.get("favoritetime")));
	}

	synchronized Res dispatch(Req q) throws Exception {
		String p = q.path;
		if (p.startsWith("/list=")) return Res.text("text/javascript; charset=GBK", quotes.hq(p.substring(6)), GBK);
		if (p.startsWith("/suggest/")) {
			Req s = new Req();
			for (String kv : p.substring(9).split("&")) if (kv.indexOf('=') > 0) s.params.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			return Res.text("text/javascript; charset=GBK", quotes.suggest(s.get("key"), s.get("name").isEmpty() ? "suggestvalue" : s.get("name")), GBK);
		}
		if (p.startsWith("/newchart/")) return new Res("image/gif", Images.solid(p, 120, 80, "gif"));
		if (p.startsWith("/upload/head/")) return new Res(p.endsWith(".png") ? "image/png" : "image/jpeg", uploads.containsKey(p) ? uploads.get(p) : Images.solid(p, 96, 96, "png"));
		switch (p) {
		case "/api/user/welcomeindex": return welcome(q);
		case "/api/sms/sendsms": return sendSms(q);
		case "/api/sms/validatesms": return code(sms.containsKey(phone(q)) && sms.get(phone(q)).equals(smsCode(q)) ? 1 : 5);
		case "/api/user/validateuser": return login(q);
		case "/api/user/modifyheadimg": return headImage(q);
		case "/api/user/checkupdate":
			return Res.json(m("description", seed.config("updatedesc"), "versionno", Integer.parseInt(seed.config("versionno")), "updateurl", BASE + "/api/user/download/wengu-" + seed.config("versionname") + ".apk", "code", 1));
		case "/api/user/feedback":
			if (q.get("content").isEmpty()) return code(2);
			feedback.add(owner(q) + ": " + q.get("content"));
			System.out.println("stubserver: feedback from " + owner(q) + " (" + q.get("versionno") + "): " + q.get("content"));
			return code(1);
		case "/api/setting/setStatus": push.put(owner(q), q.get("ispush")); return code(1);
		case "/api/user/allquestion": return questionList(questions, q);
		case "/api/his/hisquestion": case "/api/question/myquestion": return questionList(filter(questions, "owner", owner(q)), q);
		case "/api/comment/mycomment": return questionList(commented(owner(q)), q);
		case "/api/user/qestionforinvestmentadviser": return questionList(forAdviser(q.get("investmentadviserid"), q.num("asktype", 0)), q);
		case "/api/find/search": return search(q);
		case "/api/user/answerforquestion": return answers(q);
		case "/api/user/commentforquestion": return commentList(q);
		case "/api/comment/savecomment": return saveComment(q);
		case "/api/question/assessquestion": return vote(q);
		case "/api/question/verifycode": return captcha();
		case "/api/question/savequestion": return saveQuestion(q);
		case "/api/user/infomation": return articleList(q);
		case "/api/infomation/infomationdetail": return articleDetail(q);
		case "/api/infomation/savefavoriteinfomation": return saveFavorite(q);
		case "/api/infomation/myfavoriteinfomation": case "/api/his/hisinfomation": return favoriteList(q, "1");
		case "/api/share/myfavoriteinfomation": case "/api/share/hisinfomation": return favoriteList(q, "2");
		case "/api/my/cleanbytype": return clean(q);
		case "/api/my/mystocklist": case "/api/his/hisstock": return stockList(q);
		case "/api/my/savemystock": return saveStock(q);
		case "/api/my/deletemystock": return code(holdings.removeIf(h -> h.get("id").equals(q.get("id")) && h.get("owner").equals(owner(q))) ? 1 : 2);
		case "/api/my/updateuseraccount": accounts.put(owner(q), q.get("accountmoney")); return code(1);
		case "/InvestmentAdviser/GetData": { Map<String, String> a = adviser(q.get("id")); return a == null ? code(2) : Res.json(adviserJson(a)); }
		case "/api/user/recommendinvestmentadviser": return adviserList(q, true);
		case "/api/user/allinvestmentadviser": return adviserList(q, false);
		case "/api/user/activeuser": return activeUsers(q);
		case "/api/user/hotstock": return Res.json(m("code", 1, "url", BASE + "/api/stock/hotstocklist?node=hs_a&sort=changepercent&asc=0"));
		case "/api/stock/hotstocklist": return Res.json(quotes.hot(Math.max(1, q.num("page", q.num("pagenum", 1))), q.num("num", q.num("pagesize", 20))));
		case "/api/recommend/showRecommend": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : page(recommends, q)) l.add(m("id", r.get("id"), "title", r.get("title"), "disc", r.get("disc"), "imgurl", BASE + "/api/viewimage/previewImage?imageid=app" + r.get("id")));
			return Res.json(m("code", 1, "date", l));
		}
		case "/api/recommend/down": {
			Map<String, String> r = find(recommends, "id", q.get("recommendid"));
			if (r == null) return null;
			downloads.merge(r.get("id"), 1, Integer::sum);
			return apk(r.get("title"));
		}
		case "/api/viewimage/previewImage": return new Res("image/png", Images.solid(q.get("imageid"), 120, 120, "png"));
		case "/api/share/index": {
			Map<String, String> a = find(articles, "id", q.get("id"));
			return a == null ? null : Res.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h3>" + a.get("title") + "</h3><p>" + a.get("createtime") + "</p>" + a.get("content") + "</body></html>", StandardCharsets.UTF_8);
		}
		default:
			if (p.startsWith("/api/user/download/")) return apk(p.substring(19));
			return null;
		}
	}

	// ---- users ----

	private Res welcome(Req q) {
		List<Object> cq = new ArrayList<>(), adv = new ArrayList<>();
		for (Map<String, String> c : commonq) cq.add(m("commonquestion", c.get("text"), "id", c.get("id"), "sortnum", Integer.parseInt(c.get("sortnum")), "type", kind(Integer.parseInt(c.get("type")))));
		for (Map<String, String> a : advisers) adv.add(adviserJson(a));
		return Res.json(m("code", 1, "mustupdate", Integer.parseInt(seed.config("mustupdate")), "Commonquestion", cq, "investmentadviser", adv));
	}

	private static String phone(Req q) {
		for (String k : new String[] { "phone", "mobile", "phonenum", "loginname" }) if (!q.get(k).isEmpty()) return q.get(k);
		return "";
	}

	private static String smsCode(Req q) { return q.get("verifycode").isEmpty() ? q.get("code") : q.get("verifycode"); }

	private Res sendSms(Req q) {
		String phone = phone(q);
		if (!phone.matches("1\\d{10}")) return code(2);
		String c = String.format("%06d", rnd.nextInt(1000000));
		sms.put(phone, c);
		// The code is only stored and printed to the server output, not texted to the phone, so a
		// tester reads it there to log in.
		System.out.println("stubserver: SMS to " + phone + ": verification code " + c);
		return Res.json(m("code", 1, "msgid", id()));
	}

	private Res login(Req q) {
		String phone = phone(q);
		if (phone.isEmpty() || !smsCode(q).equals(sms.get(phone))) return code(5);
		sms.remove(phone);
		Map<String, String> u = null;
		for (Map<String, String> x : users.values()) if (x.get("loginname").equals(phone)) u = x;
		if (u == null) {
			String id = id();
			u = new LinkedHashMap<>(Map.of("id", id, "loginname", phone, "nickname", "股友" + id, "headimg", ""));
			users.put(id, u);
		}
		Res r = Res.json(m("code", 1, "userid", u.get("id"), "headimg", u.get("headimg"), "loginname", phone));
		r.cookies.add("JSESSIONID=" + hex() + "; Path=/; HttpOnly");
		return r;
	}

	private Res headImage(Req q) {
		Map<String, String> u = users.get(q.get("userid"));
		byte[] file = q.files.get("file");
		if (u == null || file == null || file.length == 0) return code(2);
		String path = "/upload/head/" + u.get("id") + "_" + id() + ".jpg";
		uploads.put(path, file);
		u.put("headimg", path);
		return Res.json(m("code", 1, "headimgurl", path));
	}

	private Res activeUsers(Req q) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, String> u : users.values())
			l.add(m("id", u.get("id"), "nickname", u.get("nickname"), "loginname", u.get("loginname"), "headimg", u.get("headimg"), "questionnum", filter(questions, "owner", u.get("id")).size()));
		l.sort(Comparator.comparing((Map<String, Object> u) -> -(Integer) u.get("questionnum")));
		return Res.json(m("code", 1, "data", page(l, q)));
	}

	/** The account a request acts for: the user id it sends, or else its device. */
	private static String owner(Req q) { return q.get("userid").isEmpty() ? "d:" + q.get("androidid") : q.get("userid"); }

	// ---- questions, answers, comments, votes ----

	private Map<String, Object> question(String id, String userid, String androidid, int asktype, String stockcode, String stockname, String content, String adviserid, String time) {
		return m("id", id, "owner", userid.isEmpty() ? "d:" + androidid : userid, "userid", userid, "asktype", asktype, "stockcode", stockcode, "stockname", stockname,
				"questioncontent", content, "specifiedinvestmentadviserid", adviserid, "questiontime", time, "praisenum", 0, "badnum", 0);
	}

	private Map<String, Object> answer(Map<String, Object> q, String adviserid, String content, String time) {
		return m("answercontent", content, "answertime", time, "id", id(), "investmentadviserid", adviserid, "name", adviser(adviserid).get("name"), "questionid", q.get("id"));
	}

	/**
	 * Question kinds as the app sends them (savequestion's asktype, the adviser's tabs) and as the seed keeps them:
	 * 1 stock, 2 market, 3 sector, 4 news. What the server returns numbers stock and market the other way round,
	 * as the app reads them (IssuesInfoActivity's title and stock row, DBManager.getQuestions).
	 */
	private static int kind(int asktype) { return asktype == 1 ? 2 : asktype == 2 ? 1 : asktype; }

	private Map<String, Object> questionJson(Map<String, Object> q) {
		Map<String, String> u = users.get(q.get("userid"));
		Map<String, Object> j = m("id", q.get("id"), "asktype", kind((Integer) q.get("asktype")), "questiontime", q.get("questiontime"), "questioncontent", q.get("questioncontent"),
				"questioner", u == null ? "" : u.get("loginname"), "specifiedinvestmentadviserid", q.get("specifiedinvestmentadviserid"), "stockcode", q.get("stockcode"),
				"stockname", q.get("stockname"), "praisenum", q.get("praisenum"), "badnum", q.get("badnum"));
		j.put("answer", q.get("answer") == null ? List.of() : List.of(q.get("answer")));
		return j;
	}

	private Res questionList(List<Map<String, Object>> l, Req q) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> x : page(l, q)) out.add(questionJson(x));
		return Res.json(m("code", 1, "data", out));
	}

	private List<Map<String, Object>> commented(String owner) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : comments) {
			Map<String, Object> x = find(questions, "id", c.get("questionid"));
			if (c.get("owner").equals(owner) && x != null && !l.contains(x)) l.add(x);
		}
		return l;
	}

	private List<Map<String, Object>> forAdviser(String adviserid, int asktype) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> x : questions) {
			@SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) x.get("answer");
			boolean his = adviserid.equals(x.get("specifiedinvestmentadviserid")) || a != null && adviserid.equals(a.get("investmentadviserid"));
			if (his && (asktype == 0 || x.get("asktype").equals(asktype))) l.add(x);
		}
		return l;
	}

	private Res search(Req q) {
		String c = q.get("content");
		if (q.get("type").equals("question")) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : questions) if (!c.isEmpty() && (x.get("stockcode").equals(c) || x.get("stockname").equals(c))) l.add(x);
			return questionList(l, q);
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> a : articles)
			if (!c.isEmpty() && (a.get("title").contains(c) || a.get("content").contains(c)))
				out.add(m("id", a.get("id"), "title", a.get("title"), "content", a.get("content"), "createtime", a.get("createtime"), "type", Integer.parseInt(a.get("type"))));
		return Res.json(m("code", 1, "data", q.get("pagenum").isEmpty() ? out : page(out, q)));
	}

	@SuppressWarnings("unchecked")
	private Res answers(Req q) {
		Map<String, Object> x = find(questions, "id", q.get("questionid"));
		if (x == null) return Res.json(m("code", 2, "data", List.of()));
		List<Object> out = new ArrayList<>();
		if (x.get("answer") != null) {
			Map<String, Object> a = new LinkedHashMap<>((Map<String, Object>) x.get("answer"));
			a.put("praisenum", x.get("praisenum"));
			a.put("badnum", x.get("badnum"));
			out.add(a);
		}
		return Res.json(m("code", 1, "data", out));
	}

	private Res commentList(Req q) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : page(filter(comments, "questionid", q.get("questionid")), q)) {
			Map<String, String> u = users.get(c.get("userid"));
			out.add(m("id", c.get("id"), "audit", 1, "comment", c.get("comment"), "commenttime", c.get("commenttime"), "loginname", u == null ? "" : u.get("loginname"),
					"username", u == null ? "游客" : u.get("nickname"), "questionid", c.get("questionid")));
		}
		return Res.json(m("code", 1, "data", out));
	}

	private Res saveComment(Req q) {
		if (q.get("comment").isEmpty() || find(questions, "id", q.get("questionid")) == null) return code(2);
		comments.add(0, m("id", id(), "questionid", q.get("questionid"), "owner", owner(q), "userid", q.get("userid"), "comment", q.get("comment"), "commenttime", now()));
		return code(1);
	}

	private Res vote(Req q) {
		Map<String, Object> x = find(questions, "id", q.get("questionid"));
		String action = q.get("actiontype");
		if (x == null || !(action.equals("1") || action.equals("-1"))) return code(2);
		if (!votes.add(x.get("id") + "|" + owner(q))) return code(2);
		String k = action.equals("1") ? "praisenum" : "badnum";
		x.put(k, (Integer) x.get(k) + 1);
		return code(1);
	}

	private Res captcha() {
		String c = String.format("%04d", rnd.nextInt(10000)), sid = hex();
		captchas.put(sid, c);
		System.out.println("stubserver: captcha " + sid + " = " + c);
		Res r = new Res("image/png", Images.captcha(c));
		r.cookies.add("VCODESESSION=" + sid + "; Path=/");
		return r;
	}

	synchronized String captcha(String sid) { return captchas.get(sid); }

	private Res saveQuestion(Req q) {
		Map<String, String> b;
		try {
			Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
			byte[] key = "CHANGEME".getBytes(StandardCharsets.UTF_8);
			des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
			b = Json.readFlat(new String(des.doFinal(Base64.getMimeDecoder().decode(q.get("questionparams").replace(' ', '+'))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return Res.json(m("code", 2, "errors", "非法输入"));
		}
		String userid = b.getOrDefault("userid", ""), androidid = b.getOrDefault("androidid", "");
		if (!users.containsKey(userid)) {
			userid = "";
			Matcher c = Pattern.compile("VCODESESSION=(\\w+)").matcher(String.valueOf(q.headers.getFirst("Cookie")));
			String want = c.find() ? captchas.remove(c.group(1)) : null;
			if (want == null || !want.equalsIgnoreCase(q.get("clientcode"))) return Res.json(m("code", 5, "errors", "验证码错误"));
		}
		int asktype = Integer.parseInt(b.getOrDefault("asktype", "1"));
		String content = b.getOrDefault("questioncontent", "").trim(), code = b.getOrDefault("stockcode", ""), name = b.getOrDefault("stockname", "");
		if (content.isEmpty() || asktype == 1 && !code.matches("\\d{6}")) return Res.json(m("code", 2, "errors", "非法输入"));
		Map<String, String> s = quotes.find(code);
		if (s != null && name.isEmpty()) name = s.get("name");
		String adv = b.getOrDefault("investmentadviserid", "");
		Map<String, Object> x = question(id(), userid, androidid, asktype, code, name, content, adv, now());
		String by = adviser(adv) != null ? adv : advisers.get(Integer.parseInt((String) x.get("id")) % advisers.size()).get("id");
		x.put("answer", answer(x, by, reply(s != null ? s : quotes.stocks.get("sh000001")), now()));
		questions.add(0, x);
		int mine = filter(questions, "owner", x.get("owner")).size();
		return Res.json(m("code", 1, "data", m("questionnum", mine, "poprate", Integer.parseInt(seed.config("poprate")), "startpopnum", Integer.parseInt(seed.config("startpopnum")))));
	}

	/** An adviser's reply worked out from the stock's (or the index's) quote. */
	private static String reply(Map<String, String> s) {
		double pct = Quotes.changePercent(s);
		String how = pct > 3 ? "短线涨幅较大，不宜追高，可等回调再考虑。" : pct < -3 ? "短线超跌，可关注支撑位附近的反弹机会。" : "走势平稳，可继续持有观察，注意控制仓位。";
		return s.get("name") + "(" + s.get("code").substring(2) + ")现报" + s.get("price") + "，" + (pct >= 0 ? "涨" : "跌") + String.format(Locale.US, "%.2f", Math.abs(pct)) + "%。" + how;
	}

	// ---- articles, favourites, shares ----

	private Map<String, Object> articleJson(Map<String, String> a, Req q) {
		return m("content", a.get("content"), "createtime", a.get("createtime"), "id", a.get("id"), "title", a.get("title"), "type", Integer.parseInt(a.get("type")),
				"istop", Integer.parseInt(a.get("istop")), "viewed", viewed.contains(owner(q) + "|" + a.get("id")) ? 1 : 0);
	}

	private Res articleList(Req q) {
		List<Map<String, String>> l = new ArrayList<>(articles);
		l.sort(Comparator.comparing((Map<String, String> a) -> a.get("istop")).thenComparing(a -> a.get("createtime")).reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, String> a : page(l, q)) out.add(articleJson(a, q));
		return Res.json(m("code", 1, "data", out));
	}

	private Res articleDetail(Req q) {
		Map<String, String> a = find(articles, "id", q.get("infomationid"));
		if (a == null) return code(2);
		viewed.add(owner(q) + "|" + a.get("id"));
		Map<String, Object> j = articleJson(a, q);
		j.remove("viewed");
		return Res.json(m("code", 1, "data", j));
	}

	private Res saveFavorite(Req q) {
		String kind = q.get("type").equals("2") ? "2" : "1";
		if (find(articles, "id", q.get("infomationid")) == null) return code(2);
		for (Map<String, Object> f : favorites)
			if (f.get("owner").equals(owner(q)) && f.get("infomationid").equals(q.get("infomationid")) && f.get("kind").equals(kind)) return code(2);
		favorites.add(0, m("owner", owner(q), "infomationid", q.get("infomationid"), "kind", kind, "favoritetime", now()));
		return code(1);
	}

	private Res favoriteList(Req q, String kind) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> f : favorites) if (f.get("owner").equals(owner(q)) && f.get("kind").equals(kind)) l.add(f);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> f : page(l, q)) {
			Map<String, String> a = find(articles, "id", f.get("infomationid"));
			out.add(m("content", a.get("content"), "createtime", a.get("createtime"), "favoritetime", f.get("favoritetime"), "infomationid", a.get("id"), "title", a.get("title"),
					"type", Integer.parseInt(a.get("type")), "userid", q.get("userid")));
		}
		return Res.json(m("code", 1, "data", out));
	}

	private Res clean(Req q) {
		String o = owner(q);
		switch (q.get("type")) {
		case "myquestion": questions.removeIf(x -> x.get("owner").equals(o)); break;
		case "mycomment": comments.removeIf(c -> c.get("owner").equals(o)); break;
		case "myshare": favorites.removeIf(f -> f.get("owner").equals(o) && f.get("kind").equals("2")); break;
		case "myinfomation": favorites.removeIf(f -> f.get("owner").equals(o) && f.get("kind").equals("1")); break;
		default: return code(2);
		}
		return code(1);
	}

	// ---- watch lists and holdings ----

	private Res stockList(Req q) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> h : page(filter(holdings, "owner", owner(q)), q))
			out.add(m("hasstake", h.get("hasstake"), "id", h.get("id"), "stakeprice", h.get("stakeprice"), "stockcode", h.get("stockcode"), "stockname", h.get("stockname")));
		return Res.json(m("code", 1, "accountmoney", accounts.getOrDefault(owner(q), "0"), "data", out));
	}

	private Res saveStock(Req q) {
		String o = owner(q);
		if (!q.get("id").isEmpty()) {
			Map<String, Object> h = find(filter(holdings, "owner", o), "id", q.get("id"));
			if (h == null) return code(3);
			try {
				h.put("hasstake", q.get("hasstake").isEmpty() ? 0 : Integer.parseInt(q.get("hasstake")));
				h.put("stakeprice", q.get("stakeprice").isEmpty() ? 0.0 : Double.parseDouble(q.get("stakeprice")));
			} catch (NumberFormatException e) {
				return code(3);
			}
			return code(1);
		}
		if (q.get("stockcode").isEmpty()) return code(3);
		if (find(filter(holdings, "owner", o), "stockcode", q.get("stockcode")) != null) return code(2);
		holdings.add(m("id", id(), "owner", o, "stockcode", q.get("stockcode"), "stockname", q.get("stockname"), "hasstake", 0, "stakeprice", 0.0));
		return code(1);
	}

	// ---- advisers ----

	private Map<String, String> adviser(String id) { return find(advisers, "id", id); }

	private Map<String, Object> adviserJson(Map<String, String> a) {
		Map<String, Object> j = new LinkedHashMap<>(a);
		for (String k : new String[] { "sortnum", "recommend", "praisenum", "badnum" }) j.put(k, Integer.parseInt(a.get(k)));
		int answered = 0;
		for (Map<String, Object> x : questions) if (x.get("answer") != null && a.get("id").equals(((Map<?, ?>) x.get("answer")).get("investmentadviserid"))) answered++;
		j.put("answernum", Integer.parseInt(a.get("answernum")) + answered);
		return j;
	}

	private Res adviserList(Req q, boolean recommended) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> a : advisers) if (!recommended || a.get("recommend").equals("1")) l.add(a);
		l.sort(Comparator.comparing(a -> Integer.parseInt(a.get("sortnum"))));
		List<Object> out = new ArrayList<>();
		for (Map<String, String> a : recommended ? l : page(l, q)) out.add(adviserJson(a));
		return Res.json(m("code", 1, "data", out));
	}

	// ---- helpers ----

	/** An installable-looking file (a zip) standing for an app download. */
	private static Res apk(String name) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
			z.putNextEntry(new java.util.zip.ZipEntry("assets/about.txt"));
			z.write(name.getBytes(StandardCharsets.UTF_8));
		}
		return new Res("application/vnd.android.package-archive", out.toByteArray());
	}

	private static <T extends Map<String, ?>> List<T> page(List<T> l, Req q) {
		int size = Math.max(1, q.num("pagesize", 20)), from = Math.max(0, q.num("pagenum", 0)) * size;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
	}

	private static <T extends Map<String, ?>> List<T> filter(List<T> l, String k, Object v) {
		List<T> out = new ArrayList<>();
		for (T x : l) if (v.equals(x.get(k))) out.add(x);
		return out;
	}

	private static <T extends Map<String, ?>> T find(List<T> l, String k, Object v) {
		for (T x : l) if (v.equals(x.get(k))) return x;
		return null;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Res code(int c) { return Res.json(m("code", c)); }

	private String id() { return String.valueOf(nextId++); }

	private String hex() { return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE); }

	private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()); }

	private static String later(String time) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			return f.format(new java.util.Date(f.parse(time).getTime() + 45 * 60000L));
		} catch (java.text.ParseException e) {
			return time;
		}
	}
}
