/*
 * Shows a three-level product category browser: root categories load from the shop's mobile
 * endpoint when the view is first built, a tap on a root row loads its child categories into a
 * second list, a tap there loads a third list, and a tap on a third-level row opens
 * ClassDetailActivity for that category. Each loader posts with FinalHttp, parses the reply into
 * its own ClassS list, and sends a what code (111, 222 or 333) to the handler, which binds that
 * list to its ListView and shows it. Deeper lists are hidden whenever a shallower level starts
 * loading, and one shared progress bar marks a pending request.
 */
package gardalor.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.ClassS;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint annotations cover View.getY, which needs API 11 (Honeycomb) and is used in the row
 * click handlers to align the lower levels.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentPage2 extends Fragment {
	/**
	 * Category levels one, two and three; each deeper list is pushed down by top padding to line
	 * up with the row tapped in the list before it.
	 */
	private ListView lv, lv2, lv3;
	public FinalHttp fh;
	ProgressBar progressbar;
	private ImageView img;
	/**
	 * Inflated once and kept across onCreateView calls, so init and the root request run only the
	 * first time and the lists keep their rows when the fragment's view is rebuilt.
	 */
	View view;

	List<String> data = new ArrayList<String>();
	/**
	 * Rows for each level, in the order the matching ListView shows them. listB and listC are
	 * replaced with new lists on each request, while listA is only appended to.
	 */
	List<ClassS> listA = new ArrayList<ClassS>();
	List<ClassS> listB = new ArrayList<ClassS>();
	List<ClassS> listC = new ArrayList<ClassS>();
	/**
	 * Codes 111, 222 and 333 bind listA, listB or listC to lv, lv2 or lv3 and make that list
	 * visible; other codes are ignored. A new adapter is made each time, so no change notification
	 * is needed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return;// the user has left: no screen to show them on

			if (msg.what == 111) {

				lv.setAdapter(new HorizListAdapter(listA));
				lv.setVisibility(View.VISIBLE);

			}

			else if (msg.what == 222) {
				lv2.setAdapter(new HorizListAdapter(listB));
				lv2.setVisibility(View.VISIBLE);

			} else if (msg.what == 333) {
				lv3.setAdapter(new HorizListAdapter(listC));
				lv3.setVisibility(View.VISIBLE);

			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_2, null);
			init();

		}
		// A cached view may still be attached to the container from an earlier call, and Android
		// throws if a view that has a parent is added again, so it is detached first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {

		lv = (ListView) view.findViewById(R.id.class_listView2);
		lv2 = (ListView) view.findViewById(R.id.class_listView3);
		lv3 = (ListView) view.findViewById(R.id.class_listView4);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		fh = new FinalHttp();

		// 请求第一级商品分类
		getClassA();

		// Binds the still-empty listA so lv has an adapter before the reply arrives; message 111
		// replaces it with one over the filled list.
		lv.setAdapter(new HorizListAdapter(listA));

		lv.setOnItemClickListener(new OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Top padding is reset to 0 before the row offset is added, so offsets don't pile
				// up across clicks and the second level starts level with the clicked row.
				lv2.setVisibility(View.GONE);
				lv2.setPadding(lv2.getPaddingLeft(), 0, lv2.getPaddingRight(),
						lv2.getPaddingBottom());
				progressbar.setVisibility(View.VISIBLE);
				// arg2 is the tapped row's position, which is its index in listA because the
				// adapter shows listA in order.
				getClassB(listA.get(arg2).getGc_id());
				lv3.setVisibility(View.GONE);
				// 获取点击View距离父View的Y轴的距离
				float y = arg1.getY();

				// After the reset above getPaddingTop is 0, so the top padding becomes the tapped
				// row's Y within lv. For example, a row at y = 240 px gives 240 px of padding, and
				// lv2's first row starts at that height.
				lv2.setPadding(lv2.getPaddingLeft(),
						lv2.getPaddingTop() + (int) y, lv2.getPaddingRight(),
						lv2.getPaddingBottom());

			}
		});

		lv2.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Same steps as level one, one level down: padding reset, children of the tapped
				// listB row requested, then padding set to that row's Y.
				lv3.setVisibility(View.GONE);
				lv3.setPadding(lv3.getPaddingLeft(), 0, lv3.getPaddingRight(),
						lv3.getPaddingBottom());
				progressbar.setVisibility(View.VISIBLE);
				getClassC(listB.get(arg2).getGc_id());

				float y = arg1.getY();
				lv3.setPadding(lv3.getPaddingLeft(),
						lv3.getPaddingTop() + (int) y, lv3.getPaddingRight(),
						lv3.getPaddingBottom());

			}
		});

		lv3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Passes the tapped third-level category's name as ti and its id as gc_id; no
				// further level is loaded.
				Intent i = new Intent(FragmentPage2.this.getActivity(),
						ClassDetailActivity.class);
				i.putExtra("ti", listC.get(arg2).getGc_name());
				i.putExtra("gc_id", listC.get(arg2).getGc_id());
				startActivity(i);

			}
		});

	}

	public void getClassA() {
		// Replaces the client made in init; getClassB and getClassC post through whichever
		// instance is in fh.
		fh = new FinalHttp();

		fh.post(
				"http://www.shop.example/mobile/index.php?act=app&op=goodsClassRoot",
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {

						JSONObject jsonObj;
						try {
							// Nested JSON is read as text and parsed again at each step: datas
							// into an object holding class_list, and each array entry into an
							// object with gc_id and gc_name.
							jsonObj = new JSONObject(t.toString());

							String datas = jsonObj.getString("datas");
							JSONObject js = new JSONObject(datas);
							JSONArray class_list = js.getJSONArray("class_list");
							for (int i = 0; i < class_list.length(); i++) {

								String class_array = class_list.getString(i);

								JSONObject ca;
								ca = new JSONObject(class_array);

								String Agc_id = ca.getString("gc_id");
								String gc_name = ca.getString("gc_name");
								listA.add(new ClassS(Agc_id, gc_name));

							}
							// Sent only after every entry parsed; the handler shows the list,
							// while the progress bar is hidden here directly.
							handler.sendEmptyMessage(111);
							progressbar.setVisibility(View.GONE);

						} catch (JSONException e) {
							// A malformed reply or a missing key ends the loop early and no 111
							// message is sent, so lv is not made visible, though entries parsed
							// before the error stay in listA.
							e.printStackTrace();
							progressbar.setVisibility(View.GONE);// as on a failure
						}

						super.onSuccess(t);
					}

					@Override
					public void onLoading(long count, long current) {
						// While the root list loads, all three levels are hidden and only the
						// progress bar shows.
						progressbar.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
						lv2.setVisibility(View.GONE);
						lv3.setVisibility(View.GONE);

						super.onLoading(count, current);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Only the progress bar changes; the lists stay as onLoading left them.
						progressbar.setVisibility(View.GONE);
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	/**
	 * Requests the child categories of a root category id from getClassList, sent as gc_ID, and
	 * fills listB for lv2.
	 */
	public void getClassB(String id) {
		// listB gets a new list rather than being cleared, and an answer comes in only while its
		// list is still listB, so rows from the previous parent never mix with the new ones.
		listB = new ArrayList<ClassS>();
		final List<ClassS> list = listB;
		AjaxParams params = new AjaxParams();

		params.put("gc_ID", id);
		fh.post(
				"http://www.shop.example/mobile/index.php?act=app&op=getClassList",
				params, new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						if (list != listB) return;// a later tap asked for another parent's rows

						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(t.toString());

							String datas = jsonObj.getString("datas");

							JSONObject js = new JSONObject(datas);

							JSONArray class_list = js.getJSONArray("class_list");

							for (int i = 0; i < class_list.length(); i++) {
								String class_array = class_list.getString(i);

								JSONObject ca;
								ca = new JSONObject(class_array);
								String n1 = ca.getString("gc_id");
								String n2 = ca.getString("gc_name");

								// list and listB are the same object here, as checked on entry.
								listB.add(new ClassS(n1, n2));

							}
							handler.sendEmptyMessage(222);
							progressbar.setVisibility(View.GONE);

						} catch (JSONException e) {
							e.printStackTrace();
							progressbar.setVisibility(View.GONE);// as on a failure
						}

						super.onSuccess(t);
					}

					@Override
					public void onLoading(long count, long current) {
						// Hides levels two and three while loading, and lv stays in view so the
						// root list remains usable.
						progressbar.setVisibility(View.VISIBLE);
						lv2.setVisibility(View.GONE);
						lv3.setVisibility(View.GONE);
						super.onLoading(count, current);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressbar.setVisibility(View.GONE);
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	/**
	 * Same as getClassB one level down: requests the children of a second-level id and fills listC
	 * for lv3.
	 */
	public void getClassC(String id) {
		listC = new ArrayList<ClassS>();
		final List<ClassS> list = listC;
		AjaxParams params = new AjaxParams();
		params.put("gc_ID", id);
		fh.post(
				"http://www.shop.example/mobile/index.php?act=app&op=getClassList",
				params, new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						if (list != listC) return;// a later tap asked for another category's rows

						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(t.toString());

							String datas = jsonObj.getString("datas");

							JSONObject js = new JSONObject(datas);

							JSONArray class_list = js.getJSONArray("class_list");

							for (int i = 0; i < class_list.length(); i++) {
								String class_array = class_list.getString(i);

								JSONObject ca;
								ca = new JSONObject(class_array);
								String n1 = ca.getString("gc_id");
								String n2 = ca.getString("gc_name");
								listC.add(new ClassS(n1, n2));

							}

							handler.sendEmptyMessage(333);
							progressbar.setVisibility(View.GONE);

						} catch (JSONException e) {
							e.printStackTrace();
							progressbar.setVisibility(View.GONE);// as on a failure
						}

						super.onSuccess(t);
					}

					@Override
					public void onLoading(long count, long current) {
						progressbar.setVisibility(View.VISIBLE);
						// Only lv3 is hidden; the two upper levels stay in view.
						lv3.setVisibility(View.GONE);
						super.onLoading(count, current);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressbar.setVisibility(View.GONE);
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	@Override
	public void onPause() {
		// Collapses the lower levels on leaving. Because the view is cached, only lv with its root
		// rows shows on return until a new tap.
		lv2.setVisibility(View.GONE);
		lv3.setVisibility(View.GONE);
		Config.cartBackTab = 1;
		super.onPause();
	}

	// 类的适配器

	class HorizListAdapter extends BaseAdapter {
		/**
		 * Holds the list it was given, not a copy. getClassB and getClassC point their fields at
		 * new lists, so a new adapter is needed to show them, which the handler makes.
		 */
		List<ClassS> array;
		private LayoutInflater inflater;

		public HorizListAdapter(List<ClassS> list) {
			this.array = list;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold h = null;
			// Recycled rows keep their ViewHold in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				h = new ViewHold();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_layout, null);
				h.tv_title = (TextView) convertView.findViewById(R.id.tv1);

				convertView.setTag(h);
			} else {
				h = (ViewHold) convertView.getTag();
			}
			h.tv_title.setText(array.get(position).getGc_name());
			return convertView;
		}

		class ViewHold {
			TextView tv_title;
		}

	}

}
