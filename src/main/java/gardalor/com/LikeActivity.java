/*
 * Shows a paged goods list in a RefreshListView, fed by one of two server queries. When the string
 * extra checked in onCreate matches, it loads a carousel listing for the id under extra "f", six
 * items per page; otherwise it loads a default listing. getData requests the next page, numbered
 * by newIndex, appends the parsed ListSku rows to list and notifies MyListViewAdapter. Reaching
 * the end of the list calls OnLoadMore, whose task waits two seconds, requests another page and
 * then tells the list whether page_total has been reached.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.ListSku;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeActivity extends Activity implements RefreshListView.IOnLoadMoreListener,
		View.OnClickListener {
	private Intent intent;
	private String stringExtra;
	private String carouselId;
	/**
	 * Total page count from the most recently parsed response.
	 */
	private int page_total;
	/**
	 * The last page number requested. getData increments it first, so the first request asks for
	 * page 1.
	 */
	int newIndex = 0;
	private RefreshListView listView;
	List<ListSku> list = new ArrayList<ListSku>();
	private MyListViewAdapter myListViewAdapter;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youlike);

		intent = getIntent();
		// The same string serves as the extra's key and as its expected value. For any other
		// caller carouselId stays null and the default listing is used.
		stringExtra = intent.getStringExtra("金");
		if ("金".equals(stringExtra)) {

			carouselId = intent.getStringExtra("f");
		}
		getData();
		listView = (RefreshListView) findViewById(R.id.list_all_youlike);

		findViewById(R.id.like_btn_back).setOnClickListener(this);

		myListViewAdapter = new MyListViewAdapter();
		listView.setAdapter(myListViewAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent in = new Intent(LikeActivity.this,DetaileActivity.class);
				// The position is reduced by one before indexing list, so the row at position 1
				// opens list.get(0).
				in.putExtra("gc_ID", list.get(arg2-1).getId()); 
				startActivity(in);
			}
		});
		listView.setOnLoadMoreListener(this);

	}

	@Override
	public void OnLoadMore() {
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	/**
	 * The two-second sleep runs on the background thread. Rows are added later by getData's
	 * response callback, not by this task directly.
	 */
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 使用adapter刷新
			myListViewAdapter.refreshData();
			// Compared with page_total from the latest parsed response. With newIndex 3 and
			// page_total 3, true reports that no pages remain; with newIndex 2, false lets a later
			// scroll load again.
			if (newIndex >= page_total) {
				listView.onLoadMoreComplete(true);
			} else {
				listView.onLoadMoreComplete(false);
			}

		}

	}

	private void getData() {
		FinalHttp fh = new FinalHttp();
		String strUrl = null;
		// Incremented before the URL is built, so every call, including the first from onCreate,
		// asks for the next page.
		++newIndex;
		if ("金".equals(stringExtra)) {
			strUrl = "http://www.shop.example/mobile/index.php?act=app&op=lunbolist&p="
					+ carouselId + "&curpage=" + newIndex + "&page=6";

		} else {
			strUrl = "http://www.shop.example/mobile/index.php?act=app&op=youlike&curpage="
					+ newIndex;
		}
		System.out.println("猜你喜欢 访问网址 ： " + strUrl);
		fh.get(strUrl, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					System.out
							.println("=======================cai你喜欢   获得数据================");
					JSONObject jsonObject = new JSONObject(t.toString());
					// 获得 总页数
					String page_Total = jsonObject.getString("page_total");
					page_total = Integer.parseInt(page_Total);
					// 获得 datas 对象
					String datas = jsonObject.getString("datas");
					JSONObject jsonObject2 = new JSONObject(datas);
					// 获得 goods_list 对象 为 JSONArray 对象
					JSONArray jsonArray = jsonObject2
							.getJSONArray("goods_list");
					for (int i = 0; i < jsonArray.length(); i++) {
						String goodsJson = jsonArray.getString(i);
						JSONObject skuJson = new JSONObject(goodsJson);
						String id = skuJson.getString("goods_id");
						String phot_url = skuJson.getString("goods_image_url");
						// The price is the promotion price and the count is goods_salenum. ListSku
						// takes id, name, image URL, count and then price.
						String price = skuJson
								.getString("goods_promotion_price");
						String name = skuJson.getString("goods_name");
						String buynum = skuJson.getString("goods_salenum");
						list.add(new ListSku(id, name, phot_url, buynum, price));
						// The adapter is notified after each appended row, so the list grows while
						// the response is being parsed.
						myListViewAdapter.notifyDataSetChanged(); // 自动获取数据更新ListView显示
					}

				} catch (JSONException e) {
					// After a parse error, any rows already appended from this page stay in list.
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.like_btn_back) {
			finish();
		}
	}

	/**
	 * Waits two seconds off the main thread, then refreshes the adapter and tells the list the
	 * refresh is complete. It loads no data.
	 */
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			myListViewAdapter.refreshData();
			// listivew加载完毕记得调用该方法，告诉刷新组件刷新完毕
			listView.onRefreshComplete();
		}
	}

	class MyListViewAdapter extends BaseAdapter {
		/**
		 * hold is a field rather than a local, so each getView call overwrites it before use.
		 */
		ViewHold hold;
		Bitmap bitmap;
		private LayoutInflater inflater;

		public MyListViewAdapter() {
			super();
			inflater = LayoutInflater.from(LikeActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.item_sku, null);

				hold.imageView = (ImageView) convertView
						.findViewById(R.id.img_item_sku);

				hold.tv_name = (TextView) convertView
						.findViewById(R.id.tv_title_item_sku);
				hold.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				hold.tv_buyNum = (TextView) convertView
						.findViewById(R.id.tv_pro_numb_sku_item_home);

				convertView.setTag(hold);
			} else {

				hold = (ViewHold) convertView.getTag();
			}

			// Recycled rows get the default icon and the new photo URL as their tag before
			// FinalBitmap loads the image, so an old picture is not left showing.
			hold.imageView.setImageResource(R.drawable.ic_launcher);
			hold.imageView.setTag(list.get(position).getPhotoUrl());
			hold.tv_name.setText(list.get(position).getName());
			hold.tv_price.setText("￥" + list.get(position).getPrice());
			hold.tv_buyNum.setText("已售" + list.get(position).getBuyNum() + "次");

			FinalBitmap bitmap = FinalBitmap.create(LikeActivity.this);
			bitmap.display(hold.imageView, list.get(position).getPhotoUrl());
			bitmap.configLoadingImage(BitmapFactory.decodeResource(
					getResources(), R.drawable.load90));

			return convertView;
		}

		class ViewHold {
			TextView tv_name;
			TextView tv_price;
			TextView tv_buyNum;
			public ImageView imageView;

		}
	}
}
