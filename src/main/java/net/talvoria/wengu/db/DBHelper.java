/*
 * Creates and opens the local SQLite database "wengu" with four tables: cached quick questions,
 * cached expert profiles, locally held stocks with a simulated profit, and a watch list of stock
 * codes. The table-name constants are public so that DBManager can address the tables. The CREATE
 * statements stay private and are run only from onCreate.
 */
package net.talvoria.wengu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade the next time an existing database is
     * opened.
     */
    private static final int DATABASE_VERSION = 1;// 版本号

    private static final String DATABASE_NAME = "wengu";// 数据库名称

    public static final String question = "question_table";// 快速问答

    public static final String investmentadviser = "investmentadviser_table";// 选择专家

    public static final String stocks = "stock_table";// 本地股票资产

    public static final String stock_zixuan_table = "stock_zixuan";// 自选股
    /**
     * 问题表
     */
    private static String createQuestionTable = "CREATE TABLE IF NOT EXISTS "+question+"(_id INTEGER" +
            " PRIMARY KEY AUTOINCREMENT, qid VARCHAR(50), type INTEGER(3)," +
            " commonquestion VARCHAR(200), sortnum VARCHAR(50))";

    /**
     * 自选股表
     */
    private static String createStockZixuanTable = "CREATE TABLE IF NOT EXISTS "+stock_zixuan_table+"("
            +"_id INTEGER PRIMARY KEY AUTOINCREMENT, codeid VARCHAR(50),"
            +" stockname VARCHAR(30)) ";

    /**
     * 股票表
     */
    private static String createStockTable = "CREATE TABLE IF NOT EXISTS "+stocks+"(_id INTEGER PRIMARY KEY" +
            " AUTOINCREMENT, codeid VARCHAR(50), stocknum INTEGER(3), stockprice VARCHAR(200),testprofit VARCHAR(50))";

    /**
     * 专家表
     */
    private static String createInvestmentadviserTable = "CREATE TABLE IF NOT EXISTS "+investmentadviser+"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " id VARCHAR(50), title VARCHAR(50), picture VARCHAR(250)," +
            " companyid VARCHAR(50), enablepromotion VARCHAR(50)," +
            " certificatenumber VARCHAR(50), sortnum INTEGER(3)," +
            " description VARCHAR(200), name VARCHAR(50))";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createQuestionTable);
        db.execSQL(createInvestmentadviserTable);
        db.execSQL(createStockTable);
        db.execSQL(createStockZixuanTable);
    }

    /**
     * Runs the same CREATE TABLE IF NOT EXISTS statements, so existing tables keep their columns
     * and rows and only tables that are absent get created.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
