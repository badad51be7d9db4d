/*
 * Builds the storage path of the downloaded app installer from a kept Context.
 */
package cn.drateria.edao.user.constants.keeper;

import android.content.Context;

/**
 *@ClassName :APPConstants
 *@Description 离线定义APP的路径
 */
public class APPConstants extends BaseKeeperConstants {

	private Context context;

	public APPConstants(Context context) {
		this.context = context;
	}

	
	/**获取下载的APP安装包的路径*/
	public String APP_DOWNLOAD_PATH(){
		// The base path ends in a separator, so the file name is appended directly.
		return getBasePathAPP(context)+"edao-user.apk";
	}
}
