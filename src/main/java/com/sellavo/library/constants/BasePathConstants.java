/*
 * Builds the image cache directory path under the base directory from FileUtil.getPath, ending in
 * a separator.
 */
package com.sellavo.library.constants;

import android.content.Context;

import com.sellavo.library.util.FileUtil;

import java.io.File;

public class BasePathConstants {

    public static String getImagePath(Context context){
        String filePath = FileUtil.getPath(context) + File.separator + "edao"+File.separator+"imageCache"+ File.separator;
        return filePath;
    }


}
