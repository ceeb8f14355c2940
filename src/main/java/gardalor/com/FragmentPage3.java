/*
 * Pages through a goods listing fetched from a shop web endpoint and shows it in a pull-to-refresh
 * list, with a second list of comments that a button shows or hides. init wires both lists and
 * starts the first request through getDate, whose callback parses goods and comments into the
 * shared list, notifies MyFindListViewAdapter and posts a message so handler rebuilds the comment
 * adapter. Load-more runs LoadMoreDataAsynTask, which requests the next page only while newIndex
 * is below page_total and then tells the list whether the last page was reached. Refresh only
 * waits and redraws the data already held. newIndex, page_total and list are the state these paths
 * share.
 */
package gardalor.com;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the load-more and refresh listener of its RefreshListView; OnLoadMore and
 * OnRefresh each start a fresh task object, because an AsyncTask instance can be executed only
 * once.
 */
public class FragmentPage3 extends Fragment implements RefreshListView.IOnLoadMoreListener,
		RefreshListView.IOnRefreshListener {

	private RefreshListView listView;
	private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	private MyFindListViewAdapter adapter;

	/**
	 * The inflated root is kept across onCreateView calls, so init and the first page request run
	 * once per fragment instance.
	 */
	View view;
	private FinalHttp fh;
	/**
	 * Goods in the order they were loaded; both adapters, the item click and the share buttons
	 * index into it, and getDate only ever appends.
	 */
	private List<GoodsItem> list;
	private ListView lv;
	int width;
	/**
	 * Page count from the last successful response; it stays 0 until then, so a load-more before
	 * the first reply requests nothing and reports the end (newIndex 1 is not below 0).
	 */
	int page_total;
	/**
	 * Number of the last page requested; getDate increments it before building the URL, so
	 * starting from 0 the first request asks for curpage=1.
	 */
	int newIndex = 0;
	int i = 0;
	/**
	 * Receives message 123 from getDate's callback once a page has been parsed, and swaps a newly
	 * built comment adapter into lv.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			/* 初始化listview */
			if (msg.what == 123 && !list.isEmpty()) {
				// The comment list is always built from the first goods item's comments. Every
				// item on a page shares one comment list, so this shows the comments of the first
				// page loaded, and it is rebuilt after each successful load that holds goods.
				myadapter = new MyAdapter(list.get(0).getData());
				myadapter.notifyDataSetChanged();
				lv.setAdapter(myadapter);

			}
		}
	};
	private MyAdapter myadapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Views are inflated and wired only on the first call; later calls return the same tree.
		if (view == null) {
			/* 初始化下拉列表的xml */
			view = inflater.inflate(R.layout.fragment_3, null);
			init();
		}
		// The cached view may still belong to the previous container, and Android refuses to add a
		// child that already has a parent, so it is detached before being returned.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	private int pos = newIndex;

	/**
	 * Looks up both lists, starts loading page one and attaches the goods adapter, the listeners
	 * and the show/hide button for the comment list.
	 */
	private void init() {
		listView = (RefreshListView) view.findViewById(R.id.fragment_find);

		fh = new FinalHttp();
		list = new ArrayList<GoodsItem>();
		// getDate only starts the request; its callback uses adapter, which is assigned just
		// below.
		getDate();
		adapter = new MyFindListViewAdapter();
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);// 上拉加载设置监听器
		listView.setOnRefreshListener(this);
		listView.setPadding(listView.getPaddingLeft(), -25,
				listView.getPaddingRight(), listView.getPaddingBottom());// 隐藏头布局，让它正好遮住HeaderView

		lv = (ListView) view.findViewById(R.id.lv);
		WindowManager windowManager = getActivity().getWindowManager();
		// Screen width in pixels, which the goods adapter uses as both the width and the height of
		// every product image.
		width = windowManager.getDefaultDisplay().getWidth();
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Each scroll event invalidates every visible comment row so its drawing is redone
				// as the list moves.
				for (int i = 0; i < lv.getChildCount(); i++) {
					lv.getChildAt(i).invalidate();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						DetaileActivity.class);
				// The list's position counts the header row ahead of the goods, so position 1 is
				// list index 0.
				intent.putExtra("gc_ID", list.get(position - 1).getId());
				getActivity().startActivity(intent);

			}

		});
		final Button b = (Button) view.findViewById(R.id.v_back);
		b.getBackground().setAlpha(255);// 设置背景完全不透明
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press flips lv between visible and gone and swaps the button image to
				// match.
				if (lv.getVisibility() == View.VISIBLE) {
					lv.setVisibility(View.GONE);
					b.setBackgroundResource(R.drawable.find_01);
				} else {
					lv.setVisibility(View.VISIBLE);
					b.setBackgroundResource(R.drawable.find_2);
				}
			}
		});
	}

	/**
	 * Requests the next page and, in the callback, appends its goods to list; it returns before
	 * the reply arrives.
	 */
	private void getDate() {
		fh = new FinalHttp();
		newIndex++;

		fh.get("http://www.shop.example/mobile/index.php?act=app&op=lookList&curpage="
				+ newIndex, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					// Expected reply: a top-level page_total and a datas object holding the arrays
					// pinglun_list and goods_list.
					JSONObject tJoson = new JSONObject(t.toString());
					String page_total2 = tJoson.getString("page_total");
					page_total = Integer.parseInt(page_total2);
					String datas = tJoson.getString("datas");
					JSONObject array_datas = new JSONObject(datas);
					JSONArray jsonArray = array_datas
							.getJSONArray("pinglun_list");
					// Comments are parsed before goods, so a malformed comment throws before any
					// goods of this page are added.
					List<ProductComment> pi = new ArrayList<ProductComment>();
					for (int i = 0; i < jsonArray.length(); i++) {
						String string = jsonArray.getString(i);
						JSONObject jsonObject = new JSONObject(string);
						String geval_content = jsonObject
								.getString("geval_content");
						String geval_frommembername = jsonObject
								.getString("geval_frommembername");
						String geval_addtime = jsonObject
								.getString("geval_addtime");
						String geval_isanonymous = jsonObject
								.getString("geval_isanonymous");
						String geval_scores = jsonObject
								.getString("geval_scores");
						String member_avatar = jsonObject
								.getString("member_avatar");
						pi.add(new ProductComment(geval_scores, geval_content,
								geval_frommembername, geval_addtime,
								geval_isanonymous, member_avatar));
					}
					JSONArray class_list = array_datas
							.getJSONArray("goods_list");

					// Every goods item of this page receives the same pi list object, not a copy
					// per item.
					for (int i = 0; i < class_list.length(); i++) {
						String class_array = class_list.getString(i);
						JSONObject ca = new JSONObject(class_array);

						String id = ca.getString("goods_id");
						String goods_name = ca.getString("goods_name");
						String goods_promotion_price = ca
								.getString("goods_promotion_price");
						String goods_salenum = ca.getString("goods_salenum");
						String goods_jingle = ca.getString("goods_jingle");
						String goods_image_url = ca
								.getString("goods_image_url");
						list.add(new GoodsItem(id, goods_name, goods_image_url,
								goods_salenum, goods_promotion_price,
								goods_jingle, pi));
						// Notifies once per appended item, so the goods list redraws as the page
						// is parsed.
						adapter.notifyDataSetChanged();
					}
					// Reached only if parsing finished; after a JSONException, goods already
					// appended stay in list but no message is sent and the comment list is not
					// rebuilt.
					handler.sendEmptyMessage(123);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});

	}

	/**
	 * Builds one row per goods item from list; getCount reads list.size() each time, so appended
	 * goods show after a notify.
	 */
	class MyFindListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Called by both tasks after they finish to redraw the rows.
		 */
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHold hold = null;
			// New rows are inflated with a holder stored as the tag; recycled rows reuse that
			// holder instead of searching the views again.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.find, null);
				hold.img_top = (ImageView) convertView
						.findViewById(R.id.find_img_top);
				// Sizing happens only when a row is inflated, so recycled rows keep the square of
				// screen width set here.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) hold.img_top
						.getLayoutParams(); // 取图片当前的布局参数
				linearParams.height = width; // 高设成屏幕宽度
				linearParams.width = width;// 宽设成屏幕宽度
				hold.img_top.setLayoutParams(linearParams); // 应用设置好的布局参数
				hold.tv_name = (TextView) convertView
						.findViewById(R.id.find_tv_name);
				hold.tv_price = (TextView) convertView
						.findViewById(R.id.find_tv_price);
				hold.tv_buyNum = (TextView) convertView
						.findViewById(R.id.find_tv_num);
				hold.tv_title = (TextView) convertView
						.findViewById(R.id.find_tv_title);
				hold.img_btn_f3 = (ImageView) convertView
						.findViewById(R.id.img_btn_f3);

				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			FinalBitmap fb = FinalBitmap.create(getActivity());
			fb.display(hold.img_top, list.get(position).getPhotoUrl());
			fb.configLoadingImage(BitmapFactory.decodeResource(getResources(),
					R.drawable.load480480));

			hold.tv_name.setText(list.get(position).getName());
			hold.tv_price.setText("￥ " + list.get(position).getPrice());
			hold.tv_buyNum
					.setText(list.get(position).getBuyNum() + "人抢先出手");
			hold.tv_title.setText(list.get(position).getJingle());
			/** 监听分享按钮 **/
			hold.img_btn_f3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ShareSDK.initSDK(getActivity());
					OnekeyShare oks = new OnekeyShare();
					// 关闭sso授权
					oks.disableSSOWhenAuthorize();

					// title标题
					oks.setTitle("好物商城");
					// titleUrl是标题的网络链接，指向商品详情
					oks.setTitleUrl("http://www.shop.example/wap/tmpl/product_detail.html?goods_id="+list.get(position).getId());
					// text是分享文本 这个是里面的正文
					oks.setText(list.get(position).getName());
					// 商品图片
					oks.setImageUrl(list.get(position).getPhotoUrl());
					// url是商品详情的链接
					oks.setUrl("http://www.shop.example/wap/tmpl/product_detail.html?goods_id="+list.get(position).getId());
					// comment是对这条分享的评论
					oks.setComment(list.get(position).getJingle());
					// site是分享此内容的网站名称
					oks.setSite("好物商城");
					// siteUrl是分享此内容的网站地址

					oks.setSiteUrl("http://www.shop.example/wap/tmpl/product_detail.html?goods_id="+list.get(position).getId());
					// 启动分享GUI
					oks.show(getActivity());

				}
			});
			return convertView;
		}

		class ViewHold {
			ImageView img_btn_f3 ;//f3分享按钮
			ImageView img_top;
			TextView tv_name;
			TextView tv_price;
			TextView tv_buyNum;
			TextView tv_title;

		}
	}// 这里定义了一个listview的适配器

	/***
	 * 评论列表的适配器
	 * */
	class MyAdapter extends BaseAdapter {
		/**
		 * Shows the given comments; the list is used as passed, so later changes to it appear
		 * after a notify.
		 */
		public MyAdapter(List<ProductComment> data) {
			this.data = data;
		}

		List<ProductComment> data;

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// The parent height is set only when a row is inflated, from lv's height at that
				// moment minus 20.
				MatrixView m = (MatrixView) LayoutInflater.from(getActivity())
						.inflate(R.layout.view_list_item, null);
				m.setParentHeight(lv.getHeight() - 20);
				convertView = m;
			}
			TextView tv02, tv03, tv04;
			// Views are looked up on every call, since these rows keep no holder.
			tv02 = (TextView) convertView.findViewById(R.id.item_tv_name);
			tv03 = (TextView) convertView.findViewById(R.id.item_tv_con);
			tv04 = (TextView) convertView.findViewById(R.id.item_tv_time);
			tv02.setText(data.get(position).getGeval_frommembername() + ":");
			tv03.setText(data.get(position).getGeval_content());
			tv04.setText(data.get(position).getGeval_addtime());
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			FinalBitmap fb = FinalBitmap.create(getActivity());
			fb.display(imageView, data.get(position).getMember_avatar());
			fb.configLoadingImage(BitmapFactory.decodeResource(getResources(),
					R.drawable.loadimg));

			return convertView;
		}

	}

	/**
	 * Starts a refresh task that waits, redraws and ends the refresh state; no new request is
	 * made.
	 */
	public void OnRefresh() {
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}

	@Override
	public void OnLoadMore() {
		// Starts a load-more task; the page request, if any, is issued from that task.
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	/**** 评论信息 ****/
	class ProductComment {
		/**
		 * Holds one comment from pinglun_list with every field kept as the string the reply gave.
		 */
		public ProductComment(String geval_scores, String geval_content,
				String geval_frommembername, String geval_addtime,
				String geval_isanonymous, String member_avatar) {
			this.geval_scores = geval_scores;
			this.geval_content = geval_content;
			this.geval_frommembername = geval_frommembername;
			this.geval_addtime = geval_addtime;
			this.geval_isanonymous = geval_isanonymous;
			this.member_avatar = member_avatar;
		}

		public String getMember_avatar() {
			return member_avatar;
		}

		public void setMember_avatar(String member_avatar) {
			this.member_avatar = member_avatar;
		}

		public String getGeval_scores() {
			return geval_scores;
		}

		public void setGeval_scores(String geval_scores) {
			this.geval_scores = geval_scores;
		}

		public String getGeval_content() {
			return geval_content;
		}

		public void setGeval_content(String geval_content) {
			this.geval_content = geval_content;
		}

		public String getGeval_frommembername() {
			return geval_frommembername;
		}

		public void setGeval_frommembername(String geval_frommembername) {
			this.geval_frommembername = geval_frommembername;
		}

		public String getGeval_addtime() {
			return geval_addtime;
		}

		public void setGeval_addtime(String geval_addtime) {
			this.geval_addtime = geval_addtime;
		}

		public String getGeval_isanonymous() {
			return geval_isanonymous;
		}

		public void setGeval_isanonymous(String geval_isanonymous) {
			this.geval_isanonymous = geval_isanonymous;
		}

		public String geval_scores;
		public String geval_content;
		public String geval_frommembername;
		public String geval_addtime;
		public String geval_isanonymous;
		public String member_avatar;

		/**
		 * Lists every field except member_avatar.
		 */
		@Override
		public String toString() {
			return "ProductComment [geval_scores=" + geval_scores + ", geval_content="
					+ geval_content + ", geval_frommembername="
					+ geval_frommembername + ", geval_addtime=" + geval_addtime
					+ ", geval_isanonymous=" + geval_isanonymous + "]";
		}

	}

	/**
	 * One product row from goods_list; data points to the comment list shared by all items of its
	 * page.
	 */
	class GoodsItem {
		/**
		 * 产品id
		 */
		public String id;
		/**
		 * 产品名字
		 */
		public String name;
		/**
		 * 产品图片的url地址
		 */
		public String photoUrl;
		/**
		 * 购买数量
		 */
		public String buyNum;
		/**
		 * 价格
		 */
		public String price;
		/**
		 * 描述
		 */
		public String jingle;
		/**
		 * 产品中评论列表
		 */
		public List<ProductComment> data;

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

		public String getJingle() {
			return jingle;
		}

		public void setJingle(String jingle) {
			this.jingle = jingle;
		}

		public List<ProductComment> getData() {
			return data;
		}

		public void setData(List<ProductComment> data) {
			this.data = data;
		}

		public GoodsItem(String id, String name, String photoUrl, String buyNum,
				String price, String jingle, List<ProductComment> data) {
			this.id = id;
			this.name = name;
			this.photoUrl = photoUrl;
			this.buyNum = buyNum;
			this.price = price;
			this.jingle = jingle;
			this.data = data;
		}
	}

	/**
	 * Waits two seconds off the main thread, then redraws the list and closes the pull-to-refresh
	 * header.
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
			adapter.refreshData();
			listView.onRefreshComplete();

		}

	}

	/**
	 * Waits two seconds, requests the next page while pages remain, then tells the list whether
	 * loading is finished.
	 */
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A new page is requested only while pages remain.
			if (newIndex < page_total) {
				i = list.size() - 1;
				// Goods from this request reach the list later through getDate's callback, which
				// notifies the adapter itself, so the redraw below may run before they arrive.
				getDate();

			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.refreshData();
			// Example: with page_total 3, a load-more after page 2 requests page 3 and makes
			// newIndex 3, so this reports true and the list stops offering more; after page 1 it
			// reports false.
			if (newIndex >= page_total) {
				listView.onLoadMoreComplete(true);
			} else {
				listView.onLoadMoreComplete(false);

			}
		}

	}

	/**
	 * Stores 2 in Config.cartBackTab each time this page is paused, before the normal pause
	 * handling runs.
	 */
	@Override
	public void onPause() {
		Config.cartBackTab = 2;
		super.onPause();
	}

}
