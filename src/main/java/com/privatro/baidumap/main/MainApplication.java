/*
 * Holds state for the whole process: one instance, reached through getInstance, carries login
 * data, car lists, track points and per-item flags between screens through plain getters and
 * setters. onCreate records the instance and then starts the map engine. MyGeneralListener reaches
 * back through getInstance for its context and for the key flag, so that order matters.
 */
package com.privatro.baidumap.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.model.Car;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

	
	private  List<String> relList = null;
	private List<String> dirList = null;
	public  ArrayList<String> speArray;
	public  ArrayList<String> milArray;
	public  ArrayList<String> gpsArray;
	public  ArrayList<String> getArray;
	private String md5pwd;
    private String roleId;
    
	private ArrayList<Intent> intentList;

	public String getMd5pwd() {
		return md5pwd;
	}


	public void setMd5pwd(String md5pwd) {
		this.md5pwd = md5pwd;
	}


	public ArrayList<Intent> getIntentList() {
		return intentList;
	}


	public void setIntentList(ArrayList<Intent> intentList) {
		this.intentList = intentList;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}
	

	public String getRoleId() {
		return roleId;
	}


	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}


	private String userName;
	


	public List<String> getDirList() {
		return dirList;
	}
	
	public void setDirList(List<String> dirList) {
		this.dirList = dirList;
	}


	/**
	 * userID and addr start as empty strings, while the list, point and flag fields stay null
	 * until a setter fills them.
	 */
	private String userID = "";
	public String getUserID() {
		return userID;
	}
	
	public ArrayList<String> getSpeArray() {
		return speArray;
	}


	public void setSpeArray(ArrayList<String> speArray) {
		this.speArray = speArray;
	}


	public ArrayList<String> getMilArray() {
		return milArray;
	}


	public void setMilArray(ArrayList<String> milArray) {
		this.milArray = milArray;
	}


	public ArrayList<String> getGpsArray() {
		return gpsArray;
	}


	public void setGpsArray(ArrayList<String> gpsArray) {
		this.gpsArray = gpsArray;
	}


	public ArrayList<String> getGetArray() {
		return getArray;
	}


	public void setGetArray(ArrayList<String> getArray) {
		this.getArray = getArray;
	}




	private String addr="";
	public String getAddr() {
		return addr;
	}


	public void setAddr(String addr) {
		this.addr = addr;
	}



	public void setUserID(String userID) {
		this.userID = userID;
	}

    private List<Car> carList = null;
	
	private List<Car> newList = null;
		
	
	public List<Car> getCarList() {
		return carList;
	}
	
	public void setCarList(List<Car> carList) {
		this.carList = carList;
	}
	public List<Car> getNewList() {
		return newList;
	}

	public void setNewList(List<Car> newList) {
		this.newList = newList;
	}

	public List<String> getRelList() {
		return relList;
	}

	public void setRelList(List<String> relList) {
		this.relList = relList;
	}
	
	private ArrayList<GeoPoint> points = null;
	public ArrayList<GeoPoint> getPoints() {
		return points;
	}


	public void setPoints(ArrayList<GeoPoint> points) {
		this.points = points;
	}
	/**
	 * Int-keyed boolean flags, null until setHashMap is called.
	 */
	private SparseBooleanArray hashMap = null;
	
	public SparseBooleanArray getHashMap() {
		return hashMap;
	}

	
	public void setHashMap(SparseBooleanArray hashMap) {
		this.hashMap = hashMap;
	}
	
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MainApplication mInstance = null;

	/**
	 * Follows the latest permission callback: true at start, false after a non-zero code, and true
	 * again after a zero.
	 */
	public boolean m_bKeyRight = true;
	BMapManager mBMapManager = null;

	@Override
	public void onCreate() {

		super.onCreate();

		// The instance must be recorded first, because the init-failure toast and the listener
		// callbacks reach it through getInstance.
		mInstance = this;
		initEngineManager(this);

	}

	/**
	 * The manager is created only once, but init runs on every call. A failed init only shows a
	 * toast and leaves the manager in place.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(MainApplication.getInstance().getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Codes 2 and 3 each get their own toast, a network error and a request for correct
			// search conditions; other codes are ignored.
			if (iError == 2) {
				Toast.makeText( MainApplication.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText( MainApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// A non-zero code appears in the toast and clears m_bKeyRight; a zero code sets
			// m_bKeyRight back to true.
			if (iError != 0) {
				Toast.makeText( MainApplication.getInstance().getApplicationContext(),
						"请在 DemoApplication.java文件输入正确的授权Key,并检查您的网络连接是否正常！error: "+iError, Toast.LENGTH_SHORT).show();
				MainApplication.getInstance().m_bKeyRight = false;
			}
			else{
				MainApplication.getInstance().m_bKeyRight = true;
			}
		}
	}

}
