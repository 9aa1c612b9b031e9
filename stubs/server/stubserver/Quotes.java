/* The stand-in's stock table and the Sina-style feeds computed from it: hq quote lines, suggest records, hot list. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the seeded stock records by quote code and renders them as hq quote lines, suggest records
 * capped at ten, and a page of non-index stocks sorted by change percent.
 */
final class Quotes {
	final Map<String, Map<String, String>> stocks = new LinkedHashMap<>();

	Quotes(Seed seed) {
		for (Map<String, String> s : seed.all("stock")) stocks.put(s.get("code"), s);
	}

	static double d(Map<String, String> s, String k) { return Double.parseDouble(s.get(k)); }

	static boolean isIndex(String code) { return code.startsWith("sh000") || code.startsWith("sz399"); }

	/** A stock by quote code (sh600000) or by its bare digits (600000). */
	Map<String, String> find(String code) {
		if (stocks.containsKey(code)) return stocks.get(code);
		for (Map.Entry<String, Map<String, String>> e : stocks.entrySet())
			if (!isIndex(e.getKey()) && e.getKey().substring(2).equals(code)) return e.getValue();
		return null;
	}

	static double changePercent(Map<String, String> s) { return (d(s, "price") - d(s, "zuoshou")) / d(s, "zuoshou") * 100; }

	/** hq.sinajs.cn/list=: one line per code; the 33 fields of a known code, an empty quote otherwise. */
	String hq(String list) {
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now), time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
		for (String code : list.split(",")) {
			if (code.isEmpty()) continue;
			Map<String, String> s = stocks.get(code);
			sb.append("var hq_str_").append(code).append("=\"");
			if (s != null) {
				double price = d(s, "price");
				long vol = Long.parseLong(s.get("volume"));
				List<String> f = new ArrayList<>();
				f.add(s.get("name"));
				for (String k : new String[] { "jinkai", "zuoshou", "price", "high", "low" }) f.add(fmt(d(s, k)));
				f.add(fmt(price - 0.01));
				f.add(fmt(price));
				f.add(String.valueOf(vol));
				f.add(String.format(Locale.US, "%.3f", d(s, "amount")));
				// The five bid and ask levels are computed from the stored price and volume (bids
				// one cent apart below the price, asks from the price upward) rather than taken
				// from an order book.
				for (int side = 0; side < 2; side++)
					for (int lv = 1; lv <= 5; lv++) {
						f.add(String.valueOf(vol / 5000 / lv / 100 * 100 + 100));
						f.add(fmt(side == 0 ? price - 0.01 * lv : price + 0.01 * (lv - 1)));
					}
				// Date and time are the current clock at the request, not the time stored for the
				// stock.
				f.add(day);
				f.add(time);
				f.add("00");
				sb.append(String.join(",", f));
			}
			sb.append("\";\n");
		}
		return sb.toString();
	}

	/** suggest3.sinajs.cn: records "key,11,digits,code,name,pinyin" matched on code, name or pinyin. */
	String suggest(String key, String var) {
		List<String> recs = new ArrayList<>();
		String k = key.toLowerCase(Locale.US);
		for (Map<String, String> s : stocks.values()) {
			String code = s.get("code");
			if (k.isEmpty() || !(code.contains(k) || s.get("name").contains(key) || s.get("pinyin").startsWith(k))) continue;
			recs.add(String.join(",", key, "11", code.substring(2), code, s.get("name"), s.get("pinyin")));
			if (recs.size() == 10) break;
		}
		return "var " + var + "=\"" + String.join(";", recs) + "\";";
	}

	/** Stocks (no indices) by change percent, highest first; page counts from 1. */
	List<Object> hot(int page, int num) {
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> s : stocks.values()) if (!isIndex(s.get("code"))) all.add(s);
		all.sort((a, b) -> Double.compare(changePercent(b), changePercent(a)));
		List<Object> out = new ArrayList<>();
		for (int i = Math.max(0, (page - 1) * num); i < Math.min(all.size(), page * num); i++) {
			Map<String, String> s = all.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("symbol", s.get("code"));
			m.put("code", s.get("code").substring(2));
			m.put("name", s.get("name"));
			m.put("trade", d(s, "price"));
			m.put("pricechange", round(d(s, "price") - d(s, "zuoshou")));
			m.put("changepercent", round(changePercent(s)));
			m.put("settlement", d(s, "zuoshou"));
			m.put("open", d(s, "jinkai"));
			m.put("high", d(s, "high"));
			m.put("low", d(s, "low"));
			m.put("volume", Long.parseLong(s.get("volume")));
			m.put("amount", Long.parseLong(s.get("amount")));
			out.add(m);
		}
		return out;
	}

	static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

	static double round(double v) { return Math.round(v * 1000) / 1000.0; }
}
