/*
 * Plain data holder for one recommended entry as filled by RecommendModelObj's converter; it has
 * no logic beyond getters and setters.
 */
package net.talvoria.wengu.model;

public class RecommendModel {
      public String id;
	  public String apkname;
	  public String apkurl;
	  public String apkdesc;
	  public String imageurl;
	  /**
	   * Set by the converter to 1000 plus the entry's position in the reply, so the first entry
	   * gets 1000 and the fifth gets 1004.
	   */
	  public int netif_id;
	  public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public int getNetif_id() {
		return netif_id;
	}
	public void setNetif_id(int netif_id) {
		this.netif_id = netif_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getApkname() {
		return apkname;
	}
	public void setApkname(String apkname) {
		this.apkname = apkname;
	}
	public String getApkdesc() {
		return apkdesc;
	}
	public void setApkdesc(String apkdesc) {
		this.apkdesc = apkdesc;
	}
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
