/*
 * Shared parent for the path classes; gives the base directory they add file or folder names to.
 */
package cn.drateria.edao.user.constants.keeper;

import android.content.Context;

import com.sellavo.library.util.FileUtil;

import java.io.File;

/**
 *@ClassName :BaseKeeperConstants
 *@Description  离线定义基础类
 */
public class BaseKeeperConstants {
	public String BASE_PATH=null;//基础路径

	public String getBasePathAPP(Context context) {
		// The result always ends with a separator, so subclasses can append names directly.
		return FileUtil.getPath(context)+ File.separator+"edao"+File.separator+"user"+File.separator;
	}
}
