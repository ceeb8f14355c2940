/*
 * Exercises adding to the cart, the cart tab's rows and total, and the order screen, under
 * Robolectric against the test server. Shared helpers read the stored member id, open details for
 * a goods id, wait for the cart list to hold n laid-out rows, and tap a view inside a row. `total`
 * sums the checked rows' subtotals and compares that sum, and the cart's total label, with an
 * expected value. Tests seed the server cart through `call` with the logged-in member's id, then
 * open `MainTabActivity` on tab 3.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Add to cart, the cart and its total, check out. */
public class CartTest extends ShopTest {

	/**
	 * Reads the member id that a login stores; it is empty when nobody is logged in.
	 */
	static String member() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Details of goods id, started with the extra a goods row puts. */
	static DetaileActivity details(String id) {
		// The "gc_ID" extra carries the goods id; the activity counts as ready once the name text
		// is non-empty.
		DetaileActivity d = start(DetaileActivity.class, new Intent().putExtra("gc_ID", id));
		waitFor("details", () -> text(d.getWindow().getDecorView(), R.id.detaile_tv_name).length() > 0);
		return d;
	}

	/** The activity from starts once an answer arrives, followed. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Peeks without consuming, so `follow` can still take the started intent afterwards.
		waitFor(c.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, c);
	}

	/** The cart tab's list, loaded with n rows. */
	static ListView cart(MainTabActivity main, int n) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) main.findViewById(R.id.listView_car);
		// The child count must also equal n, because `tap` and `total` use `getChildAt`, which
		// only sees laid-out rows.
		waitFor("cart rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == n && l.getChildCount() == n);
		return l;
	}

	static void tap(ListView l, int row, int id) {
		l.getChildAt(row).findViewById(id).performClick();
	}

	/** The shown total is the sum of the selected rows' subtotals, at once and after the rows draw again. */
	static void total(MainTabActivity main, ListView l, double expected) {
		// Pass 0 checks at once. Pass 1 checks after an idle, then rebinds every row with
		// `notifyDataSetChanged`. Pass 2 checks after that rebind, so checked state and subtotals
		// must survive a redraw.
		for (int redraw = 0; redraw < 3; redraw++) {
			double sum = 0;
			for (int i = 0; i < l.getChildCount(); i++)
				if (((CheckBox) l.getChildAt(i).findViewById(R.id.carlistitem_checkBox)).isChecked())
					sum += Double.parseDouble(text(l.getChildAt(i), R.id.car_numPrice));
			assertEquals(expected, sum, 0.001);
			assertEquals(expected, Double.parseDouble(text(main.getWindow().getDecorView(), R.id.car_tv_num)), 0.001);
			if (redraw == 1)
				((BaseAdapter) l.getAdapter()).notifyDataSetChanged();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void addToCartAsksLoginThenTheServerHoldsItAndTheBadgeCounts() throws Exception {
		DetaileActivity d = details("506");
		click(d, R.id.detaile_add_car);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(d, UserLoginActivity.class);
		login("cart18");
		// `FragmentPage4.buyN` is static and may already hold a count, so the badge is compared
		// with before + i.
		int before = FragmentPage4.buyN;
		// The badge is the second child of the cart icon's parent.
		TextView badge = (TextView) ((ViewGroup) d.findViewById(R.id.my_inquiry_text).getParent()).getChildAt(1);
		for (int i = 1; i <= 2; i++) {
			click(d, R.id.detaile_add_car);
			// Idling one second lets each add's delayed work update the badge before it is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("" + (before + i), badge.getText().toString());
			assertTrue(badge.isShown());
		}
		waitFor("cart on the server", () -> {
			try {
				// Two adds of goods 506 must merge into one server row with quantity 2.
				return call("cart_list", "buyer_id", member()).contains("\"goods_num\":\"2\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// the cart icon opens the cart tab, which shows the row
		click(d, R.id.my_inquiry_text);
		MainTabActivity main = follow(d, MainTabActivity.class);
		// The cart icon opens the main activity on tab 3, the cart.
		assertEquals(3, MainTabActivity.mTabHost.getCurrentTab());
		ListView l = cart(main, 1);
		assertEquals("快充手机充电器 20W", text(l.getChildAt(0), R.id.car_name));
		assertEquals("2", text(l.getChildAt(0), R.id.car_num));
		// Subtotal is unit price × quantity: 2 × 59.00 = 118.00.
		assertEquals("118.00", text(l.getChildAt(0), R.id.car_numPrice));
	}

	@Test
	public void cartTotalFollowsSelectSelectAllPlusMinusAndDeleteEmptiesIt() throws Exception {
		login("cart19");
		// Seeds 501 ×1 (1999) and 516 ×2 (subtotal 118).
		call("cart_add", "buyer_id", member(), "goods_id", "501", "quantity", "1");
		call("cart_add", "buyer_id", member(), "goods_id", "516", "quantity", "2");
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(3);
		ListView l = cart(main, 2);
		// Nothing is checked at first, so the total is 0.
		total(main, l, 0);
		tap(l, 0, R.id.carlistitem_checkBox);
		total(main, l, 1999);
		tap(l, 1, R.id.carlistitem_checkBox);
		// 1999 + 118 = 2117.
		total(main, l, 2117);
		tap(l, 0, R.id.car_btn_jia);// one unit price more
		// Row 0 goes to 2 units, 3998 + 118 = 4116; the minus returns it to 2117.
		total(main, l, 4116);
		tap(l, 0, R.id.car_btn_jian);
		total(main, l, 2117);
		tap(l, 1, R.id.carlistitem_checkBox);
		// Unchecking row 1 drops its 118: 1999.
		total(main, l, 1999);
		tap(l, 1, R.id.car_btn_jia);// not selected: the total stays
		// Plus on the unchecked row still raises its subtotal to 3 × 59 = 177.0, but leaves the
		// total alone.
		assertEquals("177.0", text(l.getChildAt(1), R.id.car_numPrice));
		total(main, l, 1999);
		click(main, R.id.car_checkBox1);
		// Select-all checks both rows: 1999 + 177 = 2176; the second click clears both, giving 0.
		total(main, l, 2176);
		click(main, R.id.car_checkBox1);
		total(main, l, 0);
		tap(l, 0, R.id.car_dete);
		l = cart(main, 1);
		String left = call("cart_list", "buyer_id", member());
		// The server must hold only the T-shirt after row 0, goods 501, is deleted.
		assertTrue(left, left.contains("纯棉男士T恤") && !left.contains("星河"));
		tap(l, 0, R.id.car_dete);
		View empty = main.findViewById(R.id.f4_null);
		ListView gone = l;
		// `l` is reassigned above, so a final copy is needed for the lambda.
		waitFor("empty text", () -> empty.isShown() && gone.getChildCount() == 0);
	}

	@Test
	public void selectAllAfterADeleteSelectsEveryRowLeft() throws Exception {
		login("cart19b");
		for (String goods : new String[] { "501", "516", "511" })
			call("cart_add", "buyer_id", member(), "goods_id", goods, "quantity", "1");
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(3);
		ListView l = cart(main, 3);
		click(main, R.id.car_checkBox1);
		// The three seeded goods at one unit each total 2257.
		total(main, l, 2257);
		tap(l, 0, R.id.car_dete);
		l = cart(main, 2);
		// After deleting 501, select-all must check both rows left, including the header box.
		click(main, R.id.car_checkBox1);
		assertTrue(((CheckBox) main.findViewById(R.id.car_checkBox1)).isChecked());
		for (int i = 0; i < 2; i++)
			assertTrue(((CheckBox) l.getChildAt(i).findViewById(R.id.carlistitem_checkBox)).isChecked());
		// 2257 − 1999 = 258, the total of the two rows left.
		total(main, l, 258);
	}

	@Test
	public void checkOutFromTheCartAndBuyNowShowAddressGoodsAndTotal() throws Exception {
		login("cart20");
		call("cart_add", "buyer_id", member(), "goods_id", "501", "quantity", "1");
		call("cart_add", "buyer_id", member(), "goods_id", "516", "quantity", "2");
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(3);
		ListView l = cart(main, 2);
		// Only row 1 (516 ×2) is checked, so the order lists just that item, at 118.00.
		tap(l, 1, R.id.carlistitem_checkBox);
		click(main, R.id.car_pay_btn);
		MyOrderInfo info = next(main, MyOrderInfo.class);
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("还没有收货地址，点击添加 | 纯棉男士T恤 白色 | ￥ 59.00 |   ×2 | 包邮 | 实付 ：￥ 118.00"));
		assertTrue(shown, !shown.contains("星河"));

		// Adds an address on the server so the next order shows it instead of the add-address
		// prompt.
		call("addressAdd", "member_id", member(), "true_name", "李四", "mob_phone", "13900000000", "tel_phone", "",
				"city_id", "4401", "area_id", "440106", "area_info", "广东 广州市 天河区", "address", "体育西路2号");
		DetaileActivity d = details("501");
		// Buy-now from details orders one unit of 501, without going through the cart.
		click(d, R.id.detalie_btn_pay_01);
		shown = texts(next(d, MyOrderInfo.class).getWindow().getDecorView());
		assertTrue(shown, shown.contains("收货地址 ： 广东 广州市 天河区  体育西路2号 | 收货人 ： 李四  13900000000 | 星河 X1 智能手机 64G | ￥ 1999.00 |   ×1 | 包邮 | 实付 ：￥ 1999.00"));
	}
}
