/*
 * Checks the store page (DianPuActivity) and the find feed against the seeded server's goods: the
 * store's sort tabs, search box and load-more paging, and the find tab's cards, comment list and
 * paging. The helpers read goods rows through the adapter, building each row view on demand, so
 * row positions are counted after the list's header views. waitFirst recognises a re-sorted answer
 * by its first row. The last test restarts the server with a seed whose goods are empty.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import shopserver.ShopServer;

/** The store page and the find feed. */
public class StoreAndFindTest extends ShopTest {

	static int rows(ListView l) {
		// Counts goods rows only; with two headers and one footer, for example, an adapter count
		// of 13 gives 10.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Text id of goods row `row` (0 = first goods, after the headers). */
	static String row(ListView l, int row, int id) {
		// Builds a fresh view for that position instead of reading a laid-out child, so rows that
		// are off screen can be read too.
		return text(l.getAdapter().getView(l.getHeaderViewsCount() + row, null, l), id);
	}

	/** The user scrolls to the end of the list. */
	static void scrollToEnd(ListView l) {
		// Scrolls half a list height per step, at most 50 steps, until the last item is visible,
		// which is what makes the list ask for the next page.
		for (int i = 0; i < 50 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
			l.scrollListBy(l.getHeight() / 2);
	}

	DianPuActivity store() {
		// The store is reached from goods 501's details page.
		DetaileActivity d = DetailsTest.details("501");
		click(d, R.id.D_dianp);
		return follow(d, DianPuActivity.class);
	}

	static void waitFirst(ListView l, String name) {
		// After a sort tap the old rows stay until the answer arrives, so only the expected first
		// name shows the new order has come.
		waitFor(name + " first", () -> rows(l) > 0 && row(l, 0, R.id.tv_title_item_sku).equals(name));
	}

	@Test
	public void storeShowsHeaderAndGoodsSortsSearchesAndPages() {
		DianPuActivity s = store();
		ListView l = (ListView) s.findViewById(R.id.dianpu_listView);
		waitFor("store goods", () -> rows(l) == 10);
		// Position 1 is the second header, which holds the store's name and ratings.
		View head = l.getAdapter().getView(1, null, l);
		assertEquals("店铺名：  好物优选店", text(head, R.id.h_tv));
		assertEquals("描述相符 4.8 服务态度 4.9 发货速度 4.7", text(head, R.id.h_00) + " " + text(head, R.id.h_01) + " "
				+ text(head, R.id.h_02) + " " + text(head, R.id.h_03) + " " + text(head, R.id.h_04) + " " + text(head, R.id.h_05));
		assertEquals("星河 X1 智能手机 64G", row(l, 0, R.id.tv_title_item_sku));
		assertEquals("已销售320次", row(l, 0, R.id.tv_pro_numb_sku_item_home));
		scrollToEnd(l);
		// Page 2 appends another 10 goods, so row 10 is the first goods of that page.
		waitFor("page 2", () -> rows(l) == 20);
		assertEquals("机械键盘 青轴", row(l, 10, R.id.tv_title_item_sku));

		click(s, R.id.d_tv02);// 销量: most sold first
		waitFirst(l, "每日坚果 30袋");
		type(s, R.id.d_Edit, "耳机");
		click(s, R.id.img_top_rigth);
		waitFor("search", () -> rows(l) == 2 && row(l, 1, R.id.tv_title_item_sku).equals("头戴式耳机"));
		// Position 3 is two headers plus row 1, so the click opens 头戴式耳机.
		l.performItemClick(l.getAdapter().getView(3, null, l), 3, 3);
		DetaileActivity d = DetailsTest.loaded(follow(s, DetaileActivity.class));
		assertEquals("头戴式耳机", DetailsTest.text(d, R.id.detaile_tv_name));
	}

	@Test
	public void storeTabsToggleOrderAndPagingEnds() {
		DianPuActivity s = store();
		ListView l = (ListView) s.findViewById(R.id.dianpu_listView);
		waitFor("store goods", () -> rows(l) == 10);
		// Tapping a tab once and then again reverses its order; d_tv00, for example, first gives
		// 苹果汁 整箱 and then 星河 X1.
		String[][] tabs = { // tab, first after one click, first after a second click
				{ "" + R.id.d_tv00, "苹果汁 整箱", "星河 X1 智能手机 64G" },
				{ "" + R.id.d_tv01, "轻薄笔记本电脑 14英寸", "桌面手机支架" },
				{ "" + R.id.d_tv02, "每日坚果 30袋", "游戏笔记本 Pro 16英寸" },
				{ "" + R.id.d_tv03, "游戏笔记本 Pro 16英寸", "桌面手机支架" } };
		for (String[] t : tabs) {
			click(s, Integer.parseInt(t[0]));
			waitFirst(l, t[1]);
			click(s, Integer.parseInt(t[0]));
			waitFirst(l, t[2]);
		}
		type(s, R.id.d_Edit, "电视");
		click(s, R.id.img_top_rigth);
		// 电视 matches nothing, so the list holds no goods rows.
		waitFor("none found", () -> rows(l) == 0);
		type(s, R.id.d_Edit, "手机");
		click(s, R.id.img_top_rigth);
		// 手机 matches 7 goods, fewer than a page of 10, so scrolling loads nothing more and the
		// footer reads 已全部加载.
		waitFor("one page", () -> rows(l) == 7);
		scrollToEnd(l);
		// Finds load_more_tv anywhere inside the list, since text looks it up by id.
		waitFor("all loaded", () -> text(l, R.id.load_more_tv).equals("已全部加载"));
		assertEquals(7, rows(l));
	}

	@Test
	public void searchAfterASecondTabTapPagesEachGoodsOnce() {
		DianPuActivity s = store();
		ListView l = (ListView) s.findViewById(R.id.dianpu_listView);
		waitFor("store goods", () -> rows(l) == 10);
		click(s, R.id.d_tv01);
		waitFirst(l, "轻薄笔记本电脑 14英寸");
		click(s, R.id.d_tv01);// reversed order
		waitFirst(l, "桌面手机支架");
		// An empty search lists every goods in catalogue order, not in the reversed popularity
		// order.
		click(s, R.id.img_top_rigth);// empty box: every goods, catalogue order
		waitFirst(l, "星河 X1 智能手机 64G");
		while (!text(l, R.id.load_more_tv).equals("已全部加载")) {
			int n = rows(l);
			scrollToEnd(l);
			// Each wait ends on either growth or the done label, so the last page cannot leave the
			// loop waiting.
			waitFor("next page", () -> rows(l) > n || text(l, R.id.load_more_tv).equals("已全部加载"));
		}
		java.util.Set<String> names = new java.util.HashSet<>();
		for (int i = 0; i < rows(l); i++)
			names.add(row(l, i, R.id.tv_title_item_sku));
		// A goods loaded twice would make the set smaller than the row count; 42 distinct names
		// cover the whole store.
		assertEquals(rows(l), names.size());
		assertEquals(42, rows(l));// all the store's goods
	}

	@Test
	public void storePagesKeepThePlaceAStaleSortIsDroppedAndSearchKeepsTheWholeTerm() {
		DianPuActivity s = store();
		ListView l = (ListView) s.findViewById(R.id.dianpu_listView);
		waitFor("store goods", () -> rows(l) == 10);
		scrollToEnd(l);
		waitFor("page 2", () -> rows(l) == 20);
		// Appending page 2 kept the list scrolled down rather than jumping back to the top.
		org.junit.Assert.assertTrue(l.getFirstVisiblePosition() > 0);
		s.findViewById(R.id.d_tv01).performClick();// popularity, and before its answer
		// Both taps happen before any answer arrives; only the sales answer's 10 rows must be
		// shown, with nothing from the popularity answer appended.
		s.findViewById(R.id.d_tv02).performClick();// sales: most sold first
		waitFor("sales only", () -> rows(l) == 10 && row(l, 0, R.id.tv_title_item_sku).equals("每日坚果 30袋"));
		// The whole term 耳机&音箱 matches no goods; had it been cut at &, 耳机 would have found the two
		// goods seen in the first test.
		type(s, R.id.d_Edit, "耳机&音箱");
		click(s, R.id.img_top_rigth);
		// Waits on the progress bar, because 0 rows already holds before the answer arrives.
		waitFor("search answer", () -> s.findViewById(R.id.dianpu_progressbar).getVisibility() == View.GONE);
		assertEquals(0, rows(l));
	}

	@Test
	public void findFeedShowsCardsAndCommentsTogglesAndPages() {
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView find = (ListView) main.findViewById(R.id.fragment_find);
		ListView comments = (ListView) main.findViewById(R.id.lv);
		waitFor("find cards", () -> rows(find) == 10 && comments.getAdapter() != null);
		// Position 1 is the first card after the feed's one header.
		View card = find.getAdapter().getView(1, null, find);
		assertEquals("星河 X1 智能手机 64G | 大屏长续航 | ￥ 1899.00 | 320人抢先出手", text(card, R.id.find_tv_name) + " | "
				+ text(card, R.id.find_tv_title) + " | " + text(card, R.id.find_tv_price) + " | " + text(card, R.id.find_tv_num));
		assertEquals(4, comments.getAdapter().getCount());
		View c = comments.getAdapter().getView(0, null, comments);
		assertEquals("小王: 续航很给力，一天一充 2015-05-02", text(c, R.id.item_tv_name) + " " + text(c, R.id.item_tv_con) + " "
				+ text(c, R.id.item_tv_time));
		// v_back toggles the comment list: the first tap hides it and the second shows it again.
		click(main, R.id.v_back);
		assertEquals(View.GONE, comments.getVisibility());
		click(main, R.id.v_back);
		assertEquals(View.VISIBLE, comments.getVisibility());
		scrollToEnd(find);
		waitFor("page 2", () -> rows(find) == 20);
		assertEquals("机械键盘 青轴", row(find, 10, R.id.find_tv_name));
	}

	@Test
	public void aShopWithNoGoodsShowsAnEmptyFindFeed() throws Exception {
		// The server from @Before is replaced by one started from a copy of the seed whose goods
		// array is empty.
		server.stop();// the same shop, with no goods yet
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/seed.json")), StandardCharsets.UTF_8);
		Path empty = Files.createTempFile("seed", ".json");
		empty.toFile().deleteOnExit();
		Files.write(empty, new JSONObject(seed).put("goods", new JSONArray()).toString().getBytes(StandardCharsets.UTF_8));
		// Set only around start and cleared right after, so servers in later tests use the default
		// seed.
		System.setProperty("shop.seed", empty.toString());
		server = ShopServer.start(0);
		System.clearProperty("shop.seed");
		// The new server has a new port, so the proxy is moved to it.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView find = (ListView) main.findViewById(R.id.fragment_find);
		MainTabActivity.mTabHost.setCurrentTab(1);// its answer comes after the find feed's
		shadowOf(Looper.getMainLooper()).idle();
		ListView top = (ListView) main.findViewById(R.id.class_listView2);
		// Three categories arriving means the feed's earlier answer has been handled, so 0 rows is
		// final and not just not yet loaded.
		waitFor("categories", () -> top.getCount() == 3);
		assertEquals(0, rows(find));
	}
}
