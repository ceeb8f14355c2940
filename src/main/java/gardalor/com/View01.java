package gardalor.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表：按MyOrder广播的标签（view01全部、view02待付款、view03已付款、view04已完成）加载订单
 */
public class View01 extends Fragment {
	private ListView listView;
	private MyAdapter adapter;
	private List<Order> list = new ArrayList<Order>();
	private SharedPreferences spf;
	private FinalHttp fh = new FinalHttp();
	private String state = "";
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("view02".equals(action)) {
				state = "10";
			} else if ("view03".equals(action)) {
				state = "20";
			} else if ("view04".equals(action)) {
				state = "40";
			} else {
				state = "";
			}
			getData();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		spf = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("view01");
		filter.addAction("view02");
		filter.addAction("view03");
		filter.addAction("view04");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		// MyOrder的"i"=1：打开时显示待付款
		if (activity.getIntent().getIntExtra("i", 0) == 1) {
			state = "10";
		}
		adapter = new MyAdapter();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view01, container, false);
		listView = (ListView) view.findViewById(R.id.view_01listView11);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void getData() {
		MyOrder.pb.setVisibility(View.VISIBLE);
		MyOrder.nu.setVisibility(View.GONE);
		fh.get("http://www.shop.example/mobile/index.php?act=app&op=order_list&member_id="
				+ spf.getString("id", "") + "&state=" + state, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				List<Order> orders = new ArrayList<Order>();
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONObject datas = new JSONObject(jsonObject.getString("datas"));
					JSONArray array = datas.getJSONArray("order_list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = new JSONObject(array.getString(i));
						Order order = new Order();
						order.order_sn = o.getString("order_sn");
						order.state_desc = o.getString("state_desc");
						order.add_time = o.getString("add_time");
						order.order_amount = o.getString("order_amount");
						JSONArray goods = o.getJSONArray("goods_list");
						for (int j = 0; j < goods.length(); j++) {
							JSONObject g = new JSONObject(goods.getString(j));
							order.goods.add(new String[] { g.getString("goods_name"),
									g.getString("goods_num"), g.getString("goods_price"),
									g.getString("goods_image_url") });
						}
						orders.add(order);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list = orders;
				adapter.notifyDataSetChanged();
				MyOrder.pb.setVisibility(View.GONE);
				if (list.size() == 0) {
					MyOrder.nu.setText("暂无订单");
					MyOrder.nu.setVisibility(View.VISIBLE);
				}
				super.onSuccess(t);
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		ViewHold hold;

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.item_view1, null);
				hold.order_sn = (TextView) convertView.findViewById(R.id.view01_order_sn);
				hold.state = (TextView) convertView.findViewById(R.id.order_state);
				hold.time = (TextView) convertView.findViewById(R.id.order_time);
				hold.tol = (TextView) convertView.findViewById(R.id.view_tol);
				hold.ll = (LinearLayout) convertView.findViewById(R.id.view01_ll);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			Order order = list.get(position);
			hold.order_sn.setText("订单号 ： " + order.order_sn);
			hold.state.setText(order.state_desc);
			hold.time.setText("下单时间 ： " + order.add_time);
			hold.tol.setText("合计 ：￥ " + order.order_amount);
			hold.ll.removeAllViews();
			FinalBitmap bitmap = FinalBitmap.create(getActivity());
			bitmap.configLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.load90));
			for (String[] g : order.goods) {
				View v = inflater.inflate(R.layout.view02, hold.ll, false);
				((TextView) v.findViewById(R.id.view_02name)).setText(g[0]);
				((TextView) v.findViewById(R.id.view_02nmu)).setText("×" + g[1]);
				((TextView) v.findViewById(R.id.view_02price)).setText("￥" + g[2]);
				bitmap.display(v.findViewById(R.id.view_02_img), g[3]);
				hold.ll.addView(v);
			}
			return convertView;
		}

		class ViewHold {
			TextView order_sn, state, time, tol;
			LinearLayout ll;
		}
	}

	class Order {
		String order_sn, state_desc, add_time, order_amount;
		List<String[]> goods = new ArrayList<String[]>(); // 名称、数量、价格、图片
	}
}
