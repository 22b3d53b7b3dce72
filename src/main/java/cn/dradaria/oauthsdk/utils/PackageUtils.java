/*
 * Answers questions about the device's account setup: whether this app may read accounts, whether
 * the installed accounts package meets the OAuth or web sync login version thresholds, and whether
 * an account of one fixed type exists. The version checks go through getVersionCode and
 * getPackageInfo, which turn an absent package into version 0. No state is kept between calls.
 */
package cn.dradaria.oauthsdk.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Field;

public class PackageUtils {
	public static final String NUBIA_ACCOUNTS_PACKNAME = "cn.dradaria.accounts";
	/**
	 * Minimum versionCode values; a version of 480, for instance, passes the OAuth check but not
	 * the web sync login check at 508.
	 */
	public static final int NUBIA_ACCOUNTS_SUPPORT_OAUTH = 450;
	public static final int NUBIA_ACCOUNTS_SUPPORT_WEB_SYN_LOGIN = 508;
	
	/***
	  * 判断当前应用是否有权限访问Account
	  * @param context
	  * @return
	  */
	@SuppressLint("InlinedApi")
	public static boolean isCheckAccountPermisson(Context context)
	{
		   // From Android M the GET_ACCOUNTS app-op is checked first, its op string read by
		   // reflection; if that lookup or checkOp throws, control falls through to the runtime
		   // permission check, which is the only check on older releases.
		   if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
			   try {
					AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
					Class appOpObject = appOpsManager.getClass();
					Field field = appOpObject.getDeclaredField("OPSTR_GET_ACCOUNTS");
					// The field is static, so the object passed to get is ignored.
					String opstrGetAccounts = (String)field.get(appOpObject);
					int checkAccountOp = appOpsManager.checkOp(opstrGetAccounts, Binder.getCallingUid(), context.getPackageName());
					Log.d("PackageUtils", "checkAccountOp=" + checkAccountOp);
					// Any other mode returns false at once, without consulting the runtime
					// permission.
					if (checkAccountOp == AppOpsManager.MODE_ALLOWED) {
						return true;
					}
					return false;
				} catch (Exception e) {
					e.printStackTrace();
				}
		   }
		   int checkAccountPermission = ContextCompat.checkSelfPermission(context,Manifest.permission.GET_ACCOUNTS);
		   Log.d("PackageUtils", "checkAccountPermission=" + checkAccountPermission);
		   if(checkAccountPermission != PackageManager.PERMISSION_GRANTED) {
			   return false;
		   }
		   return true;
	}
	
	/**
	 * Judge that nubia supports OAuth or not
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNubiaSupportOAuthVersion(Context context) {
		int versionCode = getVersionCode(context,
				NUBIA_ACCOUNTS_PACKNAME);
		// A missing package gives version 0, so this returns false.
		if (versionCode >= NUBIA_ACCOUNTS_SUPPORT_OAUTH) {
			return true;
		}
		return false;
	}

	/**
	 * Judge that nubia supports Web Syn Login
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNubiaSupportWebSynLogin(Context context) {
		int versionCode = getVersionCode(context,
				NUBIA_ACCOUNTS_PACKNAME);
		if (versionCode >= NUBIA_ACCOUNTS_SUPPORT_WEB_SYN_LOGIN) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 when the package is not installed, which is below every threshold in this class.
	 */
	public static int getVersionCode(Context context, String pkgName) {
		int versionCode = 0;
		PackageInfo pkgInfo = getPackageInfo(context, pkgName);
		if (pkgInfo != null) {
			versionCode = pkgInfo.versionCode;
		}
		return versionCode;
	}

	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		PackageInfo pkgInfo = null;
		try {
			PackageManager pkgManager = context.getPackageManager();
			// Only NameNotFoundException is caught, leaving null for an absent package; other
			// exceptions propagate.
			pkgInfo = pkgManager.getPackageInfo(pkgName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pkgInfo;
	}

	public static boolean isAccountLogin(Context context) {
		//判断Account 是否可以访问
		String accountType = "com.ztemt";
	    AccountManager accountManager = AccountManager.get(context);
	    try {
			// True as soon as one account of the type exists; only the first is logged, and any
			// exception ends in false.
			Account[] accounts = accountManager.getAccountsByType(accountType);
			if (accounts != null && accounts.length > 0) {
				Account account = accounts[0];
				Log.d("PackageUtils", account.toString());
				if (account != null) {
					return true;
				}
			} else {
				Log.d("PackageUtils", "com.ztemt account is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
