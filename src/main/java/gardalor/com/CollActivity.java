/*
 * Shows the signed-in member's collection list, fetched page by page from the shop server with
 * FinalHttp and drawn by an inner adapter over the shared list field. getData either moves to the
 * next page or starts over, adds the parsed Coll entries, and posts message 256 so the handler
 * shows the list. Each load-more calls getData again until newIndex reaches page_total. Row
 * checkboxes and the select-all box write isCheck into each Coll. The delete button sends one
 * removal request per checked entry and reloads from page one after the last reply.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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
import android.widget.CheckBox;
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

public class CollActivity extends Activity implements RefreshListView.IOnLoadMoreListener,RefreshListView.IOnRefreshListener,View.OnClickListener {
	
	private ProgressBar pro_coll;
	private  RefreshListView listView;
	private CheckBox checkBox;
	private MyListViewAdapter myListViewAdapter;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	private RefreshDataAsynTask mRefreshAsynTask;
	private TextView nu;
	private Button dete;
	/**
	 * Holds the page last requested; getData increments it before each request, so the first load
	 * from onCreate asks for page 1.
	 */
	int newIndex=0;//加载数据条数的监听，默认0
	/**
	 * Taken from the page_total field of every successful reply and compared with newIndex to
	 * decide whether more pages remain.
	 */
	int page_total;//总页数
	private SharedPreferences spf;
	private String hasmore;
	/**
	 * When true, the next getData starts over at page 1 with a new empty list; only the delete
	 * handler sets it.
	 */
	private boolean flag=false;
	/**
	 * Model read by the adapter, click handlers and network callbacks; getData may replace the
	 * instance, so every user reads the field instead of keeping its own reference.
	 */
	private List<Coll> list = new ArrayList<Coll>(); 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coll);
		spf = getSharedPreferences("user", MODE_PRIVATE);
		listView = (RefreshListView) findViewById(R.id.list_all_youlike);
		checkBox = (CheckBox) findViewById(R.id.coll_checkBox);
		nu=(TextView) findViewById(R.id.col_null);
		dete=(Button) findViewById(R.id.coll_dete);
		pro_coll = (ProgressBar) findViewById(R.id.progressbar_coll);
		checkBox.setOnClickListener(this);
		dete.setOnClickListener(this);
		fh = new FinalHttp();
		getData();
	
		myListViewAdapter = new MyListViewAdapter();
		listView.setAdapter(myListViewAdapter);
		// 实现下拉刷新和加载更多接口方法
		listView.setOnLoadMoreListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到商品详情
				Intent intent = new Intent(CollActivity.this,
						DetaileActivity.class);
				// Row position 1 maps to list index 0.
				intent.putExtra("gc_ID", list.get(position-1).getId());
				startActivity(intent);
				
			}

		});	
		findViewById(R.id.coll_btn_back).setOnClickListener(this);
	}
	public void OnRefresh() {
		// 执行下拉刷新操作，此处经执行异步任务
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}

	@Override
	public void OnLoadMore() {
		// 执行上拉刷新操作，此处经执行异步任务
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}
	
	
	public class MyListViewAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		ViewHold hold;
		public MyListViewAdapter() {
			inflater = LayoutInflater.from(CollActivity.this);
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
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and looks up the child views only for a new row; a recycled row reuses the
			// ViewHold stored in its tag.
			if(convertView==null){
				hold = new ViewHold();
				convertView=inflater.inflate(R.layout.coll_item, null);
				hold.imageView = (ImageView) convertView.findViewById(R.id.img_item_sku);
				hold.tv_name=(TextView) convertView.findViewById(R.id.tv_title_item_sku);
				hold.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				hold.isCheck=(CheckBox) convertView.findViewById(R.id.coll_checkBox);
				convertView.setTag(hold);
			}else {
				hold = (ViewHold) convertView.getTag();
			}
			// Every bound value is reset from the model, because a recycled row still shows the
			// previous item's image and check state.
			hold.imageView.setImageResource(R.drawable.load90);
			hold.imageView.setTag(list.get(position).getPhotoUrl());
			hold.tv_name.setText(list.get(position).getName());
			hold.tv_price.setText("￥"+list.get(position).getPrice());
			if(list.get(position).isCheck){
				hold.isCheck.setChecked(true);
			}else {
				hold.isCheck.setChecked(false);
			}
			// The toggle writes into the Coll rather than the view, so the choice survives
			// recycling and is what the delete button later reads.
			hold.isCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).getIsCheck()) {
						list.get(position).isCheck=false;
					}else {
						list.get(position).isCheck=true;
					}
				}
			});
			//FinalBitmap通过缓存加载图片
			FinalBitmap bitmap = FinalBitmap.create(CollActivity.this);
			// A FinalBitmap is obtained on every bind, and display starts loading the photo URL
			// into this row's image view.
			bitmap.display(hold.imageView,list.get(position).getPhotoUrl());
			bitmap.configLoadingImage(BitmapFactory.decodeResource(getResources(),R.drawable.load90));
			return convertView;
		}
		class ViewHold{
			public ImageView imageView;
			TextView tv_name;
			TextView tv_price;
			TextView tv_buyNum;
			CheckBox isCheck;
		}
		
	}
	
	// 实现加载更多数据的异步任务类
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
				try {
				// Nothing is fetched here; the two-second sleep only keeps the load-more footer
				// visible before onPostExecute runs on the UI thread.
				Thread.sleep(2000);
				} catch (InterruptedException e) {
				e.printStackTrace();
				}
		
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			// getData increments newIndex right away, before its reply arrives, so the check below
			// sees the new page. Example: page_total 3 and newIndex 2 gives a request for page 3,
			// then newIndex 3 >= 3, and the footer is told no more data remains.
			if(newIndex<page_total){
			getData();
			}
			myListViewAdapter.refreshData();
			if(newIndex>=page_total){
				listView.onLoadMoreComplete(true);
			}else {
				listView.onLoadMoreComplete(false);
			}
		}
	}

	// 实现下拉刷新数据的异步任务类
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
			// Refresh sends no request; it only redraws the current list and closes the pull
			// header.
			myListViewAdapter.refreshData();
			listView.onRefreshComplete();
		}
	}
	//获取data
	FinalHttp fh;
	private void getData(){
		pro_coll.setVisibility(View.VISIBLE);
		// Reset path used after deletions: the old list is dropped and paging restarts at 1;
		// otherwise the next page is requested and appended.
		if(flag){
			newIndex = 1;
			list = null;
			list = new ArrayList<CollActivity.Coll>();
			flag=false;
			System.out.println("falg : false");
		}else {
			newIndex++;
		}
		
		// The member id comes from the "user" preferences; when it is absent, an empty memberId is
		// sent.
		fh.get("http://shop.example/mobile/index.php?act=app&op=collectionlist&memberId="+spf.getString("id", "")+"&curpage="+newIndex, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				System.out.println(t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String page_total1 = jsonObject.getString("page_total");
					page_total=Integer.parseInt(page_total1);
					String string2 = jsonObject.getString("datas");
					JSONObject jsonObject2 = new JSONObject(string2);
					JSONArray jsonArray = jsonObject2.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						String string = jsonArray.getString(i);
						JSONObject Skujson= new JSONObject(string);
						String goods_id = Skujson.getString("goods_id");
						String goods_image_url = Skujson.getString("goods_image_url");
						String goods_price = Skujson.getString("goods_price");
						String goods_name = Skujson.getString("goods_name");
						String store_id = Skujson.getString("store_id");
						String fav_id = Skujson.getString("fav_id");
						// Entries are appended, so pages accumulate in order; ids and prices stay
						// strings, and every entry starts unchecked.
						list.add(new Coll(goods_id, goods_name,goods_image_url,store_id, fav_id,goods_price,false));
					}
					// If nothing is collected, the list is swapped for the empty-state text and no
					// message is posted.
					if(list.size()==0){
						System.out.println("没有任何收藏");
						listView.setVisibility(View.GONE);
						nu.setVisibility(View.VISIBLE);
						pro_coll.setVisibility(View.GONE);
					}else 
					handler.sendEmptyMessage(256);
				} catch (JSONException e) {
					// A malformed reply only hides the progress bar; entries parsed before the
					// error stay in the list.
					e.printStackTrace();
					pro_coll.setVisibility(View.GONE);
				}
				super.onSuccess(t);
			}
		});
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted after a non-empty page loads and after select-all; setting the adapter again
			// makes every visible row rebind from the model.
			case 256:
				if(list.size()!=0&&list!=null){
					System.out.println("handler---------------------");
					pro_coll.setVisibility(View.GONE);
					nu.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(myListViewAdapter);
				}else {
					nu.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	/**
	 * One collected item; fav_id identifies the collection record for the delete request, while id
	 * is passed to the detail screen as gc_ID.
	 */
	class Coll{
		public String id;
		public String name;
		public String photoUrl;
		public String store_id;
		public String fav_id;
		public String price;
		public boolean isCheck;
		public boolean getIsCheck() {
			return isCheck;
		}
		public void setIsCheck(boolean isCheck) {
			this.isCheck = isCheck;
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
		public String getStore_id() {
			return store_id;
		}
		public void setStore_id(String store_id) {
			this.store_id = store_id;
		}
		public String getFav_id() {
			return fav_id;
		}
		public void setFav_id(String fav_id) {
			this.fav_id = fav_id;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public Coll(String id, String name,String photoUrl, String store_id,String fav_id,String price,boolean isCheck) {
			super();
			this.id = id;
			this.name = name;
			this.photoUrl=photoUrl;
			this.store_id = store_id;
			this.fav_id = fav_id;
			this.price=price;
			this.isCheck=isCheck;
		}
		
	}
	/**
	 * Select-all state of the header checkbox, kept apart from each Coll's own isCheck.
	 */
	private boolean isCheck=false;
	private int pos=newIndex;
	/**
	 * Number of delete requests still waiting for a reply; each callback decrements it, and the
	 * one that brings it to zero reloads.
	 */
	private int checkedCount=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coll_checkBox:
				// Each click flips the select-all state and copies it into every entry,
				// overwriting any checks set on single rows.
				if(isCheck){
					isCheck =false;
					for (int i = 0; i < list.size(); i++) {
					list.get(i).isCheck=false;
				}}else {
					isCheck=true;
					for (int i = 0; i < list.size(); i++) {
							list.get(i).isCheck=true;
					}
				}
				handler.sendEmptyMessage(256);
			break;
		case R.id.coll_dete:
		{
			pro_coll.setVisibility(View.VISIBLE);
			// One request per checked entry. Example: two checked gives checkedCount 2; the first
			// reply lowers it to 1 and the second to 0, which triggers the reload.
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).isCheck){
					checkedCount++;
					flag=false;
					deteColl(spf.getString("id", ""), list.get(i).getFav_id());
				}
			}
			// Set after the loop, so the reload started by the last reply begins again at page 1
			// with a fresh list.
			flag=true;
			// With nothing checked, no callback will reload, so getData runs here at once with
			// flag true.
			if(checkedCount==0)// 没有选中的，直接刷新；否则在最后一个删除返回后刷新
			getData();
			checkBox.setChecked(false);
			isCheck=false;
			break;
		}
		case R.id.coll_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void deteColl(String memberId,String fav_id){
		fh.get("http://shop.example/mobile/index.php?act=app&op=collectiondel&memberId="+memberId+"&fav_id="+fav_id, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				pro_coll.setVisibility(View.GONE);
				if(--checkedCount==0)
				getData();
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failures count down too, so a failed request still lets the final reload happen.
				if(--checkedCount==0)
				getData();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
