/*
 * Reads fixed reference tables from the prebuilt "edao_msg.db", opened read-only in the
 * constructor and held for the object's life: baby growth ranges by week, pregnancy changes by
 * week, and height and weight reference values by day of pregnancy. Each method queries one row by
 * bf_id, copies its columns into a new model and closes the cursor. When no row matches, the model
 * comes back with its default field values rather than null.
 */
package cn.drateria.edao.user.db.readDB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drateria.edao.user.entity.GravidaChangeModel;
import cn.drateria.edao.user.entity.GravidaNoticeModel;
import cn.drateria.edao.user.entity.GrowDataModel;

/**
 * 功能：静态数据信息读取器
 */

public class StaticDataReadHelper {
    private SQLiteDatabase db;

    public StaticDataReadHelper() {
        // The path is absolute inside the app's databases directory; openDatabase throws
        // SQLiteException if the file is absent, so the constructor fails rather than a later
        // read.
        db = SQLiteDatabase.openDatabase("/data/data/cn.drateria.edao.user/databases/edao_msg.db", null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * 读取婴儿生长数据
     * @return 一周的婴儿生长数据bean
     * 读取失败时返回的数据为空
     */
    public GrowDataModel readDataByWeek(int week){
        GrowDataModel trendInfoModel = new GrowDataModel();
        // week is an int, so the concatenated SQL holds only a number, e.g. 12 gives "... WHERE
        // bf_id = 12".
        Cursor cursor = db.rawQuery("SELECT * FROM table_baby_grow_heightandweight WHERE bf_id = " + week, null);
        if(cursor.getCount()!=0){
            // Only the first matching row is copied into the model.
            cursor.moveToFirst();
            trendInfoModel.setWeek(cursor.getInt(cursor.getColumnIndex("bf_id")));
            trendInfoModel.setDate(cursor.getInt(cursor.getColumnIndex("bf_date")));
            // Height and weight columns are read as text and parsed; a null or non-numeric value
            // makes Float.parseFloat throw, and the exception goes to the caller.
            trendInfoModel.setMinHeight(Float.parseFloat(cursor.getString(cursor.getColumnIndex("bf_minHeight"))));
            trendInfoModel.setMaxHeight(Float.parseFloat(cursor.getString(cursor.getColumnIndex("bf_maxHeight"))));
            trendInfoModel.setMinWeight(Float.parseFloat(cursor.getString(cursor.getColumnIndex("bf_minWeight"))));
            trendInfoModel.setMaxWeight(Float.parseFloat(cursor.getString(cursor.getColumnIndex("bf_maxWeight"))));
            trendInfoModel.setNoticeSmall(cursor.getString(cursor.getColumnIndex("bf_noticeSmall")));
            trendInfoModel.setBnoticeDetail(cursor.getString(cursor.getColumnIndex("bf_noticeDetail")));
        }
        cursor.close();
        return trendInfoModel;
    }

    /**
     * 根据孕周获取孕期变化信息
     * @param week 孕周
     * @return
     */
    public GravidaChangeModel readGravidaChangeByWeek(int week){
        GravidaChangeModel gravidaChangeModel = new GravidaChangeModel();
        // Same single-row lookup by bf_id as the growth table, here with the pregnancy week; all
        // four notice columns are copied as plain text.
        Cursor cursor = db.rawQuery("SELECT * FROM table_gravida_change WHERE bf_id = " + week, null);
        if(cursor.getCount()!=0){
            cursor.moveToFirst();
            gravidaChangeModel.setWeek(cursor.getInt(cursor.getColumnIndex("bf_id")));
            gravidaChangeModel.setMotherNotice(cursor.getString(cursor.getColumnIndex("bf_mother_notice")));
            gravidaChangeModel.setBabyNotice(cursor.getString(cursor.getColumnIndex("bf_baby_notice")));
            gravidaChangeModel.setMotherChange(cursor.getString(cursor.getColumnIndex("bf_mother_change")));
            gravidaChangeModel.setSpecialNotice(cursor.getString(cursor.getColumnIndex("bf_special_notice")));
        }
        cursor.close();
        return gravidaChangeModel;
    }

    /**
     * 根据孕期天数获取孕期身高体重指标表
     * @param day 孕期天数
     * @return
     */
    public GravidaNoticeModel readGravidaNoticeByDay(int day){
        // Days past 280 are clamped, so 300 reads row 280; lower values, zero or negative
        // included, pass unchanged and return an empty model if no row has that bf_id.
        if(day>280){
            day = 280;
        }
        GravidaNoticeModel gravidaNoticeModels = new GravidaNoticeModel();
        Cursor cursor = db.rawQuery("SELECT * FROM table_gravida_notice WHERE bf_id = " + day, null);
        if(cursor.getCount()!=0){
            cursor.moveToFirst();
            gravidaNoticeModels.setDay(cursor.getInt(cursor.getColumnIndex("bf_id")));
            gravidaNoticeModels.setHeight(Float.parseFloat(cursor.getString(cursor.getColumnIndex("bf_height"))));
            gravidaNoticeModels.setWeight(Float.parseFloat(cursor.getString(cursor.getColumnIndex("bf_weight"))));
        }
        cursor.close();
        return gravidaNoticeModels;
    }
}
