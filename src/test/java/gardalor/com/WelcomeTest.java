/*
 * Starts the launcher's Welcome splash, waits for it to finish on its own, and follows it into
 * MainTabActivity to check the five tab labels, that home is the first tab, and that the home list
 * fills. The println calls only echo each screen's texts to the test output.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

/** The start command: the launcher's splash, then the five tabs with home first. */
public class WelcomeTest extends ShopTest {

	@Test
	public void splashThenFiveTabsWithHomeFirst() throws Exception {
		Welcome welcome = start(Welcome.class);
		System.out.println("Welcome shows: " + texts(welcome.getWindow().getDecorView()));
		// The splash finishes itself; waitFor's 15 s ceiling leaves room for its delay.
		waitFor("the splash's 3 s", () -> welcome.isFinishing());
		MainTabActivity main = follow(welcome, MainTabActivity.class);
		assertEquals(0, MainTabActivity.mTabHost.getCurrentTab());
		String shown = texts(main.getWindow().getDecorView());
		for (String tab : new String[] { "首页", "分类", "发现", "购物车", "我的" })
			assertTrue(tab + " in " + shown, shown.contains(tab + " | "));
		ListView home = (ListView) main.findViewById(R.id.list_all_home);
		waitFor("home rows", () -> home.getAdapter().getCount() > 2);
		System.out.println("MainTabActivity shows: " + texts(main.getWindow().getDecorView()));
	}
}
