/*
 * Holds one tracked device's record as a serializable bag of strings: identity and owner,
 * subscription dates, raw and map coordinates, motion and battery readings, signal levels, state
 * codes and vibration settings. Each getter returns the stored reference and each setter
 * overwrites it with no parsing, checks or cross-field rules, so whatever fills the object decides
 * what each string means. Because it implements Serializable, instances can be written out or
 * passed between components whole.
 */
package com.privatro.baidumap.model;

import java.io.Serializable;

/**
 * Car 对象
 */
public class Car implements Serializable{

	/**
	 * Fixed so serialized forms stay readable as the class changes; a different number makes
	 * objects written earlier fail to deserialize with InvalidClassException, while adding or
	 * removing fields under the same number leaves new fields at their defaults and ignores
	 * dropped ones.
	 */
	private static final long serialVersionUID = -5511140215035741539L;
	/**
	 * Every field is a String, even numeric readings such as coordinates, speed and battery, and
	 * all start as null, so readers must handle null and parse the text themselves.
	 */
	private String t_id;		//设备ID
	private String vip_id;		//会员ID
	private String tName;		//设备名称
	private String sn;		//设备串号
	private String sim;		//绑定的手机号码
	private String simpwd;		//SIM的密码
	private String addtime;		//时间
	private String endtime;		//到期日期
	private String chepai;		//车牌号
	private String carImg;
	private String lat;		//纬度
	private String lon;		//经度
	private String address;		//地址
	private String spe;		//速度
	private String bat;		//电量百分比
	private String dir;		//方向 车头方向
	private String gpstime;		//最后一次GPS定位时间
	private String stoptime;		//停留时间
	private String model;		//设备型号
	private String gpssig;		//GPS信号
	private String gsmsing;		//GSM信号
	private String ctrl;		//状态码
	private String stat;		//acc状态
	private String comm;		//连接服务器方式
	private String versions;   //版本
	private String totalCount;		//查询终端个数
	private String mino;		//最小振动力度
	private String maxo;		//最大振动力度
	private String ranges;		//抵抗范围
	/**
	 * Two map coordinate pairs sit beside the raw lat/lon: blng/blat and the corrected
	 * blng1/blat1. Nothing here keeps the three pairs in step, since each setter changes one
	 * value, so set both halves of a pair together.
	 */
	private String blng;		//百度经度 地图上用这个
	private String blng1;		//修正百度经度
	private String blat;       //百度纬度
	private String blat1;       //修正百度纬度
	private String nowTime;	//当前时间
	private String jzsta;       //基站定位


	/**
	 * Handing back the stored String cannot alter the field, because String is immutable; null
	 * comes back if nothing was set.
	 */
	public String getT_id() {
		return t_id;
	}


	public void setT_id(String t_id) {
		this.t_id = t_id;
	}


	public String getVip_id() {
		return vip_id;
	}


	public void setVip_id(String vip_id) {
		this.vip_id = vip_id;
	}


	/**
	 * The accessor keeps the field's lowercase t, giving gettName rather than getTName, so code
	 * that finds accessors by name must use this exact spelling.
	 */
	public String gettName() {
		return tName;
	}

	public void settName(String tName) {
		this.tName = tName;
	}


	public String getSim() {
		return sim;
	}


	public void setSim(String sim) {
		this.sim = sim;
	}


	public String getSimpwd() {
		return simpwd;
	}


	public void setSimpwd(String simpwd) {
		this.simpwd = simpwd;
	}


	public String getChepai() {
		return chepai;
	}


	public void setChepai(String chepai) {
		this.chepai = chepai;
	}


	public String getCarImg() {
		return carImg;
	}


	public void setCarImg(String carImg) {
		this.carImg = carImg;
	}


	public String getSn() {
		return sn;
	}


	public void setSn(String sn) {
		this.sn = sn;
	}


	public String getAddtime() {
		return addtime;
	}


	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}


	public String getEndtime() {
		return endtime;
	}


	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getSpe() {
		return spe;
	}


	public void setSpe(String spe) {
		this.spe = spe;
	}


	public String getBat() {
		return bat;
	}


	public void setBat(String bat) {
		this.bat = bat;
	}


	/**
	 * dir is plain text with no range enforced here, so any direction-based lookup must parse and
	 * bound it first.
	 */
	public String getDir() {
		return dir;
	}


	public void setDir(String dir) {
		this.dir = dir;
	}


	public String getGpstime() {
		return gpstime;
	}


	public void setGpstime(String gpstime) {
		this.gpstime = gpstime;
	}


	public String getStoptime() {
		return stoptime;
	}


	public void setStoptime(String stoptime) {
		this.stoptime = stoptime;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public String getGpssig() {
		return gpssig;
	}


	public void setGpssig(String gpssig) {
		this.gpssig = gpssig;
	}


	public String getGsmsing() {
		return gsmsing;
	}


	public void setGsmsing(String gsmsing) {
		this.gsmsing = gsmsing;
	}


	public String getCtrl() {
		return ctrl;
	}


	public void setCtrl(String ctrl) {
		this.ctrl = ctrl;
	}


	public String getStat() {
		return stat;
	}


	public void setStat(String stat) {
		this.stat = stat;
	}


	public String getComm() {
		return comm;
	}


	public void setComm(String comm) {
		this.comm = comm;
	}


	public String getTotalCount() {
		return totalCount;
	}


	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}


	public String getMino() {
		return mino;
	}


	public void setMino(String mino) {
		this.mino = mino;
	}


	public String getMaxo() {
		return maxo;
	}


	public void setMaxo(String maxo) {
		this.maxo = maxo;
	}


	public String getRanges() {
		return ranges;
	}


	public void setRanges(String ranges) {
		this.ranges = ranges;
	}


	public String getLon() {
		return lon;
	}


	public void setLon(String lon) {
		this.lon = lon;
	}


	public String getLat() {
		return lat;
	}


	public void setLat(String lat) {
		this.lat = lat;
	}


	public String getBlng() {
		return blng;
	}


	public void setBlng(String blng) {
		this.blng = blng;
	}


	public String getBlng1() {
		return blng1;
	}


	public void setBlng1(String blng1) {
		this.blng1 = blng1;
	}


	public String getBlat() {
		return blat;
	}


	public void setBlat(String blat) {
		this.blat = blat;
	}


	public String getBlat1() {
		return blat1;
	}


	public void setBlat1(String blat1) {
		this.blat1 = blat1;
	}


	public String getNowTime() {
		return nowTime;
	}


	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}


	public String getJzsta() {
		return jzsta;
	}


	public void setJzsta(String jzsta) {
		this.jzsta = jzsta;
	}


	public String getVersions() {
		return versions;
	}


	public void setVersions(String versions) {
		this.versions = versions;
	}

}
