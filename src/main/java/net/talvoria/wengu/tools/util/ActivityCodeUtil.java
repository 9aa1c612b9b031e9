/*
 * Shared integer constants that pair each startActivityForResult request code with the screen that
 * handles the result.
 */
package net.talvoria.wengu.tools.util;

/**
 * Request and result codes of startActivityForResult/setResult. Request codes stay below 0x10000
 * (support fragments need that) and are not 3, which UserInfoActivity uses for cropping; result
 * codes are neither RESULT_OK nor RESULT_CANCELED.
 */
public class ActivityCodeUtil {

	/**
	 * Request codes of the stock screens.
	 */
	public static final int OPTIONAL_ADD_STOCK_REQUEST_CODE = 10;
	public static final int QUESTIOIN_STOCK_CODE = 11;

	/**
	 * Request codes of the user-info screens, also used for the avatar picture and photo.
	 */
	public static final int USERINFO_BANGDING_PHONE_REQUEST_CODE = 20;
	public static final int USERINFO_BANGDING_EMAIL_REQUEST_CODE = 21;
	public static final int USERINFO_BINDING_QQ_REQUEST_CODE = 22;
	public static final int USERINFO_SET_AVATAR_FROM_PICTRUE = 23;
	public static final int USERINFO_SET_AVATAR_FROM_PHOTO = 24;

	/**
	 * Result codes match their request codes plus ten, for example phone binding 20 returns 30.
	 */
	public static final int USERINFO_BANGDING_PHONE_RESULT_CODE = 30;
	public static final int USERINFO_BANGDING_EMAIL_RESULT_CODE = 31;
	public static final int userinfo_BINDING_QQ_RESULT_CODE = 32;
}
