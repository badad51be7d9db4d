/*
 * Stores and queries the like and favorite flags of posts in the "colecte_post" table of the
 * ChatInfoHelper database held by the application object. Flags are kept as the text "true" or
 * "false" and turned back into booleans when read. Each method opens a writable database, catches
 * and prints any exception and closes the database at the end, so callers get no error back: a
 * failed insert or update is silent and serchPost returns whatever it had built before the
 * failure.
 */
package cn.drateria.edao.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.PostInfoModel;

import com.sellavo.library.util.LogUtil;

/**
 * 对帖子点赞、收藏表的操作
 */

public class PostTableOperater {

    private String Tab_Name = "colecte_post";
    private ChatInfoHelper chatInfoHelper;

    public PostTableOperater(Context context) {
        // The context's application object must be MainApplication, otherwise this cast throws
        // ClassCastException.
        MainApplication mainApplication = (MainApplication) context.getApplicationContext();
        chatInfoHelper = mainApplication.getChatInfoHelper();

    }

    /**
     * 存入要点赞或者收藏的帖子
     * @param postInfoModel
     */
    public void insertPost(PostInfoModel postInfoModel) {
        SQLiteDatabase db = chatInfoHelper.getWritableDatabase();
        try {

            String uid = postInfoModel.getUid();
            boolean isparise = postInfoModel.isparise();
            boolean iscollect = postInfoModel.isCollect();
            ContentValues values = new ContentValues();
            LogUtil.error("插入帖子id：" + uid);
            values.put("post_id", uid);
            // String.valueOf stores "true" or "false", which serchPost turns back into booleans
            // with Boolean.valueOf.
            values.put("is_parised", String.valueOf(isparise));
            values.put("is_colecte", String.valueOf(iscollect));
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the success log
            // below is printed either way.
            db.insert(Tab_Name, null, values);
            LogUtil.error("插入帖子成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()){
                db.close();
            }
        }
    }

    /**
     * 在表中更新点赞信息
     * @param uid
     */
    public void updateParisePost(String uid) {
        SQLiteDatabase db = chatInfoHelper.getWritableDatabase();
        try {
            ContentValues    values = new ContentValues();
            // Only the like flag is set to "true"; the favorite flag keeps its stored value, and
            // if no row has this post_id nothing changes.
            values.put("is_parised", "true");
            String    where = "post_id= ?";
            String[]   arg={uid};
            db.update(Tab_Name, values, where, arg);
            LogUtil.error("跟新成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("跟新失败");
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 根据ID查询点赞或收藏信息model
     * @param postID
     * @return
     */
    public PostInfoModel serchPost(String postID){
        SQLiteDatabase db = chatInfoHelper.getWritableDatabase();
        PostInfoModel postInfoModel = null;
        Cursor cursor = null;
        try {
            LogUtil.error("查询帖子id："+postID);
            String[] uids = new String[]{postID};
            cursor = db.rawQuery("select * from colecte_post where post_id=?", uids);
            LogUtil.error("cursor 数量："+cursor.getCount());
            if (cursor.getCount() == 0) {
                // Zero rows yields null, so callers can tell a post never stored from a stored
                // one; the finally block still closes cursor and database.
                return postInfoModel ;
            } else {
                // 只读取第一条记录
                if (cursor.moveToNext()) {
                    postInfoModel = new PostInfoModel();
                    String uuid = cursor.getString(cursor.getColumnIndex("post_id"));
                    String iscollect = cursor.getString(cursor.getColumnIndex("is_colecte"));
                    String isparise = cursor.getString(cursor.getColumnIndex("is_parised"));
                    postInfoModel.setUid(uuid);
                    // Boolean.valueOf gives true only for "true" in any letter case; null or any
                    // other text gives false.
                    postInfoModel.setIsCollect(Boolean.valueOf(iscollect));
                    postInfoModel.setIsparise(Boolean.valueOf(isparise));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }

        return postInfoModel;
    }

}
