/*
 * Every app test extends this base. Before each test it starts a new ShopServer on a free port and
 * points the JVM's HTTP proxy at it, so the app's requests land on that server, and it resets the
 * app's static state. The helpers drive screens the way a user would (start, follow, click, type),
 * and waitFor runs the main looper until answers from background threads have been applied. call
 * bypasses the proxy to talk to the server directly for seeding and checks, and login combines
 * both paths.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Base of the app tests: a fresh shop server replacement per test, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	protected ShopServer server;

	@Before
	public void startShop() throws Exception {
		// Port 0 lets the server pick a free port, which port() reads back for the proxy and for
		// call.
		server = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// the app keeps these in statics, which outlive one test in the same class loader
		Config.curpage = 0;
		Config.page_total = 1;
		Config.listSku.clear();
		Config.cartBackTab = 0;
		// Every test starts logged out, so a test that needs a member calls login first.
		UserLoginActivity.user = null;
		UserLoginActivity.isLoginStates = false;
	}

	@After
	public void stopShop() {
		server.stop();
	}

	/** Runs the main looper until cond holds: HTTP answers arrive there from background threads. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// Polls for at most 15 s: idle, check, then sleep 10 ms so background threads can post
		// their answers.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before each check, so answers posted since the last pass are applied before
			// cond reads the screen.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent());
	}

	/** The activity that from started last, checked to be c, started with its intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> c) {
		// getNextStartedActivity consumes the intent, so each start can be followed only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, i);
		// Compares class names, so a screen that went somewhere other than c fails here.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		// Runs the work the click posted before the caller checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a screen shows, in order, as a person reads them. */
	protected static String texts(View v) {
		if (v instanceof android.widget.TextView) {
			CharSequence t = ((android.widget.TextView) v).getText();
			// Empty or hidden texts add nothing; a visible button reading 保存 adds "保存 | ", since
			// buttons and edit fields are TextViews too.
			return t.length() > 0 && v.isShown() ? t + " | " : "";
		}
		StringBuilder b = new StringBuilder();
		// A ViewGroup recurses into its children in child order; any other view, such as an image,
		// adds nothing.
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Calls the server directly, as another client would (not through the app). */
	protected String call(String op, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// keyValues alternate name and value and are form-encoded, so ("a", "1", "b", "x y")
		// becomes "a=1&b=x+y".
		for (int i = 0; i < keyValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/mobile/index.php?act=app&op=" + op).openConnection(java.net.Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		// Returns the raw response body; getInputStream throws on an HTTP error status.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Registers name on the server and logs in through the login screen, as a user does. */
	protected void login(String name) throws Exception {
		// Every account shares this password; logging in through the screen lets the app itself
		// record the user.
		call("register", "username", name, "password", "pw123456", "password_confirm", "pw123456",
				"email", name + "@mail.example", "client", "android");
		UserLoginActivity login = start(UserLoginActivity.class);
		type(login, R.id.login_name, name);
		type(login, R.id.login_code_pass, "pw123456");
		click(login, R.id.login_btn);
		waitFor("login", () -> login.isFinishing());
	}
}
