/*
 * Drives the account flows through the real activities under Robolectric and checks each outcome
 * both on screen and against the server, via the inherited `call` helper. The private helpers
 * build and step the main tab activity. `meTab` switches the static `MainTabActivity.mTabHost` to
 * tab 4. `confirm` accepts whatever alert dialog opened last. `user` reads the "user" preferences,
 * where the id and isLogin flag end up after a login. Most tests log in first, because the detail,
 * me-tab and favourites screens read the stored id. Each UI step is followed by idling the main
 * looper, so that posted work runs before the next assertion.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourite, register, log in, log out, my favourites. */
public class AccountTest extends ShopTest {

	/**
	 * Selects tab 4 on the shared tab host, then idles the looper so the tab's views are built
	 * before the caller looks them up.
	 */
	private static MainTabActivity meTab(ActivityController<MainTabActivity> c) {
		MainTabActivity.mTabHost.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/**
	 * Creates, starts and resumes a fresh main activity, then idles so the home tab's first posted
	 * work has run.
	 */
	private static ActivityController<MainTabActivity> main() {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * Clicks the positive button of the newest alert dialog. Tests call this right after a step
	 * that opens one, such as a login prompt or a log-out question.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences user(Context c) {
		return c.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * A fresh view is built for the clicked position, so the grid need not have been laid out; the
	 * idle lets the click's started activity or dialog appear.
	 */
	private static void tapGrid(MainTabActivity m, int pos) {
		GridView grid = (GridView) m.findViewById(R.id.grid_center);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void favouriteFromDetailsIsKeptOnServer() throws Exception {
		login("fan");
		String id = user(RuntimeEnvironment.getApplication()).getString("id", "");
		MainTabActivity m = main().get();
		ListView home = (ListView) m.findViewById(R.id.list_all_home);
		waitFor("home rows", () -> home.getAdapter().getCount() > 3);
		// Position 2 is the first goods row after the home list's two header views, which is goods
		// 501, the id the server check below looks for.
		home.performItemClick(null, 2, 2);
		DetaileActivity d = follow(m, DetaileActivity.class);
		waitFor("details", () -> d.<TextView>findViewById(R.id.detaile_tv_name).length() > 0);
		click(d, R.id.deta_btn_coll);
		waitFor("toast", () -> "收藏成功".equals(toast()));
		// Asks the server directly, with the stored member id, so the assertion proves the
		// favourite was sent and not just shown.
		assertTrue(call("collectionlist", "memberId", id, "curpage", "1").contains("\"goods_id\":\"501\""));
	}

	@Test
	public void favouriteWhenLoggedOutAsksLoginAndKeepsNone() throws Exception {
		DetaileActivity d = DetailsTest.details("501");
		click(d, R.id.deta_btn_coll);
		confirm();
		follow(d, UserLoginActivity.class);
		// The server lookup for member "2" must find no favourites, so the refused favourite never
		// reached the server.
		assertEquals(0, favs("2"));
	}

	@Test
	public void registerRefusesThenCreatesUserAndLoginOpensMeTab() throws Exception {
		MainTabActivity m = meTab(main());
		// While logged out, opening the me tab asks to log in; accepting starts the login screen.
		confirm();
		UserLoginActivity login = follow(m, UserLoginActivity.class);
		click(login, R.id.user_login_intent);
		RegActivity reg = follow(login, RegActivity.class);
		type(reg, R.id.reg_name, "newbie");
		type(reg, R.id.reg_pass, "secret1");
		type(reg, R.id.reg_code_pass, "secret2");
		click(reg, R.id.reg_btn);
		// The first click has a name and both passwords but no mail, so the mail check runs before
		// the name check.
		assertEquals("邮箱去哪了？", toast());
		type(reg, R.id.reg_mail, "newbie@mail.example");
		type(reg, R.id.reg_name, "");
		click(reg, R.id.reg_btn);
		assertEquals("用户名去哪里了？", toast());
		type(reg, R.id.reg_name, "newbie");
		click(reg, R.id.reg_btn);
		// Both fields are filled now, but the two passwords differ (secret1 vs secret2), which
		// gives the third message.
		assertEquals("信息有误", toast());
		type(reg, R.id.reg_code_pass, "secret1");
		click(reg, R.id.reg_btn);
		waitFor("registered", () -> "注册成功".equals(toast()));
		UserLoginActivity again = follow(reg, UserLoginActivity.class);
		type(again, R.id.login_name, "newbie");
		type(again, R.id.login_code_pass, "secret1");
		click(again, R.id.login_btn);
		waitFor("logged in", () -> shadowOf(again).peekNextStartedActivity() != null);
		MainTabActivity me = follow(again, MainTabActivity.class);
		// A successful login returns to the main activity on the me tab, index 4.
		assertEquals(4, MainTabActivity.mTabHost.getCurrentTab());
		assertTrue(texts(me.getWindow().getDecorView()).contains("newbie | "));
		// the name is taken now: the server's message shows
		click(reg, R.id.reg_btn);
		waitFor("taken", () -> "用户名已存在".equals(toast()));
	}

	@Test
	public void loginRefusesThenStoresUserAndMeTabShowsAccount() throws Exception {
		ActivityController<MainTabActivity> c = main();
		MainTabActivity m = meTab(c);
		// `texts` joins shown texts with " | ", so each value is matched with its separator to
		// avoid partial hits.
		assertTrue(texts(m.getWindow().getDecorView()).contains("未登录 | "));
		confirm();
		UserLoginActivity login = follow(m, UserLoginActivity.class);
		click(login, R.id.login_btn);
		assertEquals("用户名去哪了？", toast());
		type(login, R.id.login_name, "test");
		click(login, R.id.login_btn);
		assertEquals("密码去哪了？", toast());
		type(login, R.id.login_code_pass, "wrong");
		click(login, R.id.login_btn);
		waitFor("refused", () -> "登录失败".equals(toast()));
		assertFalse(user(m).getBoolean("isLogin", false));
		type(login, R.id.login_code_pass, "123456");
		click(login, R.id.login_btn);
		// Only a successful login finishes the login screen, so waiting on `isFinishing` waits for
		// the server's answer.
		waitFor("login", () -> login.isFinishing());
		assertEquals("1", user(m).getString("id", ""));
		assertEquals("test", UserLoginActivity.user.member_name);
		// Pausing and resuming makes the me tab show the stored user again; the name and three
		// account values must then appear.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = texts(m.getWindow().getDecorView());
		for (String s : new String[] { "test", "200.00", "50.00", "120" })
			assertTrue(s + " in " + shown, shown.contains(s + " | "));
	}

	@Test
	public void logoutFromAvatarOrLastGridItemClearsUserAndOpensLogin() throws Exception {
		login("leaver");
		MainTabActivity m = meTab(main());
		// First log-out path: tapping the avatar and accepting the dialog removes the stored id
		// altogether.
		m.findViewById(R.id.img_center_hand).performClick();
		confirm();
		assertFalse(user(m).contains("id"));
		follow(m, UserLoginActivity.class);
		login("leaver");
		m = meTab(main());
		// Second path: grid position 5 asks the same question, and afterwards isLogin reads false.
		tapGrid(m, 5);
		confirm();
		assertFalse(user(m).getBoolean("isLogin", false));
		follow(m, UserLoginActivity.class);
	}

	@Test
	public void myFavouritesDeleteSomeThenAllOnServer() throws Exception {
		login("collector");
		String id = user(RuntimeEnvironment.getApplication()).getString("id", "");
		// Gives the member 12 favourites, 501 to 512, so the list needs two pages.
		for (int g = 501; g <= 512; g++)
			call("collectiondo", "goodsId", "" + g, "member_id", id);
		// Goods 520 belongs to member "1" and must survive every deletion below (checked at the
		// end).
		call("collectiondo", "goodsId", "520", "member_id", "1");
		MainTabActivity m = meTab(main());
		tapGrid(m, 0);
		CollActivity coll = follow(m, CollActivity.class);
		ListView list = (ListView) coll.findViewById(R.id.list_all_youlike);
		// With 12 favourites, the 14 after paging means two extra views, so the first page shows
		// 10 rows plus 2 extras = 12.
		waitFor("first page", () -> list.getAdapter().getCount() == 12);
		assertEquals("星河 X1 智能手机 64G", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_title_item_sku)).getText().toString());
		for (int i = 0; i < 9; i++)
			list.scrollListBy(300);
		waitFor("second page", () -> list.getAdapter().getCount() == 14);
		// Position 1 is the first goods row, goods 501; it is the one marked and deleted.
		list.getAdapter().getView(1, null, list).findViewById(R.id.coll_checkBox).performClick();
		click(coll, R.id.coll_dete);
		// After the delete the list reloads its first page: 11 favourites left, 10 shown, + 2 =
		// 12.
		waitFor("reloaded", () -> list.getAdapter().getCount() == 12);
		assertEquals(11, favs(id));
		assertFalse(call("collectionlist", "memberId", id, "page", "50").contains("\"goods_id\":\"501\""));
		// The select-all checkbox sits in the same parent as the delete button, so it is found
		// from there.
		View all = ((View) coll.findViewById(R.id.coll_dete).getParent()).findViewById(R.id.coll_checkBox);
		// Select-all marks only the 10 loaded rows, so the first pass leaves 1 favourite (list
		// count 3) and the second leaves 0 (count 2).
		for (int left : new int[] { 1, 0 }) {
			all.performClick();
			click(coll, R.id.coll_dete);
			waitFor(left + " left", () -> favs(id) == left && list.getAdapter().getCount() == left + 2);
		}
		waitFor("empty text", () -> coll.findViewById(R.id.col_null).isShown());
		assertEquals(1, favs("1"));
	}

	/**
	 * Counts favourites by splitting the raw server reply on "fav_id". For example, "x fav_id a
	 * fav_id b" gives 3 pieces, so 2 favourites. The wrap lets it run inside `waitFor` lambdas.
	 */
	private int favs(String member) {
		try {
			return call("collectionlist", "memberId", member, "page", "50").split("fav_id").length - 1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
