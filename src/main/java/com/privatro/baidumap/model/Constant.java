/*
 * Gathers app-wide values in static fields: remote method names, download locations, dialog and
 * update-prompt texts, preference file and key names, and marker icon tables. Besides constants it
 * keeps mutable shared state: version numbers, the base address, paging counters, last known
 * coordinates and display metrics. None of these is final or synchronized, and any class can read
 * or overwrite them at any time. The icon tables are built from package-private rows when the
 * class initializes.
 */
package com.privatro.baidumap.model;

import android.util.DisplayMetrics;

import com.privatro.baidumap.R;

public class Constant {
	public static final long Position_Over_Time = 10000;
	public static final String   Read_Interval ="readInterval";
	public static final String   Content_Type ="contentType";
	public static final String Code_URL = "http://download.gpsvendor.example/verCodeAN.txt";
	public static final int  Get_Detail_By_Id = 0;
	/**
	 * An array of 24 names with no keys, so each entry is reached by position; inserting or
	 * reordering names shifts every later index. The trailing comma adds no element.
	 */
	public static final String[] methodName = {"UserLogin","getAddressHotlatlngNoOffset","getHistoryB","getTerminalB","getTerminalBySnB",
		"autoFh","backCommand","sendCommand","selWLnew","upWL","UpOrAddnew","addter","AddUser",
		"upter","upInfo","upChange","getJZ","addinfophone","selChildVip","upTerChange","AddUserDL",
		"addlonlat","selTer","selfb",};

	public static final String appName = "";
	public static boolean isDebug = false;
	
	
	//更新状态
		public static float Setting_File_Count = 0;
		/**
		 * Versions are floats, so the text "1.10" parses to the same value as "1.1" and the two
		 * cannot be told apart.
		 */
		public static float clientVer = 0;
		public static float newVer = 0;
		
		/**
		 * Starts empty and nothing in this class assigns it, so it must be set at run time before
		 * use.
		 */
		public static String Base_URL = "";
		public static String Apk_URL="http://download.gpsvendor.example/client.apk";
		public static boolean isDialogShowing = false;
		
		/**
		 * Each dialog array holds three strings in the same order (title, message, button text),
		 * read by index 0, 1 and 2.
		 */
		public static final String[] Dialog_install_Error = {
			"安装提示", "安装失败！请重新启动安装！", "确定"
			};
		
		public static final String[] Dialog_WIFI_Closed = {
			"连接失败", "请打开WIFI或移动网络后再登录！", "确定"
			};

		public static final String[] Dialog_TimeOUT_IO = {
				"连接失败", "服务器连接失败！", "确定"
				};
		
		public static final String[] Dialog_SD_Not_NULL = {
			"下载失败", "已检测无SD卡，暂不能安装！", "确定"
			};
		
		public static final String[] Dialog_Down_FileNotFound = {
			"下载失败", "文件未找到，暂不能安装！", "确定"
			};
		
		public static final String[] Dialog_Down_IO = {
			"下载失败", "下载错误，安装失败！", "确定"
			};
		
		public static final String[] Dialog_Query_Result_None = {
			"提示信息", "暂无查询结果，请稍候查询！", "确定"
			};
		
		public static final String[] Dialog_Query_BaseURL_None = {
			"提示信息", "连接错误，加载数据失败！", "确定"
		};
		
		public static final String Update_Notice_Title = "软件更新";
		public static final String Update_Notice_Message = "有最新版本可用，是否现在升级?";
		public static final String Update_Notice_Confirm = "升级";
		public static final String Update_Notice_Cancel = "忽略";
		
		public static final String Setting_File_Name = "CarGps";
		public static final String Pwd_Data = "PwdData";
		public static final String User_Data = "UserData";
		
		public static final String Scarid_Save = "Scarid";
		public static final String Password_Save = "Password";
		public static final String Remember_Password_Save = "RemPwd";
		public static final String Auto_Login_Save = "AutoLogin";
		
		public static int Request_HouseData_Page = 1;
		
		public static int current_page = 1;
		
		/**
		 * These default to 0.0 until assigned, and 0.0 is a valid latitude and longitude, so the
		 * default cannot mark a missing position.
		 */
		public static double longitude;
		public static double latitude;
		
		/**
		 * Null until assigned; read it only after setup has filled it in.
		 */
		public static DisplayMetrics displayMetrics = null;		
		
		public static String installFileName = "GpsCarClient.apk";
		
		public static final String gpsorder = "bcaorder";
		
		/**
		 * Each row lists three drawables in the order stop, run, leaved, so index 0, 1 and 2 pick
		 * those states.
		 */
		static int[] sjczb = {R.drawable.sjc_stop_zb,R.drawable.sjc_run_zb,R.drawable.sjc_leaved_zb};
		static int[] sjczn = {R.drawable.sjc_stop_zn,R.drawable.sjc_run_zn,R.drawable.sjc_leaved_zn};
		static int[] sjczx = {R.drawable.sjc_stop_zx,R.drawable.sjc_run_zx,R.drawable.sjc_leaved_zx};
		static int[] sjczd = {R.drawable.sjc_stop_zd,R.drawable.sjc_run_zd,R.drawable.sjc_leaved_zd};
		
		static int[] sjcdb = {R.drawable.sjc_stop_db,R.drawable.sjc_run_db,R.drawable.sjc_leaved_db};
		static int[] sjcdn = {R.drawable.sjc_stop_dn,R.drawable.sjc_run_dn,R.drawable.sjc_leaved_dn};
		
		static int[] sjcxb = {R.drawable.sjc_stop_xb,R.drawable.sjc_run_xb,R.drawable.sjc_leaved_xb};
		static int[] sjcxn = {R.drawable.sjc_stop_xn,R.drawable.sjc_run_xn,R.drawable.sjc_leaved_xn};
		
		static int[] ddczb = {R.drawable.ddc_stop_zb,R.drawable.ddc_run_zb,R.drawable.ddc_leaved_zb};
		static int[] ddczn = {R.drawable.ddc_stop_zn,R.drawable.ddc_run_zn,R.drawable.ddc_leaved_zn};
		static int[] ddczx = {R.drawable.ddc_stop_zx,R.drawable.ddc_run_zx,R.drawable.ddc_leaved_zx};
		static int[] ddczd = {R.drawable.ddc_stop_zd,R.drawable.ddc_run_zd,R.drawable.ddc_leaved_zd};
		
		static int[] ddcdb = {R.drawable.ddc_stop_db,R.drawable.ddc_run_db,R.drawable.ddc_leaved_db};
		static int[] ddcdn = {R.drawable.ddc_stop_dn,R.drawable.ddc_run_dn,R.drawable.ddc_leaved_dn};
		
		static int[] ddcxb = {R.drawable.ddc_stop_xb,R.drawable.ddc_run_xb,R.drawable.ddc_leaved_xb};
		static int[] ddcxn = {R.drawable.ddc_stop_xn,R.drawable.ddc_run_xn,R.drawable.ddc_leaved_xn};
		
		static int[] renzb = {R.drawable.ren_stop_zb,R.drawable.ren_run_zb,R.drawable.ren_leaved_zb};
		static int[] renzn = {R.drawable.ren_stop_zn,R.drawable.ren_run_zn,R.drawable.ren_leaved_zn};
		static int[] renzx = {R.drawable.ren_stop_zx,R.drawable.ren_run_zx,R.drawable.ren_leaved_zx};
		static int[] renzd = {R.drawable.ren_stop_zd,R.drawable.ren_run_zd,R.drawable.ren_leaved_zd};
		
		static int[] rendb = {R.drawable.ren_stop_db,R.drawable.ren_run_db,R.drawable.ren_leaved_db};
		static int[] rendn = {R.drawable.ren_stop_dn,R.drawable.ren_run_dn,R.drawable.ren_leaved_dn};
		
		static int[] renxb = {R.drawable.ren_stop_xb,R.drawable.ren_run_xb,R.drawable.ren_leaved_xb};
		static int[] renxn = {R.drawable.ren_stop_xn,R.drawable.ren_run_xn,R.drawable.ren_leaved_xn};
		
		/**
		 * Each kind has eight rows, ordered zb, db, zd, dn, zn, xn, zx, xb by resource suffix. The
		 * first index picks the row and the second the state: sjc[1][2] is sjc_leaved_db. Rows are
		 * stored by reference at class initialization, so reassigning a row field later leaves
		 * these tables unchanged.
		 */
		public static int[][] sjc = {sjczb,sjcdb,sjczd,sjcdn,sjczn,sjcxn,sjczx,sjcxb};
		public static int[][] ddc = {ddczb,ddcdb,ddczd,ddcdn,ddczn,ddcxn,ddczx,ddcxb};
		public static int[][] ren = {renzb,rendb,renzd,rendn,renzn,renxn,renzx,renxb};
		/**
		 * Model lists are single comma-separated strings with different spacing: splitting
		 * DDCMODEL on "," yields " GT05C" with a leading space, while RENMODEL has none.
		 */
		public static String RENMODEL = "GT03C,GT03A";
		public static String DDCMODEL = "ET100, GT05C";	
}
