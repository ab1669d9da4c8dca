/*
 * Application subclass that holds values for the whole process in memory: the login token and its
 * issue time, the current UserInfo, and option lists for clothes sizes, shoe sizes and districts.
 * It also keeps banner image URLs, a height value and two lists of string maps. Nothing here is
 * persisted, and every field is null or zero until a setter or direct assignment fills it. Several
 * fields are public and also have accessors, so both routes read and write the same value.
 * onCreate makes sure a "caches" folder exists on external storage and keeps it in cache.
 */
package wc.china.com.competitivecircle.baseActivity;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import wc.china.com.competitivecircle.entityClass.UserInfo;

public class BaseApplication extends Application {
	/**
	 * Public as well as reachable through getIssuedAt/setIssuedAt; the same applies to token and
	 * the list fields below.
	 */
	public String issuedAt ;
	public String token ;
	/**
	 * Stays null until setInfo is called, so getInfo callers must handle null.
	 */
	private UserInfo info =null;//用户的信息
	public List<String> clothesSizeString,shoeSizeString,districtString,listString;
	private List<String> bannerUrlString;
	private int height;
	public List<HashMap<String, String>> distictList;
	public List<HashMap<String, String>> selectList;
	public File cache;


	public List<HashMap<String, String>> getDistictList() {
		return distictList;
	}

	public void setDistictList(List<HashMap<String, String>> distictList) {
		this.distictList = distictList;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public List<String> getBannerUrlString() {
		return bannerUrlString;
	}

	public void setBannerUrlString(List<String> bannerUrlString) {
		this.bannerUrlString = bannerUrlString;
	}

	public List<String> getDistrictString() {
		return districtString;
	}

	public void setDistrictString(List<String> districtString) {
		this.districtString = districtString;
	}

	public List<String> getShoeSizeString() {
		return shoeSizeString;
	}

	public void setShoeSizeString(List<String> shoeSizeString) {
		this.shoeSizeString = shoeSizeString;
	}

	public List<String> getClothesSizeString() {
		return clothesSizeString;
	}

	public void setClothesSizeString(List<String> clothesSizeString) {
		this.clothesSizeString = clothesSizeString;
	}

	public List<String> getListString() {
		return listString;
	}


	public void setListString(List<String> listString) {
		this.listString = listString;
	}

	public List<HashMap<String, String>> getSelectList() {
		return selectList;
	}

	public void setSelectList(List<HashMap<String, String>> selectList) {
		this.selectList = selectList;
	}

	public String getIssuedAt() {
		return issuedAt;
	}

	public void setIssuedAt(String issuedAt) {
		this.issuedAt = issuedAt;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The folder sits under the external storage root. It is created only when missing, so
		// later launches reuse the same folder and its contents.
		cache = new File(Environment.getExternalStorageDirectory(),"caches");
		if (!cache.exists()) {
			cache.mkdirs();
		}
	}

}
