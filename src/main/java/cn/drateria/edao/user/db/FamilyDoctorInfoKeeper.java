/*
 * Keeps one DoctorInfoModel as Gson JSON under the key "familydoctor" in the private preferences
 * file userinfo_familydoctor. save serializes and commits synchronously. read deserializes the
 * JSON, or returns a new model when nothing is stored. clear empties the whole file with apply.
 */
package cn.drateria.edao.user.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.drateria.edao.user.entity.DoctorInfoModel;

import com.google.gson.Gson;
import com.sellavo.library.util.LogUtil;

public class FamilyDoctorInfoKeeper {
    private final String key = "info";
    private SharedPreferences sharedPreferences;

    public FamilyDoctorInfoKeeper(Context context) {
        sharedPreferences = context.getSharedPreferences("userinfo_familydoctor", Context.MODE_PRIVATE);
    }

    public void save(DoctorInfoModel infoModel) {
        Gson gson = new Gson();
        //将对象转换成json
        String familydoctorJson = gson.toJson(infoModel);
        LogUtil.error("json:" + familydoctorJson);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("familydoctor", familydoctorJson);
        // commit blocks until the write finishes and reports success, whereas clear's apply
        // returns at once.
        boolean isCommit = editor.commit();
        LogUtil.error("isCommit:" + isCommit);
    }

    public DoctorInfoModel read() {
        //取出保存的 json 字符串
        String familydoctorJson = sharedPreferences.getString("familydoctor", "");
        LogUtil.error("家庭医生  json：" + familydoctorJson);
        // After clear, or before the first save, read returns a new DoctorInfoModel rather than
        // null.
        if (TextUtils.isEmpty(familydoctorJson)) {  //如果没有取到，直接new一个
            return new DoctorInfoModel();
        } else {
            Gson gson = new Gson();
            //通过json转化为对象
            return gson.fromJson(familydoctorJson, DoctorInfoModel.class);
        }

    }

    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
