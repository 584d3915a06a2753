package com.privatro.baidumap.model;

/**
 * 这里是跟各个命令相关的标识
 * Cmd开头代表 指令分支
 */
public class CommandId {
	
	/**
	 * 注册用户SN
	 */
	public static final String Cmd_Query_Login = "login";
	
	/**
	 * 请求一个最初始的BaseURL
	 */
	public static final int Cmd_Query_BaseURL_Non = 20000;

	
	/**
	 * 用户 Imei
	 */
	public static final int Cmd_Query_User_Imei = 10000;
		
		/**
		 * 对版本 进行更新
		 */
	public static final int Cmd_Query_User_Update = 10001;
	
		
		/**
		 * 是否更新
		 */
	public static final int Cmd_Query_User_Update_Result = 10002;
	
		/**
		 * 是否已经 存在SD卡
		 */
	public static final int SD_Not_Exist = 10003;
	
	
		/**
		 * 是否已经 存在apk
		 */
	public static final int Cmd_Query_User_FileNotFound = 10004;
	
	//下载失败
	public static final int Cmd_Query_User_Down_IO = 10005;
	
	//已是最新版本
	public static final int Cmd_Query_User_No_Update = 10006;
	
	//验证码时
	public static final int Cmd_Query_idorpass = 30000;
	
	//登录时
	public static final int Cmd_Query_result = 30001;
	
	//自动登陆
	public static final int Cmd_Auto_login =30002;
}
