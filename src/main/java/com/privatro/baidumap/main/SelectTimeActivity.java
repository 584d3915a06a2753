/*
 * Lets the user pick a date with a start and end time for a history query and passes them to
 * HistoryActivity. onCreate hands the gpstime and stoptime extras to init, which fills in a
 * two-hour window ending stoptime seconds before gpstime. The fields take no typing and change
 * only through the date and time dialogs that onClick opens. OK checks that the start is before
 * the end and starts HistoryActivity with the window and the first car's coordinates, while cancel
 * and back return to TrackMapActivity.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.privatro.baidumap.R;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择历史轨迹的时间段
 */
public class SelectTimeActivity extends Activity implements OnClickListener {

	private EditText et_date;
	private EditText et_starttime;
	private EditText et_endtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_time);
		et_date = (EditText) findViewById(R.id.et_date);
		et_starttime = (EditText) findViewById(R.id.et_starttime);
		et_endtime = (EditText) findViewById(R.id.et_endtime);
		et_date.setOnClickListener(this);
		et_starttime.setOnClickListener(this);
		et_endtime.setOnClickListener(this);
		findViewById(R.id.custom_cancel).setOnClickListener(this);
		findViewById(R.id.custom_ok).setOnClickListener(this);
		init(getIntent().getStringExtra("gpstime"), getIntent().getStringExtra("stoptime"));
	}

	// 默认时间段:最后停车前的两个小时
	private void init(String gpstime, String stoptime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// If either conversion throws, this value stays, so the window ends at the current time.
		long endlong = System.currentTimeMillis();
		try {
			// stoptime is in seconds: gpstime 10:30 with stoptime 1800 gives an end of 10:00 and a
			// start of 08:00.
			endlong = SystemUtil.convertTime(gpstime) - Long.parseLong(stoptime) * 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The date field takes the start's date, so a window that crosses midnight is shown on the
		// earlier day.
		String[] starttimes = sdf.format(endlong - 2 * 3600 * 1000).split(" ");
		String[] endtimes = sdf.format(endlong).split(" ");
		et_date.setText(starttimes[0]);
		et_starttime.setText(starttimes[1]);
		// An end hour below the start hour means the window crossed midnight, so the end is
		// clamped to 23:59 of the start day: start 23:10 and end 01:10 become 23:10 to 23:59.
		if (Integer.parseInt(endtimes[1].split(":")[0]) < Integer.parseInt(starttimes[1].split(":")[0])) {
			endtimes[1] = "23:59";
		}
		et_endtime.setText(endtimes[1]);
		// TYPE_NULL keeps the soft keyboard away, so the fields change only through the pickers.
		et_date.setInputType(InputType.TYPE_NULL);
		et_endtime.setInputType(InputType.TYPE_NULL);
		et_starttime.setInputType(InputType.TYPE_NULL);
	}

	@Override
	public void onClick(View v) {
		// Both dialogs open at the current date and time, not at the value already in the field.
		Calendar cal = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.et_date:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Picking a date resets the range to the whole day; monthOfYear is zero-based,
					// hence the +1.
					et_date.setText(year + "-" + SystemUtil.pad(monthOfYear + 1) + "-" + SystemUtil.pad(dayOfMonth));
					et_starttime.setText("00:00");
					et_endtime.setText("23:59");
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.et_starttime:
		case R.id.et_endtime:
			// Start and end share this branch, and et captures which field receives the picked
			// time.
			final EditText et = (EditText) v;
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					et.setText(SystemUtil.pad(hourOfDay) + ":" + SystemUtil.pad(minute));
				}
			}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			break;
		case R.id.custom_ok:
			showHistory();
			break;
		default:
			// Reached by cancel and by any other view that has this listener.
			onBackPressed();
			break;
		}
	}

	private void showHistory() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String date = et_date.getText().toString();
		String time = et_starttime.getText().toString();
		String time2 = et_endtime.getText().toString();
		Date ftime1 = null;
		Date ftime2 = null;
		try {
			ftime1 = sdf.parse(time);
			ftime2 = sdf.parse(time2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Times are compared within one day, so an end equal to or before the start is refused,
		// and so is a parse failure that leaves null.
		if (ftime1 == null || ftime2 == null || !ftime1.before(ftime2)) {
			SystemUtil.showMessage(this, R.string.toast_history_stime);
			return;
		}
		// Requires a non-empty car list in MainApplication, and the first car's coordinates go
		// along with the query.
		Car car = MainApplication.getInstance().getNewList().get(0);
		Intent intent = new Intent(this, HistoryActivity.class);
		Bundle bundle = new Bundle();
		// Four comma-separated parts: date, start, end, and the date again as the end date.
		bundle.putString("DateTime", date + "," + time + "," + time2 + "," + date);
		bundle.putString("latitude", car.getLat());
		bundle.putString("longitude", car.getLon());
		bundle.putString("blat", car.getBlat());
		bundle.putString("blat1", car.getBlat1());
		bundle.putString("blng", car.getBlng());
		bundle.putString("blng1", car.getBlng1());
		bundle.putString("gpstime", getIntent().getStringExtra("gpstime"));
		bundle.putString("stoptime", getIntent().getStringExtra("stoptime"));
		bundle.putString("previous", "track");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, TrackMapActivity.class));
		finish();
	}
}
