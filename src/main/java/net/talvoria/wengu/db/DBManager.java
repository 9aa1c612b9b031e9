/*
 * Reads and writes the tables DBHelper defines through one writable connection, opened in the
 * constructor and shared by every method until closeDB. Question and expert lists are cached in
 * bulk: the delete methods empty a table, the add methods insert a whole list in one transaction,
 * and the getters rebuild bean lists from the rows. addStock inserts a holding only when
 * getStockById finds none for the code. updateStockPreice recomputes a holding's simulated profit
 * from a live price, and the two total methods sum that profit across rows.
 */
package net.talvoria.wengu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.bean.ChooseExpert;
import net.talvoria.wengu.bean.QuickQuestion;
import net.talvoria.wengu.tools.util.Util;

public class DBManager {

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Opening the writable database here runs DBHelper.onCreate on first use, so an open failure
     * is thrown from the constructor.
     */
    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * An exception while inserting skips setTransactionSuccessful, so endTransaction rolls back
     * the whole list and false is returned. db.insert reports a failed row by returning -1 instead
     * of throwing, so such a row is skipped without rollback. An empty list returns true.
     */
    public boolean addQuestions(List<QuickQuestion> ques) {
        db.beginTransaction();
        try {
            for (QuickQuestion obj : ques) {
                insertQuestion(db, obj);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The bean's id goes into qid because _id is the table's own key.
     */
    private void  insertQuestion(SQLiteDatabase db, QuickQuestion obj) {
        ContentValues values = new ContentValues();
        values.put("qid",obj.getId());
        values.put("type", obj.getType());
        values.put("commonquestion", obj.getCommonquestion());
        values.put("sortnum",obj.getSortnum());
        db.insert(DBHelper.question, null, values);
    }

    /**
     * Same all-or-nothing transaction pattern as addQuestions, applied to the expert table.
     */
    public boolean addExperts(List<ChooseExpert> experts) {
        db.beginTransaction();
        try {
            for (ChooseExpert obj : experts) {
                insertExpert(db, obj);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private void insertExpert(SQLiteDatabase db, ChooseExpert obj) {

        ContentValues values = new ContentValues();
        values.put("id", obj.getId());
        values.put("title", obj.getTitle());
        values.put("picture", obj.getPicture());
        values.put("companyid", obj.getCompanyid());
        values.put("enablepromotion", obj.getEnablepromotion());
        values.put("sortnum", obj.getSortnum());
        values.put("description", obj.getDescription());
        values.put("name", obj.getName());
        values.put("certificatenumber",obj.getCertificatenumber());
        db.insert(DBHelper.investmentadviser, null, values);
    }

    /**
     * Rows come back in storage order, unsorted. The sortnum column is text but is read with
     * getInt, so "3" reads as 3 and text with no leading number reads as 0.
     */
    public List<ChooseExpert> getExperts() {
        List<ChooseExpert> infos =new ArrayList<ChooseExpert>();
        Cursor c = db.query(DBHelper.investmentadviser, null, null,null,null,null,null);
        while (c.moveToNext()) {
            ChooseExpert info = new ChooseExpert();
            info.setCertificatenumber(c.getString(c.getColumnIndex("certificatenumber")));
            info.setCompanyid(c.getString(c.getColumnIndex("companyid")));
            info.setDescription(c.getString(c.getColumnIndex("description")));
            info.setEnablepromotion(c.getString(c.getColumnIndex("enablepromotion")));
            info.setId(c.getString(c.getColumnIndex("id")));
            info.setName(c.getString(c.getColumnIndex("name")));
            info.setPicture(c.getString(c.getColumnIndex("picture")));
            info.setSortnum(c.getInt(c.getColumnIndex("sortnum")));
            info.setTitle(c.getString(c.getColumnIndex("title")));
            infos.add(info);
        }
        c.close();
        return infos;
    }

    public List<QuickQuestion> getQuestions(String type) {

        // A requested type 1 is looked up as stored type 2 and the reverse. For example,
        // getQuestions("1") returns rows whose type is 2, while "3" is used unchanged. A null or
        // non-numeric type throws NumberFormatException.
        if (Integer.valueOf(type) ==1) {
            type = "2";
        } else if (Integer.valueOf(type) ==2) {
            type = "1";
        }

        List<QuickQuestion> infos = new ArrayList<QuickQuestion>();
        Cursor c = db.query(DBHelper.question, null, "type=?", new String[] {type}, null, null, null);
        while (c.moveToNext()) {
            QuickQuestion info = new QuickQuestion();
            info.setId(c.getString(c.getColumnIndex("qid")));
            info.setCommonquestion(c.getString(c.getColumnIndex("commonquestion")));
            info.setSortnum(c.getInt(c.getColumnIndex("sortnum")));
            info.setType(c.getInt(c.getColumnIndex("type")));
            infos.add(info);
        }
        c.close();
        return infos;
    }

    /**
     * A null where clause removes every row, so a following addExperts starts from an empty table.
     */
    public void deleteExpert() {
        db.delete(DBHelper.investmentadviser, null, null);
    }

    public void deleteQuestion() {
        db.delete(DBHelper.question, null, null);
    }

    // 添加本地股票资产
    public long addStock(String code, String stocknum, String price, String testprofit) {
        long l = 0;
        ContentValues values = new ContentValues();
        // A non-null result means a row exists, so every row with the code is overwritten and the
        // affected-row count is returned. Otherwise a new row is inserted and its row id, or -1,
        // is returned.
        if (getStockById(code)!=null) {
            values.put("stocknum", stocknum);
            values.put("stockprice", price);
            values.put("testprofit", testprofit);
            l = db.update(DBHelper.stocks, values, "codeid=?", new String[] { code });
        }else {
            values.put("codeid", code);
            values.put("stocknum", stocknum);
            values.put("stockprice", price);
            values.put("testprofit", testprofit);
            l = db.insert(DBHelper.stocks, null, values);
        }
        return l;
    }

    // 添加自选股
    public long addStockZixuan(String code, String stockname) {
        ContentValues values = new ContentValues();
        values.put("codeid", code);
        values.put("stockname", stockname);
        // Nothing checks for an existing entry, so the same code added twice gives two rows.
        // getStockZixuanById then reads the first row the cursor yields.
        return db.insert(DBHelper.stock_zixuan_table, null, values);
    }

    // 获取自选股名称
    public String getStockZixuanById(String code) {
        String s = null;
        Cursor c = db.query(DBHelper.stock_zixuan_table, new String[] { "stockname" }, "codeid=?", new String[] { code }, null
                , null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            s = c.getString(c.getColumnIndex("stockname"));
        }
        c.close();
        return s;
    }

    // 更新模拟股票收益
    public void updateStockPreice(Double price, String code) {
        // 获取模拟收益，模拟股数，本地股价
        Cursor c = db.query(DBHelper.stocks, new String[] { "testprofit", "stocknum", "stockprice" }, "codeid=?", new String[] { code },
                null, null, null);
        // With no holding for the code, nothing is computed or written.
        if (c.moveToFirst()) {
            double storedProfit = c.getDouble(c.getColumnIndex("testprofit"));
            int stocknum = c.getInt(c.getColumnIndex("stocknum"));
            double stockprice = c.getDouble(c.getColumnIndex("stockprice"));
            // Example: a live price of 12.5, a stored price of 10.0 and 100 shares give (12.5 -
            // 10.0) * 100 = 250.0.
            double newProfit = (price - stockprice) * stocknum;
//          保留两位小数
            newProfit = Float.valueOf(Util.convertFloat(String.valueOf(newProfit), 2));
//          判断当前模拟收益与计算收益是否相等
            double storedProfitRounded = Float.valueOf(Util.convertFloat(String.valueOf(storedProfit), 2));
            // Both sides go through the same two-decimal conversion, so a stored profit that
            // converts to the same value causes no write. The value written is the unconverted
            // product, for example 250.0.
            if (storedProfitRounded!=newProfit) {
                updatePrice(String.valueOf((price-stockprice)*stocknum), code);
            }
        }
        c.close();
    }

    // 更新模拟收益
    public void updatePrice(String price, String scode) {
        ContentValues values = new ContentValues();
        values.put("testprofit", price);
        db.update(DBHelper.stocks, values, "codeid=?", new String[] { scode });
    }

    // 获取除当前股票外的模拟收益
    public String getTotalStockPriceById(String codeid) {
        double total = 0.0;
        // The condition codeid<>? also drops rows whose codeid is NULL, since a comparison with
        // NULL is never true in SQL. An empty result formats a total of 0.0.
        Cursor c = db.query(DBHelper.stocks, new String[] { "testprofit" }, "codeid<>?", new String[] { codeid }, null, null, null);
        while (c.moveToNext()) {
            double profit = c.getDouble(c.getColumnIndex("testprofit"));
            total += profit;
        }
        c.close();
        return Util.convertFloat(String.valueOf(total), 2);
    }

    public String getTotalStockPrice() {
        double total = 0.0;
        Cursor c = db.query(DBHelper.stocks, new String[] { "testprofit" }, null, null, null, null, null);
        while (c.moveToNext()) {
            double profit = c.getDouble(c.getColumnIndex("testprofit"));
            total += profit;
        }
        c.close();
        return Util.convertFloat(String.valueOf(total), 2);
    }

    // 获取本地资产数量
    public String[] getStockById(String code) {
        String[] s = null;
        Cursor c = db.query(DBHelper.stocks, null, "codeid=?", new String[] { code }, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            s = new String[3];
            s[0] = c.getString(c.getColumnIndex("stockprice"));
            s[1] = c.getString(c.getColumnIndex("stocknum"));
            s[2] = c.getString(c.getColumnIndex("testprofit"));
        }
        c.close();
        return s;
    }

    // 更新模拟收益
    public void updataTestProfit(String testprofit, String code) {
        ContentValues values = new ContentValues();
        values.put("testprofit", testprofit);
        db.update(DBHelper.stocks, values, "codeid=?", new String[] { code });
    }

    // 删除本地资产
    public int deleteStockById(String code) {
        return db.delete(DBHelper.stocks, "codeid=?", new String[] { code });
    }

    // 删除自选股
    public int deleteStockZixuanById(String code) {
        return db.delete(DBHelper.stock_zixuan_table, "codeid=?", new String[] { code });
    }

    /**
     * Once closed, the shared connection cannot be reused, so later calls on this instance fail.
     */
    public void closeDB() {
        if (db.isOpen()){
            db.close();
        }
    }
}
