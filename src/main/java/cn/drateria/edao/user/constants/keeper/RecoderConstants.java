/*
 * Builds the default directory for recordings from a kept Context and the shared base path.
 */
package cn.drateria.edao.user.constants.keeper;

import android.content.Context;

import java.io.File;

/**
 *@ClassName  :RecoderConstants 
 *@Description    录音文件存储路径
 */

public class RecoderConstants  extends BaseKeeperConstants {
	
	private  Context context;

	public RecoderConstants (Context context) {
		this.context = context;
	}

	/**获取录音文件默认存储的路径*/
	public String RECODER__PATH(){
		// The trailing separator lets callers append a file name directly.
		return getBasePathAPP(context)+"recoder"+File.separator;
	}
}
