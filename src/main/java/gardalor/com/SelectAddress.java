/*
 * Walks the user through three levels of areas and returns the chosen one to the calling screen.
 * The first load depends on the extra "ji": when it is "1" the top level is requested by POST, and
 * ji then switches to "2" so that each later load fetches the children of the clicked id. Both
 * responses fill listA and send message 88, on which the handler rebuilds the adapter. onItemClick
 * records each name and shows the first two picks in city01 and city02. On the third pick it puts
 * cityId, areaId and area_Info in the result and finishes.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.ClassS;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddress extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Set by the second pick; the next click then ends the screen instead of loading another
	 * level.
	 */
	private boolean flag = false;
	private boolean firstPicked = false;
	/**
	 * Holds the id of the later of the first two picks, so the result carries the second-level id.
	 */
	private String cityId;
	private List<ClassS> listA;
	private ListView listView;
	private TextView city01;
	private TextView city02;
	private String str;
	private mAdapter adapter;
	private String ji;
	private Intent intent;
	private String area_Info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		intent = getIntent();
		area_Info = null;
		ji = intent.getStringExtra("ji");
		listView = (ListView) findViewById(R.id.select_address_listView);
		city01 = (TextView) findViewById(R.id.tv_city01);
		city02 = (TextView) findViewById(R.id.tv_city02);
		city01.setVisibility(View.GONE);
		city02.setVisibility(View.GONE);
		// The argument is ignored in the first-level branch; if ji is neither "1" nor "2", nothing
		// is loaded.
		getData("");
		listView.setOnItemClickListener(this);
	}

	/**
	 * 获取数据的方法
	 * 
	 * @param gc_id
	 *            省市区id
	 */
	private void getData(String gc_id) {
		FinalHttp fh = new FinalHttp();
		if ("1".equals(ji)) {
			fh.post("http://www.mall.example/mobile/index.php?act=app&op=area_list", new AjaxCallBack() {
				@Override
				public void onSuccess(Object t) {
					try {
						listA = new ArrayList<ClassS>();
						// Switched before parsing, so the next getData call goes to the
						// child-level branch.
						ji = "2";
						JSONObject json = new JSONObject(t.toString());
						String datas = json.getString("datas");
						JSONObject sJson = new JSONObject(datas);
						JSONArray sString = sJson.getJSONArray("area_list");
						for (int i = 0; i < sString.length(); i++) {
							String area_list = sString.getString(i);
							JSONObject areaString = new JSONObject(area_list);
							String id = areaString.getString("area_id");
							String name = areaString.getString("area_name");
							listA.add(new ClassS(id, name));
							// Sent after each parsed item, so the list is redrawn as it grows; an
							// empty array sends nothing.
							handler.sendEmptyMessage(88);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(t);

				}
			});
		} else if ("2".equals(ji)) {
			fh.get("http://www.mall.example/mobile/index.php?act=app&op=area_list&area_id=" + gc_id,
					new AjaxCallBack() {

				@Override
				public void onSuccess(Object t) {
					// A fresh list replaces the previous level, so the new adapter shows only the
					// children.
					listA = null;
					listA = new ArrayList<ClassS>();
					try {
						JSONObject json = new JSONObject(t.toString());
						String datas = json.getString("datas");
						JSONObject json_gc = new JSONObject(datas);
						JSONArray json_glist = json_gc.getJSONArray("area_list");
						for (int i = 0; i < json_glist.length(); i++) {
							String list = json_glist.getString(i);
							JSONObject list_eare = new JSONObject(list);
							String id = list_eare.getString("area_id");
							String name = list_eare.getString("area_name");
							listA.add(new ClassS(id, name));
						}
						handler.sendEmptyMessage(88);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage touches the views
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 88) {
				adapter = new mAdapter(listA);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hidden until the next level arrives and message 88 shows it again.
		listView.setVisibility(View.GONE);
		if (area_Info == null) {
			area_Info = listA.get(position).getGc_name();
		} else {
			// Names are joined with single spaces; for example, picks P, C and D give "P C D".
			area_Info += (" " + listA.get(position).getGc_name());
		}
		// For example, picks with ids 10, 20 and 30 return cityId "20" and areaId "30".
		if (flag == true) {
			Bundle bundle = new Bundle();
			bundle.putString("cityId", cityId);
			bundle.putString("areaId", listA.get(position).getGc_id());
			bundle.putString("area_Info", area_Info);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			this.finish();
		} else {
			// listA is replaced only when the response arrives, so the reads below still see the
			// level that was clicked.
			getData(listA.get(position).getGc_id());// 加载下一级地区
			if (firstPicked) {
				flag = true;
				cityId = listA.get(position).getGc_id();
				city02.setText(listA.get(position).getGc_name());
				city02.setVisibility(View.VISIBLE);
			} else {
				firstPicked = true;
				cityId = listA.get(position).getGc_id();
				city01.setText(listA.get(position).getGc_name());
				city01.setVisibility(View.VISIBLE);
			}
		}
	}

	class mAdapter extends BaseAdapter {
		private List<ClassS> data;

		public mAdapter(List<ClassS> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold vHold = null;
			// A new row is inflated and styled once, and recycled rows reuse the holder stored in
			// the tag, so the extra 10 px of top and bottom padding is never added twice.
			if (convertView == null) {
				vHold = new ViewHold();
				getLayoutInflater();
				convertView = LayoutInflater.from(SelectAddress.this).inflate(
						R.layout.item, null);
				vHold.tv_text = (TextView) convertView
						.findViewById(R.id.item_text);
				vHold.tv_text.setTextSize(20);
				vHold.tv_text.setPadding(vHold.tv_text.getPaddingLeft(),
						vHold.tv_text.getPaddingTop() + 10,
						vHold.tv_text.getPaddingRight(),
						vHold.tv_text.getPaddingBottom() + 10);
				convertView.setTag(vHold);
			} else {
				vHold = (ViewHold) convertView.getTag();
			}
			vHold.tv_text.setText(data.get(position).getGc_name());

			return convertView;
		}

		class ViewHold {
			TextView tv_text;
		}
	}
}
