/*
 * Holds the logged-in customer's profile, filled from a semicolon-separated login reply, and then
 * loads the problem-type list through the app's async HTTP client. After parsing, InitByWeb may
 * start a background thread that downloads the portrait when the local copy is older than the
 * server timestamp. Replies return through the receiver callbacks: onWebSuccess rebuilds a
 * top-level list and a map of second-level lists keyed by parent id, onWebKeyError clears the web
 * key and retries once, and onWebFail resets the retry counter. Call setUserName before InitByWeb,
 * because the portrait folder is named from sLoginName.
 */
package aldaza.com.util;

import android.content.Context;
import android.util.Base64;

import aldaza.com.GNApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 客户信息类
 */
public class GNClient implements GNAsyncHttpResponseReceiver{
	/**
	 * Set true only at the end of InitByWeb after a long enough reply, and cleared by Logoff.
	 */
	private boolean mbLogined;	//是否已登录
	
	private String sVendorID;	//供应商ID
	private String sUserID;		//用户ID
	private String sLoginName;			//登录名
	private String sPassword;  			//密码
	private String sCompanyName;		//公司名称
	private String sNumber;				//用户编号
	private String sRealName;			//用户名称
	private String sUniqueID;			//唯一ID
	private String sPhone;				//电话号码
	private String sMobile;				//手机号码
	private String sGood;				//本局好次数
	private String sMiddle;				//本局中次数
	private String sBad;				//本局差次数
	/**
	 * Compared as text with the local file time formatted as "yyyy-MM-dd HH:mm:ss", so the server
	 * must send the same format.
	 */
	private String sPortraitTime;		//头像上次更新时间
	private String sPortraitUrl;		//头像服务器地址
	private String sCompanyAccount;		//客户帐户
	private String sVersion;			//版本信息
	
	private GNApplication mApp;
	private List<GNProblemTypeInfo> mTypeList;			//问题类型
	private Map<String,List<GNProblemTypeInfo>> mSecondTypeMap;
	/**
	 * Counts problem-type requests since the last success, failure or give-up; onWebKeyError reads
	 * it to allow one retry.
	 */
	private int mRetryCount;
	
	/**问题类型**/
	public class GNProblemTypeInfo{
		public String mTypeID;
		public String mTypeDetail;
		@Override
		public String toString() {
			return mTypeDetail;
		}
	}
	/**
	 * 构造函数
	 * @param app
	 */
	public GNClient(GNApplication app){
		mApp = app;
		mbLogined = false;
		mTypeList = new ArrayList<GNProblemTypeInfo>();
		mSecondTypeMap = new HashMap<String, List<GNProblemTypeInfo>>();
	}
	
	/**
	 * 根据Web返回值初始化客户信息
	 * @param sMessage
	 */
	public void InitByWeb(String sMessage){
		// String.split drops trailing empty pieces, so empty fields at the end shorten the count.
		// A reply with 14 or fewer pieces returns without touching any state, even though only
		// indexes 0 to 13 are read.
		String[] sSubMsg = sMessage.split(";");
		if(sSubMsg.length > 14){
			try {
				sVendorID = sSubMsg[0];
				sCompanyAccount = sSubMsg[1];
				sUserID = sSubMsg[2];
				sUniqueID = getUniqueID(sUserID);
				// Fields 3 to 7, 11 and 12 are Base64 of GB2312 text; fields 8 to 10 and 13 are
				// stored raw.
				byte[] array = Base64.decode(sSubMsg[3], Base64.DEFAULT);
				sCompanyName = new String(array, "GB2312");
				array = Base64.decode(sSubMsg[4], Base64.DEFAULT);
				sNumber = new String(array, "GB2312");
				array = Base64.decode(sSubMsg[5], Base64.DEFAULT);
				sRealName = new String(array, "GB2312");
				array = Base64.decode(sSubMsg[6], Base64.DEFAULT);
				sPhone = new String(array, "GB2312");
				array = Base64.decode(sSubMsg[7], Base64.DEFAULT);
				sMobile = new String(array, "GB2312");
				sGood = sSubMsg[8];
				sMiddle = sSubMsg[9];
				sBad = sSubMsg[10];
				array = Base64.decode(sSubMsg[11], Base64.DEFAULT);
				sPortraitTime = new String(array, "GB2312");
				array = Base64.decode(sSubMsg[12], Base64.DEFAULT);
				sPortraitUrl = new String(array, "GB2312");
				sVersion = sSubMsg[13];
				// The folder is named after the login name. It is null when external storage is
				// unavailable, and then the portrait step is skipped.
				File root = mApp.getExternalFilesDir(sLoginName);
				boolean needDownload = false;
				if(root != null && !sPortraitUrl.isEmpty()){
					String sPortrait = root.getAbsoluteFile() + "/portrait";
					// With no server timestamp the portrait is always downloaded. A missing local
					// file keeps time 0, which formats to a very early value, so any later server
					// time triggers a download.
					if(!sPortraitTime.isEmpty()){
						if(!root.exists())
							root.mkdir();
						File f = new File(sPortrait);
						long lTimeStamps = 0;
						if(f.exists()){
							lTimeStamps = f.lastModified();
						}
						Date d = new Date(lTimeStamps);
						SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ,  Locale.getDefault());
						String date = sdf.format(d);
						//本地头像早于服务器时间时重新下载
						if(date.compareToIgnoreCase(sPortraitTime) < 0)
							needDownload = true;
					}
					else
						needDownload = true;
					
					if(needDownload){
						// Runs on its own thread, so InitByWeb returns before the file is written.
						new GNUpdatePortrait(sPortraitUrl, sPortrait).start();
					}
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
		else
			return;
		// Hands the ids to the shared HTTP client before RefreshTypeList issues its request. This
		// still runs if decoding threw partway, leaving later fields with their old values.
		mApp.getHttpClient().setClientInfo(sVendorID, sUserID);
		RefreshTypeList();
		mbLogined = true;
	}
	
	/**
	 * 注销
	 */
	public void Logoff(){
		// Clears only the ids and login name. The profile fields, password and problem-type lists
		// keep their values.
		mbLogined = false;
		sVendorID = "";
		sUserID = "";
		sUniqueID = "";
		sLoginName = "";
		sCompanyAccount = "";
	}
	
	/**
	 * 刷新问题类型列表
	 */
	private void RefreshTypeList(){
		// Incremented before each request, so it is 1 on the first call and 2 on the retry from
		// onWebKeyError.
		mRetryCount++;
		mApp.getHttpClient().get(mApp.getApplicationContext(), "/gnapi/GetProblemTypeInfo_v3_5.php", new GNAsyncHttpResponseHandler(this, "ProblemType"));
	}
	
	/**
	 * 是否已登录
	 * @return boolean
	 */
	public boolean isLogined(){
		return mbLogined;
	}
	/**
	 * 获取供应商ID
	 * @return String
	 */
	public String getVendorID(){
		return sVendorID;
	}
	/**
	 * 获取公司帐号
	 * @return String
	 */
	public String getCompanyAccount(){
		return sCompanyAccount;
	}
	/**
	 * 获取用户ID
	 * @return String
	 */
	public String getUserID(){
		return sUserID;
	}
	/**
	 * 获取公司名称
	 * @return String
	 */
	public String getCompanyName(){
		return sCompanyName;
	}
	/**
	 * 获取用户编号
	 * @return String
	 */
	public String getNumber(){
		return sNumber;
	}
	/**
	 * 获取真实姓名
	 * @return String
	 */
	public String getRealName(){
		return sRealName;
	}
	/**
	 * 获取固定电话
	 * @return String
	 */
	public String getPhone(){
		return sPhone;
	}
	/**
	 * 获取手机号码
	 * @return String
	 */
	public String getMobile(){
		return sMobile;
	}
	/**
	 * 获取当局好处分
	 * @return String
	 */
	public String getGood(){
		return sGood;
	}
	/**
	 * 获取当局中处分
	 * @return String
	 */
	public String getMiddle(){
		return sMiddle;
	}
	/**
	 * 获取当前差处分
	 * @return String
	 */
	public String getBad(){
		return sBad;
	}
	/**
	 * 获取用户头像时间戳
	 * @return String
	 */
	public String getPortraitTime(){
		return sPortraitTime;
	}
	/**
	 * 获取用户头像服务器地址
	 * @return String
	 */
	public String getPortraitUrl(){
		return sPortraitUrl;
	}
	/**
	 * 获取版本信息
	 * @return String
	 */
	public String getVersion(){
		return sVersion;
	}
	/**
	 * 获取用户名
	 * @return String
	 */
	public String getUserName(){
		return sLoginName;
	}
	/**
	 * 设置用户名
	 * @param userName
	 */
	public void setUserName(String userName){
		sLoginName = userName;
	}
	/**
	 * 获取用户密码
	 * @return String
	 */
	public String getPassword(){
		return sPassword;
	}
	/**
	 * 设置密码
	 * @param Password
	 */
	public void setPassword(String Password){
		sPassword = Password;
	}
	
	/**
	 * 获取唯一ID
	 * @return String
	 */
	public String getUniqueID(){
		return sUniqueID;
	}
	/**
	 * 获取问题类型列表
	 * @return List
	 */
	public List<GNProblemTypeInfo> getProblemTypeList(){
		return mTypeList;
	}
	/**
	 * 获取问题二级类型列表
	 * @return Map
	 */
	public Map<String,List<GNProblemTypeInfo>> getProblemSecondTypeMap(){
		return mSecondTypeMap;
	}
	/**
	 * 将用户ID转换为用户唯一ID
	 * @param sID
	 * @return String
	 */
	public static String getUniqueID(String sID){
		String sValue = sID;
		// Short ids without the "f" prefix are padded to 9 characters. For example, "1234" becomes
		// "f" + "0000" + "1234" = "f00001234", and an 8-character id just gets "f". Ids that start
		// with "f" or have 9 or more characters are returned unchanged.
		if(!sValue.startsWith("f") && sValue.length() < 9){
			String sHead = "000000000";
			sValue = "f" + sHead.substring(0, 9 - sID.length() - 1) + sID;
		}
		return sValue;
	}
	
	/**
	 * 更新用户头像
	 */
	public class GNUpdatePortrait extends Thread{
		private String mUrl;
		private String mFile;
		public GNUpdatePortrait(String sUrl, String sLocalFile){
			mUrl = sUrl;
			mFile = sLocalFile;
		}
		@Override
		public void run(){
			try
			{
		        //基于HTTP协议的客户端对象  
		        HttpGet httpGet = new HttpGet(mUrl);  
		        DefaultHttpClient client=new DefaultHttpClient();  
		        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000); 
		        HttpResponse response=client.execute(httpGet);
		        int responseCode = response.getStatusLine().getStatusCode();
		        if (HttpStatus.SC_OK == responseCode){
		          try (InputStream ips=response.getEntity().getContent();
		               OutputStream ops=new FileOutputStream(mFile)) {
		            byte[] buffer=new byte[1024];
		            int hasRead=0;
		            while((hasRead=ips.read(buffer))>-1){
		              ops.write(buffer,0,hasRead);
		            }
		          }
		        }
		        else
		        	return;
			      
		    }catch(Exception e){
		    }
		}
	}
	
	/**
	 * 获取context信息
	 * @return Context
	 */
	@Override
	public Context getContext() {
		return mApp.getApplicationContext();
	}
	@Override
	public void onWebSuccess(String tag, String responseString) {
		// Logged for every tag, before the tag is checked.
		mApp.getWebLog().Log("Get Problem type success");
		if(tag.equals("ProblemType")){
			mRetryCount = 0;
			try {
				// Both collections are emptied first. A parse error midway therefore leaves only
				// the entries read so far.
				mTypeList.clear();
				mSecondTypeMap.clear();
				String[] sProblem = responseString.split(";");
				for(int index = 0; index < sProblem.length; index++){
					// Each entry has the form "id:base64 text:parent id", and entries with fewer
					// than 3 parts are skipped. A parent of "", or "0" in any case, goes to the
					// top-level list. For example, "12:<text>:3" is appended to the map list under
					// "3".
					String[] sMsg = sProblem[index].split(":");
					if(sMsg.length < 3)
						continue;
					String sTypeID = sMsg[0];
					byte[] array = Base64.decode(sMsg[1], Base64.DEFAULT);
					String sDetail = new String(array, "GB2312");
					String sSecondID = sMsg[2];
					GNProblemTypeInfo gpti = new GNProblemTypeInfo();
					gpti.mTypeID = sTypeID;
					gpti.mTypeDetail = sDetail;
					if(sSecondID == null || sSecondID.isEmpty() || sSecondID.equalsIgnoreCase("0")){
						mTypeList.add(gpti);
					}
					else{
						List<GNProblemTypeInfo> gLists = mSecondTypeMap.get(sSecondID);
						if(gLists == null){
							// The first child for a parent creates that parent's list; put then
							// stores it, which repeats harmlessly for later children.
							gLists = new ArrayList<GNProblemTypeInfo>();
						}
						gLists.add(gpti);
						mSecondTypeMap.put(sSecondID, gLists);
					}
					
					mApp.getWebLog().Log("TypeID=" + sMsg[0] + ";SecondID=" + sMsg[2] + ";Info=" + sDetail);
				}
				
			} catch (Exception e) {
				mApp.getWebLog().Log(e);
			}
		}
	}
	@Override
	public void onWebKeyError(String tag) {
		// The first key error clears the web key and requests again, raising the count to 2. A
		// second key error sees 2 > 1, logs, resets and stops.
		if(mRetryCount > 1){
			mApp.getWebLog().Log("Problem type PassWord Error:RetryCount=" + mRetryCount);
			mRetryCount = 0;
			return;
		}
		mApp.getHttpClient().clearWebKey();
		RefreshTypeList();
	}
	@Override
	public void onWebFail(String tag, String sMsg) {
		// Resetting the count here lets a later login start with a fresh retry allowance.
		mRetryCount = 0;
		mApp.getWebLog().Log( "get Problem type fail:" + sMsg);
	}
}
