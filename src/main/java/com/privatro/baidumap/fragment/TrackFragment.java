/*
 * Shows the user's terminals as a selectable grid, loading them page by page from a SOAP service
 * and filtering them through a server-side search. onCreateView builds the first query, and
 * queryServer polls WebService.getData on a timer, storing the first reply in soapObject and
 * signalling trackHandler. parseData turns such a reply into Car objects, stores them in mainApp
 * and wires the host activity's sort, search and clear controls through searchTerminal. Tapping a
 * cell toggles a position-keyed selection in hashMap and mirrors the chosen cars in newList;
 * clearSelection empties both whenever the rows behind the grid change. Stopping at the bottom of
 * the grid requests the next page, and a completed search turns that paging off until the search
 * box is cleared.
 */
package com.privatro.baidumap.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.privatro.baidumap.R;
import com.privatro.baidumap.adapter.TrackAdapter;
import com.privatro.baidumap.handler.TrackHandler;
import com.privatro.baidumap.main.AddTerminalActivity;
import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.main.MainTabActivity;
import com.privatro.baidumap.main.TrackMapActivity;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.model.SettingElement;
import com.privatro.baidumap.net.WebService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class TrackFragment extends Fragment implements AbsListView.OnScrollListener {
	public final String TAG = "TrackFragment";
	private TrackAdapter adapter = null;
	private MainApplication mainApp = MainApplication.getInstance();
	/**
	 * username and pwd are read once, when the fragment is constructed, and every request reuses
	 * them.
	 */
	private final String username = mainApp.getUserName();
	private final String pwd = mainApp.getMd5pwd();
	private TrackHandler trackHandler = null;
	/**
	 * Grid positions that are selected; true means the cell is highlighted.
	 */
	public SparseBooleanArray hashMap = null;
	private List<Car> carList = null;
	/**
	 * Cars the user selected; the same list object is passed to mainApp.setNewList in onCreateView
	 * and on each click.
	 */
	public List<Car> newList = null;
	public SettingElement se = null;
	/**
	 * Reused buffer for search results; after a search, carList points at this same list.
	 */
	private List<Car> newCarList = new ArrayList<Car>();
	/**
	 * Allows scroll paging; getSearchTerm clears it, and emptying or clearing the search box sets
	 * it again.
	 */
	private boolean flag = true;
	public static View search;
	private ImageView ib_searchtext_delete;
	public EditText parent_text;
	public View view;
	/**
	 * Latest non-null getData reply, written on a worker thread just before Query_Parse is sent.
	 */
	public SoapObject soapObject = null;
	/**
	 * Index of the last page requested; the offset sent to the server is currentPage * pageSize.
	 */
	private int currentPage = 0;
	/**
	 * Rows per page, kept as text for SettingElement and parsed with Integer.valueOf wherever
	 * arithmetic needs it.
	 */
	private String pageSize = "48";
	/**
	 * Total row count reported by the server, which decides whether another page is worth
	 * requesting.
	 */
	private int totleCount;
	private long scrollId;

	public TrackFragment() {
		super();
	}

	public static ListView list = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler must exist before queryServer runs, because queryServer posts to it at once.
		trackHandler = new TrackHandler(this);
		//加载数据
		se = new SettingElement(pageSize, currentPage + "", "0", mainApp.getUserID(), "tname asc", "");
		hashMap = new SparseBooleanArray();
		carList = new ArrayList<Car>();
		newList = new ArrayList<Car>();
		mainApp.setNewList(newList);

		view = inflater.inflate(R.layout.bcx_track, container, false);
		setupView(view);
		queryServer(se);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

	}

	@SuppressLint("NewApi")
	private void setupView(View view) {
		GridView mygv = (GridView) view.findViewById(R.id.mygridview);
		// The adapter and scroll listener are set only once; later calls from setHouseListView
		// just rebind the data and the click listener.
		if (adapter == null) {
			adapter = new TrackAdapter(this);
			mygv.setAdapter(adapter);
			mygv.setOnScrollListener(this);
		}
		adapter.setDatas(this.carList);
		adapter.notifyDataSetChanged();

		mygv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// Selection is keyed by grid position, not by car, so it is cleared whenever the
				// grid's list is replaced.
				boolean stauts = hashMap.get(position);
				hashMap.put(position, !stauts);
				// 点击item时收起软键盘

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(parent_text.getWindowToken(), 0);
				}
				// stauts is the state before this tap, so false means the tap selects the cell.
				if (!stauts) {
					v.setBackgroundColor(Color.parseColor("#F9D090"));
					// 装所有选中的车
					newList.add(carList.get(position));
					// 把选中的车保存到mainApp
					mainApp.setNewList(newList);
				} else {
					v.setBackgroundResource(R.drawable.child_list_bg);
					// 点击事件是true,那么新集合就添加对应位置的对象,否则把那个对象去掉;
					newList.remove(carList.get(position));
					mainApp.setNewList(newList);
				}
			}
		});
	}

	public void queryServer(final SettingElement se) {
		if (se == null) {
			if (Constant.isDebug) {
				Log.v(TAG, "element is null");
			}
		} else {

			// Query_Start is sent on the caller's thread, before any polling starts.
			trackHandler.sendEmptyMessage(ProcessStatus.Query_Start);
			final Timer timer = new Timer();
			// Polls immediately and then every 3000 ms, each tick running the request on its own
			// thread. The first non-null reply sends 1005 and stops the timer.
			timer.schedule(new TimerTask() {
				// index counts the ticks of this query, and done marks that a reply was accepted;
				// both live in the one TimerTask, so every worker thread of the query shares them.
				int index = 0;
				boolean done;

				@Override
				public void run() {
					index++;
					System.out.println("index:" + index);
					
					new Thread(new Runnable() {/*子线程(查询结束后显示在handler中)*/

						@Override
						public void run() {
							
							SoapObject reply = WebService.getData(username, pwd,
									se, 3);
							// Only the first reply of this query is parsed; a slower request
							// from an earlier tick that lands after it is dropped.
							synchronized (timer) {
								if (done) {
									return;
								}
								if (reply != null) {
									done = true;
									soapObject = reply;
									trackHandler.sendEmptyMessage(ProcessStatus.Query_Parse);
									timer.cancel();
								}
								// Once the third tick has run (index 3, about 6000 ms after the
								// start), a worker reaching this check sends no_data and stops the
								// timer; threads that have already started still finish their
								// requests.
								if (index > 2) {
									trackHandler.sendEmptyMessage(ProcessStatus.no_data);

									timer.cancel();
								}
							}

						}
					}).start();
					
				}
			}, 0, 3000);
		}

	}

	public void parseData(SoapObject soapObject2) {
		// Each reply replaces carList rather than appending to it, so a later page shows only its
		// own rows. Positions change as a result, which is why the selection is cleared.
		carList.clear();
		clearSelection();
		

		// Rows sit two levels down (reply, then property 0, then property 0); each SoapObject
		// child is one row, and children of any other type are skipped.
		SoapObject so = (SoapObject) soapObject2.getProperty(0);
		SoapObject so0 = (SoapObject) so.getProperty(0);
		int pCount = so0.getPropertyCount();

		for (int i = 0; i < pCount; i++) {
			Object proInfo = so0.getProperty(i);

			if (proInfo instanceof SoapObject) {
				SoapObject so1 = (SoapObject) proInfo;
				Car car = new Car();

				car.setT_id(so1.getProperty("t_id").toString());
				car.setVip_id(so1.getProperty("vip_id").toString());
				car.settName(so1.getProperty("tName").toString());
				car.setCarImg(so1.getProperty("carImg").toString());
				car.setSn(so1.getProperty("sn").toString());
				car.setAddtime(so1.getProperty("addtime").toString());
				car.setEndtime(so1.getProperty("endtime").toString());
				String addr = so1.getProperty("address").toString();
				// An empty address element prints as "anyType{}", so it is shown as 未上线 instead.
				if (addr.equals("anyType{}")) {
					addr = "未上线";
				}
				car.setAddress(addr);
				car.setSpe(so1.getProperty("spe").toString());
				car.setDir(so1.getProperty("dir").toString());
				car.setGpstime(so1.getProperty("gpstime").toString());
				car.setStoptime(so1.getProperty("stoptime").toString());
				car.setModel(so1.getProperty("model").toString());
				car.setGpssig(so1.getProperty("gpssig").toString());
				car.setGsmsing(so1.getProperty("gsmsig").toString());
				car.setCtrl(so1.getProperty("ctrl").toString());
				car.setStat(so1.getProperty("stat").toString());
				car.setTotalCount(so1.getProperty("totalCount").toString());
				car.setMino(so1.getProperty("mino").toString());
				car.setMaxo(so1.getProperty("maxo").toString());
				car.setRanges(so1.getProperty("ranges").toString());
				car.setLon(so1.getProperty("lon").toString());
				car.setLat(so1.getProperty("lat").toString());
				car.setBlng(so1.getProperty("blng").toString());
				car.setBlng1(so1.getProperty("blng1").toString());
				car.setBlat(so1.getProperty("blat").toString());
				car.setBlat1(so1.getProperty("blat1").toString());
				car.setNowTime(so1.getProperty("nowtime").toString());
				car.setJzsta(so1.getProperty("jzsta").toString());
				car.setVersions(so1.getProperty("versions").toString());
				car.setComm(so1.getProperty("comm").toString());
				
				// This is overwritten on each row, so the last row's totalCount decides paging; a
				// non-numeric value throws NumberFormatException.
				totleCount = Integer.parseInt(so1.getProperty("totalCount").toString());
				
				// Keeps one car per sn: an earlier row with the same sn is dropped, so the later
				// row wins.
				for (int j = 0; j < carList.size(); j++) {
					if(car.getSn().equals(carList.get(j).getSn())){
						carList.remove(carList.get(j));
					}
				}
				carList.add(car);
			}
		}
		// mainApp keeps this list as the unfiltered source that onTextChanged restores when the
		// search box empties.
		mainApp.setCarList(carList);
		trackHandler.sendEmptyMessage(ProcessStatus.Query_Completed);
		// The sort and search controls are wired only when rows exist; an empty result instead
		// offers to bind a device.
		if (carList.size() > 0) {
			searchTerminal();
		}else{
			MainTabActivity activity=(MainTabActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("提示")
			.setMessage("检查到您还未绑定设备,现在是否绑定?")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					// Opens the add-terminal screen with listPrevious set, then closes the host
					// activity.
					Intent _intent = new Intent(getActivity(), AddTerminalActivity.class);
					_intent.putExtra("listPrevious", true);
					startActivity(_intent);
					getActivity().finish();
				}
			}).setNegativeButton("取消",
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			// The dialog can be left only through its two buttons.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 只有一辆车且首次进入时,直接跳转到地图界面查看这辆车
	 */
	public void goTrack() {
		// getArguments() must be non-null here. For the three address texts below the list stays
		// on screen; for any other address the car is added to newList and the map screen replaces
		// the host activity.
		boolean firstFlag = getArguments().getBoolean("firstFlag");
		if (carList.size() == 1 && firstFlag) {
			Car car = carList.get(0);
			if("待机未上线".equals(car.getAddress()) || "设备已过期".equals(car.getAddress()) || "电压不符".equals(car.getAddress())){
				return;
			}else{
				newList.add(car);
				Intent mTrack = new Intent(getActivity(), TrackMapActivity.class);
				mTrack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mTrack);	
				getActivity().finish();
			}
		}
	}

	private void searchTerminal() {
		// The host must be a MainTabActivity; when the fragment is detached, getActivity() is null
		// and nothing is wired.
		final MainTabActivity ta = ((MainTabActivity) getActivity());
		if (ta != null) {
			// 切换按时间/按名称排序
			ta.findViewById(R.id.titleSave).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The button text names the order the next tap applies. 按时间排序 sorts by
							// addtime, newest first, and relabels the button 按名称排序; any other text
							// sorts by tName ascending and relabels it back.
							if("按时间排序".equals(ta.titleSave_btn.getText())){
								ta.titleSave_btn.setText("按名称排序");
								Collections.sort(carList,new Comparator<Car >(){
									@Override
									public int compare(Car lhs, Car rhs) {
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
										int compareTo = 0;
										Date date;
										try {
											date = sdf.parse(lhs.getAddtime());
											Calendar cl = Calendar.getInstance();
											cl.setTime(date);
											
											Date date1;
											date1 = sdf.parse(rhs.getAddtime());
											Calendar cl2 = Calendar.getInstance();
											cl2.setTime(date1);
											// cl2.compareTo(cl) compares rhs to lhs, which gives
											// descending order: if rhs is later, the result is
											// positive and rhs sorts first. An unparseable addtime
											// leaves the result at 0, so that pair counts as
											// equal.
											compareTo = cl2.compareTo(cl);
										} catch (ParseException e) {
											e.printStackTrace();
										}
											return compareTo;
									}
								});
								adapter.setDatas(carList);
								adapter.notifyDataSetChanged();
								// Sorting moves cars between positions, so a position-keyed
								// selection would otherwise point at the wrong cars.
								clearSelection();
							}else{
								ta.titleSave_btn.setText("按时间排序");
								
								Collections.sort(carList,new Comparator<Car>(){

									@Override
									public int compare(Car lhs, Car rhs) {
										return lhs.gettName().compareTo(rhs.gettName());
									}
									
								});
								adapter.setDatas(carList);
								adapter.notifyDataSetChanged();
								clearSelection();
							}
						
						}
					});
			
			
			parent_text = (EditText) ta.findViewById(R.id.parent_text);
			ib_searchtext_delete = (ImageView) ta
					.findViewById(R.id.ib_searchtext_delete);
			Button search_ok = (Button) ta.findViewById(R.id.search_ok);

			ib_searchtext_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent_text.setText("");
					// Clearing the box also re-enables scroll paging.
					flag = true;
				}
			});

			// 点击按钮查询终端
			search_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String search = parent_text.getText().toString();// 搜索内容
					// Empty search text sends no request.
					if (!"".equals(search)) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								trackHandler.sendEmptyMessage(ProcessStatus.start_search);
								SoapObject so = WebService.selTerm(username,
										pwd, search, mainApp.getUserID());
								if (so != null) {
									// The raw reply is passed to the handler in msg.obj with
									// over_search.
									Message msg = trackHandler.obtainMessage();
									msg.obj = so;
									msg.what = ProcessStatus.over_search;
									trackHandler.sendMessage(msg);

									SoapObject so0 = (SoapObject) so
											.getProperty(0);
									SoapObject so1 = (SoapObject) so0
											.getProperty(0);
									// An empty result element sends over_search first and then
									// search_fail.
									if ("anyType{}".equals(so1.toString())) {
										trackHandler.sendEmptyMessage(ProcessStatus.search_fail);
									}
								} else {
									trackHandler.sendEmptyMessage(ProcessStatus.search_fail);
								}
							}
						}).start();

					}
				}
			});

			// 编辑框搜索事件
			parent_text.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every edit points carList back at mainApp's stored list, undoing the alias
					// to the search results. The grid itself is rebound only when the text becomes
					// empty.
					carList = mainApp.getCarList();
					if (s.length() > 0) {
						ib_searchtext_delete.setVisibility(View.VISIBLE);
					} else {
						ib_searchtext_delete.setVisibility(View.GONE);
						carList = mainApp.getCarList();
						adapter.setDatas(carList);
						adapter.notifyDataSetChanged();
						clearSelection();
						flag = true;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}
	
	

	/**
	 * Builds Car rows from a search reply with the same nesting as parseData. Unlike parseData, it
	 * sets no totalCount, leaves totleCount untouched and keeps rows with duplicate sn values. The
	 * results become both the grid's data and carList.
	 */
	public List<Car> getSearchTerm(SoapObject so){
		newCarList.clear();
		SoapObject so0 = (SoapObject) so.getProperty(0);
		SoapObject so1 = (SoapObject) so0.getProperty(0);
		
		int pCount = so1.getPropertyCount();

		for (int i = 0; i < pCount; i++) {
			Object proInfo = so1.getProperty(i);

			if (proInfo instanceof SoapObject) {
				SoapObject so2 = (SoapObject) proInfo;
				Car car = new Car();

				car.setT_id(so2.getProperty("t_id").toString());
				car.setVip_id(so2.getProperty("vip_id").toString());
				car.settName(so2.getProperty("tName").toString());
				car.setCarImg(so2.getProperty("carImg").toString());
				car.setSn(so2.getProperty("sn").toString());
				car.setAddtime(so2.getProperty("addtime").toString());
				car.setEndtime(so2.getProperty("endtime").toString());
				String addr = so2.getProperty("address").toString();
				if (addr.equals("anyType{}")) {
					addr = "未上线";
				}
				car.setAddress(addr);
				car.setSpe(so2.getProperty("spe").toString());
				car.setDir(so2.getProperty("dir").toString());
				car.setGpstime(so2.getProperty("gpstime").toString());
				car.setStoptime(so2.getProperty("stoptime").toString());
				car.setModel(so2.getProperty("model").toString());
				car.setGpssig(so2.getProperty("gpssig").toString());
				car.setGsmsing(so2.getProperty("gsmsig").toString());
				car.setCtrl(so2.getProperty("ctrl").toString());
				car.setStat(so2.getProperty("stat").toString());
				car.setMino(so2.getProperty("mino").toString());
				car.setMaxo(so2.getProperty("maxo").toString());
				car.setRanges(so2.getProperty("ranges").toString());
				car.setLon(so2.getProperty("lon").toString());
				car.setLat(so2.getProperty("lat").toString());
				car.setBlng(so2.getProperty("blng").toString());
				car.setBlng1(so2.getProperty("blng1").toString());
				car.setBlat(so2.getProperty("blat").toString());
				car.setBlat1(so2.getProperty("blat1").toString());
				car.setNowTime(so2.getProperty("nowtime").toString());
				car.setJzsta(so2.getProperty("jzsta").toString());
				car.setVersions(so2.getProperty("versions").toString());
				car.setComm(so2.getProperty("comm").toString());
				newCarList.add(car);
			}
		}
		
		carList = newCarList;
		// Scrolling the search results loads no page; clearing the search box allows it again.
		flag = false;
		
		adapter.setDatas(newCarList);
		adapter.notifyDataSetChanged();
		clearSelection();
		return newCarList;
	}

	/**
	 * Empties both forms of the selection together, so hashMap positions and newList cars stay in
	 * step; newList is the object passed to mainApp.setNewList.
	 */
	private void clearSelection() {
		hashMap.clear();
		newList.clear();
	}
	
	/**
	 * The carList argument is ignored; setupView rebinds the grid to the field carList and
	 * registers the click listener again.
	 */
	public void setHouseListView(List<Car> carList){
	    setupView(view);
	} 

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE){  
			System.out.println(view.getLastVisiblePosition() + "----" + view.getCount());
            if(view.getLastVisiblePosition()==(view.getCount()-1)){  
                // 当不滚动时  
                // 判断是否滚动到底部   
            	if(flag){
            		// currentPage advances on every idle stop at the bottom, even when no page is
            		// loaded. With totleCount 100: page 1 loads (100 > 48), page 2 loads (100 >
            		// 96), and page 3 does not (100 > 144 fails), while later stops keep
            		// incrementing.
            		currentPage++;
            			// A page is requested only while the server's total exceeds the rows of the
            			// pages requested so far and flag is set, and only once scrolling stops
            			// with the last item visible.
            			if(totleCount>currentPage*Integer.valueOf(pageSize)){
	            			onLoadData();
            			}
            	}
            }  
        } 
	}

	private void onLoadData() {
		System.out.println(currentPage+"----------------");
		// The offset is currentPage times 48, so page 2 sends "96"; the page size and ordering
		// match the first query.
		SettingElement se = new SettingElement(pageSize, (currentPage*Integer.valueOf(pageSize).intValue())+"", "0",
				mainApp.getUserID(), "tname asc", "");
		queryServer(se);
	}

	/**
	 * Left empty because paging reacts only to the idle scroll state.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}



}
