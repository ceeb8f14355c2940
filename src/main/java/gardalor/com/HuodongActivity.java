/*
 * Lists the goods of one promotion, chosen by the "id" intent extra. onCreate starts getDate for
 * ids "1" or "2". getDate fetches JSON with FinalHttp, fills list with ListSku rows and posts
 * message 10, and the handler then attaches mAdapter, so the list view has no adapter until a
 * response has been parsed. Tapping a row opens DetaileActivity with that row's goods id under
 * "gc_ID".
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class HuodongActivity extends Activity {
	private String id;
	private ListView mListView;
	private FinalHttp fh;
	private List<ListSku> list;
	private ProgressBar progressbar;

	/**
	 * Message 10 is the only signal that list is filled. The adapter is created here, so it first
	 * reads list after the parsing loop has finished.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				mListView.setAdapter(new mAdapter());
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		mListView = (ListView) findViewById(R.id.huo_listView);
		progressbar = (ProgressBar) findViewById(R.id.huodong_progressbar);
		
		id = getIntent().getStringExtra("id");
		fh = new FinalHttp();
		
		// Any other id, or none, sends no request and attaches no adapter.
		if ("1".equals(id)) {
			getDate("1");
		}else if ("2".equals(id)) {
			getDate("2");
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent(HuodongActivity.this,DetaileActivity.class);				
				// arg2 indexes list directly, so the third row passes list.get(2).getId().
				in.putExtra("gc_ID",list.get(arg2).getId()); 
				startActivity(in);
			}
		});
		
		findViewById(R.id.huodong_btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HuodongActivity.this.finish();
			}
		});
		
	}

	private void getDate(String active) {
		progressbar.setVisibility(View.VISIBLE);
		// Each request gets a fresh list, and the adapter is only attached after its rows have
		// been added.
		list = new ArrayList<ListSku>();
		StringBuilder builder = new StringBuilder();
		builder.append("http://www.shop.example/mobile/index.php?act=app&op=activeImgshow&active=");
		builder.append(active);
		String url = builder.toString();
		
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					// Expects a top-level "datas" array of objects. A missing key throws
					// JSONException, which hides the progress bar but never posts message 10, so
					// the list gets no adapter.
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					for (int i = 0; i < jsonArray.length(); i++) {
						String goodsJson = jsonArray.getString(i);
						JSONObject skuJson = new JSONObject(goodsJson);
						String id = skuJson.getString("goods_id");
						String name = skuJson.getString("goods_name");
						String phot_url = skuJson.getString("goods_image_url");
						String price = skuJson.getString("goods_price");
						// evaluation_count fills the buy-count slot. ListSku is built with id,
						// name, image URL, count and then price.
						String buynum = skuJson.getString("evaluation_count");
						
						list.add(new ListSku(id, name, phot_url, buynum, price));
						
					}
					progressbar.setVisibility(View.GONE);
					handler.sendEmptyMessage(10);

				} catch (JSONException e) {
					e.printStackTrace();
					progressbar.setVisibility(View.GONE);
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure only hides the progress bar, with no message to the user and
				// no retry.
				progressbar.setVisibility(View.GONE);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	class mAdapter extends BaseAdapter {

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
			ViewHold hold;
			if (convertView == null) {
				hold = new ViewHold();
				convertView = LayoutInflater.from(HuodongActivity.this).inflate(
						R.layout.item_sku, null);
				hold.imageView = (ImageView) convertView.findViewById(R.id.img_item_sku);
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
			// The image is reset to ic_launcher and tagged with the row's photo URL before
			// FinalBitmap loads it, so a recycled row starts from the default icon rather than the
			// previous product's picture.
			hold.imageView.setImageResource(R.drawable.ic_launcher);
			hold.imageView.setTag(list.get(position).getPhotoUrl());
			hold.tv_name.setText(list.get(position).getName());
			// Price and count are shown as the raw server strings with fixed text around them,
			// with no number formatting.
			hold.tv_price.setText("￥" + list.get(position).getPrice());
			hold.tv_buyNum.setText("已售" + list.get(position).getBuyNum() + "次");
			
			FinalBitmap bitmap =FinalBitmap.create(HuodongActivity.this);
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
