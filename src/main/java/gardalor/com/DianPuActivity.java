/*
 * Shows one store's page: a header with the store name and three text-and-credit pairs, above a
 * paged list of that store's goods. The list can be re-sorted by tab, filtered by the entered
 * keyword and extended by scrolling. onCreate reads the store id and calls getDianP, which parses
 * the store detail, posts message 25 to fill the header, then calls getDeta for the first goods
 * page. getDeta requests page Index+1 with the current sort key, keyword and order, appends the
 * parsed rows to list and posts message 26 so the handler binds or refreshes the adapter. Tab
 * clicks and load-more both reach getDeta and share the fields Index, sortKey, flag, list and
 * totalPages.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianPuActivity extends Activity implements View.OnClickListener,
		RefreshListView.IOnLoadMoreListener {

	/**
	 * List view that carries the store header row and calls OnLoadMore when more rows are wanted.
	 */
	private RefreshListView mRListView;
	/**
	 * Rows shown by the adapter. Tab clicks assign a new empty list rather than clearing this one,
	 * and that is what lets getDeta recognise answers meant for an older list by reference.
	 */
	private List<sku> list;
	private mAdapter adapter;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	private FinalHttp httpClient;
	private Button img;
	/**
	 * Number of the last goods page requested. 0 means none yet, so getDeta's increment makes the
	 * first request page 1.
	 */
	private int Index = 0;
	private String dianPu;
	private EditText ed_String;
	private ProgressBar progressbar;
	/**
	 * Sort key sent as key= in the goods request. The tabs set 4, 2, 1 or 3, and 4 is the starting
	 * value.
	 */
	private int sortKey = 4;
	/**
	 * True when the last request for sortKey carried order=1. A click on the tab whose key is
	 * already active, while this is false, sends order=1; any other tab click sends no order.
	 */
	private boolean flag = false;
	private TextView tabDefault, tabPopularity, tabSales, tabPrice,
			storeNameView, descTextView, descCreditView, serviceTextView,
			serviceCreditView, deliveryTextView, deliveryCreditView;
	/**
	 * Page count from the last goods answer's page_total. It starts at 1 until a reply replaces
	 * it, and load-more compares Index against it.
	 */
	private int totalPages = 1;
	/**
	 * Assigned in getDianP just before message 25 is sent; the handler reads it for that message.
	 */
	private StoreDetail storeDetail;

	/**
	 * Applies results that the network callbacks hand over, keyed by message code: 25 fills the
	 * header from storeDetail, 26 shows the goods list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 25) {
				progressbar.setVisibility(View.GONE);
				storeNameView.setText("店铺名：  " + storeDetail.getName());
				descTextView.setText(storeDetail.getDescText());
				descCreditView.setText(storeDetail.getDescCredit());
				serviceTextView.setText(storeDetail.getServiceText());
				serviceCreditView.setText(storeDetail.getServiceCredit());
				deliveryTextView.setText(storeDetail.getDeliveryText());
				deliveryCreditView.setText(storeDetail.getDeliveryCredit());
			} else if (msg.what == 26) {
				progressbar.setVisibility(View.GONE);
				// The adapter reads the list field on every call. The first page sets it again, which
				// shows a list that a tab click replaced from the top; later pages only refresh it, so
				// the list keeps its place.
				if (Index == 1) {
					mRListView.setAdapter(adapter);
				} else {
					adapter.refreshData();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dian_pu);
		Intent intent = getIntent();
		overridePendingTransition(R.anim.move_in_right,
				R.anim.move_out_right);
		// Store id from the "dianpu" extra, used in every store and goods request.
		dianPu = intent.getStringExtra("dianpu");
		httpClient = new FinalHttp();
		progressbar = (ProgressBar) findViewById(R.id.dianpu_progressbar);
		progressbar.setVisibility(View.GONE);
		mRListView = (RefreshListView) findViewById(R.id.dianpu_listView);
		// The header is inflated and added to the list before any adapter is set on it.
		View hand = LayoutInflater.from(DianPuActivity.this).inflate(
				R.layout.hand02, null);
		storeNameView = (TextView) hand.findViewById(R.id.h_tv);
		descTextView = (TextView) hand.findViewById(R.id.h_00);
		descCreditView = (TextView) hand.findViewById(R.id.h_01);
		serviceTextView = (TextView) hand.findViewById(R.id.h_02);
		serviceCreditView = (TextView) hand.findViewById(R.id.h_03);
		deliveryTextView = (TextView) hand.findViewById(R.id.h_04);
		deliveryCreditView = (TextView) hand.findViewById(R.id.h_05);
		mRListView.addHeaderView(hand);
		tabDefault = (TextView) findViewById(R.id.d_tv00);
		tabPopularity = (TextView) findViewById(R.id.d_tv01);
		tabSales = (TextView) findViewById(R.id.d_tv02);
		tabPrice = (TextView) findViewById(R.id.d_tv03);
		ed_String = (EditText) findViewById(R.id.d_Edit);
		img = (Button) findViewById(R.id.img_top_rigth);
		img.setOnClickListener(DianPuActivity.this);
		tabDefault.setOnClickListener(DianPuActivity.this);
		tabPopularity.setOnClickListener(DianPuActivity.this);
		tabSales.setOnClickListener(DianPuActivity.this);
		tabPrice.setOnClickListener(DianPuActivity.this);
		mRListView.setOnLoadMoreListener(DianPuActivity.this);
		// The adapter and the list both exist before getDianP runs, since its chain of callbacks
		// ends in message 26, which uses both.
		adapter = new mAdapter();
		list = new ArrayList<DianPuActivity.sku>();
		getDianP(dianPu);
		mRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(DianPuActivity.this,
						DetaileActivity.class);
				// The clicked position minus two is taken as the list index, so position 2 opens
				// list entry 0; the rows ahead of it are not goods.
				intent.putExtra("gc_ID", list.get(arg2 - 2).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the store detail for id and builds storeDetail from nested JSON, where each level is
	 * read as a string and parsed again. It then starts the first goods page with the current sort
	 * key, keyword and flag. On a JSON error only the progress bar is hidden and no goods request
	 * is made.
	 */
	private void getDianP(String id) {
		progressbar.setVisibility(View.VISIBLE);

		httpClient.get(
				"http://www.store.example/mobile/index.php?act=app&op=store_detail&store_id=" + id,
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject jsonObject = new JSONObject(
									t.toString());
							String datas = jsonObject.getString("datas");
							JSONObject JsonData = new JSONObject(datas);
							String store_pf = JsonData.getString("store_pf");
							JSONObject Jsonstore = new JSONObject(store_pf);
							String store_desccreditString = Jsonstore
									.getString("store_desccredit");
							JSONObject desJosn = new JSONObject(
									store_desccreditString);
							String Destext = desJosn.getString("text");
							String credit = desJosn.getString("credit");
							String store_servicecredit = Jsonstore
									.getString("store_servicecredit");
							JSONObject ServiceJson = new JSONObject(
									store_servicecredit);
							String serviceText = ServiceJson.getString("text");
							String servicecredit = ServiceJson
									.getString("credit");
							String store_deliverycredit = Jsonstore
									.getString("store_deliverycredit");
							JSONObject Json_deliverycredit = new JSONObject(
									store_deliverycredit);
							String DeliceText = Json_deliverycredit
									.getString("text");
							String Delicecredit = Json_deliverycredit
									.getString("credit");
							String store_info = JsonData
									.getString("store_info");
							JSONObject nameJson = new JSONObject(store_info);
							// store_name is read from store_info, a sibling of store_pf inside
							// datas.
							String string = nameJson.getString("store_name");
							storeDetail = new StoreDetail(string, Destext,
									credit, serviceText, servicecredit,
									DeliceText, Delicecredit);
							// The header update is queued to the handler before the goods request
							// starts.
							handler.sendEmptyMessage(25);
							if (flag) {
								getDeta(dianPu, sortKey + "", ed_String
										.getText().toString(), "1");
							} else {

								getDeta(dianPu, sortKey + "", ed_String
										.getText().toString(), "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressbar.setVisibility(View.GONE);
						}
						super.onSuccess(t);
					}
				});
	}

	/**
	 * Requests one goods page. Index is incremented first, so after a reset to 0 the URL carries
	 * curpage=1. For example, key "3", text "red shoe" and order "1" give
	 * ...&curpage=1&key=3&keyword=red%20shoe&order=1, while empty text and an empty order add
	 * nothing.
	 */
	private void getDeta(String id, String key, String s, String order) {
		progressbar.setVisibility(View.VISIBLE);
		// The keyword parameter is only added when text was entered, URL-encoded so that spaces or
		// "&" stay in it.
		if (!"".equals(s)) {
			s = "&keyword=" + Uri.encode(s);
		}
		String st = "";
		if ("".equals(order)) {
			st = "";
		} else {
			st = "&order=" + order;
		}
		Index += 1;
		// An answer is for the list it was asked for: once a tab or search has swapped in a new
		// list, it is dropped.
		final List<sku> asked = list;
		httpClient.get(
				"http://www.store.example/mobile/index.php?act=app&op=storeGoodsList&store_id=" + id
						+ "&curpage=" + Index + "&key=" + key + s + st,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						if (asked != list) {
							return;
						}
						try {
							JSONObject objectT = new JSONObject(t.toString());
							String page_total = objectT
									.getString("page_total");
							// page_total is parsed as an integer and kept for the end-of-list
							// check in onPostExecute.
							totalPages = Integer.parseInt(page_total);
							String datas = objectT.getString("datas");
							JSONObject object = new JSONObject(datas);
							JSONArray goods_list = object
									.getJSONArray("goods_list");
							// Each goods_list entry is read as a string and parsed into its own
							// object; all six fields must be present or the JSONException stops
							// the loop.
							for (int i = 0; i < goods_list.length(); i++) {
								String array0 = goods_list.getString(i);
								JSONObject objectString = new JSONObject(array0);
								String goods_id = objectString
										.getString("goods_id");
								String goods_name = objectString
										.getString("goods_name");
								String goods_price = objectString
										.getString("goods_price");
								String evaluation_good_star = objectString
										.getString("evaluation_good_star");
								String goods_image_url = objectString
										.getString("goods_image_url");
								String goods_salenum = objectString
										.getString("goods_salenum");
								// Rows are appended to the list the request was made for.
								list.add(new sku(goods_id, goods_name,
										goods_image_url, goods_salenum,
										goods_price, evaluation_good_star));
							}
							// Sent only after every row was added. A JSON error partway through
							// leaves the rows already added in list without sending this message.
							handler.sendEmptyMessage(26);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});
	}

	/**
	 * Holds the parsed store header. The handler displays the name and the three texts, each with
	 * its credit.
	 */
	class StoreDetail {
		private String name;
		private String descText;
		private String descCredit;
		private String serviceText;
		private String serviceCredit;
		private String deliveryText;
		private String deliveryCredit;
		private String auxCount;
		private String auxText;

		public StoreDetail(String name, String descText, String descCredit,
				String serviceText, String serviceCredit, String deliveryText,
				String deliveryCredit) {
			this.name = name;
			this.descText = descText;
			this.descCredit = descCredit;
			this.serviceText = serviceText;
			this.serviceCredit = serviceCredit;
			this.deliveryText = deliveryText;
			this.deliveryCredit = deliveryCredit;

		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescText() {
			return descText;
		}

		public void setDescText(String descText) {
			this.descText = descText;
		}

		public String getDescCredit() {
			return descCredit;
		}

		public void setDescCredit(String descCredit) {
			this.descCredit = descCredit;
		}

		public String getServiceText() {
			return serviceText;
		}

		public void setServiceText(String serviceText) {
			this.serviceText = serviceText;
		}

		public String getServiceCredit() {
			return serviceCredit;
		}

		public void setServiceCredit(String serviceCredit) {
			this.serviceCredit = serviceCredit;
		}

		public String getDeliveryText() {
			return deliveryText;
		}

		public void setDeliveryText(String deliveryText) {
			this.deliveryText = deliveryText;
		}

		public String getDeliveryCredit() {
			return deliveryCredit;
		}

		public void setDeliveryCredit(String deliveryCredit) {
			this.deliveryCredit = deliveryCredit;
		}
	}

	/**
	 * Each tab click resets paging (Index 0, a fresh list, a new FinalHttp) and requests page 1
	 * for that tab's key. Example: sortKey 2 with flag false, tap tabPopularity: order 1 is sent
	 * and flag becomes true. Tap it again: no order is sent and flag becomes false.
	 */
	@Override
	public void onClick(View v) {
		Drawable downdraw = getResources().getDrawable(R.drawable.f1);
		Drawable up = getResources().getDrawable(R.drawable.f2);
		// Both arrows get the down arrow's minimum size as their bounds, which
		// setCompoundDrawables needs in order to draw them.
		downdraw.setBounds(0, 0, downdraw.getMinimumWidth(),
				downdraw.getMinimumHeight());
		up.setBounds(0, 0, downdraw.getMinimumWidth(),
				downdraw.getMinimumHeight());
		switch (v.getId()) {
		// Reloads from page 1 with key 4, no order and the current edit text, whatever tab was
		// active.
		case R.id.img_top_rigth:
			sortKey = 4;
			flag = false;
			Index = 0;
			list = null;
			list = new ArrayList<DianPuActivity.sku>();
			getDeta(dianPu, "4", ed_String.getText().toString(), "");
			break;
		case R.id.d_tv00:
			if (sortKey == 4 && flag == false) {
				httpClient = null;
				httpClient = new FinalHttp();
				// Only the price tab shows an arrow, so the other tabs clear it when they take
				// over.
				tabPrice.setCompoundDrawables(null, null, null, null);
				flag = true;
				sortKey = 4;
				Index = 0;
				list = null;
				list = new ArrayList<DianPuActivity.sku>();
				getDeta(dianPu, "4", ed_String.getText().toString(), "1");
			} else {
				sortKey = 4;
				Index = 0;
				tabPrice.setCompoundDrawables(null, null, null, null);
				httpClient = null;
				httpClient = new FinalHttp();
				list = null;
				list = new ArrayList<DianPuActivity.sku>();
				getDeta(dianPu, "4", ed_String.getText().toString(), "");
				// flag is set after the request is built; getDeta reads only its arguments, so
				// this order does not change the URL.
				flag = false;
			}
			break;
		case R.id.d_tv01:
			if (sortKey == 2 && flag == false) {
				flag = true;
				httpClient = null;
				httpClient = new FinalHttp();
				sortKey = 2;
				Index = 0;
				list = null;
				list = new ArrayList<DianPuActivity.sku>();
				getDeta(dianPu, "2", ed_String.getText().toString(), "1");
			} else {
				httpClient = null;
				httpClient = new FinalHttp();
				flag = false;
				tabPrice.setCompoundDrawables(null, null, null, null);
				sortKey = 2;
				Index = 0;
				list = null;
				list = new ArrayList<DianPuActivity.sku>();

				getDeta(dianPu, "2", ed_String.getText().toString(), "");
			}
			break;

		case R.id.d_tv02:
			if (sortKey == 1 && flag == false) {
				flag = true;
				httpClient = null;
				httpClient = new FinalHttp();
				sortKey = 1;
				Index = 0;
				list = null;
				list = new ArrayList<DianPuActivity.sku>();
				getDeta(dianPu, "1", ed_String.getText().toString(), "1");
			} else {
				flag = false;
				httpClient = null;
				httpClient = new FinalHttp();
				tabPrice.setCompoundDrawables(null, null, null, null);
				sortKey = 1;
				Index = 0;
				list = null;
				list = new ArrayList<DianPuActivity.sku>();
				getDeta(dianPu, "1", ed_String.getText().toString(), "");
			}
			break;
		case R.id.d_tv03:
			// On a second consecutive price click the request keeps key 3 with order "1" and
			// shows the down arrow. Because flag is then true, the next price click goes back to
			// key 3 without order and with the up arrow.
			if (sortKey == 3 && flag == false) {
				httpClient = null;
				httpClient = new FinalHttp();
				flag = true;
				sortKey = 3;
				tabPrice.setCompoundDrawables(null, null, downdraw, null);
				Index = 0;
				list = null;
				list = new ArrayList<DianPuActivity.sku>();
				getDeta(dianPu, "3", ed_String.getText().toString(), "1");
			} else {
				httpClient = null;
				httpClient = new FinalHttp();
				sortKey = 3;
				tabPrice.setCompoundDrawables(null, null, up, null);
				flag = false;
				Index = 0;
				list = null;
				list = new ArrayList<DianPuActivity.sku>();
				getDeta(dianPu, "3", ed_String.getText().toString(), "");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the list view when more rows are wanted; each call starts a new task instance,
	 * because an AsyncTask runs only once.
	 */
	@Override
	public void OnLoadMore() {

		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	/**
	 * Waits two seconds off the main thread, then requests the next page and tells the list view
	 * whether more pages remain.
	 */
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The wait runs on the background thread. getDeta is then called on the main thread
				// (it shows the progress bar) with the current sort key, search text and flag, so
				// the next page matches the active tab.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (flag) {

				getDeta(dianPu, sortKey + "", ed_String.getText().toString(),
						"1");
			} else {

				getDeta(dianPu, sortKey + "", ed_String.getText().toString(),
						"");

			}
			// This refresh shows rows already in list. The rows of the page just requested arrive
			// later through message 26.
			adapter.refreshData();
			// Index already holds the page just requested by getDeta.
			if (Index >= totalPages) {
				mRListView.onLoadMoreComplete(true);
			} else {
				mRListView.onLoadMoreComplete(false);
			}
		}
	}

	/**
	 * Reads the list field on every call instead of keeping its own reference, so reassigning list
	 * changes what it shows after the next notify or setAdapter.
	 */
	class mAdapter extends BaseAdapter {
		public mAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public void refreshData() {
			notifyDataSetChanged();
		};

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is simply the position, because the rows carry no numeric key.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHold hold = null;
			// A recycled row keeps its ViewHold in its tag, so findViewById runs only when a row
			// is first inflated.
			if (arg1 == null) {
				hold = new ViewHold();
				arg1 = LayoutInflater.from(DianPuActivity.this).inflate(
						R.layout.item_sku, null);
				hold.imageView = (ImageView) arg1
						.findViewById(R.id.img_item_sku);
				hold.tv_name = (TextView) arg1
						.findViewById(R.id.tv_title_item_sku);
				hold.tv_price = (TextView) arg1.findViewById(R.id.tv_price);
				hold.tv_buyNum = (TextView) arg1
						.findViewById(R.id.tv_pro_numb_sku_item_home);

				arg1.setTag(hold);
			} else {
				hold = (ViewHold) arg1.getTag();
			}

			// The placeholder is set first so that a recycled row does not keep the previous goods
			// image while the new one loads.
			hold.imageView.setImageResource(R.drawable.ic_launcher);
			// The tag records which URL this ImageView was last bound to.
			hold.imageView.setTag(list.get(arg0).getPhotoUrl());
			hold.tv_name.setText(list.get(arg0).getName());
			// Price and sale count are shown as the strings the server sent, inside fixed label
			// text.
			hold.tv_price.setText("￥ " + list.get(arg0).getPrice() + "");
			hold.tv_buyNum.setText("已销售" + list.get(arg0).getBuyNum() + "次");
			// A FinalBitmap instance is created each time a row is bound, then asked to load the
			// row's image URL into the view.
			FinalBitmap finalBitmap = FinalBitmap.create(DianPuActivity.this);// 初始化FinalBitmap模块
			finalBitmap.display(hold.imageView, list.get(arg0).getPhotoUrl());
			finalBitmap.configLoadingImage(BitmapFactory.decodeResource(
					getResources(), R.drawable.load90));
			return arg1;
		}

		/**
		 * Holds one row's views so getView can rebind them without looking them up again.
		 */
		class ViewHold {
			public ImageView imageView;
			TextView tv_name, tv_price, tv_buyNum;
		}
	}

	/**
	 * One goods row parsed from goods_list. Every value is kept as the string the server sent,
	 * including price and sale count.
	 */
	private class sku {
		public String id;
		public String name;
		public String photoUrl;
		public String buyNum;
		public String price;
		public String evaluation_good_star;

		public sku(String id, String name, String photoUrl, String buyNum,
				String price, String evaluation_good_star) {
			this.id = id;
			this.name = name;
			this.photoUrl = photoUrl;
			this.buyNum = buyNum;
			this.price = price;
			this.evaluation_good_star = evaluation_good_star;
		}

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
		 * Lists all six fields; the adapter does not use it.
		 */
		@Override
		public String toString() {
			return "sku [id=" + id + ", name=" + name + ", photoUrl="
					+ photoUrl + ", buyNum=" + buyNum + ", price=" + price
					+ ", evaluation_good_star=" + evaluation_good_star + "]";
		}

	}
}
