/*
 * Builds the views used as tab indicators and encrypts strings with DES. The main tab view picks
 * its icon by matching the label against localized tab titles, so callers must pass exactly those
 * resource strings. The other tab view shows only the label. encode turns one key string into both
 * the DES key and the CBC initialization vector, and returns the Base64.encodeToByte output of the
 * ciphertext as a String.
 */
package net.talvoria.wengu.tools.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.talvoria.wengu.R;

public class TabHostUtil {
	/**
	 * 准备标签视图
	 * 
	 * @param tabContent
	 * @param mActivity
	 */
	public static View prepareMainTabView(String tabContent,Activity mActivity) {

		// Inflated with no parent, so the caller attaches the returned view.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.main_activity_details_tabs, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_title);
		// Upper-casing uses the default locale. The icon comparisons below use the original
		// tabContent, not the upper-cased text.
		tv.setText(tabContent.toUpperCase());
		ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
		ImageView mImgView = (ImageView)view.findViewById(R.id.message_tips_img); //消息提示图标
		
		// The label must equal one of five title strings; any other label leaves the icon without
		// a background.
		if(tabContent.equals(mActivity.getResources().getString(R.string.main_tab_menu_optional_title))){//自选
			iv.setBackgroundDrawable(mActivity.getResources().getDrawable(
					R.drawable.main_tab_optional_selector));
		}else if(tabContent.equals(mActivity.getResources().getString(R.string.main_tab_menu_discovery_title))){//发现
			iv.setBackgroundDrawable(mActivity.getResources().getDrawable(
					R.drawable.main_tab_discovery_selector));
		}else if(tabContent.equals(mActivity.getResources().getString(R.string.main_tab_menu_qshares_title))){//抢股票
			iv.setBackgroundDrawable(mActivity.getResources().getDrawable(
					R.drawable.main_tab_qshares_selector));
		}else if(tabContent.equals(mActivity.getResources().getString(R.string.main_tab_menu_special_title))){//特别关注
			iv.setBackgroundDrawable(mActivity.getResources().getDrawable(
					R.drawable.main_tab_special_selector));
		}else if(tabContent.equals(mActivity.getResources().getString(R.string.main_tab_menu_my_title))){//我
			iv.setBackgroundDrawable(mActivity.getResources().getDrawable(
					R.drawable.main_tab_mine_selector));
		}
		

		return view;
	}

	public static View prepareTabView(String tabContent,Activity mActivity) {

		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.question_activity_details_tabs, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_title);
		tv.setText(tabContent.toUpperCase());

		return view;
	}
	
	
	/**
	 * PKCS5 padding rounds up to the next multiple of 8 bytes. A 5-byte input gives 8 bytes of
	 * ciphertext, and an 8-byte input gives 16.
	 */
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
	public static final String Key = "CHANGEME";  //秘钥
	
	/** 
	 * 加密 
	 * @param key 
	 * @param data 
	 * @throws Exception 
	 */  
	public static String encode(String key, String data) throws Exception {  
	    // Converts the text with the platform default charset before encrypting; null data throws
	    // NullPointerException.
	    return encode(key, data.getBytes());  
	}  
	  
	/** 
	 * 加密 
	 * @param key 
	 * @param data 
	 * @throws Exception 
	 */  
	public static String encode(String key, byte[] data) throws Exception {  
	    try {  
	          
	        // DESKeySpec uses the first 8 key bytes and throws if there are fewer. The same bytes
	        // are later the IV, which CBC requires to be exactly 8 bytes, so the key must encode
	        // to exactly 8 bytes.
	        DESKeySpec dks = new DESKeySpec(key.getBytes());  
	          
	        //创建一个密匙工厂，然后用它把DESKeySpec转换成  
	        //一个SecretKey对象  
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
	        Key secretKey = keyFactory.generateSecret(dks);  
	          
	        //using DES in CBC mode  
	        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);  
	  
	        //以密钥作为初始化向量  
	        AlgorithmParameterSpec paramSpec = new IvParameterSpec(key.getBytes());  
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);  
	  
	        //加密后的数据  
	        byte[] encryptedData = cipher.doFinal(data);  
	          
	        // The ciphertext goes to Base64.encodeToByte with true, and the resulting bytes become
	        // a String in the default charset.
	        return new String(Base64.encodeToByte(encryptedData, true));  
	    } catch (Exception e) {  
	        // Every failure, including a bad key length, is rethrown wrapped in a plain Exception.
	        throw new Exception(e);  
	    }  
	} 
}
