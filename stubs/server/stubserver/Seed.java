/* Reads the stand-in's seed file: '@kind|field|...' names a kind's fields, 'kind|value|...' adds a record. */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a pipe-separated seed file into lists of field-named records per kind, filling missing
 * trailing values with empty strings.
 */
final class Seed {
	private final Map<String, List<Map<String, String>>> kinds = new HashMap<>();

	Seed(String file) throws java.io.IOException {
		Map<String, String[]> fields = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] v = line.split("\\|", -1);
			if (v[0].startsWith("@")) { fields.put(v[0].substring(1), v); continue; }
			String[] f = fields.get(v[0]);
			Map<String, String> rec = new LinkedHashMap<>();
			for (int i = 1; i < f.length; i++) rec.put(f[i], i < v.length ? v[i] : "");
			kinds.computeIfAbsent(v[0], k -> new ArrayList<>()).add(rec);
		}
	}

	List<Map<String, String>> all(String kind) {
		return kinds.getOrDefault(kind, new ArrayList<>());
	}

	String config(String key) {
		for (Map<String, String> c : all("config")) if (c.get("key").equals(key)) return c.get("value");
		return "";
	}
}
