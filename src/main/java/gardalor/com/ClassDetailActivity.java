/*
 * Shows a paged list of goods from the shop server, either for a category id or, when only the
 * "aaa" extra is given, for a search keyword. onCreate asks for page 1, and getDeta's callback
 * parses the JSON into data and sends message 57. The handler then shows the list or an empty
 * placeholder. Scrolling to the end runs a delayed task that asks for the next page until
 * page_total is reached. The four sort tabs reset paging and swap in a new list, and answers meant
 * for the old list are dropped.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back view and the four sort tabs, and receives load-more events from the
 * list.
 */
public class ClassDetailActivity extends Activity implements android.view.View.OnClickListener,RefreshListView.IOnLoadMoreListener {
	FinalHttp fh;
	/**
	 * Current list of items. Tab changes replace it with a new list rather than clearing it, and
	 * the adapter and the pending callbacks compare against this field.
	 */
	List<sku> data;
	private TextView tv01;

	private TextView tv02;

	private TextView tv03;

	private TextView tv04;

	int type = 1;
	/**
	 * 1 while the last tab sorts with order=1, otherwise 0; only that tab's branches set it to 1.
	 */
	int r = 0;

	private ProgressBar progessbar;

	private TextView nu;

	/**
	 * true in keyword-search mode, chosen when the "gc_id" extra is absent.
	 */
	boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);

		fh = new FinalHttp();
		data = new ArrayList<sku>();
		Intent intent = getIntent();
		stringExtra = intent.getStringExtra("gc_id");
		String stringExtra2 = intent.getStringExtra("ti");

		if (stringExtra == null) {
			stringExtra = getIntent().getStringExtra("aaa");
			flag = true;
		}

		progessbar = (ProgressBar) findViewById(R.id.classdeta_progressbar);

		tv01 = (TextView) findViewById(R.id.tv00);
		tv02 = (TextView) findViewById(R.id.tv01);
		tv03 = (TextView) findViewById(R.id.tv02);
		tv04 = (TextView) findViewById(R.id.tv03);
		nu = (TextView) findViewById(R.id.class_detail_null);

		TextView tv_title = (TextView) findViewById(R.id.class_deta_title);

		View back = findViewById(R.id.detaile_class_back);

		back.setOnClickListener(this);

		tv_title.setText(stringExtra2);

		mListView = (RefreshListView) findViewById(R.id.class_listView);

		tv01.setOnClickListener(this);
		tv02.setOnClickListener(this);
		tv03.setOnClickListener(this);
		tv04.setOnClickListener(this);

		// The first tab starts red to match the default sort key Index = 4.
		tv01.setTextColor(Color.parseColor("#ff0000"));

		tv02.setTextColor(Color.parseColor("#000000"));

		tv03.setTextColor(Color.parseColor("#000000"));

		tv04.setTextColor(Color.parseColor("#000000"));

		adapter = new mAdapter();

		mListView.setOnLoadMoreListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(ClassDetailActivity.this,
						DetaileActivity.class);

				// the list has a header row, so positions are shifted by one
				i.putExtra("gc_ID", data.get(position - 1).getId());
				startActivity(i);

			}
		});

		// First request: page 1 with key "4" and no order.
		getDeta(stringExtra, "" + Index, "");

	}
	
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 57 is the code the request callback sends after it has parsed a page.
			if(msg.what==57){
				
				// No items at all: the placeholder text replaces the list.
				if(data.size()==0){
					nu.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					nu.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The first page sets the adapter: the list reads the current data list, which
					// the sort tabs may have replaced, from the top. Later pages only refresh it, so
					// the list keeps its place.
					if (curIndex == 1) {
						mListView.setAdapter(adapter);
					} else {
						adapter.refreshData();
					}
				}
				
				progessbar.setVisibility(View.GONE);
			}
		}
		
		
	};

	private void getDeta(String gc_id, String key, String order) {
		progessbar.setVisibility(View.VISIBLE);
		
		// An empty order adds no parameter; "1" becomes "&order=1".
		if (!"".equals(order)) {
			order = "&order=" + order;
		}
		
		// Incremented before the URL is built, so after a reset to 0 the request is for curpage=1.
		++curIndex;

		String url = "";

		if (flag) {   // 根据分类ID区分是那种请求
			String keyword = gc_id;
			if (gc_id != null) {
				try {
					// Keywords are percent-encoded so spaces and non-ASCII text survive in the
					// query; if encoding throws, the raw text is used.
					keyword = URLEncoder.encode(gc_id, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			url = "http://www.shop.example/mobile/index.php?act=app&op=goods_list&keyword="
					+ keyword + "&curpage=" + curIndex + "&key=" + key + order;

			System.out.println("flag ture" + url);

		} else {

			url = "http://www.shop.example/mobile/index.php?act=app&op=goods_list&gc_id="
					+ gc_id + "&curpage=" + curIndex + "&key=" + key + order;
		}

		
		// An answer is for the list it was asked for: once a tab has swapped in a new list, it is dropped.
		final List<sku> asked = data;
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if (asked != data) {
					return;
				}

				try {
					JSONObject jsonT;
					jsonT = new JSONObject(t.toString());
					// page_total is kept in tol, which ends the load-more paging.
					String page_total = jsonT.getString("page_total");
					tol = Integer.parseInt(page_total);

					// getString on a nested object returns its JSON text, which is parsed again
					// here.
					String datasString = jsonT.getString("datas");

					JSONObject obj = new JSONObject(datasString);

					JSONArray listArray = obj.getJSONArray("goods_list");
					
					for (int i = 0; i < listArray.length(); i++) {
						String arrayString = listArray.getString(i);

						JSONObject object = new JSONObject(arrayString);

						String goods_id = object.getString("goods_id");

						String goods_name = object.getString("goods_name");

						System.out.println("goods_name" + goods_name);

						String goods_price = object.getString("goods_price");

						String goods_salenum = object.getString("goods_salenum");

						String evaluation_good_star = object
								.getString("evaluation_good_star");

						String goods_image_url = object
								.getString("goods_image_url");

						// Appends to data, which at this point is the same list as asked.
						data.add(new sku(goods_id, goods_name, goods_image_url,
								goods_salenum, goods_price, evaluation_good_star));
					
					
					}
					
				
					
					handler.sendEmptyMessage(57);

				} catch (JSONException e) {
					// On a JSON error no message is sent, so the progress bar stays visible; items
					// added before the error remain in data.
					e.printStackTrace();
				}

				super.onSuccess(t);
			}

		});
	}

	private String stringExtra;
	private RefreshListView mListView;
	/**
	 * Sort key sent as the key parameter: 4, 2, 1 or 3 depending on the selected tab.
	 */
	private int Index = 4;
	private mAdapter adapter;
	/**
	 * Last page requested; 0 means nothing requested yet for the current list.
	 */
	private int curIndex = 0;
	/**
	 * Page total from the last answer, starting at 1 so the first load-more check has a bound.
	 */
	private int tol = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detaile_class_back:
			finish();
			break;

		case R.id.tv00:

			// Clicking the tab that is already selected does nothing, so the same sort is not
			// fetched twice.
			if (Index != 4) {

				tv01.setTextColor(Color.parseColor("#ff0000"));

				tv02.setTextColor(Color.parseColor("#000000"));

				tv03.setTextColor(Color.parseColor("#000000"));

				tv04.setTextColor(Color.parseColor("#000000"));

				type = 4;
				r = 0;
				Index = 4;
				// Resetting curIndex and swapping in a new list makes the next answer land as page
				// 1, so the handler sets the adapter again.
				curIndex = 0;
				data = null;
				data = new ArrayList<ClassDetailActivity.sku>();
				getDeta(stringExtra,"4","");
			}
			break;
		// View ids are shifted against field names: R.id.tv01 is field tv02, R.id.tv02 is tv03,
		// and R.id.tv03 is tv04.
		case R.id.tv01:

			if (Index != 2) {
				tv02.setTextColor(Color.parseColor("#ff0000"));

				tv01.setTextColor(Color.parseColor("#000000"));

				tv03.setTextColor(Color.parseColor("#000000"));

				tv04.setTextColor(Color.parseColor("#000000"));

				type = 2;

				Index = 2;
				r = 0;
				curIndex = 0;
				data = null;
				data = new ArrayList<ClassDetailActivity.sku>();
				getDeta(stringExtra,"2","");
			}
			break;
		case R.id.tv02:

			if (Index != 1) {

				tv03.setTextColor(Color.parseColor("#ff0000"));

				tv02.setTextColor(Color.parseColor("#000000"));

				tv01.setTextColor(Color.parseColor("#000000"));

				tv04.setTextColor(Color.parseColor("#000000"));

				Index = 1;

				type = 1;
				r = 0;
				curIndex = 0;
				data = null;
				data = new ArrayList<ClassDetailActivity.sku>();
				getDeta(stringExtra,"1","");
			}
			break;
		// This tab cycles through states on repeated clicks. From another tab it turns red and
		// fetches with order "1" (r=1). A second click makes every tab black and fetches with no
		// order (r=0). A third click turns it red again and fetches with order "1" (r=1).
		case R.id.tv03:		
			if (Index != 3) {

				tv04.setTextColor(Color.parseColor("#ff0000"));

				tv02.setTextColor(Color.parseColor("#000000"));

				tv03.setTextColor(Color.parseColor("#000000"));

				tv01.setTextColor(Color.parseColor("#000000"));

				Index = 3;
				type = 3;
				r = 1;
				curIndex = 0;
				// A fresh list makes any answer still pending for the previous sort fail the asked
				// != data check.
				data = null;
				data = new ArrayList<ClassDetailActivity.sku>();
				getDeta(stringExtra,"3","1");
			}else{
				
				if(r==0){

					tv04.setTextColor(Color.parseColor("#ff0000"));

					tv02.setTextColor(Color.parseColor("#000000"));

					tv03.setTextColor(Color.parseColor("#000000"));

					tv01.setTextColor(Color.parseColor("#000000"));

					Index = 3;
					type = 3;
					r = 1;
					
					curIndex = 0;
					data = null;
					data = new ArrayList<ClassDetailActivity.sku>();
					getDeta(stringExtra,"3","1");
					
				}else if(r==1){
					
					 //如果第二次点击了，那么全部字体颜色变为黑色
					
					tv01.setTextColor(Color.parseColor("#000000"));

					tv02.setTextColor(Color.parseColor("#000000"));

					tv03.setTextColor(Color.parseColor("#000000"));

					tv04.setTextColor(Color.parseColor("#000000"));
					
					Index = 3;
					type = 3;
					
					r = 0;
					curIndex = 0;
					data = null;
					data = new ArrayList<ClassDetailActivity.sku>();
					getDeta(stringExtra,"3","");
					
				}
			}
			
			
			break;

		default:
			break;
		}
	}


	private LoadMoreDataAsynTask mLoadMoreAsynTask;

	@Override
	public void OnLoadMore() {
		// A new task each time, since an AsyncTask instance can run only once.
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	/**
	 * Example with tol = 3: after page 1, curIndex is 1, so a load asks for page 2 and reports not
	 * finished (2 < 3). The next load asks for page 3 and reports finished. Later loads send no
	 * request and still report finished.
	 */
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits two seconds off the main thread before onPostExecute runs on it.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The next page, with the current tab's key and order, while page_total is not reached.
			if (curIndex < tol) {
				getDeta(stringExtra, "" + Index, r == 1 ? "1" : "");
			}
			// This refresh runs before the new page arrives; the page's rows appear when the
			// handler refreshes again.
			adapter.refreshData();
			// true once the last page is requested: the list then shows that all is loaded.
			mListView.onLoadMoreComplete(curIndex >= tol);

		}
	}

	/**
	 * Reads the data field on each call, so after a tab swap it serves the new list without being
	 * rebuilt.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold viewHold;

			// Inflates a row only when no recycled view is given, and keeps its child views in a
			// holder attached as the tag.
			if (convertView == null) {
				viewHold = new ViewHold();

				convertView = LayoutInflater.from(ClassDetailActivity.this)
						.inflate(R.layout.item_sku, null);

				viewHold.imageView = (ImageView) convertView
						.findViewById(R.id.img_item_sku);

				viewHold.tv_name = (TextView) convertView
						.findViewById(R.id.tv_title_item_sku);

				viewHold.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);

				viewHold.tv_buyNum = (TextView) convertView
						.findViewById(R.id.tv_pro_numb_sku_item_home);

				convertView.setTag(viewHold);

			} else {

				viewHold = (ViewHold) convertView.getTag();
			}

			// A recycled row is reset to the launcher image so it does not show the previous
			// item's picture while the new one loads.
			viewHold.imageView.setImageResource(R.drawable.ic_launcher);
			viewHold.imageView.setTag(data.get(position).getPhotoUrl());
viewHold.tv_name.setText(data.get(position).getName());
viewHold.tv_price.setText(data.get(position).getPrice());
			// The sales count is shown inside a fixed label around the number.
			viewHold.tv_buyNum.setText("已售" + data.get(position).getBuyNum() + "份");

			FinalBitmap bitmap = FinalBitmap
					.create(ClassDetailActivity.this);

			// FinalBitmap loads the image from the item's URL into the row's ImageView.
			bitmap.display(viewHold.imageView,
					data.get(position).getPhotoUrl());

			bitmap.configLoadingImage(BitmapFactory.decodeResource(
					getResources(), R.drawable.load90));

			return convertView;

		} 
		class ViewHold {
			public ImageView imageView;
			TextView tv_name;
			TextView tv_price;
			TextView tv_buyNum;
		}

	}

	/**
	 * One goods entry parsed from goods_list. All values are kept as strings; the rows use name,
	 * photo URL, price and sales count, and the click handler uses id.
	 */
	private class sku {

		public sku(String id, String name, String photoUrl, String buyNum,
				String price, String evaluation_good_star) {
			super();
			this.id = id;
			this.name = name;
			this.photoUrl = photoUrl;
			this.buyNum = buyNum;
			this.price = price;
			this.evaluation_good_star = evaluation_good_star;
		}

		public String id;

		public String name;

		public String photoUrl;

		public String buyNum;

		public String price;

		public String evaluation_good_star;

		/**
		 * Passed as the "gc_ID" extra when a row is clicked.
		 */
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public String getBuyNum() {
			return buyNum;
		}

		public void setBuyNum(String buyNum) {
			this.buyNum = buyNum;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getEvaluation_good_star() {
			return evaluation_good_star;
		}

		public void setEvaluation_good_star(String evaluation_good_star) {
			this.evaluation_good_star = evaluation_good_star;
		}

		/**
		 * Lists every field, for logging.
		 */
		@Override
		public String toString() {
			return "sku [id=" + id + ", name=" + name + ", photoUrl="
					+ photoUrl + ", buyNum=" + buyNum + ", price=" + price
					+ ", evaluation_good_star=" + evaluation_good_star + "]";
		}

	}

}
