// Stand-in for the afinal library: only the members this app calls.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** All requests of the process run one after another, in the order made, on one thread. */
public class FinalHttp {
	/**
	 * One daemon thread here, unlike afinal's pool of several threads, so a slow request holds
	 * back every later one and the callbacks of different requests never overlap or change order.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	public void get(String url, AjaxCallBack callBack) {
		request("GET", url, null, callBack);
	}

	public void post(String url, AjaxCallBack callBack) {
		post(url, new AjaxParams(), callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack callBack) {
		request("POST", url, params.getParamString(), callBack);
	}

	/** Percent-encodes what a URL may not carry raw (e.g. a Chinese keyword), as Android's HTTP stack does. */
	private static String ascii(String url) {
		StringBuilder b = new StringBuilder();
		for (byte c : url.getBytes(StandardCharsets.UTF_8))
			b.append(c > ' ' ? String.valueOf((char) c) : String.format("%%%02X", c & 0xff));
		return b.toString();
	}

	private static void request(String method, String url, String body, AjaxCallBack callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
				conn.setRequestMethod(method);
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.getBytes(StandardCharsets.UTF_8));
					}
				}
				int code = conn.getResponseCode();
				if (code < 200 || code > 299) {
					conn.disconnect();
					IOException e = new IOException("HTTP " + code);
					main.post(() -> callBack.onFailure(e, code, e.getMessage()));
					return;
				}
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					in.transferTo(buf);
				}
				String text = buf.toString(StandardCharsets.UTF_8);
				long len = buf.size();
				main.post(() -> {
					callBack.onLoading(len, len);
					callBack.onSuccess(text);
				});
			} catch (Exception e) {
				main.post(() -> callBack.onFailure(e, 0, e.toString()));
			}
		});
	}
}
