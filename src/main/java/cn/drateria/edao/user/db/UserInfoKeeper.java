/*
 * Keeps one user profile as JSON under a single key in the private "userinfo_user" preferences
 * file. save serializes the model with Gson, read deserializes it and clear removes the stored
 * data. For a missing, empty or "null" entry read returns a fresh model instead of null.
 */
package cn.drateria.edao.user.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.drateria.edao.user.entity.UserInfoModel;

import com.google.gson.Gson;
import com.sellavo.library.util.LogUtil;

/**
 * 用于用户信息存储
 */
public class UserInfoKeeper {

    private final String key;

    private SharedPreferences sharedPreferences;


    public UserInfoKeeper(Context context) {
        key = "info";
        sharedPreferences = context.getSharedPreferences("userinfo_user", Context.MODE_PRIVATE);
    }

    /**
     * 保存用户信息到本地
     *
     * @param userInfoModel
     */
    public void save(UserInfoModel userInfoModel) {
        Gson gson = new Gson();
        String json = gson.toJson(userInfoModel);
        LogUtil.error("json  save:" + json);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The profile is stored under the literal "userInfo"; the key field plays no part here.
        editor.putString("userInfo", json);
        editor.commit();
        boolean isCommit = editor.commit();
        LogUtil.error("isCommit:" + isCommit);
    }

    /**
     * 读取本地的用户信息
     */
    public UserInfoModel read() {
        UserInfoModel userInfoModel = null;
        String json = sharedPreferences.getString("userInfo", "");
        LogUtil.error("json read:" + json);
        // The text "null" is checked because Gson writes it when save is given a null model.
        if (TextUtils.isEmpty(json) || json.equals("null")) {
            LogUtil.error("json111111:" + json);
            userInfoModel = new UserInfoModel();
        } else {
            LogUtil.error("json:" + json);
            Gson gson = new Gson();
            userInfoModel = gson.fromJson(json, UserInfoModel.class);
        }
        return userInfoModel;
    }

    /**
     * 清空本地的用户信息
     */
    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // apply clears the in-memory map at once and writes to disk in the background, so a read
        // right after sees no profile.
        editor.apply();
    }

}
