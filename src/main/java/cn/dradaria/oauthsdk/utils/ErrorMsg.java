/*
 * Holds error codes and their message texts as string constants, most codes paired with a _MSG
 * text; client, callback, token and login-cancel errors use numeric codes, while network, cancel
 * and unsupported cases use word codes.
 */
package cn.dradaria.oauthsdk.utils;

/**
 * Every value is a plain string, so codes are compared with equals, not as numbers.
 */
public class ErrorMsg {
	/**客户不存在， 或者没有申请开启帐号服务**/
	public static final String ERROR_3000 = "3000";
	public static final String ERROR_3000_MSG = "client不存在, 或者没有开启帐号服务";
	/**参数client_id 格式有误 **/
	public static final String ERROR_3002 = "3002";
	public static final String ERROR_3002_MSG = "client_id有误";
	/**参数callback_uri格式有误 **/
	public static final String ERROR_3008 = "3008";
	public static final String ERROR_3008_MSG = "回调地址有误";
	/** 非法的或过期了的access_token **/
	public static final String ERROR_3006 = "3006";
	public static final String ERROR_3006_MSG = "access_token无效或过期";
	/** 用户点击了登录界面的返回键，放弃登录 **/
	public static final String ERROR_3010 = "3010";
	public static final String ERROR_3010_MSG = "login_cancel";
	/** 放弃授权 **/
	public static final String ERROR_3015 = "3015";
	/** 网络不可用 **/
	public static final String ERROR_NO_NETWORK = "network_error";
	public static final String ERROR_NO_NETWORK_MSG = "no available network";
	/** 用户取消操作 **/
	public static final String ERROR_CANCEL = "error_cancel";
	public static final String ERROR_CANCEL_MSG = "cancel";
	/** 设备不支持OAuth **/
	public static final String ERROR_NO_SUPPORT = "app no support";
}
