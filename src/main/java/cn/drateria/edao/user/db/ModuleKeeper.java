/*
 * Persists per-family, per-type lists of selected service options as JSON strings in a private
 * SharedPreferences file, and reads them back the same way. save and read build the same key from
 * the type enum's name, the literal "checks" and the family ID, so a list is found only with the
 * same type and the same family.
 */
package cn.drateria.edao.user.db;

import android.content.Context;
import android.content.SharedPreferences;

import cn.drateria.edao.user.entity.Familymodel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.util.LogUtil;

import java.util.ArrayList;

/**
 * 用于服务选项存储
 */
public class ModuleKeeper {

    private SharedPreferences sharedPreferences;

    public ModuleKeeper(Context context) {
        sharedPreferences = context.getSharedPreferences("servicsetting", Context.MODE_PRIVATE);
    }

    /**
     * 保存服务选项到本地
     * @param strings
     * @param typeEnum
     */
    public void save(ArrayList<String> strings, Familymodel.TypeEnum typeEnum,String familyID) {
        Gson gson = new Gson();
        String json = gson.toJson(strings);
        LogUtil.error("json:" + json);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Key example: a constant named X with family "12" gives "Xchecks12"; a null familyID
        // becomes the text "null" inside the key.
        editor.putString(typeEnum.name()+"checks"+familyID, json);
        // commit writes synchronously and returns whether the write succeeded, unlike apply in
        // clear.
        boolean isCommit = editor.commit();
        LogUtil.error("isCommit:" + isCommit);
    }

    /**
     * 读取本地的服务选项，没有保存过时返回null
     */
    public ArrayList<String> read(Familymodel.TypeEnum typeEnum,String familyID) {
        ArrayList<String> strings;
        Gson gson = new Gson();
        // The default "" makes Gson return null for a key that was never saved.
        String json = sharedPreferences.getString(typeEnum.name()+"checks"+familyID, "");
        strings = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return strings;
    }

    /**
     * 清空所有服务选项
     */
    public void clear(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in this preferences file, for all types and all families at once.
        editor.clear();
        editor.apply();
    }


}
