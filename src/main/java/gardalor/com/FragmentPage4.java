/*
 * Shows the user's shopping cart as a list where rows can be ticked, re-quantified and deleted,
 * and sends the ticked rows to checkout. getDate posts the stored user id, fills list with Order
 * rows and sends message 55. The handler then rebinds MyListAdapter, shows or hides the empty-cart
 * text and recomputes buyN. The total in tv_num is kept by hand: row checkbox and plus/minus
 * handlers add to or subtract from its current text, while getView rebuilds it from every ticked
 * row. Checkout goes from onClick to detalie_btn_p, whose reply fills orderConfirm, vat_hash and
 * freight_hash before message 100002 opens MyOrderInfo.
 */
package gardalor.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.Adress;
import gardalor.com.pojo.Order;
import gardalor.com.pojo.OrderConfirm;
import gardalor.com.pojo.OrderGoods;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPage4 extends Fragment implements OnClickListener {
	/**
	 * getDate replaces this with a fresh ArrayList on every fetch, so the adapter and all click
	 * handlers read the field at the moment of use rather than keeping a reference to an older
	 * list.
	 */
	List<Order> list = new ArrayList<Order>();// 购物车商品信息
	View view;// 当前的view
	private ProgressBar pro;// 滚动圈
	private TextView tv_num;// 价格总数
	private CheckBox checkBox;// 全选按钮
	private Button btn;// 购买按钮
	private ListView listView;//
	private MyListAdapter adapter;//
	private TextView nu;// 当购物车没有商品时 ，提示文字
	private SharedPreferences spf;// 用户信息
	FinalHttp fh = new FinalHttp();// 联网框架
	/**
	 * Static, so it is shared by every instance of this fragment; only message 55 rewrites it, as
	 * the sum of goods_num over the loaded rows.
	 */
	public static int buyN = 0;// 购物车商品总数量
	public String gc_ID;
	int mon = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so init and the first cart fetch run once per fragment
		// instance even when the fragment is shown again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_4, null);
			// The "id" entry of this preference file is the user id sent with every request; the
			// code treats an empty id as not signed in.
			spf = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
			init();

		}
		// A view that still has a parent cannot be added to another container, so the cached view
		// is detached from its previous parent before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 刷新购物车列表，或跳转到订单详情
	 */

	Handler handler = new Handler() {
		// Messages run on the thread whose Looper created this Handler, so list and view updates
		// requested from network callbacks are applied there.
		public void handleMessage(Message msg) {
			if (msg.what == 55) {// 数据改变
				// The adapter is set again on each refresh because getDate creates a new
				// MyListAdapter together with the new list.
				listView.setAdapter(adapter);
				if (list.size() == 0) {
					buyN = 0;
					for (int i = 0; i < list.size(); i++) {
						String goods_sum = list.get(i).getGoods_num();
						System.out.println("购物车数量 ： " + goods_sum);
						int num = Integer.parseInt(goods_sum);
						buyN = buyN + num;
						System.out.println("buyN : " + buyN);
					}
					nu.setVisibility(View.VISIBLE);
					return;
				}
				nu.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Example: rows with goods_num "2" and "3" give buyN = 5; a non-numeric goods_num
				// makes Integer.parseInt throw NumberFormatException.
				buyN = 0;
				for (int i = 0; i < list.size(); i++) {
					String goods_sum = list.get(i).getGoods_num();
					System.out.println("购物车数量 ： " + goods_sum);
					int num = Integer.parseInt(goods_sum);
					buyN = buyN + num;
					System.out.println("buyN : " + buyN);
				}
				System.out.println("刷新了 购物车额");

			} else if (msg.what == 100002) {

				// Reads orderConfirm, vat_hash, cart_id and freight_hash, which detalie_btn_p
				// assigns before sending 100002.
				Intent intent = new Intent(getActivity(), MyOrderInfo.class);
				intent.putExtra("aa", orderConfirm);
				intent.putExtra("vat_hash", vat_hash);
				intent.putExtra("cart_id", cart_id);
				intent.putExtra("freight_hash", freight_hash);
				intent.putExtra("if", "1");
				startActivity(intent);

			}
		};
	};

	/**
	 * Tracks the select-all toggle on its own, separately from the CheckBox's checked state;
	 * deleting a row resets it to false.
	 */
	private boolean isCheck = false;// 全选按钮点击时 的选中状态
	/**
	 * Holds the cart id of the row whose delete link was tapped, passed on to deteGoods.
	 */
	String Buffer;

	/*
	 * 刪除购物车商品
	 */
	private void deteGoods(String vv) {
		// Posts the buyer id and one cart id. On success every row is unticked and the whole cart
		// is fetched again, so the list is rebuilt from the server and not edited locally.
		pro.setVisibility(View.VISIBLE);
		AjaxParams params = new AjaxParams();
		params.put("buyer_id", spf.getString("id", ""));
		params.put("cartId", vv);
		fh.post("http://www.shop.example/mobile/index.php?act=app&op=cartDel",
				params, new AjaxCallBack() {
					public void onSuccess(Object t) {
						// 設置全部不選中
						for (int i = 0; i < list.size(); i++) {
							list.get(i).isCheck = false;
						}
						getDate();
						super.onSuccess(t);
					}
				});

	}

	private void getDate() {
		// The reply is expected as {"datas":{"sum":…,"cart_list":[…]}}, and each cart_list entry
		// becomes an Order with isCheck false. On JSONException the rows parsed so far stay in
		// list, but message 55 is not sent.
		pro.setVisibility(View.VISIBLE);
		list = new ArrayList<Order>();
		AjaxParams params = new AjaxParams();// post 封装参数
		adapter = new MyListAdapter();// listVIew Adapter
		params.put("buyer_id", spf.getString("id", ""));// 添加参数 用户id
		fh.post("http://www.shop.example/mobile/index.php?act=app&op=cart_list",
				params, new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							// 取商品数据
							JSONObject jsonObject = new JSONObject(
									t.toString());
							String st = jsonObject.getString("datas");
							jsonObject = new JSONObject(st);
							// getString throws when the key is absent, so a reply without "sum" is
							// rejected here even though the value is not kept.
							jsonObject.getString("sum");
							JSONArray array = jsonObject
									.getJSONArray("cart_list");
							for (int i = 0; i < array.length(); i++) {
								st = array.getString(i);
								jsonObject = new JSONObject(st);
								String cart_id = jsonObject.getString("cart_id");
								String buyer_id = jsonObject.getString("buyer_id");
								String store_id = jsonObject.getString("store_id");
								String store_name = jsonObject.getString("store_name");
								String goods_id = jsonObject.getString("goods_id");
								String goods_name = jsonObject.getString("goods_name");
								String goods_price = jsonObject.getString("goods_price");
								String goods_num = jsonObject.getString("goods_num");
								String goods_image_url = jsonObject.getString("goods_image_url");
								String goods_sum = jsonObject.getString("goods_sum");

								list.add(new Order(cart_id, buyer_id, store_id,
										store_name, goods_id, goods_name,
										goods_price, goods_num,
										goods_image_url, goods_sum, false));
							}
							// Message 55 is sent only after every entry has been added, so the
							// handler counts buyN over the complete list.
							handler.sendEmptyMessage(55);
							pro.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							pro.setVisibility(View.GONE);
						}
						super.onSuccess(t);
					}
				});

	}

	private void init() {
		// Must run after view is inflated and spf is set, because getDate reads the user id from
		// spf.
		listView = (ListView) view.findViewById(R.id.listView_car);// ListView
		pro = (ProgressBar) view.findViewById(R.id.f4_progressbar);// 滚动圈
		checkBox = (CheckBox) view.findViewById(R.id.car_checkBox1);// 全选按钮
		btn = (Button) view.findViewById(R.id.car_pay_btn);// 提交数据
		btn.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		tv_num = (TextView) view.findViewById(R.id.car_tv_num);// 总额
		view.findViewById(R.id.f4_btn_back).setOnClickListener(this);// 回退
		nu = (TextView) view.findViewById(R.id.f4_null);// 当购物车无数据时，显示的文字
		nu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty-cart text switches the host activity to its first tab.
				MainTabActivity.mTabHost.setCurrentTab(0);
			}
		});
		getDate();// 联网获取购物车数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Purchase requires a signed-in user, otherwise it shows the login dialog.
		case R.id.car_pay_btn:
			// 購買
			if ("".equals(spf.getString("id", ""))) {
				Login();
			} else {
				System.out.println("立即购买-------------------");
				String str = "";// 获取他经过的cartId
				// For each ticked row the current quantity, which the plus/minus buttons change
				// only locally, is posted to the server. These posts are not awaited, and
				// detalie_btn_p is called right after the loop.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getIsCheck()) {
						pro.setVisibility(View.VISIBLE);//滚动圈
						FinalHttp fh = new FinalHttp();
						String url = "http://www.shop.example/mobile/index.php?act=app&op=cart_edit_quantity";
						AjaxParams params = new AjaxParams();
						params.put("cartId", list.get(i).getCart_id());
						System.out.println("cart_id : " + list.get(i).getCart_id());
						params.put("quantity", list.get(i).getGoods_num());
						System.out.println("数量 ：" + list.get(i).getGoods_num());
						params.put("buyer_id", spf.getString("id", ""));
						fh.post(url, params, new AjaxCallBack() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
							}
						});

						// Builds the checkout string as cartId|quantity pairs joined by commas.
						// Example: cart 12 with quantity 2 and cart 15 with quantity 1 give
						// "12|2,15|1".
						if ("".equals(str)) {
							str = list.get(i).getCart_id() + "|"
									+ list.get(i).getGoods_num();
						} else {
							str = str + "," + list.get(i).getCart_id() + "|"
									+ list.get(i).getGoods_num();
						}
						System.out.println("传的参数 : " + str);
					}
				}
				// An empty string means no row was ticked: a toast is shown and break skips
				// checkout.
				if ("".equals(str)) {// 没有选中商品
					Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
					break;
				}
				detalie_btn_p(str);// 传递数据，联网获取详情
			}
			break;
		case R.id.car_checkBox1:// 全选按钮
			// Unticking all sets the total straight to "0.0". Ticking all leaves the total to
			// getView, which recomputes it when message 55 refreshes the list.
			if (isCheck) {
				isCheck = false;
				tv_num.setText("0.0");
				for (int i = 0; i < list.size(); i++) {
					list.get(i).isCheck = false;
				}
			} else {
				isCheck = true;
				for (int i = 0; i < list.size(); i++) {
					list.get(i).isCheck = true;
				}
			}
			handler.sendEmptyMessage(55);
			break;
		case R.id.f4_btn_back:// 回退
			// A cartBackTab value of 10 closes the activity; any other value is used as the tab
			// index to switch to.
			if (Config.cartBackTab == 10) {
				getActivity().finish();
			} else {
				MainTabActivity.mTabHost.setCurrentTab(Config.cartBackTab);
			}
			break;
		}
	}

	/**
	 * 购物车
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses a view holder for recycled rows. Every listener is rebound on each call and
		 * captures the current position, so a recycled row always acts on the item it now shows.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.carlistitem, null);
				holder.del_tv = (TextView) convertView
						.findViewById(R.id.car_dete);
				holder.img = (ImageView) convertView
						.findViewById(R.id.car_img);
				holder.btn_jian = (Button) convertView
						.findViewById(R.id.car_btn_jian);
				holder.btn_jia = (Button) convertView
						.findViewById(R.id.car_btn_jia);
				holder.num = (TextView) convertView.findViewById(R.id.car_num);
				holder.selected = (CheckBox) convertView
						.findViewById(R.id.carlistitem_checkBox);
				holder.name = (TextView) convertView.findViewById(R.id.car_name);
				holder.tol = (TextView) convertView.findViewById(R.id.car_numPrice);
				holder.address = (TextView) convertView
						.findViewById(R.id.car_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FinalBitmap bm = FinalBitmap.create(getActivity());
			bm.display(holder.img, list.get(position).getGoods_image_url());
			bm.configLoadingImage(BitmapFactory.decodeResource(getResources(),
					R.drawable.loadimg));
			holder.num.setText(list.get(position).getGoods_num());
			holder.name.setText(list.get(position).getGoods_name());
			holder.address.setText(" ￥" + list.get(position).getGoods_price());
			holder.tol.setText(list.get(position).getGoods_sum());
			// 是否选中

			if (list.get(position).getIsCheck()) {
				holder.selected.setChecked(true);
				Double wan = 0.0;
				for (int i = 0; i < list.size(); i++)// 选中行小计之和
					if (list.get(i).getIsCheck())
						wan = wan + Double.parseDouble(list.get(i).getGoods_sum());
				double aa = wan;
				long bb = Math.round(aa * 100);
				aa = bb / 100.0;
				tv_num.setText(aa + "");
			} else {
				holder.selected.setChecked(false);
			}
			// Deleting also clears select-all and resets the total to "0.0", matching the
			// unticking that deteGoods does on success.
			holder.del_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pro.setVisibility(View.VISIBLE);
					if ("".equals(spf.getString("id", ""))) {// id为空时候
						pro.setVisibility(View.GONE);
						Login();
					} else {
						Buffer = "";
						Buffer = list.get(position).getCart_id();
						deteGoods(Buffer);
						checkBox.setChecked(false);
						isCheck = false;
						tv_num.setText("0.0");
					}
				}
			});

			// Toggles this row and moves the total by the row's displayed subtotal, starting from
			// tv_num's current text, with empty text counted as 0. Example: total 10.0, subtotal
			// 4.5, ticking gives 14.5.
			holder.selected.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Double wan = 0.0;
					String tbNumber = tv_num.getText().toString();
					if (!"".equals(tbNumber)) {
						wan = Double.parseDouble(tbNumber);
					}
					Double val = Double.parseDouble(holder.tol.getText().toString());

					if (list.get(position).getIsCheck()) {
						list.get(position).isCheck = false;
						wan = wan - val;
						double aa = wan;
						long bb = Math.round(aa * 100);
						aa = bb / 100.0;
						tv_num.setText(aa + "");
					} else {
						list.get(position).isCheck = true;
						wan = wan + val;

						double aa = wan;
						long bb = Math.round(aa * 100);
						aa = bb / 100.0;
						tv_num.setText(aa + "");
					}
				}
			});
			// Raises the quantity by one and sets the subtotal to price × quantity, rounded to
			// cents. Example: 3.3 × 3 = 9.899999…, which rounds to 990 cents and shows as 9.9. If
			// the row is ticked, the total grows by one unit price. The server is only updated at
			// purchase time.
			holder.btn_jia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(list.get(position)
							.getGoods_num()) + 1;
					list.get(position).goods_num = num + "";
					holder.num.setText(list.get(position).getGoods_num());
					Double kk = Double.parseDouble(list.get(position)
							.getGoods_price());
					Double qq = Double.parseDouble(list.get(position)
							.getGoods_num());
					double aa = kk * qq;
					long bb = Math.round(aa * 100);// 保留两位小数
					aa = bb / 100.0;
					holder.tol.setText(aa + "");
					list.get(position).goods_sum = aa + "";
					if (holder.selected.isChecked()) {
						Double wan = 0.0;
						Double val = kk;
						String tbNumber = tv_num.getText().toString();
						wan = Double.parseDouble(tbNumber);
						wan = wan + val;
						double aa1 = wan;
						long bb1 = Math.round(aa1 * 100);
						aa1 = bb1 / 100.0;
						tv_num.setText(aa1 + "");
					}
				}
			});
			holder.btn_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(list.get(position)
							.getGoods_num());
					// The quantity never goes below 1; at 1 the tap does nothing.
					if (num > 1) {
						num = num - 1;
						list.get(position).goods_num = num + "";
						holder.num.setText(list.get(position).getGoods_num());
						Double kk = Double.parseDouble(list.get(position)
								.getGoods_price());
						Double qq = Double.parseDouble(list.get(position)
								.getGoods_num());
						double aa = kk * qq;
						long bb = Math.round(aa * 100);// 保留两位小数
						aa = bb / 100.0;
						holder.tol.setText(aa + "");
						list.get(position).goods_sum = aa + "";
						if (holder.selected.isChecked()) {
							Double wan = 0.0;
							Double val = kk;
							String tbNumber = tv_num.getText().toString();
							wan = Double.parseDouble(tbNumber);
							wan = wan - val;
							double aa1 = wan;
							long bb1 = Math.round(aa1 * 100);
							aa1 = bb1 / 100.0;
							tv_num.setText(aa1 + "");
						}
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	static class ViewHolder {
		TextView address;
		TextView del_tv;
		TextView num;
		ImageView img;
		Button btn_jia;
		Button btn_jian;
		CheckBox selected;
		TextView name;
		TextView tol;
	}


	/**
	 * 如果没有登陆，会登陆
	 */
	public void Login() {
		// Builds a dialog holding a single centred prompt; its confirm button opens
		// UserLoginActivity. Dismissing the dialog leaves the cart as it is.
		LinearLayout l = new LinearLayout(getActivity());
		TextView t0 = new TextView(getActivity());
		t0.setTextSize(20);
		t0.setTextColor(getResources().getColor(R.color.antiquewhite));

		t0.setText("立即登陆");
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		l.addView(t0, lp1);
		l.setGravity(Gravity.CENTER);

		TextView t = new TextView(getActivity());
		t0.setTextSize(20);
		t.setText("");
		t.setGravity(Gravity.CENTER);

		new AlertDialog.Builder(getActivity()).setView(l)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(),
								UserLoginActivity.class);
						getActivity().startActivity(intent);
					}
				}).show();
	}

	/*
	 * 傳遞購物車id過去，獲取訂單詳細內容
	 * @cart_id 购物车Id
	 */
	OrderConfirm orderConfirm;// 订单确定
	/**
	 * Holds the cartId|quantity string sent to buy_step1, which is forwarded to MyOrderInfo.
	 */
	public String cart_id;
	public String vat_hash;
	public String freight_hash;

	private void detalie_btn_p(String aa) {
		// Posts the checkout string with ifcart "1" and the member id. The reply's datas must hold
		// vat_hash, freight_hash, address_info and store_cart_list, or JSONException ends parsing
		// without opening the order page.
		pro.setVisibility(View.VISIBLE);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("cart_id", aa);// 传递参数
		params.put("ifcart", "1");
		cart_id = aa;
		params.put("member_id", spf.getString("id", ""));
		System.out.println("购物车 str  :" + aa);
		fh.post("http://www.shop.example/mobile/index.php?act=app&op=buy_step1",
				params, new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject jsonObject = new JSONObject(
									t.toString());
							String st = jsonObject.getString("datas");
							jsonObject = new JSONObject(st);
							// 获取详细信息的id
							vat_hash = jsonObject.getString("vat_hash");
							freight_hash = jsonObject.getString("freight_hash");
							// 地址
							st = jsonObject.getString("address_info");
							Adress ad = null;
							// The literal string "[]" marks a user with no address, and ad stays
							// null in that case. Otherwise it is read as one address object.
							if ("[]".equals(st)) {// 没有地址时候
								new Adress();
							} else {
								JSONObject adress = new JSONObject(st);
								String address_id = adress
										.getString("address_id");
								String member_id = adress
										.getString("member_id");
								String true_name = adress
										.getString("true_name");
								String area_id = adress
										.getString("area_id");
								String city_id = adress.getString("city_id");
								String area_info = adress
										.getString("area_info");
								String address = adress
										.getString("address");
								String tel_phone = adress
										.getString("tel_phone");
								String mob_phone = adress
										.getString("mob_phone");
								ad = new Adress(address_id, member_id,
										true_name, area_id, city_id, area_info,
										address, tel_phone, mob_phone);
								adress.getString("is_default");
								adress.getString("dlyp_id");
							}
							// 购物车信息
							st = jsonObject.getString("store_cart_list");
							jsonObject = new JSONObject(st);
							// Only the first key of store_cart_list is read, so only that store's
							// goods_list and store_goods_total go into orderConfirm.
							st = jsonObject.getString(jsonObject.keys().next());// 所选商品所在店铺(store_id)
							jsonObject = new JSONObject(st);
							String store_goods_total = jsonObject
									.getString("store_goods_total");
							JSONArray array = jsonObject.getJSONArray("goods_list");
							List<OrderGoods> listF = new ArrayList<OrderGoods>();
							for (int i = 0; i < array.length(); i++) {
								st = array.getString(i);

								jsonObject = new JSONObject(st);
								String goods_num = jsonObject.getString("goods_num");
								String goods_id = jsonObject.getString("goods_id");
								String goods_commonid = jsonObject.getString("goods_commonid");
								String gc_id = jsonObject.getString("gc_id");
								String store_id = jsonObject.getString("store_id");
								String goods_name = jsonObject.getString("goods_name");
								String goods_price = jsonObject.getString("goods_price");
								String store_name = jsonObject.getString("store_name");
								String goods_total = jsonObject.getString("goods_total");
								String goods_image_url = jsonObject.getString("goods_image_url");
								String goods_freight = jsonObject.getString("goods_freight");
								listF.add(new OrderGoods(goods_num, goods_id,
										goods_commonid, gc_id, store_id,
										goods_name, goods_price, store_name,
										goods_total, goods_image_url,
										goods_freight));
							}
							// The address (possibly null), the goods and the store total are
							// bundled here before message 100002 hands them to the order page.
							orderConfirm = new OrderConfirm(ad,listF,store_goods_total);
							System.out.println("详细页面 orderConfirm : " + orderConfirm.toString());
							handler.sendEmptyMessage(100002);
							pro.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							pro.setVisibility(View.GONE);
						}
						super.onSuccess(t);
					}
				});

	}
}
