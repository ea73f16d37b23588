/*
 * Keeps the app's local SQLite store: a key/value table, read marks, self-selected stocks, several
 * push-message tables and offline trading data. A lazily built singleton holds one DbOpenHelper,
 * which creates the tables and upgrades older schemas, plus shared database and cursor fields that
 * each method reassigns. Readers get the database from the helper, map rows to model objects by
 * column position, close the cursor and, in many cases, call releaseResources, which closes the
 * connection only on the thread that first built the instance. Writers for the push tables delete
 * one row once a table holds 100 before inserting, and the save and get methods upsert and read
 * typed values in dzh_table. Static helpers at the end store a privacy-agreement flag in that
 * table and notify LoginGate listeners.
 */
package com.android.dazhihui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.notification.AppContext.MessageItem;
import com.android.dazhihui.notification.AppContext.PublicMessage;
import com.android.dazhihui.notification.AppContext.SelfStockMessage;
import com.android.dazhihui.notification.AppContext.WarnMessage;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineStock;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineTrade;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LoginGate;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 
 * 数据库数据
 *
 */
public final class AppDatabase {
	/**
	 * The single instance, built by the first getInstance call and kept in this static field;
	 * nothing in this class clears it, and the private constructor leaves getInstance as the only
	 * way to obtain it.
	 */
	private static AppDatabase instance;
	
	/**
	 * Thread that ran the first getInstance call. releaseResources compares the current thread
	 * with it and closes the cursor and database only when they match, so on that thread the
	 * connection is closed after each reader that calls releaseResources, while other threads
	 * leave it open.
	 */
	private static Thread ownerThread;
	
	/**
	 * Application context handed in by getInstance; it is used only to build the helper.
	 */
	private Context context;
	/**
	 * Opens and caches the SQLite connection; the instance methods obtain their database from here
	 * rather than keeping one of their own.
	 */
	public DbOpenHelper helper;
	/**
	 * Last database handed out by the helper. Methods overwrite it on entry and releaseResources
	 * closes it, so its value only means something inside the method that set it.
	 */
	public SQLiteDatabase database;
	/**
	 * One cursor field shared by every method. Methods assign it, read it and set it back to null,
	 * so every method that uses it, and releaseResources, is synchronized on the instance.
	 */
	public Cursor cursor = null;
	
	
	/**
	 * Builds only the helper; SQLiteOpenHelper does not open or create the file until a method
	 * first asks for a readable or writable database.
	 */
	private AppDatabase(Context c){
		context = c;
		helper = new DbOpenHelper(context);
	}

	//数据库版本 
	private static final int DATABASE_VERSION = 9;
	
	/**
	 * Inner, non-static helper that owns the schema. onCreate or onUpgrade runs lazily on the
	 * first getReadableDatabase or getWritableDatabase call, when the file has no schema yet or
	 * its stored version is below DATABASE_VERSION.
	 */
	public final class DbOpenHelper extends SQLiteOpenHelper{

		public DbOpenHelper(Context c) {
			// Opens the named file at DATABASE_VERSION; raising that constant is what makes the
			// helper call onUpgrade with the new value as newVersion.
			super(c, "AJZQDAZHIHUI", null, DATABASE_VERSION);
		}
		
		/**
		 * Generic key/value store behind saveBlob, saveInt, saveLong, saveString, saveStringArray
		 * and the matching getters; rows are found by an equality match on key and data holds each
		 * value type.
		 */
		private static final String DB_CREATE = "create table dzh_table"
	            + " (_id integer primary key autoincrement, key text not null, data text not null);";
		
		/**
		 * Read-mark rows checked by hasReadMark, which queries news_type 1 together with an
		 * item_id.
		 */
		private static final String DB_CREATE_MARKS = "create table read_marks"
	            + " (_id integer primary key autoincrement, news_type integer, item_id text, time integer );";
		
		private static final String DB_CREATE_LOTTERY = "create table IF NOT EXISTS lottery" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)";
		
		/**
		 * Self-selected stocks. getSelfStocks reads these columns by position 1 to 12, so adding
		 * or reordering columns shifts each value passed to the SelfStock constructor; ping_top is
		 * last because the version 3 upgrade appends it with 0.
		 */
		private static final String DB_CREATE_SELF_STOCK = "create table IF NOT EXISTS self_stock" +
				"(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER," +
				"decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER," +
				"self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)";
		
		/**
		 * Public-account messages. The column pubic_message is spelled as written here;
		 * updatePublicData writes it by that name and the readers take it as position 6, with the
		 * push time at position 7.
		 */
		private static final String DB_CREATE_PUBLIC_PUSH = "create table IF NOT EXISTS push_public_table" +
				"(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT," +
				"public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT, phone TEXT)";
		
		/**
		 * Warning messages. insertWarnData trims on warn_id and the readers take columns 1 to 5 by
		 * position, with phone looked up by name.
		 */
		private static final String DB_CREATE_WARN_PUSH = "create table IF NOT EXISTS push_warn_table" +
				"(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT," +
				"warn_message TEXT,warn_time TEXT,phone TEXT)";
		
		/**
		 * Template messages, capped and queried per template_message_type; the readers map columns
		 * 1 to 8 by position.
		 */
		private static final String DB_CREATE_TEMPLATE_PUSH = "create table IF NOT EXISTS push_template_table" +
				"(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT," +
				"template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT,phone TEXT)";
		
		/**
		 * Offline holdings, filtered by quanshang_name and code; the OfflineStock constructor
		 * receives columns 1 to 9 in this order.
		 */
		private static final String DB_CREATE_OFFLINE_CAPITAL_TABLE = "create table IF NOT EXISTS offline_capital" +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER," +
				"profitorloss TEXT,profitorloss_deviation TEXT)";
		
		/**
		 * Offline entrust rows looked up by name; the OfflineEntrust constructor receives columns
		 * 1 to 7 in this order.
		 */
		private static final String DB_CREATE_OFFLINE_ENTRUST_TABLE = "create table IF NOT EXISTS offline_entrust" +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT," +
				"entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )";
		

		/**
		 * Offline trade rows read by getOfflineTrades, which passes columns 1 to 5 in this order
		 * to OfflineTrade.
		 */
		private static final String DB_CREATE_OFFLINE_DRCJ_TABLE = "create table IF NOT EXISTS offline_drcj" +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT," +
				"price TEXT, amount TEXT ,code TEXT )";

		/**
		 * 资讯消息
		 */
		private static final String DB_CREATE_PUSH_ALL_TABLE = "create table IF NOT EXISTS push_all_table" +
				"(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER," +
				"all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT,phone TEXT)";
		/**
		 * 投资秘书
		 */
		private static final String DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE = "create table IF NOT EXISTS push_investment_secretary_table" +
				"(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER," +
				"message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT,phone TEXT)";
		/**
		 * 交易助手
		 */
		private static final String DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE = "create table IF NOT EXISTS push_trading_assistant_table" +
				"(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER," +
				"message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT,phone TEXT)";
		/**
		 * 新提示
		 */
		private static final String DB_CREATE_PUSH_NEW_TIPS_TABLE = "create table IF NOT EXISTS push_new_tips_table" +
				"(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER," +
				"message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT,phone TEXT)";

		/**
		 * 系统消息
		 */
		private static final String DB_CREATE_PUSH_SYSTEM_NEWS_TABLE = "create table IF NOT EXISTS push_system_news_table" +
				"(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER," +
				"message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT,phone TEXT)";

		/**
		 * Runs when the file has no schema yet and creates the fifteen tables in this order within
		 * the helper's creation step.
		 */
		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE);
			db.execSQL(DB_CREATE_MARKS);
			db.execSQL(DB_CREATE_LOTTERY);
			db.execSQL(DB_CREATE_SELF_STOCK);
			db.execSQL(DB_CREATE_PUBLIC_PUSH);
			db.execSQL(DB_CREATE_WARN_PUSH);
			db.execSQL(DB_CREATE_TEMPLATE_PUSH);
			db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
			db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
			db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
			db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
			db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
			db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
			db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
			db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
		}

		/**
		 * Chooses statements by the pair of target and source versions: each inner branch applies
		 * the whole change from that old version to the target in one step instead of chaining
		 * per-version steps. The helper passes DATABASE_VERSION as newVersion, so with the current
		 * value 9 the first branch handles upgrades, and an oldVersion outside 1 to 8 runs no
		 * statement there.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(newVersion == 9){
				// Version 1 files are given every table except dzh_table, which this branch leaves
				// as it is.
				if(oldVersion == 1){
					db.execSQL(DB_CREATE_MARKS);
					db.execSQL(DB_CREATE_LOTTERY);
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
				}else if(oldVersion == 2){
					
					// From version 2, read_marks and lottery stay as they are and the remaining
					// tables are created.
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 3){
					
					// self_stock is rebuilt instead of altered: the old table is renamed, the new
					// layout created, rows copied with SELECT *, 0 so the old columns fill the
					// first twelve new ones in order and ping_top gets 0, then the copy is
					// dropped. The insert only succeeds when the old table has exactly twelve
					// columns.
					db.execSQL("ALTER TABLE self_stock RENAME TO self_stock_temp"); //备份数据表
					
					db.execSQL(DB_CREATE_SELF_STOCK);//创建数据结构
					
					db.execSQL("INSERT INTO self_stock SELECT *, 0 from self_stock_temp"); // 数据copy
					
					db.execSQL("DROP TABLE self_stock_temp"); // 删除备份表
					
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					// The three older push tables already exist at version 3, so they gain phone
					// by ALTER, while the newer push tables are created with phone already in
					// their definitions.
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 4){
					
					// Version 4 already has the self_stock layout with ping_top, so only the
					// offline and message tables are created and phone is added to the three older
					// push tables.
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 5){
					// From version 5 only the message tables are missing, along with phone on the
					// three older push tables.
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
				}else if(oldVersion == 6){
					// push_all_table already exists at version 6, so its read flag, title and
					// phone are added as columns, and the four category tables are created.
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 7){

					// The read flag and title are added only when TradeSession.hasColumn reports
					// them absent, because SQLite rejects ADD COLUMN for a name that already
					// exists; phone is then added to all eight push tables without a check.
					if (!TradeSession.hasColumn(db, "push_all_table", "all_isread")){
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread TEXT");
					}
					if (!TradeSession.hasColumn(db, "push_all_table", "all_title")){
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					}
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_investment_secretary_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_trading_assistant_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_new_tips_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_system_news_table ADD COLUMN phone TEXT");

				}
				else if(oldVersion == 8){
					// Each ALTER in this branch is guarded by hasColumn, so a version 8 file that
					// already has some of these columns only gains the missing ones.
					if(!TradeSession.hasColumn(db, "push_all_table" ,"all_isread")){
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_all_table" ,"all_title")){
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_all_table" ,"phone")){
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_public_table" ,"phone")){
						db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_warn_table" ,"phone")){
						db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_template_table" ,"phone")){
						db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_investment_secretary_table" ,"phone")){
						db.execSQL("ALTER TABLE push_investment_secretary_table ADD COLUMN phone TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_trading_assistant_table" ,"phone")){
						db.execSQL("ALTER TABLE push_trading_assistant_table ADD COLUMN phone TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_new_tips_table" ,"phone")){
						db.execSQL("ALTER TABLE push_new_tips_table ADD COLUMN phone TEXT");
					}
					if(!TradeSession.hasColumn(db, "push_system_news_table" ,"phone")){
						db.execSQL("ALTER TABLE push_system_news_table ADD COLUMN phone TEXT");
					}

				}
				
			}else if(newVersion == 8){
				
				// Target 8 repeats the target-9 steps for versions 1 to 6; its version 7 branch
				// adds phone to the eight push tables without hasColumn checks, and there is no
				// version 8 branch.
				if(oldVersion == 1){
					db.execSQL(DB_CREATE_MARKS);
					db.execSQL(DB_CREATE_LOTTERY);
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
				}else if(oldVersion == 2){
					
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 3){
					
					db.execSQL("ALTER TABLE self_stock RENAME TO self_stock_temp"); //备份数据表
					
					db.execSQL(DB_CREATE_SELF_STOCK);//创建数据结构
					
					db.execSQL("INSERT INTO self_stock SELECT *, 0 from self_stock_temp"); // 数据copy
					
					db.execSQL("DROP TABLE self_stock_temp"); // 删除备份表
					
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 4){
					
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 5){
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
				}else if(oldVersion == 6){
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
					
				}else if(oldVersion == 7){

					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_investment_secretary_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_trading_assistant_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_new_tips_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_system_news_table ADD COLUMN phone TEXT");
				}
			}else if(newVersion == 7) {
				// Target 7 repeats the table-creation ladder for versions 1 to 6 and adds
				// all_isread and all_title to push_all_table by ALTER after creating it.
				if(oldVersion == 1){
					db.execSQL(DB_CREATE_MARKS);
					db.execSQL(DB_CREATE_LOTTERY);
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);
				}else if(oldVersion == 2){

					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);

				}else if(oldVersion == 3){

					db.execSQL("ALTER TABLE self_stock RENAME TO self_stock_temp"); //备份数据表

					db.execSQL(DB_CREATE_SELF_STOCK);//创建数据结构

					db.execSQL("INSERT INTO self_stock SELECT *, 0 from self_stock_temp"); // 数据copy

					db.execSQL("DROP TABLE self_stock_temp"); // 删除备份表

					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);

				}else if(oldVersion == 4){

					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);

				}else if(oldVersion == 5){
					db.execSQL(DB_CREATE_PUSH_ALL_TABLE);
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);

				}else if(oldVersion == 6){

					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL(DB_CREATE_PUSH_INVESTMENT_SECRETARY_TABLE);
					db.execSQL(DB_CREATE_PUSH_TRADING_ASSISTANT_TABLE);
					db.execSQL(DB_CREATE_PUSH_NEW_TIPS_TABLE);
					db.execSQL(DB_CREATE_PUSH_SYSTEM_NEWS_TABLE);

				}
			
			}else if(newVersion == 5){
				// Target 5 stops at the offline tables; no push_all or category tables are created
				// in this branch.
				if(oldVersion == 1){
					
					db.execSQL(DB_CREATE_MARKS);
					db.execSQL(DB_CREATE_LOTTERY);
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					
				}else if(oldVersion == 2){
					
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					
				}else if(oldVersion == 3){
					
					db.execSQL("ALTER TABLE self_stock RENAME TO self_stock_temp"); //备份数据表
					
					db.execSQL(DB_CREATE_SELF_STOCK);//创建数据结构
					
					db.execSQL("INSERT INTO self_stock SELECT *, 0 from self_stock_temp"); // 数据copy
					
					db.execSQL("DROP TABLE self_stock_temp"); // 删除备份表
					
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
					
				}else if(oldVersion == 4){
					
					db.execSQL(DB_CREATE_OFFLINE_CAPITAL_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_ENTRUST_TABLE);
					db.execSQL(DB_CREATE_OFFLINE_DRCJ_TABLE);
				}
			}else if(newVersion == 4){
				// Target 4 creates the self_stock and push tables and ends with the self_stock
				// rebuild for version 3.
				if(oldVersion == 1){
					
					db.execSQL(DB_CREATE_MARKS);
					db.execSQL(DB_CREATE_LOTTERY);
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					
				}else if(oldVersion == 2){
					
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					
				}else if(oldVersion == 3){
					
					db.execSQL("ALTER TABLE self_stock RENAME TO self_stock_temp"); //备份数据表
					
					db.execSQL(DB_CREATE_SELF_STOCK);//创建数据结构
					
					db.execSQL("INSERT INTO self_stock SELECT *, 0 from self_stock_temp"); // 数据copy
					
					db.execSQL("DROP TABLE self_stock_temp"); // 删除备份表
				}
			}else if(newVersion == 3){
				// Target 3 only creates the tables added after versions 1 and 2.
				if(oldVersion == 1){
					
					db.execSQL(DB_CREATE_MARKS);
					db.execSQL(DB_CREATE_LOTTERY);
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
					
				}else if(oldVersion == 2){
					
					db.execSQL(DB_CREATE_SELF_STOCK);
					db.execSQL(DB_CREATE_PUBLIC_PUSH);
					db.execSQL(DB_CREATE_WARN_PUSH);
					db.execSQL(DB_CREATE_TEMPLATE_PUSH);
				}
			}else if(newVersion == 2){
				// Target 2 adds read_marks and lottery to a version 1 file.
				if(oldVersion == 1){
					
					db.execSQL(DB_CREATE_MARKS);
					db.execSQL(DB_CREATE_LOTTERY);
				}
			}else {
				// Any other target version drops only dzh_table and reruns onCreate to build the
				// schema.
				db.execSQL("DROP TABLE IF EXISTS dzh_table");
				onCreate(db);
			}
		}
		
	}
	
	/**
	 * Synchronized on the class, so two threads cannot both see null and build two instances. The
	 * thread that makes the first call becomes ownerThread, which decides where releaseResources
	 * closes anything; the application context is passed rather than a caller's context.
	 */
	public synchronized static AppDatabase getInstance() {
		if(instance == null){
			ownerThread = Thread.currentThread();
			instance = new AppDatabase(DzhApplication.getInstance().getApplicationContext());
		}
		Thread.currentThread();
		return instance;
	}

	/**
	 * 根据 self_type 获取自选股 类型为 "0" 时按 ping_top 升序
	 */
	public final synchronized Vector<SelfStock> getSelfStocks(String selfType){
		// Each call asks the helper again: it returns the cached connection while it is open, or
		// opens a new one after releaseResources has closed it.
		database =  helper.getReadableDatabase();
		// Only self_type "0" is ordered; other types come back in whatever order SQLite returns
		// without an ORDER BY.
		String orderBy = "0".equals(selfType) ? "ping_top ASC" : null;
		Vector<SelfStock> vector = new Vector<SelfStock>();
		try{
			cursor = database.query("self_stock", null, "self_type = ?", new String[]{selfType}, null, null, orderBy, null);
			if(cursor != null && cursor.moveToFirst()){
				do {
					// add(0, ...) prepends, so the vector ends up reversed from the query: for
					// type "0", rows read with ping_top 0, 1, 1 as a, b, c are returned as c, b,
					// a. Columns 7 and 12 become booleans through != 0.
					vector.add(0, new SelfStock(
							cursor.getString(1),
							cursor.getString(2),
							cursor.getInt(3),
							cursor.getInt(4),
							cursor.getInt(5),
							cursor.getInt(6),
							cursor.getInt(7) != 0,
							cursor.getInt(8),
							cursor.getInt(9),
							cursor.getInt(10),
							cursor.getInt(11),
							cursor.getInt(12) != 0));
				} while (cursor.moveToNext());
			}
		} finally {
			// The finally block closes the cursor even when a getter throws, then releaseResources
			// closes the connection if this is the owner thread.
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return vector;
	}

	/**
	 * 资讯消息
	 *
	 * 获取全部资讯消息 并按时间倒序
	 */
	public final synchronized List<MessageItem> getAllMessages(){
		database =  helper.getReadableDatabase();
		List<MessageItem> list = new ArrayList<MessageItem>();
		try{
			// all_push_time has TEXT affinity and insertAllMessage writes a long into it, so rows
			// are sorted as text; times with the same number of digits still come out newest
			// first.
			cursor = database.query("push_all_table", null, null, null, null, null,
					"all_push_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MessageItem item = new MessageItem();
					// Columns 1 to 8 are read by position, so they rely on the order in
					// DB_CREATE_PUSH_ALL_TABLE.
					item.messageId = cursor.getInt(1);
					item.messageType =cursor.getInt(2);
					item.sonType =cursor.getInt(3);

					item.res = cursor.getString(4);
					item.ct = cursor.getString(5);
					// Long.parseLong throws on a null or non-numeric time; nothing catches it
					// here, so the exception leaves the method after finally has closed the
					// cursor.
					item.pushTime = Long.parseLong(cursor.getString(6));
					item.des = cursor.getString(7);
					item.exp = cursor.getString(8);
					// The last three fields are looked up by name. A missing column gives
					// getColumnIndex -1, reading that index fails, and the catch supplies a
					// default: 1 for isRead, an empty title or an empty phone.
					try {
						int  _column_isread = cursor.getColumnIndex("all_isread");
						item.isRead = cursor.getInt(_column_isread);
					} catch (Exception e) {
						item.isRead = 1;
					}
					try {
						int  _column_title= cursor.getColumnIndex("all_title");
						item.title = cursor.getString(_column_title);
					} catch (Exception e) {
						item.title = "";
					}
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}


	/**
	 * 资讯消息
	 *
	 * 根据phone 获取资讯消息 并按时间倒序
	 */
	public final synchronized List<MessageItem> queryUserTradingInfo(String phone){
		database =  helper.getReadableDatabase();
		List<MessageItem> list = new ArrayList<MessageItem>();
		try{

			// Same mapping as getAllMessages, limited to rows whose phone equals the argument;
			// rows stored with a NULL phone fail the equality test and are not returned.
			cursor = database.query("push_all_table", null, "phone = ?", new String[]{phone}, null, null,
					"all_push_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MessageItem item = new MessageItem();
					item.messageId = cursor.getInt(1);
					item.messageType =cursor.getInt(2);
					item.sonType =cursor.getInt(3);

					item.res = cursor.getString(4);
					item.ct = cursor.getString(5);
					item.pushTime = Long.parseLong(cursor.getString(6));
					item.des = cursor.getString(7);
					item.exp = cursor.getString(8);
					try {
						int  _column_isread = cursor.getColumnIndex("all_isread");
						item.isRead = cursor.getInt(_column_isread);
					} catch (Exception e) {
						item.isRead = 1;
					}
					try {
						int  _column_title= cursor.getColumnIndex("all_title");
						item.title = cursor.getString(_column_title);
					} catch (Exception e) {
						item.title = "";
					}
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}

	/**
	 * 根据phone 获取 all_isread 为 1 的资讯消息 并按时间倒序
	 */
	public final synchronized List<MessageItem> getUnreadMessages(String phone){
		database =  helper.getReadableDatabase();
		List<MessageItem> list = new ArrayList<MessageItem>();
		try{
			// all_isread 1 marks an unread message here; updateAllMessageRead sets it to 0, which
			// removes the row from this result. The bound "1" has no affinity, so SQLite converts
			// it to a number before comparing it with an INTEGER column.
			cursor = database.query("push_all_table", null, "phone = ? and all_isread = ?", new String[]{phone, "1"}, null, null, "all_push_time DESC");
			if(cursor != null && cursor.moveToFirst()){
				do {
					MessageItem item = new MessageItem();
					item.messageId = cursor.getInt(1);
					item.messageType =cursor.getInt(2);
					item.sonType =cursor.getInt(3);

					item.res = cursor.getString(4);
					item.ct = cursor.getString(5);
					item.pushTime = Long.parseLong(cursor.getString(6));
					item.des = cursor.getString(7);
					item.exp = cursor.getString(8);
					try {
						int _column_isread = cursor.getColumnIndex("all_isread");
						item.isRead = cursor.getInt(_column_isread);
					} catch (Exception e) {
						item.isRead = 1;
					}
					try {
						int _column_title = cursor.getColumnIndex("all_title");
						item.title = cursor.getString(_column_title);
					} catch (Exception e) {
						item.title = "";
					}

					try {
						int _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}

					list.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}

	/**
	 * 插入接收到的资讯消息 最多100条
	 */
	public final synchronized void insertAllMessage(MessageItem message){
		// Caps push_all_table at 100 rows for one caller: when the count has reached 100, the
		// first row the unordered cursor returns is deleted by all_id (column 0) before the
		// insert. Example: 100 rows, one removed, one added, still 100. Only one row is removed
		// per call.
		try {
			database =  helper.getWritableDatabase();
			cursor = database.query("push_all_table", null, null, null, null, null, null, null);
			if(cursor != null && cursor.getCount() >= 100 ){
				if(cursor.moveToFirst()){
					database.delete("push_all_table", "all_id = ?", new String[]{cursor.getString(0)});
				}
			}
		} catch (Exception e) {
			// A failure during the trim is only printed; the method still goes on to build and
			// insert the new row.
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		ContentValues values = new ContentValues();
		values.put("all_message_id", message.messageId);
		values.put("all_mesage_type", message.messageType);
		values.put("all_mesage_son_type", message.sonType);
		values.put("all_res", message.res);
		values.put("all_ct", message.ct);
		// pushTime goes in as a long; the readers turn the stored text back into a number with
		// Long.parseLong.
		values.put("all_push_time", message.pushTime);
		values.put("all_des", message.des);
		values.put("all_exp", message.exp);
		values.put("all_isread", message.isRead);
		values.put("all_title", message.title);
		values.put("phone", message.phone);
		// Unlike the readers, this writer does not call releaseResources, so the writable
		// connection stays open after the insert.
		database.insert("push_all_table", null, values);
	}

	/**
	 * 更新接收到的资讯消息的时间 毫秒
	 */
	public final void updateAllPushTime(MessageItem message){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("all_push_time", message.pushTime);
		String whereClause = "all_message_id = ?";
		String[] whereArgs = new String[]{String.valueOf(message.messageId)};
		// Not synchronized and uses no cursor. Every row with this all_message_id gets the new
		// time, so repeated inserts of one message are updated together.
		database.update("push_all_table", values, whereClause, whereArgs);
	}

	/**
	 * 更新接收到的资讯消息已读
	 */
	public final void updateAllMessageRead(int messageId){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Writing 0 marks the message read, since getUnreadMessages selects all_isread = 1; each
		// row sharing the id changes.
		values.put("all_isread", 0);
		String whereClause = "all_message_id = ?";
		String[] whereArgs = new String[]{String.valueOf(messageId)};
		database.update("push_all_table", values, whereClause, whereArgs);
	}



	/**
	 * 按消息类型插入接收到的消息 最多100条
	 */
	public final synchronized void updateMessageData(MessageItem message){
		String table = "";
		// Message types 11 to 14 each pick one of the four category tables, which share one column
		// layout. Any other type leaves table empty, so the query throws before any trim or
		// insert.
		switch (message.messageType){
			case 11:
				table = "push_investment_secretary_table";
				break;
			case 12:
				table = "push_trading_assistant_table";
				break;
			case 13:
				table = "push_new_tips_table";
				break;
			case 14:
				table = "push_system_news_table";
				break;
		}
		database =  helper.getWritableDatabase();
		cursor = database.query(table, null, null, null, null, null, null, null);
		// Same 100-row trim as insertAllMessage, keyed on mesage_id; here nothing catches an
		// exception from the query or delete, so it propagates and no row is inserted.
		if(cursor != null && cursor.getCount() >= 100 ){
			if(cursor.moveToFirst()){
				database.delete(table, "mesage_id = ?", new String[]{cursor.getString(0)});
			}
		}
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		// Keys mix message_ and mesage_ prefixes exactly as the category table definitions do;
		// each key must match a column name character for character.
		ContentValues values = new ContentValues();
		values.put("message_id", message.messageId);
		values.put("message_type", message.messageType);
		values.put("message_son_type", message.sonType);
		values.put("mesage_res", message.res);
		values.put("mesage_ct", message.ct);
		values.put("mesage_push_time", message.pushTime);
		values.put("mesage_des", message.des);
		values.put("mesage_exp", message.exp);
		values.put("mesage_isread", message.isRead);
		values.put("mesage_title", message.title);
		values.put("phone", message.phone);
		database.insert(table, null, values);
	}
	
	/**
	 * 插入接收到的公众号消息 最多100条
	 */
	public final synchronized void updatePublicData(PublicMessage message){
		// Same 100-row trim as insertAllMessage. The cursor is closed whether or not the trim
		// branch runs.
		database =  helper.getWritableDatabase();
		cursor = database.query("push_public_table", null, null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() >= 100 ){
			if(cursor.moveToFirst()){
				database.delete("push_public_table", "public_id = ?", new String[]{cursor.getString(0)});
			}
		}
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		// pubic_message is the column name in DB_CREATE_PUBLIC_PUSH; queryPublicData reads it back
		// as column 6.
		ContentValues values = new ContentValues();
		values.put("public_message_id", message.messageId);
		values.put("public_name", message.name);
		values.put("public_code", message.code);
		values.put("public_type", message.type);
		values.put("public_param", message.param);
		values.put("pubic_message", message.message);
		values.put("public_push_time", message.pushTime);
		values.put("phone", message.phone);
		database.insert("push_public_table", null, values);
	}

	/**
	 * 根据type 获取分类消息 并按时间倒序
	 */
	public final synchronized List<MessageItem> queryMessageData(int messageType){
		database =  helper.getReadableDatabase();
		String table ="";
		// Same type-to-table mapping as updateMessageData; an unknown type leaves the table empty,
		// the query throws, and the finally block still closes and releases.
		switch (messageType){
			case 11:
				table = "push_investment_secretary_table";
				break;
			case 12:
				table = "push_trading_assistant_table";
				break;
			case 13:
				table = "push_new_tips_table";
				break;
			case 14:
				table = "push_system_news_table";
				break;
		}
	    List<MessageItem> list = new ArrayList<MessageItem>();
	    try{
			// Columns 1 to 8 line up the same way in all four category tables, so one mapping
			// serves each; isRead, title and phone are looked up by name with the same defaults as
			// getAllMessages.
			cursor = database.query(table, null, null, null, null, null, "mesage_push_time DESC");
			if(cursor != null && cursor.moveToFirst()){
				do {
					MessageItem item = new MessageItem();
					item.messageId = cursor.getInt(1);
					item.messageType =cursor.getInt(2);
					item.sonType =cursor.getInt(3);

					item.res = cursor.getString(4);
					item.ct = cursor.getString(5);
					item.pushTime = Long.parseLong(cursor.getString(6));
					item.des = cursor.getString(7);
					item.exp = cursor.getString(8);
					try {
						int _column_isread = cursor.getColumnIndex("mesage_isread");
						item.isRead = cursor.getInt(_column_isread);
					} catch (Exception e) {
						item.isRead = 1;
					}
					try {
						int _column_title = cursor.getColumnIndex("mesage_title");
						item.title = cursor.getString(_column_title);
					} catch (Exception e) {
						item.title = "";
					}
					try {
						int _column_phone = cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/**
	 * 获取公众号消息 并按时间倒序
	 */
	public final synchronized List<PublicMessage> queryPublicData(){
		database =  helper.getReadableDatabase();
		List<PublicMessage> list = new ArrayList<PublicMessage>();
		try{
			// Newest first by public_push_time, compared as text like the other push tables.
			cursor = database.query("push_public_table", null, null, null, null, null,
					"public_push_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PublicMessage item = new PublicMessage();
					item.messageId = cursor.getInt(1);
					item.name =cursor.getString(2);
					item.code =cursor.getString(3);
					// The stored type is narrowed to a byte: a stored 300 becomes 44, since 300 -
					// 256 = 44.
					item.type = (byte) cursor.getInt(4);
					item.param = cursor.getString(5);
					item.message = cursor.getString(6);
					// Position 7 is public_push_time here, one place later than in push_all_table,
					// so the message mappings cannot be shared between tables.
					item.pushTime = Long.parseLong(cursor.getString(7));
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}catch(Exception e){
			// 查询失败时返回已读取的消息
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/**
	 * 根据类型获取公众号消息 并按时间倒序
	 */
	public final synchronized  List<PublicMessage> queryPublicDataTyp(byte typ){
		database =  helper.getReadableDatabase();
		List<PublicMessage> list = new ArrayList<PublicMessage>();
		try{
			// The byte filter is bound as its decimal text: (byte) 15 becomes "15", and a negative
			// byte such as -1 becomes "-1".
			cursor = database.query("push_public_table", null, "public_type = ?",
					new String[]{String.valueOf(typ)}, null, null,
					"public_push_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PublicMessage item = new PublicMessage();
					item.messageId = cursor.getInt(1);
					item.name =cursor.getString(2);
					item.code =cursor.getString(3);
					item.type = (byte) cursor.getInt(4);
					item.param = cursor.getString(5);
					item.message = cursor.getString(6);
					item.pushTime = Long.parseLong(cursor.getString(7));
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}catch(Exception e){
			// 查询失败时返回已读取的消息
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/**
	 * 查询 public_type 不为 15 的公众号消息
	 */
	public final synchronized List<PublicMessage> queryPublicDataNotInSys(){
		database =  helper.getReadableDatabase();
		List<PublicMessage> list = new ArrayList<PublicMessage>();
		try{
			// Type 15 is excluded. Unlike queryPublicData, an exception here calls ThrowableExtension.printStackTrace(e) and
			// still returns the rows read so far.
			cursor = database.query("push_public_table", null, "public_type <> ?",
					new String[]{"15"}, null, null,
					"public_push_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PublicMessage item = new PublicMessage();
					item.messageId = cursor.getInt(1);
					item.name =cursor.getString(2);
					item.code =cursor.getString(3);
					item.type = (byte) cursor.getInt(4);
					item.param = cursor.getString(5);
					item.message = cursor.getString(6);
					item.pushTime = Long.parseLong(cursor.getString(7));
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	
	/**
	 * 查询最近的公众号消息
	 */
	public final synchronized PublicMessage queryNearsetPublicMessage(){
		database =  helper.getReadableDatabase();
		PublicMessage item = null;
		try{
			cursor = database.query("push_public_table", null, null, null, null, null,
					"public_push_time DESC");
			// Only the first row of the newest-first query is mapped; an empty table returns null.
			// A time that fails to parse is not caught and leaves the method after cleanup.
			if (cursor != null && cursor.moveToFirst()) {
				item = new PublicMessage();
				item.messageId = cursor.getInt(1);
				item.name =cursor.getString(2);
				item.code =cursor.getString(3);
				item.type = (byte) cursor.getInt(4);
				item.param = cursor.getString(5);
				item.message = cursor.getString(6);
				item.pushTime = Long.parseLong(cursor.getString(7));
				try {
					int  _column_phone= cursor.getColumnIndex("phone");
					item.phone = cursor.getString(_column_phone);
				} catch (Exception e) {
					item.phone = "";
				}
			}
		} finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return item;
	}
	
	/**
	 * 获取预警消息 并按时间倒序
	 */
	public final synchronized List<WarnMessage> queryWarnData() {
		database =  helper.getReadableDatabase();
		List<WarnMessage> list = new ArrayList<WarnMessage>();
		try{
			// warn_time orders newest first as text, like the other push tables.
			cursor = database.query("push_warn_table", null, null, null, null, null,
					"warn_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					WarnMessage item = new WarnMessage();
					item.messageId = cursor.getInt(1);
					item.name =cursor.getString(2);
					item.code = cursor.getString(3);
					item.message = cursor.getString(4);
					// Column 5 is warn_time; Long.parseLong throws on a null or non-numeric value,
					// and nothing here catches it.
					item.time = Long.parseLong(cursor.getString(5));
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}

	/**
	 * Same mapping as queryWarnData(), limited to rows whose phone equals the argument; rows
	 * stored with a null phone are not returned.
	 */
	public final synchronized List<WarnMessage> queryWarnData(String phone) {
		database =  helper.getReadableDatabase();
		List<WarnMessage> list = new ArrayList<WarnMessage>();
		try{
			cursor = database.query("push_warn_table", null, "phone = ?",
					new String[]{phone}, null, null, "warn_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					WarnMessage item = new WarnMessage();
					item.messageId = cursor.getInt(1);
					item.name =cursor.getString(2);
					item.code = cursor.getString(3);
					item.message = cursor.getString(4);
					item.time = Long.parseLong(cursor.getString(5));
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/**
	 * 插入接收到的预警消息 最多100条
	 */
	public final synchronized void insertWarnData(WarnMessage message){
		// Same 100-row trim on warn_id as insertAllMessage, without a try block: a failing query
		// or delete propagates and the insert does not run.
		database =  helper.getWritableDatabase();
		cursor = database.query("push_warn_table", null, null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() >= 100 ){
			if(cursor.moveToFirst()){
				database.delete("push_warn_table", "warn_id = ?", new String[]{cursor.getString(0)});
			}
		}
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		ContentValues values = new ContentValues();
		values.put("warn_message_id", message.messageId);
		values.put("warn_name", message.name);
		values.put("warn_code", message.code);
		values.put("warn_message", message.message);
		values.put("warn_time", message.time);
		values.put("phone", message.phone);
		database.insert("push_warn_table", null, values);
	}

	/**
	 * 更新模版消息的时间
	 */
	public final void updateTemplateTime(SelfStockMessage message){
		// Matches on both message id and message type, so the same id under another type keeps its
		// time. Not synchronized and uses no cursor.
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("template_time", message.time);
		database.update("push_template_table", values, "template_message_id = ? and template_message_type = ?",
				new String[]{String.valueOf(message.messageId), String.valueOf(message.messageType)});
	}

	/**
	 * 获取最近的预警消息
	 */
	public final synchronized WarnMessage queryNearsetWarn(){
		database =  helper.getReadableDatabase();
		WarnMessage item = null;
		try{
			cursor = database.query("push_warn_table", null, null, null, null, null,
					"warn_time DESC");
			// Returns the first row of the newest-first warn query, or null for an empty table.
			if (cursor != null && cursor.moveToFirst()) {
				item = new WarnMessage();
				item.messageId = cursor.getInt(1);
				item.name =cursor.getString(2);
				item.code = cursor.getString(3);
				item.message = cursor.getString(4);
				item.time = Long.parseLong(cursor.getString(5));
				try {
					int  _column_phone= cursor.getColumnIndex("phone");
					item.phone = cursor.getString(_column_phone);
				} catch (Exception e) {
					item.phone = "";
				}
			}
		}finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return item;
	}
	
	/**
	 * 插入 自选股 首页推送最近的消息 每种类型最多100条
	 */
	public final synchronized void insertTemplate(SelfStockMessage mesage){
		database =  helper.getWritableDatabase();
		// The count is taken per template_message_type, so each type is capped separately: with
		// 100 rows of type A and 3 of type B, inserting a B row deletes nothing, while inserting
		// an A row deletes one A row first.
		cursor = database.query("push_template_table", null, "template_message_type = ?",
				new String[]{String.valueOf(mesage.messageType)}, null,
				null, null);
		if(cursor != null && cursor.getCount() >= 100 ){
			if(cursor.moveToFirst()){
				database.delete("push_template_table", "template_id = ?", new String[]{cursor.getString(0)});
			}
		}
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		ContentValues values = new ContentValues();
		values.put("template_message_id", mesage.messageId);
		values.put("template_redirect", mesage.redirect);
		values.put("template_type", mesage.type);
		values.put("template_url", mesage.url);
		values.put("template_code", mesage.code);
		values.put("template_message", mesage.message);
		values.put("template_message_type", mesage.messageType);
		values.put("template_time", mesage.time);
		values.put("phone", mesage.phone);
		database.insert("push_template_table", null, values);
	}
	
	/**
	 * 根据type 获取模版消息 并按时间倒序
	 */
	public final synchronized  List<SelfStockMessage> queryTemplate(int messageType){
		database =  helper.getReadableDatabase();
	    List<SelfStockMessage> list = new ArrayList<SelfStockMessage>();
		try {
			// Columns 1 to 8 map by position; the time at column 8 must parse as a long, otherwise
			// the exception leaves the method after cleanup.
			cursor = database.query("push_template_table", null,
					"template_message_type = ?",
					new String[] { String.valueOf(messageType) }, null, null,
					"template_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SelfStockMessage item = new SelfStockMessage();
					item.messageId = cursor.getInt(1);
					item.redirect =cursor.getString(2);
					item.type = cursor.getInt(3);
					item.url = cursor.getString(4);
					item.code = cursor.getString(5);
					item.message = cursor.getString(6);
					item.messageType = cursor.getInt(7);
					item.time = Long.parseLong(cursor.getString(8));
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}

	/**
	 * 根据type 和 phone 获取模版消息 并按时间倒序
	 */
	public final synchronized  List<SelfStockMessage> queryTemplate(int messageType,String phone){
		database =  helper.getReadableDatabase();
		List<SelfStockMessage> list = new ArrayList<SelfStockMessage>();
		try {
			// Adds a phone filter to the type filter; the two arguments bind in that order.
			cursor = database.query("push_template_table", null,
					"template_message_type = ?"+"and phone = ?",
					new String[] { String.valueOf(messageType),phone}, null, null,
					"template_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SelfStockMessage item = new SelfStockMessage();
					item.messageId = cursor.getInt(1);
					item.redirect =cursor.getString(2);
					item.type = cursor.getInt(3);
					item.url = cursor.getString(4);
					item.code = cursor.getString(5);
					item.message = cursor.getString(6);
					item.messageType = cursor.getInt(7);
					item.time = Long.parseLong(cursor.getString(8));
					try {
						int  _column_phone= cursor.getColumnIndex("phone");
						item.phone = cursor.getString(_column_phone);
					} catch (Exception e) {
						item.phone = "";
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/**
	 * 获取最新的 模版消息
	 */
	public final synchronized  SelfStockMessage  queryNearsetTemplate(int messageType){
		database =  helper.getReadableDatabase();
		SelfStockMessage item = null;
		try {
			cursor = database.query("push_template_table", null,
					"template_message_type = ?",
					new String[] { String.valueOf(messageType) }, null, null,
					"template_time DESC");
			if (cursor != null && cursor.moveToFirst()) {
				item = new SelfStockMessage();
				item.messageId = cursor.getInt(1);
				item.redirect =cursor.getString(2);
				item.type = cursor.getInt(3);
				item.url = cursor.getString(4);
				item.code = cursor.getString(5);
				item.message = cursor.getString(6);
				item.messageType = cursor.getInt(7);
				item.time = Long.parseLong(cursor.getString(8));
				try {
					int  _column_phone= cursor.getColumnIndex("phone");
					item.phone = cursor.getString(_column_phone);
				} catch (Exception e) {
					item.phone = "";
				}
			}
		}finally {
			// The finally block here closes only the cursor and does not call releaseResources, so
			// the connection is left open on any thread.
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return item;
	}
	

	/**
	 * 插入离线资金账户的持仓信息
	 */
	public final void insertOfflineCapital(OfflineStock offlineStock){
		// Not synchronized and a plain insert: calling twice for the same broker and code stores
		// two rows, and getOfflineCapital then returns only the first one the query yields.
		database = helper.getWritableDatabase();
		if(database != null){
			ContentValues values = new ContentValues();
			values.put("quanshang_name", offlineStock.quanshangName);
			values.put("name",offlineStock.name);
			values.put("code", offlineStock.code);
			values.put("cost",offlineStock.cost);
			values.put("amount", offlineStock.amount);
			values.put("available_amount", offlineStock.availableAmount);
			values.put("type",offlineStock.type);
			values.put("profitorloss", offlineStock.profitOrLoss);
			values.put("profitorloss_deviation", offlineStock.profitOrLossDeviation);
			database.insert("offline_capital", null, values);
		}
	}
	
	/**
	 * 删除离线账户
	 */
	public final void deleteOfflineCapitalByQuanshang(String type) {
		database = helper.getWritableDatabase();
		if(database != null){
			// The parameter named type holds a quanshang_name value; each row with that value is
			// deleted.
			database.delete("offline_capital", "quanshang_name = ? ", new String[]{type});
		}
	}
	
	/**
	 * 删除所有的离线账户信息
	 */
	public final long deleteAllOfflineCapital(){
		database = helper.getWritableDatabase();
		if(database != null){
			// Returns what delete reports for the unfiltered delete, widened to long; 0 when no
			// database was returned.
			return database.delete("offline_capital", null, null);
		}
		return 0;
	}
	
	/**
	 * 获取持仓交易信息
	 */
	public final synchronized ArrayList<OfflineStock> getAllOfflineCapital(){
		ArrayList<OfflineStock> list = new ArrayList<OfflineStock>();
		try {
			database = helper.getReadableDatabase();
			if(database != null){
				cursor = database.query("offline_capital", null, null, null, null,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						// add(0, ...) reverses the query order, so the last row read comes first.
						// Exceptions are printed and the rows collected so far are returned.
						list.add(0, new OfflineStock(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getInt(5),
								cursor.getInt(6),
								cursor.getInt(7),
								cursor.getString(8),
								cursor.getString(9)));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			// None of the offline readers calls releaseResources: the connection stays open after
			// the cursor is closed.
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	/**
	 * 根据券商获取 type 为 1 的持仓信息
	 */
	public final synchronized Vector<OfflineStock> getActiveOfflineCapital(String type){
		Vector<OfflineStock> vector = new Vector<OfflineStock>();
		try {
			database = helper.getReadableDatabase();
			
			if(database != null){
				// Filters one broker's rows whose type column is 1, bound as text; the result is
				// reversed by add(0, ...) like getAllOfflineCapital.
				cursor = database.query("offline_capital", null, "quanshang_name = ? and type = ?",
							new String[] { type, "1" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						vector.add(0, new OfflineStock(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getInt(5),
								cursor.getInt(6),
								cursor.getInt(7),
								cursor.getString(8),
								cursor.getString(9)));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return vector;
	}
	
	/**
	 * 根据券商 获取 持仓交易信息
	 */
	public final synchronized Vector<OfflineStock> getOfflineCapitalByQuanshang(String type){
		Vector<OfflineStock> vector = new Vector<OfflineStock>();
		try {
			database = helper.getReadableDatabase();
			if(database != null){
			
				// All rows for the given broker, reversed in the same way.
				cursor = database.query("offline_capital", null, "quanshang_name = ? ",
							new String[] { type }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						vector.add(0, new OfflineStock(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getInt(5),
								cursor.getInt(6),
								cursor.getInt(7),
								cursor.getString(8),
								cursor.getString(9)));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return vector;
	}
	
	
	/**
	 * 获取持仓指定股票
	 */
	public final synchronized OfflineStock getOfflineCapital(String type,String code){
		OfflineStock offlineStock = null;
		try {
			new ContentValues();
			database = helper.getReadableDatabase();
			if(database != null){
			
				cursor = database.query("offline_capital", null, "quanshang_name = ? and code = ?",
							new String[] { type,code }, null, null, null);
				// moveToNext on a fresh cursor moves to the first row; the break after one row
				// means only the first match is built, and null is returned when there is none.
				if (cursor != null) {
					// 查询成功
					while (cursor.moveToNext()) {
						offlineStock = new OfflineStock(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getInt(5),
								cursor.getInt(6),
								cursor.getInt(7),
								cursor.getString(8),
								cursor.getString(9));
						break;
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return offlineStock;
	}
	
	/**
	 * 修改离线委托的信息
	 */
	public final void updateOfflineEntrust(OfflineEntrust entrust){
		database = helper.getWritableDatabase();
		if(database != null){
			ContentValues values = new ContentValues();
			values.put("name", entrust.name);
			values.put("entrust_state", entrust.entrustState);
			values.put("entrust_time", entrust.entrustTime);
			values.put("entrust_account", entrust.entrustAccount);
			values.put("keyongzijin", entrust.availableFunds);
			values.put("dangriyingkui_deviation", entrust.dailyProfitDeviation);
			values.put("dangriyingkui_deviation_type", entrust.dailyProfitDeviationType);
			// Rows are matched by name and every row with that name is overwritten; when none
			// match, nothing changes, as new rows come only from insertOfflineEntrust.
			String where = "name = ?";
			String whereValue[] = { entrust.name};
			database.update("offline_entrust", values, where, whereValue);
		}
	}
	
	/**
	 * 插入离线委托账户的信息
	 */
	public final void insertOfflineEntrust(OfflineEntrust entrust){
		database = helper.getWritableDatabase();
		if(database != null){
			ContentValues values = new ContentValues();
			values.put("name", entrust.name);
			values.put("entrust_state", entrust.entrustState);
			values.put("entrust_time", entrust.entrustTime);
			values.put("entrust_account", entrust.entrustAccount);
			values.put("keyongzijin", entrust.availableFunds);
			values.put("dangriyingkui_deviation", entrust.dailyProfitDeviation);
			values.put("dangriyingkui_deviation_type", entrust.dailyProfitDeviationType);
			// Plain insert with no check on name; getOfflineEntrust then returns only the first
			// row with that name.
			database.insert("offline_entrust", null, values);
		}
	}
	

	/**
	 * 获取当日委托信息
	 */
	public final synchronized ArrayList<OfflineEntrust> getAllOfflineEntrusts(){
		ArrayList<OfflineEntrust> list = new ArrayList<OfflineEntrust>();
		try {
			database = helper.getReadableDatabase();
			if(database != null){
				cursor = database.query("offline_entrust", null, null, null, null,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						// Prepends each row, so the list is in reverse query order; exceptions are
						// printed and the rows collected so far are returned.
						list.add(0, new OfflineEntrust(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7)));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	/**
	 * 获取指定委托
	 */
	public final synchronized OfflineEntrust getOfflineEntrust(String code){
		OfflineEntrust offlineEntrust = null;
		try {
			database = helper.getReadableDatabase();
			if(database != null){
				// The parameter named code is matched against the name column; like
				// getOfflineCapital, only the first match is built, or null.
				cursor = database.query("offline_entrust", null, "name = ?",
							new String[] { code}, null, null, null);
				if (cursor != null) {
					// 查询成功
					while (cursor.moveToNext()) {
						offlineEntrust = new OfflineEntrust(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7));
						break;
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return offlineEntrust;
	}
	
	/**
	 * 模糊查询委托的信息
	 */
	public final synchronized List<OfflineEntrust> searchOfflineEntrusts(String code) {
		List<OfflineEntrust> entrusts = new ArrayList<OfflineEntrust>();
		try {
			database = helper.getReadableDatabase();

			if(database != null){
				// Prefix match: "60" becomes the pattern "60%", matching names that start with 60.
				// Any % or _ inside the argument also acts as a LIKE wildcard, SQLite's LIKE
				// ignores ASCII case by default, and results keep query order instead of being
				// reversed.
				cursor = database.query("offline_entrust", null, "name like ?",
						new String[] { code+"%" }, null, null, null);
				while (cursor.moveToNext()) {
					entrusts.add(new OfflineEntrust(
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							cursor.getString(4),
							cursor.getString(5),
							cursor.getString(6),
							cursor.getString(7)));
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return entrusts;
	}
	  
	/**
	 * Reads offline_drcj rows whose name equals the argument and prepends each, so the list is in
	 * reverse query order; failures are printed and an empty or partial list is returned.
	 */
	public final synchronized ArrayList<OfflineTrade> getOfflineTrades(String code) {
		ArrayList<OfflineTrade> list = new ArrayList<OfflineTrade>();
		try {
			database = helper.getReadableDatabase();
			if(database != null){
				cursor = database.query("offline_drcj", null, "name = ?",
							new String[] { code}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						list.add(0, new OfflineTrade(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getString(5)));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	
	/***
	 * 是否已经读过数据
	 */
	public final  boolean hasReadMark(String itemId){
		// Not synchronized; it uses a local cursor that shadows the shared field, so it leaves the
		// cursor of other methods alone. news_type is fixed at "1".
		try {
			String[] argument = new String[] {"1", itemId};
			database =  helper.getReadableDatabase();
	        Cursor cursor = database.query("read_marks", null, "news_type = ? and item_id = ?",
	                argument, null, null, null, null);
	                
	        if (cursor != null) {
	        	cursor.moveToFirst();
	            // The match count alone decides the result; a read error is printed and also
	            // yields false.
	            int count = cursor.getCount();
	            cursor.close();
	            return count > 0;
	        }
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
        
        return false;
	}
 
	/**
	 * Upsert on dzh_table: update the rows with this key, and insert only when the update touched
	 * 0 rows. If two rows share a key, both are updated. Not synchronized.
	 */
	public final void saveBlob(String key,byte[] b){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("data", b);
		int count = database.update("dzh_table", values, "key = ?", new String[] { key });
		if(count == 0){
		    database.insert("dzh_table", null, values);
		}
	}

	/**
	 * Same upsert as saveBlob, but failures are printed instead of thrown; setPrivacyAgreed writes
	 * through this method.
	 */
	public final void saveInt(String key, int value){
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("data", value);
			int count = database.update("dzh_table", values, "key = ?", new String[] { key });
			if(count == 0){
			    database.insert("dzh_table", null, values);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Same upsert as saveBlob, storing a long; getLong reads it back.
	 */
	public final void saveLong(String key, long value){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("data", value);
		int count = database.update("dzh_table", values, "key = ?", new String[] { key });
		if(count == 0){
		    database.insert("dzh_table", null, values);
		}
	}

	/**
	 * Same upsert as saveBlob, storing text; getString reads it back.
	 */
	public final void saveString(String key, String value){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("data", value);
		int count = database.update("dzh_table", values, "key = ?", new String[] { key });
		if(count == 0){
		    database.insert("dzh_table", null, values);
		}
	}
	
	public final void saveStringArray(String key, String[] value){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// Encodes the array as elements joined by '|' with '$' after the last: {"a", "b"} becomes
		// "a|b$". getStringArray parses that form, so elements must not contain '|' or '$'; a null
		// element is appended as the text "null", and an empty array gives an empty string with no
		// '$'.
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < value.length; i++){
			temp.append(value[i]);
			if (i == value.length - 1){
				temp.append("$");
			}else{
				temp.append("|");
			}
		}
		
		String data = temp.toString();
		
		values.put("key", key);
		values.put("data", data);
		int count = database.update("dzh_table", values, "key = ?", new String[] { key });
		
		if (count == 0){
		    database.insert("dzh_table", null, values);
		}
	}
	
	/**
	 * Returns the data of the first row with this key, or null when none. The early return still
	 * passes through finally, which closes the cursor; an exception calls Functions.debugLog and
	 * leaves null.
	 */
	public final synchronized String getString(String key) {
		String result = null;
		try {
			database = helper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[] { "_id", "key", "data" }, "key = ?", new String[] { key }, null, null,
					null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if (cursor.getCount() == 0)
				return null;
			result = cursor.getString(index);
		} catch (Exception e) {
			e.toString();
			Functions.debugLog();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}
	
	/**
	 * defaultValue comes back for a missing key and also after any exception, since result starts
	 * at it; isPrivacyAgreed relies on this with default 0.
	 */
	public final synchronized int getInt(String key, int defaultValue){
		int result = defaultValue;
		try {
			database = helper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[] { "_id", "key", "data" }, "key = ?", new String[] { key }, null, null,
					null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if (cursor.getCount() == 0)
				return defaultValue;
			result = cursor.getInt(index);
		} catch (Exception e) {
			e.toString();
			Functions.debugLog();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns 0 for a missing key or an error, so a stored 0 and an absent key look the same to
	 * the caller.
	 */
	public final synchronized long getLong(String key){
		long result = 0;
		try {
			database = helper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[] { "_id", "key", "data" }, "key = ?", new String[] { key }, null, null,
					null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if (cursor.getCount() == 0)
				return 0;
			result = cursor.getLong(index);
		} catch (Exception e) {
			e.toString();
			Functions.debugLog();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when the key is missing or the read fails.
	 */
	public final synchronized byte[] getBlob(String key) {
		byte[] b = null;
		try {
			database = helper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[] { "_id", "key", "data" }, "key = ?", new String[] { key }, null, null,
					null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if (cursor.getCount() == 0)
				return b;
			b = cursor.getBlob(index);
		} catch (Exception e) {
			e.toString();
			Functions.debugLog();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return b;
	}
	
	public final synchronized String[] getStringArray(String key){
		String[] result = null;
		try {
			database = helper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[] { "_id", "key", "data" }, "key = ?", new String[] { key }, null, null,
					null);
			int index = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if (cursor.getCount() == 0)
				return null;
			String value = cursor.getString(index);
			
			Vector vector = new Vector();
			StringBuffer sBuffer = new StringBuffer();
			
			// 以 '|' 分隔，以 '$' 结尾
			for (int i = 0; true; i++){
				if (value.charAt(i) == '$'){
					vector.addElement(sBuffer.toString());
					result = new String[vector.size()];
					vector.toArray(result);
					break;
				}else if (value.charAt(i) == '|'){
					vector.addElement(sBuffer.toString());
					sBuffer = new StringBuffer();
				}else{
					sBuffer.append(value.charAt(i));
				}
			}
		} catch (Exception e) {
			e.toString();
			Functions.debugLog();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}

	/**
	 * 仅在创建实例的线程上关闭游标和数据库
	 */
	public final synchronized void releaseResources(){
		// Other threads return at once and leave the shared cursor and connection open. A closed
		// connection is reopened by the helper on the next getReadableDatabase or
		// getWritableDatabase call.
		Thread t = Thread.currentThread();
		if(ownerThread !=  t){
			return;
		}
		if (cursor != null){
			cursor.close();
			cursor = null;
		}
		if (database != null && database.isOpen()){
			database.close();
		}
	}
	
	/**
	 * Deletes each dzh_table row with this key; later getters then return their missing-key value,
	 * such as null or the default.
	 */
	public final void deleteDzhKey(String key){
		database =  helper.getWritableDatabase();
		if (database != null) {
			database.delete("dzh_table", "key = ?", new String[] { key });
		}
	}

	/**
	 * 隐私协议
	 */
	public static void setPrivacyAgreed(boolean agreed) {
		// The stored flag is compared before it is overwritten, so
		// TradeSession.onPrivacyAgreementChanged runs only on a change; calling with false when
		// nothing is stored counts as no change, because isPrivacyAgreed reads a missing key as 0.
		if (AppDatabase.isPrivacyAgreed() != agreed) {
			TradeSession.onPrivacyAgreementChanged();
		}

		// Stores 1 or 0 under the key YSXY through saveInt, which prints failures instead of
		// throwing.
		AppDatabase.getInstance().saveInt("YSXY", agreed ? 1 : 0);

		// 通知监听者
		LoginGate lg = LoginGate.getInstance();
		// Listeners are notified whether or not the flag changed. When LoginGate.isLoggedIn is
		// true, each gets onLoginChecked with the current loggedIn field, which is then reset to
		// false; otherwise each gets onLoginRequired.
		if (LoginGate.isLoggedIn()) {
			for (LoginGate.LoginListener listener : lg.listeners) {
				listener.onLoginChecked(lg.loggedIn);
			}
			lg.loggedIn = false;
			return;
		}
		for (LoginGate.LoginListener listener : lg.listeners) {
			listener.onLoginRequired();
		}
	}

	/**
	 * Reads the flag through getInt with default 0, so only a stored 1 counts as agreed; a missing
	 * key or a read error gives false.
	 */
	public static boolean isPrivacyAgreed() {
		AppDatabase db = AppDatabase.getInstance();
		return db.getInt("YSXY", 0) == 1;
	}
}
