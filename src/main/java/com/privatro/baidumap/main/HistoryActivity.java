/*
 * Replays a vehicle's past route on a Baidu map, one point at a time, with a bubble showing speed,
 * direction, time and distance so far. On creation it takes the first car from the application,
 * centres the map on an offset-corrected position from the intent extras, and shows a dialog of
 * four time ranges; when opened from the track screen it queries at once instead. getHistory runs
 * the web-service call on a worker thread, getPasre appends each sample to the shared lists, and
 * the HistoryHandler is told of each stage by message. The play button posts LineRun on that
 * handler every 100 ms, and each step advances temp through p and redraws the bubble through
 * initPopview.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.privatro.baidumap.R;
import com.privatro.baidumap.handler.HistoryHandler;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Line;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.util.SystemUtil;
import com.privatro.baidumap.view.TitleView;
import com.privatro.baidumap.view.ZoomControlView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 显示历史回放信息图
 ****
 */
public class HistoryActivity extends Activity {

    private static final String TAG = "HistoryActivity";
    /**
     * The field initializers for username and pwd below read from this instance, so it has to be
     * assigned first; field declaration order keeps that true.
     */
    private MainApplication app = MainApplication.getInstance();
    /**
     * 地图控件
     ************
     */
    public MapView mMapView = null;
    /**
     * 地图缩放控制
     ****
     */
    public MapController mapController;
    /**
     * 叠加物组模型
     ****
     */
    public List<Overlay> Overlays;
    /**
     * 地图控制对象指针
     ****
     */
    public Projection projection;
    /**
     * 点对象模板
     ***
     */
    public View dotView;
    /**
     * 叠加物对象
     ***
     */
    public List<Overlay> overlays;

    /**
     * 获取车辆信息
     ***
     */
    private Car car;
    /**
     * 登录时用户名信息
     ***
     */
    private final String username = app.getUserName();
    /**
     * 登录时用户密码信息
     ***
     */
    private final String pwd = app.getMd5pwd();
    /**
     * 上次停车地址
     * **
     */
    public String addr;
    /**
     * 地图地址信息
     ****
     */
    public TextView address;
    /**
     * 状态信息
     * ****
     */
    public ArrayList<String> milArray, gpsArray, speArray, getArray;
    /**
     * Shallow copy of points, taken at the end of getPasre and emptied again before each new
     * query.
     */
    public ArrayList<GeoPoint> pArray;
    /**
     * 图标暂停按钮
     * ****
     */
    private Button btn_pasue = null;
    /**
     * Bound to R.id.ecar_detail in initView, then rebound to R.id.close_detail each time
     * initPopview builds a bubble.
     */
    private Button ecar_detail = null;
    /**
     * 0 means stopped and 1 means playing. The play listener toggles it, and both a new query and
     * the end of playback in LineRun set it back to 0.
     */
    public int flagPlay = 0;
    private Button btn_play;
    /**
     * Query range sent to the web service, as "date,start,end,date". The preset choices use
     * HH:mm:ss times and the custom dialog uses HH:mm.
     */
    public String dateTime = "";
    /**
     * 获取坐标点类集合
     * **
     */
    public ArrayList<GeoPoint> points;
    /**
     * 获取车速类集合
     * **
     */
    public ArrayList<String> speeds;
    /**
     * 查询显示车部署里程信息
     * **
     */
    public ArrayList<String> mileages;
    /**
     * 获取GPS时间
     * * *
     */
    public ArrayList<String> gpstimes;
    /**
     * 查询获取信息
     * ****
     */
    public ArrayList<String> getDirs;
    /**
     * Stored value for this car's terminal id; "True" selects the satellite view, and anything
     * else, including a missing value, selects the plain map.
     */
    String flag = "True";
    /**
     * 临时变量
     ***
     */
    public ArrayList<Line> line;
    /**
     * spe, dirs, gps and mile are read by initPopview at index temp - 1. This class only creates
     * and clears these lists, so whatever fills them must keep them aligned with p.
     */
    public ArrayList<String> s, spe, mile, gps, dirs;
    public ArrayList<String> gt;
    /**
     * Points that LineRun walks through and drawLine turns into a polyline; indexed through the
     * 1-based temp.
     */
    public ArrayList<GeoPoint> p;
    /**
     * mil is the distance in km between the current sample and the next one; m is the running
     * total shown in the bubble. m goes back to 0 on a new query, or when play is pressed after
     * playback has finished.
     */
    Float mil = 0F, m = 0F;

    /**
     * 维度
     ***
     */
    String lat = "";
    /**
     * 经度
     ***
     */
    String lon = "";

    /**
     * These four strings hold the offset values of the sample getPasre parsed last, and each
     * sample overwrites them.
     */
    String blng_value = "";
    String blng1_value = "";
    String blat_value = "";
    String blat1_value = "";
    /**
     * Runnable currently posted for playback. A new one is made on every play press, and
     * removeCallbacks only cancels the instance this field points to.
     */
    LineRun lineRun = null;
    /**
     * 1-based playback index into p. LineRun keeps stepping while temp <= p.size(), and p.size() +
     * 1 marks playback as past the end.
     */
    int temp = 1;
    /**
     * 用来判断是否再次更新view是里程信息
     ****
     */
    boolean isUpate = true;
    /**
     * Preferences named "CarGps". They hold the satellite flag under the car's terminal id, and
     * under "mode" the label the options menu shows.
     */
    private SharedPerenceHelper perenceHelper = null;
    /**
     * 历史回放的结束标志
     * *****
     */
    private String overFlag = "False";
    /**
     * 获取Handler
     * ****
     */
    private HistoryHandler historyHandler;
    /*
    存放时间、时速、状态信息
    * */
    public TextView tv_speed_val, tv_time_val, tv_stoptime_val = null;
    /*
    存放里程信息
    * */
    public TextView tv_running_val;
    /*
    存放点的时间、地址信息
    *
    * */
    private RelativeLayout rl_message = null;
    /**
     * 是否要更新视图
     * ***
     */
    private boolean focusFlag = true;
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Wraps the same time_list view that myDialog uses as its content. A tap on the map or the
     * back key dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * These three fields are rebound to new views each time the custom-range dialog is built, so
     * they always point at the dialog opened last.
     */
    private EditText et_starttime;
    private EditText et_endtime;
    private EditText et_date;

    /*
    显示更多时间选项
     */
    private View.OnClickListener showTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a date or time picker depending on which field was tapped, preset to the
            // current date or time, and writes the pick back into that field.
            int id = v.getId();
            switch (id) {
                case R.id.et_date: {
                    Calendar calendarDate = Calendar.getInstance();
                    DatePickerDialog dpd = new DatePickerDialog(HistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's month is zero-based, so 1 is added before
                            // SystemUtil.pad; a month index of 2, for example, is written as month
                            // 3.
                            et_date.setText(year + "-" + SystemUtil.pad(monthOfYear + 1) + "-" + SystemUtil.pad(dayOfMonth));
                            // Choosing a date resets the range to the whole day, so the start and
                            // end always refer to the new date.
                            et_starttime.setText("00:00");
                            et_endtime.setText("23:59");

                        }
                    }, calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH));
                    dpd.show();
                    break;
                }
                case R.id.et_starttime: {
                    Calendar calendarSTime = Calendar.getInstance();
                    TimePickerDialog ttd = new TimePickerDialog(HistoryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            et_starttime.setText(SystemUtil.pad(hourOfDay) + ":" + SystemUtil.pad(minute));
                        }
                    }, calendarSTime.get(Calendar.HOUR_OF_DAY), calendarSTime.get(Calendar.MINUTE), true);
                    ttd.show();
                    break;
                }
                case R.id.et_endtime: {
                    Calendar calendarETime = Calendar.getInstance();
                    TimePickerDialog ttd = new TimePickerDialog(HistoryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            et_endtime.setText(SystemUtil.pad(hourOfDay) + ":" + SystemUtil.pad(minute));
                        }
                    }, calendarETime.get(Calendar.HOUR_OF_DAY), calendarETime.get(Calendar.MINUTE), true);
                    ttd.show();
                    break;
                }
            }
        }
    };
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the last run reached the end, overFlag is "True", so playback restarts at the
            // first point with zero distance. After a pause it resumes from the current temp
            // instead.
            if (flagPlay == 0) {
                lineRun = new LineRun();
                if (overFlag.equals("True")) {
                    temp = 1;
                    m = 0F;
                }
                v.setBackgroundResource(R.drawable.history_stop);
                flagPlay = 1;
                // The first step runs after 100 ms, and from then on LineRun posts itself again.
                historyHandler.postDelayed(lineRun, 100);
            } else {
                v.setBackgroundResource(R.drawable.history_play);
                flagPlay = 0;
                // Pausing clears the end flag, so the next press resumes where playback stopped
                // instead of restarting.
                overFlag = "False";
                historyHandler.removeCallbacks(lineRun);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The shared map manager is created and initialised only once for the application, and
        // this happens before setContentView inflates the layout that holds the MapView.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new MainApplication.MyGeneralListener());
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.bcx_map);
        overridePendingTransition(R.anim.translucent_enter, R.anim.translucent_exit);
        SystemUtil.keepScreenOn(HistoryActivity.this, true);

        // Must exist before initView, which reads the satellite flag through it.
        perenceHelper = new SharedPerenceHelper(HistoryActivity.this, "CarGps");
        final TitleView titleView = (TitleView) findViewById(R.id.title_view2);
        titleView.setCenterText("历史回放");
        titleView.setRightImage(R.drawable.select_time);
        // Makes the play button visible, but its click listener is only attached later, in
        // playStop.
        titleView.findViewById(R.id.play).setVisibility(View.VISIBLE);
        ImageButton back = (ImageButton) titleView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity.this, MainTabActivity.class);
                intent.putExtra("firstFlag", false);
                // Assumes the launching intent carries extras; "previous" equal to "track" sends
                // the user back to the track map instead of the main tabs.
                if ("track".equals(getIntent().getExtras().getString("previous"))) {
                    intent = new Intent(HistoryActivity.this, TrackMapActivity.class);
                }
                startActivity(intent);
                // Stops the playback steps before the activity finishes, so no queued LineRun runs
                // against a finished activity.
                historyHandler.removeCallbacks(lineRun);
                finish();

            }
        });
        // The same inflated view becomes the content of both myDialog and popupWindow.
        final View time_list = getLayoutInflater().inflate(R.layout.bcx_seltime, null);
        final Dialog myDialog = new Dialog(HistoryActivity.this, R.style.MyDialog);
        myDialog.setContentView(time_list);
        // The range dialog shows as soon as the screen opens, and the right title button shows it
        // again later.
        myDialog.show();
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(false);
        titleView.setRightBtnClickListener(new TitleView.OnRightClickListener() {
            @Override
            public void onClickListener(View ImageButton) {
                myDialog.show();
            }
        });
        // Uses the first car in the application's list. It must be set before initView, which
        // reads car.getT_id().
        car = app.getNewList().get(0);
        initView();
        // Created after initView but before any getHistory call, since the worker thread sends
        // every status message through it.
        historyHandler = new HistoryHandler(HistoryActivity.this);
        dateTime = getIntent().getStringExtra("DateTime");
        Log.v(TAG, "sn" + car.getSn() + "时间:" + dateTime);
        popupWindow = new PopupWindow(time_list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_single_nor));
        ListView listView = (ListView) time_list.findViewById(android.R.id.list);
        // Four icons and four labels; list positions 0 to 3 match the cases in the item-click
        // switch below.
        int[] images = {R.drawable.history_01, R.drawable.history_02, R.drawable.history_03, R.drawable.history_04};
        String[] selectTime = {"今天线路", "昨天线路", "前天回放", "自定义线路"};
        MyAdapter adapter = new MyAdapter(images, selectTime);
        listView.setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        // Coming from the track screen, the range dialog is skipped and the DateTime extra is
        // queried directly.
        if ("track".equals(bundle.getString("previous"))) {
            if (myDialog != null)
                myDialog.dismiss();
            rl_message.setVisibility(View.VISIBLE);
            // Every query from this screen passes 2 as the index argument to the web service.
            getHistory(car, bundle.getString("DateTime"), 2);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private String gpstime;
            private String stoptime;
            private String starttime;
            private String endtime;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rl_message.setVisibility(View.VISIBLE);
                myDialog.dismiss();
                // Every list is cleared before a new query. getPasre only appends, so without this
                // a second route would be added onto the first. Old bubbles and overlays are
                // removed for the same reason, and playback stops and starts again from the first
                // point with no distance.
                speeds.clear();
                points.clear();
                gpstimes.clear();
                mileages.clear();
                getDirs.clear();
                line.clear();
                p.clear();
                speArray.clear();
                milArray.clear();
                gpsArray.clear();
                getArray.clear();
                pArray.clear();
                s.clear();
                spe.clear();
                mile.clear();
                gps.clear();
                dirs.clear();
                historyHandler.lastStop.clear();
                historyHandler.removeCallbacks(lineRun);
                temp = 1;
                m = 0F;
                flagPlay = 0;
                // The bubbles are child views of the map, not overlays, so they have to be removed
                // on their own before the overlays are cleared.
                if (popView != null)
                    mMapView.removeView(popView);
                if (dotView != null)
                    mMapView.removeView(dotView);
                mMapView.getOverlays().clear();
                switch (position) {
                    // Today from midnight to 23:59:59; a current date D gives
                    // "D,00:00:00,23:59:59,D".
                    case 0: {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(new Date());
                        dateTime = date + ",00:00:00,23:59:59," + date;
                        getHistory(car, dateTime, 2);
                        break;
                    }
                    case 1: {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        // Calendar.add rolls across month and year boundaries, so on the first of
                        // a month this gives the last day of the previous month.
                        cal.add(Calendar.DATE, -1);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(cal.getTime());
                        dateTime = date + ",00:00:00,23:59:59," + date;
                        getHistory(car, dateTime, 2);
                        break;
                    }
                    case 2: {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        cal.add(Calendar.DATE, -2);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(cal.getTime());
                        dateTime = date + ",00:00:00,23:59:59," + date;
                        getHistory(car, dateTime, 2);
                        break;
                    }
                    // Custom range. The dialog is prefilled by init and is 80% of the screen
                    // width.
                    case 3: {
                        final View selectedTime = getLayoutInflater().inflate(R.layout.select_time, null);
                        final Dialog mDialog = new Dialog(HistoryActivity.this, R.style.MyDialog);
                        mDialog.setContentView(selectedTime);
                        mDialog.setCancelable(true);
                        mDialog.setCanceledOnTouchOutside(false);
                        WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
                        // A screen 1080 px wide, for example, gives a dialog 864 px wide.
                        wl.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                        mDialog.getWindow().setAttributes(wl);
                        mDialog.show();
                        Button custom_cancle = (Button) selectedTime.findViewById(R.id.custom_cancel);
                        custom_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        Button custom_ok = (Button) selectedTime.findViewById(R.id.custom_ok);
                        // On OK, the dialog closes and the three fields are read as a date plus
                        // two HH:mm times, which are compared before any query is sent.
                        custom_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                et_date = (EditText) selectedTime.findViewById(R.id.et_date);
                                et_starttime = (EditText) selectedTime.findViewById(R.id.et_starttime);
                                et_endtime = (EditText) selectedTime.findViewById(R.id.et_endtime);
                                et_date.setOnClickListener(showTimeListener);
                                et_starttime.setOnClickListener(showTimeListener);
                                et_endtime.setOnClickListener(showTimeListener);
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                String date = et_date.getText().toString();
                                String time = et_starttime.getText().toString();
                                String time2 = et_endtime.getText().toString();
                                Date ftime1 = null, ftime2 = null;
                                try {
                                    ftime1 = sdf.parse(time);
                                    ftime2 = sdf.parse(time2);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Only a start strictly earlier than the end is accepted; 08:00 to
                                // 08:00 shows the start-time toast and sends no query.
                                if (ftime1.before(ftime2)) {
                                    dateTime = date + "," + time + "," + time2 + "," + date;
                                    getHistory(car, dateTime, 2);
                                } else {
                                    SystemUtil.showMessage(HistoryActivity.this, R.string.toast_history_stime);
                                }
                            }
                        });
                        // The fields have to be bound here, before init() runs, because init
                        // writes the prefilled values into them.
                        et_date = (EditText) selectedTime.findViewById(R.id.et_date);
                        et_starttime = (EditText) selectedTime.findViewById(R.id.et_starttime);
                        et_endtime = (EditText) selectedTime.findViewById(R.id.et_endtime);
                        et_date.setOnClickListener(showTimeListener);
                        et_starttime.setOnClickListener(showTimeListener);
                        et_endtime.setOnClickListener(showTimeListener);
                        init();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Prefills the custom dialog with a two-hour window that ends when the car last stopped: the
     * end is gpstime minus stoptime seconds. For example, gpstime 10:30 with stoptime 1800 gives
     * an end of 10:00 and a start of 08:00 on the same date.
     */
    private void init() {
        String endtime = "";
        String starttime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String gpstime = bundle.getString("gpstime");
            String stoptime = bundle.getString("stoptime");
            try {
                // The converted value is used as milliseconds, because SimpleDateFormat.format of
                // a Long treats the number as epoch milliseconds.
                long gt = SystemUtil.convertTime(gpstime);
                long st = Long.parseLong(stoptime);
                long endlong = gt - st * 1000;
                // 7200000 ms is two hours.
                long startlong = endlong - 7200000;
                endtime = sdf.format(endlong);
                starttime = sdf.format(startlong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Splits "yyyy-MM-dd HH:mm" into the date at index 0 and the time at index 1.
        String[] starttimes = starttime.split(" ");
        String[] endtimes = endtime.split(" ");
        et_date.setText(starttimes[0]);
        et_starttime.setText(starttimes[1]);
        String[] starttimeSet = starttimes[1].split(":");

        // If the two-hour window crosses midnight, the end hour is below the start hour. The end
        // is then clamped to 23:59, so the range stays on the start date. For example, 22:40 to
        // 00:40 becomes 22:40 to 23:59, and 23:10 to 01:10 becomes 23:10 to 23:59.
        if (Integer.parseInt(endtimes[1].split(":")[0]) < Integer.parseInt(starttimeSet[0])) {
            endtimes[1] = "23:59";
        }
        et_endtime.setText(endtimes[1]);

        // TYPE_NULL keeps the soft keyboard from opening, so the values can only come from the
        // pickers in showTimeListener.
        et_date.setInputType(InputType.TYPE_NULL);
        et_endtime.setInputType(InputType.TYPE_NULL);
        et_starttime.setInputType(InputType.TYPE_NULL);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化视图
     * ***
     */
    private void initView() {
        // Every list is created here, once, so the query handlers can always clear and append to
        // them without a null check.
        points = new ArrayList<>();
        mileages = new ArrayList<>();
        gpstimes = new ArrayList<>();
        speeds = new ArrayList<>();
        getDirs = new ArrayList<>();
        speArray = new ArrayList<>();
        milArray = new ArrayList<>();
        gpsArray = new ArrayList<>();
        getArray = new ArrayList<>();
        pArray = new ArrayList<>();
        line = new ArrayList<Line>();
        s = new ArrayList<>();
        spe = new ArrayList<>();
        mile = new ArrayList<>();
        gps = new ArrayList<>();
        dirs = new ArrayList<>();
        p = new ArrayList<GeoPoint>();
        gt = new ArrayList<String>();
        mMapView = (MapView) findViewById(R.id.map_view);
        // The built-in zoom buttons are turned off; the custom ZoomControlView drives the zoom
        // instead.
        mMapView.setBuiltInZoomControls(false);
        ZoomControlView mZoomControlView = (ZoomControlView) findViewById(R.id.myZoomControl);
        mZoomControlView.setMapView(mMapView);
        // Captured once here, while LineRun fetches a fresh projection on every step.
        projection = mMapView.getProjection();
        mapController = mMapView.getController();
        mapController.setZoom(14);
        overlays = mMapView.getOverlays();

        // Restores the view mode stored for this car's terminal id.
        flag = perenceHelper.getString(car.getT_id());
        if ("True".equals(flag))
            mMapView.setSatellite(true);
        else
            mMapView.setSatellite(false);
        Bundle bundle = getIntent().getExtras();
        String latitude = bundle.getString("latitude");
        String longitude = bundle.getString("longitude");
        String blat = bundle.getString("blat");
        String blat1 = bundle.getString("blat1");
        String blog = bundle.getString("blng");
        String blog1 = bundle.getString("blng1");
        // The extras must hold numeric strings; Double.parseDouble throws on null or any other
        // text.
        Double blatVar = Double.parseDouble(blat);
        Double blatVar1 = Double.parseDouble(blat1);
        Double blonVar = Double.parseDouble(blog);
        Double blonVar1 = Double.parseDouble(blog1);
        Double latitudeVar = Double.parseDouble(latitude);
        Double longitudeVar = Double.parseDouble(longitude);
        // Adds an offset interpolated across the 0.01-degree cell holding the coordinate: blat +
        // (blat1 - blat) × (position within the cell ÷ 0.01). For example, lat 31.2345 with blat
        // 0.001 and blat1 0.003: the cell starts at 31.23, the remainder is 0.0045, the offset is
        // 0.001 + 0.2 × 0.0045 = 0.0019, and the result is 31.2364.
        latitudeVar = latitudeVar + ((blatVar1 - blatVar) / 0.01 * (latitudeVar - (int) (latitudeVar * 100) / 100.0) + blatVar);
        longitudeVar = longitudeVar + ((blonVar1 - blonVar) / 0.01 * (longitudeVar - (int) (longitudeVar * 100) / 100.0) + blonVar);
        // GeoPoint takes microdegrees, so 31.2364 becomes 31236400; the cast to int drops any
        // further fraction.
        mapController.animateTo(new GeoPoint((int) (latitudeVar * 1E6), (int) (longitudeVar * 1E6)));

        ecar_detail = (Button) findViewById(R.id.ecar_detail);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        tv_running_val = (TextView) findViewById(R.id.tv_running_val);
        tv_speed_val = (TextView) findViewById(R.id.tv_speed_val);
        tv_time_val = (TextView) findViewById(R.id.tv_time_val);
        tv_stoptime_val = (TextView) findViewById(R.id.tv_stoptime_val);
        ImageView satellite = (ImageView) findViewById(R.id.satellit);
        // Flips the stored satellite flag and switches the map to match. "mode" stores the name of
        // the other mode, which is the label the options menu shows.
        satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                flag = perenceHelper.getString(car.getT_id());
                if ("True".equals(flag)) {
                    mMapView.setSatellite(false);
                    perenceHelper.putString(car.getT_id(), "False");
                    perenceHelper.putString("mode", "卫星模式");
                } else {
                    mMapView.setSatellite(true);
                    perenceHelper.putString(car.getT_id(), "True");
                    perenceHelper.putString("mode", "地图模式");
                }
            }
        });
        // A tap on the map closes the range popup if one is open.
        mMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
    }

    /**
     * 获取数据时调用的方法
     * ***
     */
    public void getHistory(final Car car, final String dateTime, final int index) {
        // A null car does nothing. Otherwise the worker thread first sends Query_Start, then
        // either Network_Host_Not_Found if the call throws, or Query_Parse followed by getPasre
        // when a result comes back. A null result with no exception sends only Query_Start.
        if (car != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SoapObject so = null;
                    try {
                        historyHandler.sendEmptyMessage(ProcessStatus.Query_Start);
                        so = WebService.getCityList(username, pwd, car, dateTime, index);
                    } catch (Exception e) {
                        historyHandler.sendEmptyMessage(ProcessStatus.Network_Host_Not_Found);
                    }
                    if (so != null) {
                        historyHandler.sendEmptyMessage(ProcessStatus.Query_Parse);
                        // getPasre runs on this worker thread, so it reports back only by handler
                        // message and never touches views directly.
                        getPasre(so);
                    }
                }
            }).start();
        }
    }

    /**
     * 剖析WebService获取的数据
     * **
     */
    public void getPasre(SoapObject result) {
        // Expects the samples as the children of the first property of the result's first
        // property. Children that aren't SoapObjects are skipped.
        SoapObject detail = (SoapObject) result.getProperty(0);
        SoapObject soap = (SoapObject) detail.getProperty(0);
        length = soap.getPropertyCount();
        for (int i = 0; i < length; i++) {
            Object soapDeail = soap.getProperty(i);
            if (soapDeail instanceof SoapObject) {
                SoapObject tmp = (SoapObject) soapDeail;
                String speed = tmp.getProperty("spe").toString();
                String gpstime = tmp.getProperty("gpstime").toString();
                String mil = tmp.getProperty("mil").toString();
                String dir = tmp.getProperty("dir").toString();
                lat = tmp.getProperty("lat").toString();
                lon = tmp.getProperty("lon").toString();
                blng_value = tmp.getProperty("blng").toString();
                blng1_value = tmp.getProperty("blng1").toString();
                blat_value = tmp.getProperty("blat").toString();
                blat1_value = tmp.getProperty("blat1").toString();
                Double blat = Double.parseDouble(blat_value);
                Double blat1 = Double.parseDouble(blat1_value);
                Double blon = Double.parseDouble(blng_value);
                Double blon1 = Double.parseDouble(blng1_value);
                Double latitude = Double.parseDouble(lat);
                Double longitude = Double.parseDouble(lon);
                // point2 keeps the raw coordinate, and point gets the same cell-interpolated
                // offset that initView applies to the start position.
                GeoPoint point2 = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                latitude = latitude + ((blat1 - blat) / 0.01 * (latitude - (int) (latitude * 100) / 100.0) + blat);
                longitude = longitude + ((blon1 - blon) / 0.01 * (longitude - (int) (longitude * 100) / 100.0) + blon);
                GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                speeds.add(speed);
                points.add(point);
                gpstimes.add(gpstime);
                mileages.add(mil);
                // The raw direction is stored only after SystemUtil.getDir converts it.
                getDirs.add(SystemUtil.getDir(dir));
                Line lin = new Line();
                lin.setPoint(point);
                lin.setPoint2(point2);
                lin.setSpeed(speed);
                lin.setGpstime(gpstime);
                // Every sample parsed here is given the status "行驶".
                lin.setStatus("行驶");
                line.add(lin);
            }
        }
        app.setPoints(points);
        app.setSpeArray(speeds);
        app.setGetArray(getDirs);
        app.setMilArray(mileages);
        app.setGpsArray(gpstimes);

        // ArrayList.clone makes new list objects, so later appends to the source lists don't
        // change these copies; the elements themselves are shared.
        speArray = (ArrayList<String>) speeds.clone();
        milArray = (ArrayList<String>) mileages.clone();
        gpsArray = (ArrayList<String>) gpstimes.clone();
        getArray = (ArrayList<String>) getDirs.clone();
        pArray = (ArrayList<GeoPoint>) points.clone();
        // Sent last, so the handler only hears of completion after every list is filled and
        // published.
        historyHandler.sendEmptyMessage(ProcessStatus.Query_Completed);
    }

    /**
     * Child count of the last parsed result, which includes any children that were skipped.
     */
    int length;
    /**
     * The bubble currently on the map. LineRun removes it before each step, and a new query
     * removes it too.
     */
    public View popView;

    /**
     * 初始化气泡组件
     * ***
     */
    public void initPopview(GeoPoint gp) {
        // Inflates a new bubble on every call, anchored at gp. It fills the bubble from spe, dirs
        // and gps at temp - 1 and adds the next leg's distance to m.
        popView = getLayoutInflater().inflate(R.layout.ecar_map_overlay_history, null);
        // 81 = 底部居中对齐
        mMapView.addView(popView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gp, 81));
        popView.setVisibility(View.VISIBLE);
        MapView.LayoutParams geoLp = (MapView.LayoutParams) popView.getLayoutParams();
        mMapView.updateViewLayout(popView, geoLp);
        TextView speed_value = (TextView) popView.findViewById(R.id.ecar_speed_value);
        TextView gpstime_value = (TextView) popView.findViewById(R.id.ecar_gpstime_value);
        TextView mil_value = (TextView) popView.findViewById(R.id.ecar_tv_mileage_values);
        TextView terminal_name = (TextView) popView.findViewById(R.id.terminal_name);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("名称:");
        spannableStringBuilder.append(car.gettName());
        terminal_name.setText(spannableStringBuilder);
        // Looked up through the activity's view tree, which includes popView once it has been
        // added to the map above.
        TextView dir_value = (TextView) findViewById(R.id.ecar_dir_value);
        speed_value.setText(spe.get(temp - 1) + "km/h");
        dir_value.setText("(" + dirs.get(temp - 1) + ")");
        gpstime_value.setText(gps.get(temp - 1));
        // The mileages are treated as metres. 12500 then 13250 adds 0.75 km. At the last point
        // there is no next value, so nothing is added.
        if (temp < mile.size()) {
            mil = (Integer.parseInt(mile.get(temp)) - Integer.parseInt(mile.get(temp - 1))) / 1000F;
            m = m + mil;
        }
        // At most two decimals with no trailing zeros: 1.5 shows as "1.5" and 2.0 as "2".
        DecimalFormat df = new DecimalFormat("#.##");
        mil_value.setText(df.format(m) + "公里");
        ecar_detail = (Button) findViewById(R.id.close_detail);
        ecar_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows stop i from historyHandler.lastStop in a bubble 80 px above its point, and does
     * nothing when that list is empty. A non-empty list requires i to be in range.
     */
    public synchronized void drawPopup(int i) {
        if (historyHandler.lastStop.size() != 0) {
            Line line = historyHandler.lastStop.get(i);
            dotView = getLayoutInflater().inflate(R.layout.stop_dot_overlay_infomation, null);
            mMapView.addView(dotView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, line.getPoint(), 0, -80, 81));
            // A stop's gpstime must hold "start--end"; without "--" there is no second part to
            // read.
            String[] gpstime = line.getGpstime().split("--");
            String starttime = gpstime[0];
            String endtime = gpstime[1];
            TextView stimeView = (TextView) dotView.findViewById(R.id.starttime_value);
            TextView etimeView = (TextView) dotView.findViewById(R.id.endtime_value);
            TextView stoptimeView = (TextView) dotView.findViewById(R.id.stoptime_values);
            stimeView.setText(starttime);
            etimeView.setText(endtime);
            // The stop length is in minutes: 135 shows as "2时15分" and 45 as "45分".
            long trival = line.getTimer();
            long minute = trival % 60;
            long hour = trival / 60;
            if (hour > 0)
                stoptimeView.setText(hour + "时" + minute + "分");
            else
                stoptimeView.setText(minute + "分");
            TextView address = (TextView) dotView.findViewById(R.id.address_values);
            address.setText(line.getAddress());
            Button btn_close = (Button) dotView.findViewById(R.id.close_btn);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dotView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 添加线段
     * ***
     */
    public Graphic drawLine() {
        // Builds an opaque polyline, 5 wide, in RGB 88/202/225, through every point of p in order.
        // It only returns the Graphic; nothing here adds it to the map.
        Geometry LineGeometry = new Geometry();
        GeoPoint[] LinePoints = new GeoPoint[p.size()];
        for (int i = 0; i < p.size(); i++)
            LinePoints[i] = p.get(i);
        LineGeometry.setPolyLine(LinePoints);
        Symbol LineSymbol = new Symbol();
        Symbol.Color LineColor = LineSymbol.new Color();
        LineColor.red = 88;
        LineColor.green = 202;
        LineColor.blue = 225;
        LineColor.alpha = 255;
        LineSymbol.setLineSymbol(LineColor, 5);
        Graphic LineGraphic = new Graphic(LineGeometry, LineSymbol);
        return LineGraphic;
    }

    /**
     * 按时间间隔逐点回放轨迹
     */
    class LineRun implements Runnable {
        /**
         * The map's centre pixel, captured when the runnable is made; twice its x and y serve as
         * the map's width and height.
         */
        Point pt = mMapView.getCenterPixel();

        public void run() {
            // Once temp goes past p.size(), run does nothing and stops posting itself, which ends
            // playback.
            if (temp <= p.size()) {
                mMapView.removeView(popView);
                Point point = mMapView.getProjection().toPixels(p.get(temp - 1), null);
                // When the current point falls outside the map's pixel area, the map recentres on
                // the next point. Math.min keeps the index in range: with 5 points and temp 5, it
                // uses index 4.
                if (point.x < 0 || point.x > pt.x * 2 || point.y < 0 || point.y > pt.y * 2) {
                    mapController.animateTo(p.get(Math.min(temp, p.size() - 1)));
                }
                initPopview(p.get(temp - 1));

                // At the last point, the map centres there, overFlag is set so the next play
                // restarts, the button goes back to the play icon, and a toast says playback is
                // over.
                if (temp == p.size()) {
                    mapController.animateTo(p.get(temp - 1));
                    overFlag = "True";
                    flagPlay = 0;
                    ImageButton playImage = (ImageButton) findViewById(R.id.title_view2).findViewById(R.id.play);
                    playImage.setBackgroundResource(R.drawable.history_play);
                    SystemUtil.showMessage(HistoryActivity.this, R.string.toast_history_over);
                }
                // After the last point, temp becomes p.size() + 1, so the next posted run finds
                // nothing to do and stops.
                if (temp < p.size())
                    temp++;
                else
                    temp = p.size() + 1;
                historyHandler.postDelayed(this, 100);
            }
        }
    }

    /**
     * Shows the play button with its play icon and attaches the play/pause listener; this is where
     * that button gets its listener.
     */
    public void playStop() {
        TitleView tView = (TitleView) findViewById(R.id.title_view2);
        ImageButton playImage = (ImageButton) tView.findViewById(R.id.play);
        playImage.setVisibility(View.VISIBLE);
        playImage.setBackgroundResource(R.drawable.history_play);
        playImage.setOnClickListener(listener);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item with id 2. Its label is the stored "mode" text, or "卫星模式" when nothing is
        // stored.
        String mode = perenceHelper.getString("mode");
        if (!"".equals(mode) && mode != null) {
            menu.add(0, 2, 0, mode);
        } else
            menu.add(0, 2, 0, "卫星模式");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Applies the same toggle as the satellite icon in initView, and also renames the menu
        // item; it returns false in every case.
        flag = perenceHelper.getString(car.getT_id());
        switch (id) {
            case 2: {
                if ("True".equals(flag)) {
                    mMapView.setSatellite(false);
                    item.setTitle("卫星模式");
                    perenceHelper.putString(car.getT_id(), "False");
                    perenceHelper.putString("mode", "卫星模式");
                } else {
                    mMapView.setSatellite(true);
                    item.setTitle("地图模式");
                    perenceHelper.putString(car.getT_id(), "True");
                    perenceHelper.putString("mode", "地图模式");
                }
                break;
            }
        }
        return false;
    }

    /**
     * Fixed four-row adapter for the range dialog. getItem returns null, ids are all 0, and
     * observers are ignored because the rows never change.
     */
    class MyAdapter implements ListAdapter {
        int[] listItems;
        String[] selectTime;


        public MyAdapter(int[] listItem, String[] selectTiem) {
            listItems = listItem;
            selectTime = selectTiem;
        }

        @Override
        public int getCount() {
            return listItems.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getItemViewType(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Holder pattern: a recycled row keeps its looked-up child views in the tag, so
            // findViewById only runs when a row is first inflated.
            ListViewHolder holder = null;
            if (arg1 == null) {
                holder = new ListViewHolder();
                arg1 = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.select_time_item, null);
                holder.images = (ImageView) arg1.findViewById(R.id.images);
                holder.textView = (TextView) arg1.findViewById(R.id.select_time);
                holder.gogo = (ImageView) arg1.findViewById(R.id.gogo);
                arg1.setTag(holder);
            } else {
                holder = (ListViewHolder) arg1.getTag();
            }
            holder.images.setBackgroundResource(listItems[arg0]);
            holder.textView.setText(selectTime[arg0]);
            holder.gogo.setBackgroundResource(R.drawable.history_05);
            return arg1;
        }

        @Override
        public int getViewTypeCount() {
            // Reports one view type per row, while getItemViewType always returns 0.
            return listItems.length;
        }


        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returns false, while isEnabled returns true for every row, so every row can be
            // clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int arg0) {
            return true;
        }

    }

    class ListViewHolder {
        ImageView images;
        TextView textView;
        ImageView gogo;
    }

    @Override
    public void onBackPressed() {
        // Leaves the same way as the title back button, and also closes the popup.
        // super.onBackPressed then runs after finish has already been called.
        Intent intent = new Intent(HistoryActivity.this, MainTabActivity.class);
        intent.putExtra("firstFlag", false);
        if ("track".equals(getIntent().getExtras().getString("previous")))
            intent = new Intent(HistoryActivity.this, TrackMapActivity.class);
        startActivity(intent);
        historyHandler.removeCallbacks(this.lineRun);
        finish();
        if (popupWindow != null)
            popupWindow.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's pause and resume forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the map view before the activity is torn down.
        mMapView.destroy();
        super.onDestroy();
    }
}
