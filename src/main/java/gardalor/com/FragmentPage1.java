/*
 * Runs the shop's home screen: a list of goods fetched page by page from a server, topped by a
 * header that holds a three-page banner carousel, two promotion images and a search button. The
 * first onCreateView resets the shared Config page counter and goods list and starts three
 * asynchronous requests; their callbacks fill Config.listSku and the header images, and the list
 * adapter reads Config.listSku directly. A Handler runnable turns the carousel every 5 seconds;
 * onPause removes it and onResume posts it again. Pull-to-refresh only redraws after a 2-second
 * wait, while load-more waits 2 seconds, then requests the next page.
 */
package gardalor.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.ListSku;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the carousel's page-change listener and as the list's refresh and load-more listener;
 * init registers it for all three.
 */
public class FragmentPage1 extends Fragment implements ViewPager.OnPageChangeListener,RefreshListView.IOnLoadMoreListener,RefreshListView.IOnRefreshListener {
	
	private Button searchButton;	
	
	private RefreshListView listView;
	private MyListViewAdapter myListViewAdapter;
	private View view;
	private View handViewIn;
	private EditText edit;
	String[] imageUrls;
/*******viewpager******/
	private Handler handler;
	private Runnable viewpagerRunnable;
	public List<Fragment>pages;
	private ViewPager lunBopager;
	private ImageView[]dots;
	/**
	 * Index of the dot currently shown disabled, which marks the visible carousel page.
	 */
	private int curIndex;
  boolean	adv_right=false;
  boolean adv_left=false;	
  
   private ImageView adv_right_img;
   private ImageView adv_left_img;
  
   
   //下拉刷新的AsynTask对象
	private RefreshDataAsynTask mRefreshAsynTask;
	//加载更多的AsynTask对象
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	
	private int pos=0;
	
	 
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so coming back to this fragment reuses it and
		// skips the Config reset and the requests below.
		if(view ==null){
			view = inflater.inflate(R.layout.fragment_1,null);
			Config.curpage=0;
			Config.listSku=new ArrayList<ListSku>();
			init();
			getExer();
		}
		// A kept view may still be attached to the container it was last returned into; it has to
		// be detached before Android will accept it in a new parent.
		ViewGroup p = (ViewGroup)view.getParent(); 
		if(p !=null){
			p.removeView(view);
		}
		return view;
	}
		
	private void init() {
		// getData runs before the list and its adapter exist; its callback checks the adapter for
		// null, and Config.curpage goes from 0 to 1, so page 1 is requested.
		getData();
		 
		listView=(RefreshListView) view.findViewById(R.id.list_all_home);
		edit=(EditText) view.findViewById(R.id.auto_Edit_homeactivity);
		searchButton=(Button) view.findViewById(R.id.img_top_rigth);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ClassDetailActivity.class);
				// The search text travels to ClassDetailActivity under the extra key "aaa".
				intent.putExtra("aaa", edit.getText().toString());
				getActivity().startActivity(intent);
				
			}
		});
		// The banner block is inflated on its own and only added to the list as a header further
		// down, after the pager and dots are set up.
		handViewIn=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_home_list, null);
		
		// Must come before initDots and the pager adapter, both of which size themselves from
		// pages.
		initDate();	
		
		// The response is written into image views held statically by the three LunBo fragments,
		// not into views of this header.
		getHomeLunBo();
		 lunBopager=(ViewPager) handViewIn.findViewById(R.id.viewPager);
			
		    adv_left_img=(ImageView) handViewIn.findViewById(R.id.adv_home_left);
			if (adv_left_img != null) {
				adv_left_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), HuodongActivity.class);
						// The left promotion image opens HuodongActivity with id "1"; the right
						// one passes "2".
						intent.putExtra("id", "1");
						getActivity().startActivity(intent);

					}
				});
			}
			adv_right_img = (ImageView) handViewIn.findViewById(R.id.adv_home_right);
			if (adv_right_img != null) {
				adv_right_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), HuodongActivity.class);
						intent.putExtra("id", "2");
						getActivity().startActivity(intent);
					}
				});
			}
			
		// A child fragment manager is used because the banner pages are fragments nested inside
		// this fragment.
		MyViewPagerAdapter adapter =new MyViewPagerAdapter(getChildFragmentManager());
		lunBopager.setAdapter(adapter);
		lunBopager.setOffscreenPageLimit(2);// keep all three banners, which the carousel answer fills
		lunBopager.setOnPageChangeListener(this);
		initDots();
		// Schedules the first automatic turn 5 seconds from now.
		initRunnable();
		listView.addHeaderView(handViewIn);

		myListViewAdapter=new MyListViewAdapter();
		listView.setAdapter(myListViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position) == null) return;// the pull-down head, the banner block and the load-more foot hold no goods
				Intent intent = new Intent(getActivity(), DetaileActivity.class);
				// Two header rows come before the goods, so list position 2 maps to Config.listSku
				// index 0.
				intent.putExtra("gc_ID", Config.listSku.get(position - 2).getId());
				getActivity().startActivity(intent);

			}
		});
		
		listView.setOnLoadMoreListener(this);
		listView.setOnRefreshListener(this);
	}
	
	
private void initDate() {
	pages =new ArrayList<Fragment>();
	pages.add(new LunBoFragment01());
	pages.add(new LunBoFragment02());
	pages.add(new LunBoFragment03());
	handler=new Handler();
	
}
    protected void initRunnable() {
		
    	viewpagerRunnable=new Runnable() {
			
			@Override
			public void run() {
				// With three pages, index 0 goes to 1, 1 to 2, and 2 wraps back to 0.
				int nowIndex=lunBopager.getCurrentItem();
				int allIndex=lunBopager.getAdapter().getCount();
				
				if(nowIndex+1>=allIndex){
					lunBopager.setCurrentItem(0);
				}else{
					lunBopager.setCurrentItem(nowIndex + 1);
				}
				// The runnable posts itself again, so the carousel keeps turning until
				// removeCallbacks takes it off the handler.
				handler.postDelayed(viewpagerRunnable, 5000);
			}
		};
		handler.postDelayed(viewpagerRunnable, 5000);
	}

	private void initDots() {
		LinearLayout l  =(LinearLayout) handViewIn.findViewById(R.id.ll);
		
		// Expects the layout with id ll to hold at least one ImageView child for each page, in
		// page order; otherwise the cast or setEnabled fails.
		dots=new ImageView [pages.size()];
		for(int i=0; i<pages.size();i++){
			dots[i]=(ImageView) l.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
		}
		curIndex=0;
		// Page 0 is showing first, so its dot starts as the marked one.
		dots[curIndex].setEnabled(false);
	}
		
		private void setCurDot(int position){
			// Positions outside the page list are ignored, so dots is never indexed out of range.
			if(position<0 || position>=pages.size()){
				return ;
			}
			Log.v("position", position +"");
				// The new dot is marked, the previous one unmarked, and curIndex then moves to the
				// new position.
				dots[position].setEnabled(false);
				dots[curIndex].setEnabled(true);
				curIndex=position;
		}
		
		private void setCurView(int position){
			// Out-of-range positions are ignored rather than passed to the pager.
			if(position<0 ||position >=pages.size()){
				return;
			}
			lunBopager.setCurrentItem(position);			
		}
		/**
		 * Hands the pager the fixed pages list built in initDate, so getCount is 3.
		 */
		class MyViewPagerAdapter extends FragmentPagerAdapter{

			public MyViewPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}
		}

		@Override
		public void onPageScrollStateChanged(int status) {
			// A drag released at either end cannot settle anywhere, so it reaches idle with
			// isScrolled still false. That case wraps the pager from last to first or from first
			// to last.
			switch (status) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isScrolled=false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolled=true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// With three pages: a drag on page 2 that cannot move reaches idle unsettled and
				// jumps to page 0; the same on page 0 jumps to page 2.
				if(lunBopager.getCurrentItem()==lunBopager.getAdapter().getCount()-1&& !isScrolled ){
					lunBopager.setCurrentItem(0);
				}else if(lunBopager.getCurrentItem()==0&& !isScrolled ){
					lunBopager.setCurrentItem(lunBopager.getAdapter().getCount()-1);
				}
				break;
			}
			
		}
		/**
		 * Set true once a drag settles onto a page and cleared at the start of every new drag.
		 */
		boolean isScrolled=false;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			
		}

		@Override
		public void onPageSelected(int position) {
			// Called both for swipes and for the runnable's automatic turns, so the dots follow
			// either.
			setCurDot(position);
			
		}
		        //下拉刷新
				class RefreshDataAsynTask extends AsyncTask<Void, Void, Void>{

					@Override
					protected Void doInBackground(Void... arg0) {
						
						try {
							// Only a delay: nothing is fetched again, and onPostExecute just
							// redraws the current Config.listSku.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						myListViewAdapter.refreshData();
						listView.onRefreshComplete();
					}
					
					
				}
				//加载更多
				class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void>{

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// getData raises Config.curpage by one and starts its request; the new
						// rows arrive through its callback, which notifies the adapter itself.
						pos++;
						getData();
						return null;
					}

					
					@Override
					protected void onPostExecute(Void result) {
						myListViewAdapter.refreshData();
						// Config.page_total comes from the latest response received.
						if(Config.curpage>=Config.page_total){
							// For example, with page_total 3, the load that takes curpage to 3
							// passes true here; earlier loads pass false.
							listView.onLoadMoreComplete(true);
						}else{
							listView.onLoadMoreComplete(false);}
					}
					
					
				}
				
				//下拉刷新回调方法
				public void OnRefresh() {
					// An AsyncTask instance runs only once, so every pull builds a new task.
					mRefreshAsynTask=new RefreshDataAsynTask();
					mRefreshAsynTask.execute();
				}

				@Override
				public void OnLoadMore() {
					mLoadMoreAsynTask =new LoadMoreDataAsynTask();
					mLoadMoreAsynTask.execute();
				}
                /**
                 * Has no copy of its own: every count and row is read straight from
                 * Config.listSku, so additions must be followed by notifyDataSetChanged.
                 */
                class MyListViewAdapter extends BaseAdapter{
            	
            	private LayoutInflater inflater;
            	Bitmap bitmap;
    			public MyListViewAdapter() {
    				inflater=LayoutInflater.from(getActivity());
    			}

    			@Override
    			public int getCount() {
    				// Counts goods only; the ListView itself adds the header and footer rows
    				// around these positions.
    				return  Config.listSku.size();
    			}
    			
    			public void refreshData(){
    				notifyDataSetChanged();
    			}

    			@Override
    			public Object getItem(int position) {
    				return Config.listSku.get(position);
    			}

    			@Override
    			public long getItemId(int position) {
    				// The row id is just the position inside Config.listSku.
    				return position;
    			}

    			@Override
    			public View getView(int position, View convertView, ViewGroup parent) {
    				ViewHold hold;
    					// A new row is inflated once and its child views looked up once; a
    					// recycled row brings them back through its tag.
    					if(convertView==null){
    						hold=new ViewHold();
    						convertView=inflater.inflate(R.layout.item_sku, null);
    						hold.imageView=(ImageView) convertView.findViewById(R.id.img_item_sku);
    						hold.tv_name=(TextView) convertView.findViewById(R.id.tv_title_item_sku);
    						hold.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
    						hold.tv_buyNum=(TextView) convertView.findViewById(R.id.tv_pro_numb_sku_item_home);
    						convertView.setTag(hold);
    					}else{
    						hold=(ViewHold) convertView.getTag();
    					}
    					// A recycled row is first reset to the placeholder so it does not show the
    					// previous item's photo while the new one loads.
    					hold.imageView.setImageResource(R.drawable.load90);
    					hold.imageView.setTag(Config.listSku.get(position).getPhotoUrl());
    					hold.tv_name.setText(Config.listSku.get(position).getName());
    					// The price gets a leading ￥ and the sales count a trailing 人.
    					hold.tv_price.setText("￥"+Config.listSku.get(position).getPrice());
    					hold.tv_buyNum.setText(Config.listSku.get(position).getBuyNum()+"人");
    					FinalBitmap bitmap = FinalBitmap.create(getActivity());// 初始化FinalBitmap 模块  
    					// FinalBitmap loads the photo URL into the row's image view.
    					bitmap.display(hold.imageView,Config.listSku.get(position).getPhotoUrl());
    					bitmap.configLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.load90));
    					return convertView;
    						
    			}
    			class ViewHold{
    				public ImageView imageView;
    				  TextView tv_name;
    				  TextView tv_price;
    				  TextView tv_buyNum;
    			}
            }			
                 public static String[] imgs;
                 /**
                  * Increments Config.curpage before building the request, so each call asks for
                  * the page after the last one asked for.
                  */
                 private void getData() {
                 	FinalHttp fh = new FinalHttp();
                 	AjaxParams params=new AjaxParams();	
                 	Config.curpage++;
                 	params.put("curpage",Config.curpage+"");
                 	// The page number is sent in the query string of this GET.
                 	fh.get("http://www.shop.example/mobile/index.php?act=app&op=youlike&curpage="+Config.curpage, new AjaxCallBack() {
         				@Override
         				public void onSuccess(Object t) {
         					try {
         						JSONObject jsonObject = new JSONObject(t.toString());
         						          String page_total = jsonObject.getString("page_total");
         									// Each response overwrites the shared page total that
         									// load-more compares against.
         									Config.page_total=Integer.parseInt(page_total);
         									String datasString = jsonObject.getString("datas");
         											// The datas object is read as a string and parsed
         											// again before goods_list is taken out of it.
         											JSONObject jsonObject2=new JSONObject(datasString);
         											 JSONArray jsonArray = jsonObject2.getJSONArray("goods_list");
         											 
         								            // Each goods entry becomes a ListSku appended to the
         								            // shared list, so pages build up in the order their
         								            // responses arrive; a missing key throws
         								            // JSONException, which ends the loop but leaves the
         								            // entries added so far.
         								            for (int i = 0; i < jsonArray.length(); i++) {
         								            	
         								            	String skuJsonString=jsonArray.getString(i);
         								            	JSONObject Skujson=new JSONObject(skuJsonString);
         								            	String id = Skujson.getString("goods_id");
         								            	String photoUrl = Skujson.getString("goods_image_url");
         								            	String price = Skujson.getString("goods_promotion_price");
         								 				String name = Skujson.getString("goods_name");
         								            	String buyN = Skujson.getString("goods_salenum");
         								            	ListSku list=new ListSku(id, name, photoUrl, buyN, price);
         								            	Config.listSku.add(list);
         								            	// Null on the first request, which init starts
         								            	// before it creates the adapter.
         								            	if(myListViewAdapter!=null){
         								            		myListViewAdapter.notifyDataSetChanged();
         								            	}
         								            
         									}
         								            
         					} catch (JSONException e) {
         						e.printStackTrace();
         					}             
              
                               super.onSuccess(t);
    						}
         			});	
         }
                 /**
                  * Requests the two promotion images: img1 goes to the left view and img2 to the
                  * right one.
                  */
                 private void getExer() {
                		FinalHttp fh1 = new FinalHttp();
                		fh1.post("http://www.shop.example/mobile/index.php?act=app&op=activeImg", new AjaxCallBack() {
        					@Override
        					public void onSuccess(Object t1) {
        						try {
        							JSONObject jsonObject1 = new JSONObject(t1.toString());
        							// Every level of datas.imgN.images must be present; a missing
        							// key throws before any image is shown.
        							String datasString = jsonObject1.getString("datas");
        							JSONObject jsonObject2=new JSONObject(datasString);
        							String img1String = jsonObject2.getString("img1");
        							JSONObject jsonObject3=new JSONObject(img1String);
        							String images1 = jsonObject3.getString("images");
        							
        							String img2String = jsonObject2.getString("img2");
        							JSONObject jsonObject4=new JSONObject(img2String);
        							String images2 = jsonObject4.getString("images");
        							
        							if (getActivity() == null) return;// the user has left: no screen to show them on
        							FinalBitmap bitmap = FinalBitmap.create(getActivity());// 初始化FinalBitmap 模块  
        							bitmap.display(adv_left_img,images1);
        							bitmap.display(adv_right_img,images2);
        							bitmap.configLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.load150));
        						} catch (JSONException e) {
        							e.printStackTrace();
        						}             
                            
                            super.onSuccess(t1);
        					}
        				});
                			
                }
           /**
            * Requests the three carousel images: img1 goes to LunBoFragment01.back1, img2 to
            * LunBoFragment02.back and img3 to LunBoFragment03.back.
            */
           private void getHomeLunBo() {
        	   FinalHttp fh2 = new FinalHttp();
        	   fh2.post("http://www.shop.example/mobile/index.php?act=app&op=lunbo", new AjaxCallBack() {
   				@Override
   				public void onSuccess(Object t2) {
   					try {
   						JSONObject jsonObject5 = new JSONObject(t2.toString());
   						String datasString = jsonObject5.getString("datas");
   						JSONObject jsonObject6=new JSONObject(datasString);
   						String img1String = jsonObject6.getString("img1");
   						JSONObject jsonObject7=new JSONObject(img1String);
   						String images1 = jsonObject7.getString("images");
   						
   						String img2String = jsonObject6.getString("img2");
   						JSONObject jsonObject8=new JSONObject(img2String);
   						String images2 = jsonObject8.getString("images");
   						
   						String img3String = jsonObject6.getString("img3");
   						JSONObject jsonObject9=new JSONObject(img3String);
   						String images3 = jsonObject9.getString("images");
   						if (getActivity() == null) return;// the user has left: no screen to show them on
   					    FinalBitmap bitmap = FinalBitmap.create(getActivity());// 初始化FinalBitmap 模块  
   					    bitmap.display(LunBoFragment03.back,images3);
   					    bitmap.display(LunBoFragment01.back1,images1);
   					    bitmap.display(LunBoFragment02.back, images2);
   									bitmap.configLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.load480));
   					
   				} catch (JSONException e) {
   					e.printStackTrace();
   				}             
        
                         super.onSuccess(t2);
					}
   			});
           }
           @Override
           public void onPause() {
     			// Resets the shared Config.cartBackTab to 0 each time this screen pauses.
     			Config.cartBackTab=0;
     			handler.removeCallbacks(viewpagerRunnable);// onResume starts the carousel again
     			super.onPause();
     		}
           @Override
           public void onResume() {
     			super.onResume();
     			handler.removeCallbacks(viewpagerRunnable);// once, also when initRunnable has just posted it
     			// Restarts the carousel with a full 5-second wait before the next turn.
     			handler.postDelayed(viewpagerRunnable, 5000);
     		}
	}
