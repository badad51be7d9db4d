/*
 * Records which doctors the user follows in the "colecte_doctor" table of a ChatInfoHelper
 * database: following inserts a row with the flag, unfollowing deletes that doctor's rows and
 * selectDoctor reads the flag back. Each method opens its own writable database, catches and
 * prints exceptions and closes the database afterwards.
 */
package cn.drateria.edao.user.db.readDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drateria.edao.user.db.ChatInfoHelper;

/**
 * 对医生表的操作
 */

public class DoctorCollectOperater {


    private ChatInfoHelper chatInfoHelper;
    private String tabName;

    public DoctorCollectOperater(Context context) {
        // A new helper is made from the given context, rather than taken from the application
        // object as PostTableOperater does.
        chatInfoHelper = new ChatInfoHelper(context);
        tabName = "colecte_doctor";

    }

    /**
     * 添加关注医生
     *
     * @param iscollect
     */
    public void insertDoctor(String doctorID, boolean iscollect) {
        SQLiteDatabase db = chatInfoHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("doctor_id", doctorID);
            // Stored as the text "true" or "false" and read back in selectDoctor with
            // Boolean.valueOf.
            values.put("is_colecte", String.valueOf(iscollect));
            db.insert(tabName, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 删除取消关注的医生ID
     *
     * @param doctorID
     */
    public void deletDaoctor(String doctorID) {
        SQLiteDatabase db = chatInfoHelper.getWritableDatabase();
        try {
            String where = "doctor_id= ?";
            String[] arg = {doctorID};
            // Removes every row with this doctor_id, so rows from repeated inserts all go
            // together.
            db.delete(tabName, where, arg);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 根据医生ID判断此医生是否关注，true：关注，false：未关注
     *
     * @param doctorID
     *
     * @return
     */
    public boolean selectDoctor(String doctorID) {
        SQLiteDatabase db = chatInfoHelper.getWritableDatabase();
        boolean iscollect = false;
        String s = null;
        Cursor cursor = null;
        try {
            String[] uids = new String[]{doctorID};
            cursor = db.rawQuery("select *from colecte_doctor where doctor_id=?", uids);
            if (cursor.getCount() == 0) {
                // No row means not followed; returning inside try still runs the finally block
                // that closes cursor and database.
                return iscollect;
            } else {
                // 只读取第一条记录
                if (cursor.moveToNext()) {

                    // Only the first matching row counts; later rows for the same doctor are
                    // ignored.
                    s = cursor.getString(cursor.getColumnIndex("is_colecte"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db.isOpen()) {
                db.close();
            }
        }

        // s stays null when no row was read or the query failed, and Boolean.valueOf(null) is
        // false, so both read as not followed.
        iscollect = Boolean.valueOf(s);
        return iscollect;
    }

}
