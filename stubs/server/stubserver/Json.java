/* JSON for the servers' stand-in: a writer for its answers and a reader for the flat question object the app sends. */
package stubserver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns maps, collections, numbers, booleans, null and other values (as strings) into JSON text,
 * and reads a flat object by regex matching of key/value pairs, so nested objects and arrays are
 * not parsed as structures.
 */
final class Json {
	private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object e : (Collection<?>) o) { sb.append(sep); write(sb, e); sep = ","; }
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean || o == null) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	/** Reads a flat object (string, number, boolean values) such as Gson writes for QuestionBean. */
	static Map<String, String> readFlat(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher x = PAIR.matcher(s);
		while (x.find()) m.put(unescape(x.group(1)), x.group(3) != null ? unescape(x.group(3)) : x.group(2));
		return m;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) { sb.append(c); continue; }
			char n = s.charAt(++i);
			switch (n) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
			default: sb.append(n);
			}
		}
		return sb.toString();
	}
}
