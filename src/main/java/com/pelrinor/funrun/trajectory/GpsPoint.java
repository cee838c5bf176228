/*
 * A serializable holder for one track point, with every field kept as a String, so callers parse
 * the numbers themselves.
 */
package com.pelrinor.funrun.trajectory;

import java.io.Serializable;

public class GpsPoint implements Serializable{
	private static final long serialVersionUID = 4598910917081132372L;
	public String lat;		//纬度
	public String lon;		//经度
	public String mile;		//英里
	public String ele;		//高度
	public String date;		//时间
	public String speed;	//速度
	
	public GpsPoint(){
	}
	public GpsPoint(String lat,String lon,String mile,String ele,String date,String speed){
		this.lat=lat;
		this.lon=lon;
		this.mile=mile;
		this.ele=ele;
		this.date=date;
		this.speed=speed;
	}
}
