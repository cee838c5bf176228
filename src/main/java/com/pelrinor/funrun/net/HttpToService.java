/*
 * Runs on its own thread to check for a newer app build: run() downloads a JSON version record,
 * compares its versionCode with the installed package's versionCode and, when the remote one is
 * higher, saves the record's file path into the static updateUrl. It then posts UPDATE to the
 * handler of the MainActivity or AboutActivity it was built with; AboutActivity is also sent
 * NO_UPDATE otherwise. Callers must start() the thread and read updateUrl only after UPDATE
 * arrives. newGet is a separate helper that builds a GET address whose single params value is a
 * Base64-encoded JSON object.
 */
package com.pelrinor.funrun.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.pelrinor.funrun.main.AboutActivity;
import com.pelrinor.funrun.main.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpToService  extends Thread{
	private int verCode; //本地apk版本号
    public String jsonArrayData=""; 
    private Context context;
    
 // 提交广告请求 app name: 	
 	public static final String GUANGGAO = "http://ads.example:8080/app/ad/requestAdByAppName.do";
 	
 	
    private int newVerCode = 0; //服务器apk版本号
    /**
     * Set only at the end of the try block, so any exception before that leaves it false and the
     * finally block reports no update.
     */
    private boolean flag = false;
    
    public static int UPDATE = 1;
    public static int NO_UPDATE = 2;

    
    /**
     * Static so the receiving activity can read it after UPDATE; run() replaces it with the
     * server's "file" value whenever a record is parsed.
     */
    public static String updateUrl = "http://download.example/download/app/app.apk";
    public HttpToService(Context context) {
		this.context = context;
	}
    
    @Override
    public void run() {
    	super.run();
    	HttpURLConnection conn = null;
    	try {
    		//获取服务器配置文件json数据
            URL url = new URL("http://version.example:8001/version/api/version.php?type=apk&flag=8");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.connect();
            // Any status other than 200 leaves jsonArrayData empty and newVerCode at 0, so no
            // update is reported.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader =new BufferedReader(new InputStreamReader(conn.getInputStream()));
            	String str = "";
            	jsonArrayData="";
                while ((str = reader.readLine()) != null) {
                	// readLine drops line breaks, and the lines are joined without them, which is
                	// harmless for JSON.
                	jsonArrayData+=str;
                }
                reader.close();
            }
            
            PackageManager  pm=context.getPackageManager();
			PackageInfo packageInfo=pm.getPackageInfo(context.getPackageName(), 0);
			verCode = packageInfo.versionCode;
			if(!jsonArrayData.equals("")){
				JSONObject json=new JSONObject(jsonArrayData);
	            String version=json.getString("versionCode");//版本号
	            String file  = json.getString("file");//apk路径
	            updateUrl = file;
	            // For example, "12 " parses to 12; with versionCode 11 installed, flag becomes
	            // true. A missing key or a non-numeric value throws, and the exception is caught
	            // with flag still false.
	            newVerCode = Integer.parseInt(version.trim()); 
			}
            if (verCode < newVerCode) {
                flag = true;
            } else
                flag = false;
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (conn != null) {
				conn.disconnect();
			}
			// This runs after failures too. MainActivity hears only about updates, while
			// AboutActivity always gets one of the two messages.
			if (flag) {
				if(context instanceof MainActivity){
					((MainActivity)context).myHandler.sendEmptyMessage(UPDATE);
				}else if(context instanceof AboutActivity){
					((AboutActivity)context).myHandler.sendEmptyMessage(UPDATE);
				}
            }else{
            	if(context instanceof AboutActivity){
					((AboutActivity)context).myHandler.sendEmptyMessage(NO_UPDATE);
				}
            }
		}
    }
    
    /**
	 * 拼接GET地址: 参数按JSON拼好后Base64编码, 放在params中
	 */
	public static String newGet(String url, HashMap<String, Object> map) {
		// Only String and Integer values are written. For example, {name:"a\"b"} becomes
		// {"name":"a\"b"} before encoding.
		StringBuffer sb = new StringBuffer(url + "?params=");
		StringBuffer ssb = new StringBuffer();
		ssb.append("{");
		for (String key : map.keySet()) {
			if (map.get(key) instanceof String) {
				String gsh_str = (String) map.get(key);
				// Backslashes are escaped before quotes so the backslashes added for quotes are
				// not doubled.
				ssb.append("\"" + key + "\":\"" + gsh_str.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
			} else if (map.get(key) instanceof Integer) {
				ssb.append("\"" + key + "\":" + map.get(key));
			}
			ssb.append(",");
		}
		// Removes the comma appended after the last entry.
		ssb.deleteCharAt(ssb.length() - 1);
		ssb.append("}");
		// Base64.DEFAULT wraps its output with line breaks; trim and the replace on the next line
		// strip them so the address stays on one line.
		sb.append(android.util.Base64.encodeToString(ssb.toString().getBytes(), Base64.DEFAULT).trim());
		return sb.toString().replace("\n", "");
	}

	
	
}
