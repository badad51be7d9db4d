/*
 * SQLiteOpenHelper over the file "edao_user.db" at schema version 1 that writes the user's
 * submitted questions into the "questions" table, marks a session's question closed and wipes the
 * table. onCreate and onUpgrade do nothing, so the table has to exist in that file already for
 * these calls to work. insertQuestion catches exceptions and closes the database; updateList
 * passes exceptions to the caller and deleteAll only logs them, and both leave the database open.
 */
package cn.drateria.edao.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.drateria.edao.user.entity.QuestionInfo;

import com.sellavo.library.util.LogUtil;

/**
 * 保存用户提问数据库
 */


public class QuestionsInfroHelper extends SQLiteOpenHelper {

    /**
     * 表名
     */
    private String TAB_NAME = "questions";


    public QuestionsInfroHelper(Context context) {
        // A null factory means the default cursor; version 1 is what getWritableDatabase compares
        // with the stored version before it would call onUpgrade.
        super(context, "edao_user.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 将用户上传的问题，插入到数据库中
     * @param questionInfo 问题的model
     */
    public void insertQuestion(QuestionInfo questionInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String sessionid = questionInfo.getSessionId();
            String familyName = questionInfo.getFamilyName();
            String conent = questionInfo.getContent();
            String imgs = questionInfo.getImgs();
            String type = questionInfo.getType();
            String time = questionInfo.getTime();
            boolean isclosed = questionInfo.isclosed();
            ContentValues values = new ContentValues();
            values.put("session_id", sessionid);
            values.put("family_name", familyName);
            values.put("type", type);
            values.put("content", conent);
            values.put("imgs", imgs);
            values.put("time", time);
            LogUtil.error("isclosed:"+isclosed);
            // isclosed is stored as the text "true" or "false", the same form updateList writes.
            values.put("isclosed", String.valueOf(isclosed));
            db.insert(TAB_NAME, null, values);
            LogUtil.error("插入成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
           if(db.isOpen()){
               db.close();
           }
        }
    }

    /**
     * 更改isclosed 为true,关闭提问
     * @param sessionID 会话的sessionID
     */
    public void updateList(String sessionID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues    values = new ContentValues();
        // Every row whose session_id matches is closed; a sessionID with no rows changes nothing.
        values.put("isclosed", "true");
        String    where = "session_id= ?";
        String[]   arg={sessionID};
        db.update(TAB_NAME, values, where, arg);
    }

    /**
     * 删除表中所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause deletes every row of the table; an exception is only logged, not
            // rethrown.
            db.delete(TAB_NAME, null, null);
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
    }



}
