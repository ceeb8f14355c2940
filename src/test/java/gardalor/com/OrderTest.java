/*
 * Drives the shop app through Robolectric against the per-test server that ShopTest starts. The
 * user's taps go through helper steps, while direct server calls seed data and check what was
 * stored. The helpers chain together: meGrid opens an entry of the me tab, follow turns each
 * started intent into the next running activity, back hands a finished activity's result to the
 * one that started it, and fill walks the three-level area picker. Each test first logs in a newly
 * registered name.
 */
package gardalor.com;

import static gardalor.com.CartTest.details;
import static gardalor.com.CartTest.member;
import static gardalor.com.CartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import gardalor.com.pojo.ClassS;

/** Addresses, an order's address, placing and paying an order, my orders. */
public class OrderTest extends ShopTest {

	static String shown(Activity a) {
		// Collects every visible, non-empty text in the activity's whole window, each followed by
		// " | ", so assertions can match screen text in reading order.
		return texts(a.getWindow().getDecorView());
	}

	/** Opens item i of the me tab's grid. */
	static <T extends Activity> T meGrid(int i, Class<T> c) {
		MainTabActivity main = start(MainTabActivity.class);
		// Selects the fifth tab, then idles the looper so that tab's content is built before
		// findViewById looks for the grid.
		MainTabActivity.mTabHost.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.grid_center);
		// Builds a fresh row view for item i and passes i as both the position and the id.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		return follow(main, c);
	}

	/** from finished with its result, which to receives. */
	static void back(Activity from, Activity to) {
		// A result is final only once the activity has finished, so this catches a screen that
		// never called finish.
		assertTrue(from.isFinishing());
		// Robolectric does not route results between separately built activities, so this delivers
		// from's result code and data to to's onActivityResult, matched by the intent from was
		// started with.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Runs whatever onActivityResult posted before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills Add_address, picking the area through SelectAddress's three levels, and saves. */
	static void fill(Add_address add, String name, String phone, String street) {
		click(add, R.id.add_address);
		SelectAddress sel = follow(add, SelectAddress.class);
		ListView l = (ListView) sel.findViewById(R.id.select_address_listView);
		for (String area : new String[] { "广东", "广州市", "天河区" }) {
			// Each level's list comes from the server; waiting until the list shows the wanted
			// name keeps the previous level's rows from being clicked again.
			waitFor(area, () -> l.isShown() && shown(sel).contains(area));
			for (int i = 0; i < l.getAdapter().getCount(); i++)
				if (((ClassS) l.getAdapter().getItem(i)).getGc_name().equals(area)) {
					// A matching row loads the next level; after the third pick (天河区),
					// SelectAddress finishes with the chosen area.
					l.performItemClick(null, i, i);
					break;
				}
		}
		// Returns the picked area to Add_address before the other fields are typed and saved.
		back(sel, add);
		type(add, R.id.ed_name, name);
		type(add, R.id.ed_phone, phone);
		type(add, R.id.ed_jiedao, street);
		click(add, R.id.add_btn_save);
	}

	/** Adds an address on the server, as the member's other client would; its id. */
	String address(String name) throws Exception {
		// Always sends the Beijing area with city 1101 and area 110105, phone 13900000000, and a
		// street made of the name plus 家; later assertions expect exactly these values, and the
		// return value is the server's address_id.
		return new JSONObject(call("addressAdd", "member_id", member(), "true_name", name, "mob_phone", "13900000000", "tel_phone", "",
				"city_id", "1101", "area_id", "110105", "area_info", "北京 北京市 朝阳区", "address", name + "家")).getString("address_id");
	}

	/** The order page of goods id, from details' buy-now button. */
	static MyOrderInfo buyNow(String id) {
		DetaileActivity d = details(id);
		// The buy-now button of the goods page leads to the MyOrderInfo order page.
		click(d, R.id.detalie_btn_pay_01);
		return next(d, MyOrderInfo.class);
	}

	/** My orders once the tab's n orders have loaded. */
	static String orders(MyOrder mo, int n) {
		ListView l = (ListView) mo.findViewById(R.id.view_01listView11);
		// The tab counts as loaded once MyOrder's static progress bar is hidden and the list holds
		// n rows; with n = 0 it waits for an empty tab.
		waitFor("orders", () -> !MyOrder.pb.isShown() && l.getChildCount() == n);
		return shown(mo);
	}

	JSONObject order(int i) throws Exception {
		// Reads the member's order i straight from the server, newest first: after buying 501 and
		// then 516, order(0) is the 516 order and order(1) the 501 one, as the tab checks in the
		// last test confirm.
		return new JSONObject(call("order_list", "member_id", member())).getJSONObject("datas").getJSONArray("order_list").getJSONObject(i);
	}

	@Test
	public void addressesAddThroughThreeAreaLevelsOpenAndDelete() throws Exception {
		login("addr21");
		Address list = meGrid(4, Address.class);
		click(list, R.id.address_addBtn);
		Add_address add = follow(list, Add_address.class), edit;
		// Saving an empty form only shows a toast and keeps the screen open.
		click(add, R.id.add_btn_save);
		assertEquals("填完信息你敢吗？", toast());
		View phone = add.findViewById(R.id.ed_phone);
		type(add, R.id.ed_phone, "1390000");
		// The phone check runs when focus leaves the field, so focus goes to the phone field and
		// then moves to the street; the 7-digit 1390000 is rejected.
		phone.requestFocus();
		add.findViewById(R.id.ed_jiedao).requestFocus();
		assertEquals("请填写正确手机号", toast());
		fill(add, "王五", "13912345678", "体育西路2号");
		waitFor("saved", () -> add.isFinishing());
		// The server stores the picked 天河区 as area id 440106, which shows the three-level choice
		// reached the save.
		assertTrue(call("address_list", "member_id", member()).contains("\"area_id\":\"440106\""));
		list = follow(add, Address.class);
		ListView l = (ListView) list.findViewById(R.id.address_listView);
		// Waits for both the adapter count and a laid-out child, because texts reads child views,
		// not adapter data.
		waitFor("address row", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1 && l.getChildCount() == 1);
		String row = texts(l.getChildAt(0));
		assertEquals("收货人：王五\t13912345678 | 收货地址：广东 广州市 天河区体育西路2号 | ", row);
		// Tapping a row opens Add_address in edit mode, with a 删除 button beside 保存.
		l.performItemClick(null, 0, 0);
		edit = follow(list, Add_address.class);
		String seen = shown(edit);
		assertTrue(seen, seen.contains("王五 | 13912345678 | ") && seen.contains("体育西路2号 | 保存 | 删除"));
		click(edit, R.id.add_btn_delete);
		// The delete request is asynchronous, so this polls the server until the name is gone; the
		// exception is wrapped because a BooleanSupplier cannot throw a checked one.
		waitFor("deleted", () -> {
			try {
				return !call("address_list", "member_id", member()).contains("王五");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void editingAnAddressKeepsItsAreaAndReplacesIt() throws Exception {
		login("addr21b");
		// This address exists only on the server, so the list must load it before a row can be
		// tapped.
		address("赵六");
		Address list = meGrid(4, Address.class);
		ListView l = (ListView) list.findViewById(R.id.address_listView);
		waitFor("address row", () -> l.getChildCount() == 1);
		l.performItemClick(null, 0, 0);
		Add_address edit = follow(list, Add_address.class);
		type(edit, R.id.ed_name, "周九");
		click(edit, R.id.add_btn_save);
		waitFor("saved", () -> edit.isFinishing());
		JSONArray a = new JSONObject(call("address_list", "member_id", member())).getJSONObject("datas").getJSONArray("address_list");
		assertEquals(a.toString(), 1, a.length());
		// Only the name was changed; city, area, area text and street keep what address() sent,
		// and the count of 1 shows the edit replaced the address rather than adding one.
		assertEquals("周九 1101 110105 北京 北京市 朝阳区 赵六家", a.getJSONObject(0).getString("true_name") + " " + a.getJSONObject(0).getString("city_id")
				+ " " + a.getJSONObject(0).getString("area_id") + " " + a.getJSONObject(0).getString("area_info") + " " + a.getJSONObject(0).getString("address"));
		// Saving starts a fresh Address list, whose row must show the new name.
		ListView shownList = (ListView) follow(edit, Address.class).findViewById(R.id.address_listView);
		waitFor("edited row", () -> shownList.getChildCount() == 1 && texts(shownList).contains("收货人：周九"));
	}

	@Test
	public void orderAddressIsAddedWhenNoneAndChosenInSelectMode() throws Exception {
		login("addr22");
		MyOrderInfo info = buyNow("501");
		// A member with no address sees a prompt to add one on the order page.
		assertTrue(shown(info).contains("还没有收货地址，点击添加"));
		click(info, R.id.Info_address_mlinear1);
		Add_address add = follow(info, Add_address.class);
		fill(add, "王五", "13912345678", "体育西路2号");
		waitFor("saved", () -> add.isFinishing());
		// The saved address returns to the order page as a result, and the page then shows it
		// above the goods name 星河.
		back(add, info);
		assertTrue(shown(info), shown(info).contains("确认订单 | 收货地址 ： 广东 广州市 天河区 体育西路2号 | 收货人 ： 王五  13912345678 | 星河"));

		String id = address("赵六");
		MyOrderInfo other = buyNow("516");
		// A later order starts with the existing 王五 address already chosen.
		assertTrue(shown(other).contains("王五"));
		click(other, R.id.Info_address_mlinear1);
		Address sel = follow(other, Address.class);
		ListView l = (ListView) sel.findViewById(R.id.address_listView);
		waitFor("addresses", () -> l.getChildCount() == 2);
		// In select mode each row has a radio button; clicking the one in row 1, the address
		// seeded by address("赵六"), chooses it and finishes the list.
		l.getChildAt(1).findViewById(R.id.Info_rbtn).performClick();
		back(sel, other);
		assertTrue(shown(other), shown(other).contains("收货地址 ： 北京 北京市 朝阳区 赵六家 | 收货人 ： 赵六  13900000000"));
		click(other, R.id.lay_ok);
		next(other, PayMainActivity.class);
		// The placed order must carry the chosen address's id.
		assertEquals(id, order(0).getString("address_id"));
	}

	@Test
	public void submitKeepsAnUnpaidOrderAndThePaymentLeavesItUnpaid() throws Exception {
		login("pay23");
		MyOrderInfo info = buyNow("516");
		click(info, R.id.lay_ok);
		// Submitting with no address at all is refused with a toast.
		assertEquals("未找到收货地址", toast());
		address("钱七");
		// Puts two of goods 516 in the cart on the server; the cart tab (index 3) then shows them,
		// and the first row's checkbox is ticked so the pay button orders it.
		call("cart_add", "buyer_id", member(), "goods_id", "516", "quantity", "2");
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(3);
		CartTest.tap(CartTest.cart(main, 1), 0, R.id.carlistitem_checkBox);
		click(main, R.id.car_pay_btn);
		info = next(main, MyOrderInfo.class);
		click(info, R.id.lay_ok);
		PayMainActivity pay = next(info, PayMainActivity.class);
		JSONObject o = order(0);
		// State "10" is what the app later shows as 待付款.
		assertEquals("10", o.getString("order_state"));
		// The payment page shows the pay_sn, the unit price and the quantity, with the total 59.00
		// × 2 = 118.00.
		assertTrue(shown(pay), shown(pay).contains("订单号 ： " + o.getString("pay_sn") + " | 纯棉男士T恤 白色 | ￥59.00 | ×2 | 合计 ：￥ 118.00"));
		// Placing the order removed the goods from the cart.
		assertTrue(!call("cart_list", "buyer_id", member()).contains("纯棉"));
		click(pay, R.id.pay_ok);
		assertEquals("请选择支付方式", toast());
		// With WeChat chosen, paying opens MyOrder and reports the payment as unfinished, and the
		// server's return_status still gives state 10.
		click(pay, R.id.detalite_weixin);
		click(pay, R.id.pay_ok);
		MyOrder mo = next(pay, MyOrder.class);
		assertEquals("支付未完成，订单待付款", toast());
		assertTrue(shown(pay).contains("订单状态 ： 待付款"));
		assertTrue(call("return_status", "pay_sn", o.getString("pay_sn")).contains("\"order_state\":\"10\""));
		// my orders opens on awaiting payment, the new order there and under all
		String seen = orders(mo, 1);
		assertTrue(seen, seen.contains("订单号 ： " + o.getString("order_sn") + " | 待付款 | "));
		// tv00 is the all tab, where the same order and its 118.00 total also appear.
		click(mo, R.id.tv00);
		assertTrue(orders(mo, 1).contains("合计 ：￥ 118.00"));
	}

	@Test
	public void myOrdersTabsShowTheMembersOrdersByState() throws Exception {
		login("orders24");
		String a = address("孙八");
		for (String goods : new String[] { "501|1", "516|2" })
			call("buy_step2", "address_id", a, "cart_id", goods, "member_id", member(), "client", "android");
		// order(1) is the earlier 501 order, so marking it paid moves the phone to the paid tab,
		// tv02.
		server.markPaid(order(1).getString("pay_sn"));
		MyOrder mo = meGrid(3, MyOrder.class);
		// Opened from the grid, the first tab lists both orders, one unpaid and one paid.
		String all = orders(mo, 2);
		assertTrue(all, all.contains("待付款") && all.contains("已付款"));
		click(mo, R.id.tv01);
		String unpaid = orders(mo, 1);
		assertTrue(unpaid, unpaid.contains("待付款 | ") && unpaid.contains("纯棉男士T恤 白色 | ￥59.00 | ×2"));
		click(mo, R.id.tv02);
		assertTrue(orders(mo, 1).contains("星河 X1 智能手机 64G | ￥1999.00 | ×1 | 合计 ：￥ 1999.00"));
		click(mo, R.id.tv03);
		// The tv03 tab has no orders and shows 暂无订单 instead.
		assertTrue(orders(mo, 0).contains("暂无订单"));
	}
}
