// Stand-in for the afinal library: only the members this app calls.
package net.tsz.afinal.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	/**
	 * Keeps the pairs in the order they were put, so getParamString writes them in that order;
	 * afinal keeps them in a ConcurrentHashMap, which has no fixed order.
	 */
	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/** key=value pairs, URL-encoded UTF-8, joined with &. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
