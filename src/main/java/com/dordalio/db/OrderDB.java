package com.dordalio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDB extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "order.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. onCreate runs only
	 * when no database exists yet.
	 */
	private static final int DATABASE_VERSION = 1;// 大于0的整数，下一次修改数据库结构，则将此数+1
	private Context context;// 上下文
	// 定义订单表
	private static final String NAME_TABLE_CREATE = "create table "
			+ "order_tab("
			+ // 创建表
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," + // 设置主键
			"order_id INTEGER," // 订单id
			+ "uid TEXT," // 顾客id
			+ "uname TEXT," // 顾客名
			+ "courier_id TEXT," // 配送员id
			+ "from_address TEXT," // 发件地址
			+ "to_address TEXT," // to地址
			+ "from_time TEXT," // form_time
			+ "end_time TEXT," // end_time
			+ "type TEXT," //订单类型
			+ "accept_express TEXT," //重量大小
			+ "refuse_express TEXT,"// 详细地址
			+ "add_price TEXT," //加价
			+ "price TEXT," //价格
			+ "status TEXT,"//订单所在状态
			+ "evaluation_status TEXT,"//评价状态
			+ "payment TEXT,"//支付状态
			+ "comment TEXT," // 评价内容
			+ "lng TEXT,"
			+ "lat TEXT,"
			+ "express_num TEXT,"//快递号
			+ "create_time TEXT,"// 创建时间
			+ "update_time TEXT," //更新时间
			+ "distance TEXT," //距离最近的评估距离
			+ "overdue_time TEXT" // 抢单过期时间
			+ ")";

	/**
	 * 创建数据库
	 * 
	 * @param context
	 *            上下文
	 */
	public OrderDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * 第一次创建一张表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(NAME_TABLE_CREATE);
	}

	/**
	 * 当重新数据库结构时（即比如有一张新表）
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 删除数据库
	 */
	public void deleteDataBase(Context context) {
		// Deletes the database file by name. The context argument is used, not the stored field.
		context.deleteDatabase(DATABASE_NAME);
	}
}
