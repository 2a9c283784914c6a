/*
 * Reads road and office lookup data from a SQLite file opened through AssetsDatabaseManager.
 * initSQLiteDatabase supplies the handle that every query method takes as its first argument, and
 * both tables live in that same file. Query errors are caught and printed, so callers get what was
 * collected so far, or an empty result.
 */
package com.fentalix.shtp.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentalix.shtp.vo.TabGuideVo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private static final String table_1 = "frm_roaditem";
    /**
     * Office table, read by getQuery from the file named after table_1.
     */
    public  static final String table_2 = "frm_wddz";
    private Context mContext;
    public DBManager(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化数据访问对象
     */
    public SQLiteDatabase initSQLiteDatabase() {
        AssetsDatabaseManager.initManager(mContext); // 初始化，只需要调用一次
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager(); // 获取管理对象，因为数据库需要通过管理对象才能够获取

        // 拿到database对象
        return mg.getDatabase(table_1 + ".db"); //注意这里，这里要拿到上面的已经初始化好了的，所以参数为database名称+".db"
    }

    /**
     * Collects the "dlmc" value of each matching row. args must include "dlmc" or be null (all
     * columns); otherwise getColumnIndex returns -1, getString throws, and an empty list comes
     * back.
     */
    public List<String> getListSrr(SQLiteDatabase db,String[] args, String where,String[] where_args) {
        List<String>  list = new ArrayList<>();
        try {
            // The where clause uses ? placeholders that are filled in order from where_args.
            Cursor cursor = db.query(table_1, args, where, where_args, null, null, null);
            while (cursor.moveToNext()){
                String mc = cursor.getString(cursor.getColumnIndex("dlmc"));
                list.add(mc);
            }
            cursor.close();

        }catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 查询城区 是哪个区
     */
    public String getQueryXQZH(SQLiteDatabase db,String[] where_args) {
        String xzqh = "";
        try {
            Cursor cursor = db.rawQuery("select xzqh " +" from " +table_1 +" where   dlmc = ? ",where_args);
            // If several rows share this dlmc, the last row's xzqh wins; with no match the method
            // returns "".
            while (cursor.moveToNext()){
                xzqh = cursor.getString(cursor.getColumnIndex("xzqh"));
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return xzqh;
    }


    /**
     * 查询
     */
    public ArrayList<TabGuideVo> getQuery(SQLiteDatabase db,String[] dmsm) {
        ArrayList<TabGuideVo> list = new ArrayList<>();
        try {
            // dmsm must hold exactly one value for the single placeholder; each matching row
            // becomes one TabGuideVo built from dmsm, wdmc, lxdz and lxdh in that order.
            Cursor cursor = db.rawQuery("select * "+" from " +table_2 +" where   dmsm = ? ",dmsm);
            while (cursor.moveToNext()){
                String dmsm_1 = cursor.getString(cursor.getColumnIndex("dmsm"));
                String wdmc =  cursor.getString(cursor.getColumnIndex("wdmc"));
                String lxdz =  cursor.getString(cursor.getColumnIndex("lxdz"));
                String lxdh =  cursor.getString(cursor.getColumnIndex("lxdh"));
                list.add(new TabGuideVo(dmsm_1,wdmc,lxdz,lxdh));
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
