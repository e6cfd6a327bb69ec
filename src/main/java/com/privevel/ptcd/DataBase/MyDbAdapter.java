/*
 * Keeps the app's local records in a SQLite file, secret.db, across six tables. The tables hold
 * per-photo info keyed by name, delivery addresses, wash orders keyed by washId, trades and orders
 * keyed by serverNumber, and per-photo wash detail rows. Each query or write method calls open()
 * itself, which builds a fresh helper and writable handle, and most close it again before
 * returning; queryOrder instead hands back a live Cursor. Writes copy only non-null bean fields
 * into ContentValues, and many of them query for the key first to choose between update and
 * insert. Reads walk the Cursor by position and copy each column into a new bean.
 */
package com.privevel.ptcd.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privevel.ptcd.Data.DetailBean;
import com.privevel.ptcd.Data.OrderBean;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.PlaceBean;
import com.privevel.ptcd.Data.QueryBean;
import com.privevel.ptcd.Data.TradeBean;
import com.privevel.ptcd.Data.WashBean;
import com.privevel.ptcd.Util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds one SQLiteDatabase handle at a time in db, and every open() replaces it, so methods share
 * the field but never a connection across calls.
 */
public class MyDbAdapter {

	/**
	 * Reassigned on every open(); after close() the closed object stays here, because close()
	 * checks only for null and does not reset it.
	 */
	private SQLiteDatabase db;
	private MyHelper helper;
	/**
	 * Read by the inner MyHelper as the Context that SQLiteOpenHelper needs.
	 */
	private Context context;

	/**
	 * File name of the database; MyHelper opens it at schema version 1.
	 */
	public static final String SECRET_DB = "secret.db";
	public static final String INFO_TBL = "info_tbl";
	public static final String PLACE_TBL = "place_tbl";
	public static final String WASH_TBL = "wash_tbl";
	public static final String TRADE_TBL = "trade_tbl";
	public static final String DETAIL_TBL = "detail_tbl";
	public static final String ORDER_TBL = "order_tbl";

	// 表格属性列
	public static String NAME = "name";
	public static String PATH = "path";
	public static String CREATETIME = "createTime";
	public static String TYPE = "type";
	public static String STATUS = "status";
	public static String IMAGE_NUMBER = "image_number";
	public static String RECEIPT_NUMBER = "receipt_number";
	public static String ERR_MSG = "err_msg";
	public static String PHOTO_BASE64 = "photo_base64";
	public static String UPDATE_TIME = "updateTime";
	public static String INSPECT_TIME = "inspectTime";
	public static String PAY_TIME = "payTime";
	public static String PAY_WAY = "payWay";
	public static String PAY_COST = "payCost";
	public static String ORDER_TIME = "orderTime";
	public static String WASH_ID = "washId";
	public static String WASH_PHOTO = "washPhoto";
	public static String EXPRESS_NAME = "expressName";
	public static String EXPRESS_PHONE = "expressPhone";
	public static String EXPRESS_ADDRESS = "expressAddress";
	public static String EXPRESS_SELECT = "expressSelect";
	public static String WASH_COST = "washCost";
	public static String SEND_TIME = "sendTime";
	public static String SERVER_NUMBER = "serverNumber";
	public static String TRADE_TYPE = "tradeType";
	public static String TRADE_TIME = "tradeTime";
	public static String TRADE_STYLE = "tradeStyle";
	public static String TRADE_COST = "tradeCost";
	public static String TRADE_RESULT = "tradeResult";
	public static String RECORD_NUMBER = "recordNumber";
	public static String PHOTO_NAME = "photoName";
	public static String PHOTO_NUMBER = "photoNumber";
	public static String PRICE = "price";
	public static String SIZE_TYPE = "sizeType";

	/**
	 * Only stores the Context; nothing touches the database until a method calls open().
	 */
	public MyDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * An inner, non-static class so its constructor can read the adapter's context field.
	 */
	class MyHelper extends SQLiteOpenHelper {

		public MyHelper() {
			super(context, SECRET_DB, null, 1);
		}

		/**
		 * SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so edits
		 * to these statements reach only freshly created databases while existing files keep the
		 * tables they were first made with.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// info_tbl is keyed by photo name; every other column is plain text, times and numbers
			// included.
			String info_sql = "create table " + INFO_TBL + "(" + NAME
					+ " text primary key," + PATH + " text," + CREATETIME
					+ " text," + TYPE + " text," + STATUS + " text,"
					+ IMAGE_NUMBER + " text," + RECEIPT_NUMBER + " text,"
					+ ERR_MSG + " text," + UPDATE_TIME + " text,"
					+ INSPECT_TIME + " text," + SERVER_NUMBER + " text)";
			// place_tbl uses an autoincrement _id. The expressSelect column holds "Y" or "N" as
			// set by setTrue and setFalse.
			String place_sql = "create table " + PLACE_TBL
					+ "(_id integer primary key autoincrement," + EXPRESS_NAME
					+ " text," + EXPRESS_PHONE + " text," + EXPRESS_ADDRESS
					+ " text," + EXPRESS_SELECT + " text," + CREATETIME
					+ " text)";
			// wash_tbl is keyed by washId, which lets addWash overwrite an order in place;
			// washPhoto and photoName both receive the bean's photo name.
			String wash_sql = "create table " + WASH_TBL + "(" + WASH_ID
					+ " text primary key," + WASH_PHOTO + " text,"
					+ EXPRESS_NAME + " text," + EXPRESS_PHONE + " text,"
					+ EXPRESS_ADDRESS + " text," + WASH_COST + " text,"
					+ CREATETIME + " text," + UPDATE_TIME + " text," + STATUS
					+ " text," + SERVER_NUMBER + " text," + PHOTO_NAME
					+ " text," + SIZE_TYPE + " text," + SEND_TIME + " text)";
			// trade_tbl is keyed by serverNumber, the same key that addTrade and findTrade look
			// up.
			String trade_sql = "create table " + TRADE_TBL + "("
					+ SERVER_NUMBER + " text primary key," + CREATETIME
					+ " text," + TRADE_TYPE + " text," + TRADE_STYLE + " text,"
					+ TRADE_COST + " text," + TRADE_RESULT + " text," + ERR_MSG
					+ " text," + RECORD_NUMBER + " text," + UPDATE_TIME
					+ " text)";
			// detail_tbl rows get their own autoincrement id, and many rows may share one washId.
			// photoNumber is declared text, so SQLite stores the int from addDetail as text and
			// getInt converts it back: 3 is kept as '3' and read as 3.
			String detail_sql = "create table " + DETAIL_TBL
					+ "(id integer primary key autoincrement," + WASH_ID
					+ " text," + CREATETIME + " text," + PHOTO_NAME + " text,"
					+ PHOTO_NUMBER + " text," + PRICE + " text," + SIZE_TYPE
					+ " text)";
			// order_tbl is keyed by serverNumber and holds what addOrder writes.
			String order_sql = "create table " + ORDER_TBL + "(" + SERVER_NUMBER
					+ " text primary key," + PAY_WAY + " text," + PAY_TIME
					+ " text," + PAY_COST + " text," + RECORD_NUMBER + " text,"
					+ ORDER_TIME + " text," + UPDATE_TIME + " text)";
			db.execSQL(info_sql);
			db.execSQL(place_sql);
			db.execSQL(wash_sql);
			db.execSQL(trade_sql);
			db.execSQL(detail_sql);
			db.execSQL(order_sql);
		}

		/**
		 * Does nothing; MyHelper passes a fixed version of 1, and SQLiteOpenHelper calls this only
		 * when that number is higher than the one stored in the file.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	// 打开数据库
	public void open() {
		// A new helper per call means each method starts from a fresh handle; getWritableDatabase
		// also triggers onCreate the first time the file is missing.
		helper = new MyHelper();
		db = helper.getWritableDatabase();
	}

	// 关闭数据库
	public void close() {
		// Guards only against close() before the first open().
		if (db != null) {
			db.close();
		}
	}

	// 根据编号查找名字
	public String getNameByNumber(String number) {
		// Looks up a photo name by its image_number. If several rows share the number, the first
		// row in cursor order wins, and the result is null when none match.
		open();
		String result = null;
		Cursor c = db.query(INFO_TBL, new String[] { NAME }, IMAGE_NUMBER + "=?",
				new String[] { number }, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			result = c.getString(c.getColumnIndex(NAME));
		}
		c.close();
		close();
		return result;
	}

	// 删除信息
	public void delete(String name) {
		// Removes the info row with this name; an unknown name deletes nothing.
		open();
		db.delete(INFO_TBL, "name=?", new String[] { name });
		close();
	}

	// 底层根据图片名字写信息
	public void addInfo(PhotoBean tmp) {
		// Inserts a new info row only when no row has this name yet; an existing row is left
		// untouched, and updateInfo is the method that overwrites.
		open();
		String name = tmp.getName();

		Cursor c = db.query(INFO_TBL, new String[] { NAME }, "name=?",
				new String[] { name }, null, null, null);
		if (c == null || c.getCount() <= 0) {
			ContentValues cv = new ContentValues();
			// Null bean fields are left out of the ContentValues, so those columns stay NULL in
			// the new row.
			if (tmp.getName() != null) {
				cv.put(NAME, tmp.getName());
			}
			if (tmp.getPath() != null) {
				cv.put(PATH, tmp.getPath());
			}
			if (tmp.getCreateTime() != null) {
				cv.put(CREATETIME, tmp.getCreateTime());
			}
			if (tmp.getType() != null) {
				cv.put(TYPE, tmp.getType());
			}
			if (tmp.getStatus() != null) {
				cv.put(STATUS, tmp.getStatus());
			}
			if (tmp.getImage_number() != null) {
				cv.put(IMAGE_NUMBER, tmp.getImage_number());
			}
			if (tmp.getReceipt_number() != null) {
				cv.put(RECEIPT_NUMBER, tmp.getReceipt_number());
			}
			if (tmp.getErr_msg() != null) {
				cv.put(ERR_MSG, tmp.getErr_msg());
			}
			if (tmp.getUpdateTime() != null) {
				cv.put(UPDATE_TIME, tmp.getUpdateTime());
			}
			if (tmp.getInspectTime() != null) {
				cv.put(INSPECT_TIME, tmp.getInspectTime());
			}
			if (tmp.getServer_number() != null) {
				cv.put(SERVER_NUMBER, tmp.getServer_number());
			}

			db.insert(INFO_TBL, null, cv);
		}
		c.close();
		close();
	}

	// 底层根据图片名字写信息
	public void updateInfo(PhotoBean tmp) {
		// Upserts by name. An existing row has only the non-null fields below overwritten, and its
		// other columns keep their stored values; a missing row is inserted with the name added.
		open();
		String name = tmp.getName();
		ContentValues cv = new ContentValues();
		if (tmp.getPath() != null) {
			cv.put(PATH, tmp.getPath());
		}
		if (tmp.getCreateTime() != null) {
			cv.put(CREATETIME, tmp.getCreateTime());
		}
		if (tmp.getType() != null) {
			cv.put(TYPE, tmp.getType());
		}
		if (tmp.getUpdateTime() != null) {
			cv.put(UPDATE_TIME, tmp.getUpdateTime());
		}

		if (tmp.getStatus() != null) {
			cv.put(STATUS, tmp.getStatus());
		}
		if (tmp.getImage_number() != null) {
			cv.put(IMAGE_NUMBER, tmp.getImage_number());
		}
		if (tmp.getReceipt_number() != null) {
			cv.put(RECEIPT_NUMBER, tmp.getReceipt_number());
		}
		if (tmp.getErr_msg() != null) {
			cv.put(ERR_MSG, tmp.getErr_msg());
		}
		if (tmp.getUpdateTime() != null) {
			cv.put(UPDATE_TIME, tmp.getUpdateTime());
		}
		if (tmp.getInspectTime() != null) {
			cv.put(INSPECT_TIME, tmp.getInspectTime());
		}
		if (tmp.getServer_number() != null) {
			cv.put(SERVER_NUMBER, tmp.getServer_number());
		}

		// cv never contains NAME at this point, so the update path cannot rename the row.
		Cursor c = db.query(INFO_TBL, new String[] { NAME }, "name=?",
				new String[] { name }, null, null, null);
		if (c != null && c.getCount() > 0) {
			db.update(INFO_TBL, cv, "name=?", new String[] { name });
			// The update branch closes through db.close() and the insert branch through close();
			// either way the handle opened at the top ends closed.
			db.close();
		} else {
			// NAME is added only on the insert path, since a new row needs its primary key.
			cv.put(NAME, name);
			db.insert(INFO_TBL, null, cv);
			close();
		}
	}

	// 底层根据订单详情更新信息
	public void updateQuery(QueryBean tmp) {
		// Records a status result on the info row with this name. status, err_msg and inspectTime
		// come from the bean when non-null, while updateTime is taken from Tool.getDetailTime()
		// rather than from the bean.
		open();
		String name = tmp.getName();
		ContentValues cv = new ContentValues();
		if (tmp.getStatus() != null) {
			cv.put(STATUS, tmp.getStatus());
		}
		if (tmp.getErr_msg() != null) {
			cv.put(ERR_MSG, tmp.getErr_msg());
		}
		if (Tool.getDetailTime() != null) {
			cv.put(UPDATE_TIME, Tool.getDetailTime());
		}
		if (tmp.getInspectTime() != null) {
			cv.put(INSPECT_TIME, tmp.getInspectTime());
		}

		// Same upsert as updateInfo, so an unknown name creates a row holding only these few
		// columns plus the name.
		Cursor c = db.query(INFO_TBL, new String[] { NAME }, "name=?",
				new String[] { name }, null, null, null);
		if (c != null && c.getCount() > 0) {
			db.update(INFO_TBL, cv, "name=?", new String[] { name });
			db.close();
		} else {
			cv.put(NAME, name);
			db.insert(INFO_TBL, null, cv);
			close();
		}
	}

	// 查询全部信息
	public List<PhotoBean> findPhoto() {
		// Returns every info row as a PhotoBean, copying NULL columns straight into the setters;
		// an empty table gives an empty list.
		open();
		List<PhotoBean> mList = new ArrayList<PhotoBean>();
		int count;

		Cursor cc = db.query(INFO_TBL, null, null, null, null, null, null);
		if (cc != null && cc.getCount() > 0) {
			count = cc.getCount();
			// Walks from the last position down to 0, so the list reverses the cursor's order: for
			// 3 rows, positions 2, 1 and 0 become list indexes 0, 1 and 2.
			for (int i = count - 1; i >= 0; i--) {
				PhotoBean tmp = new PhotoBean();
				cc.moveToPosition(i);
				tmp.setName(cc.getString(cc.getColumnIndex(NAME)));
				tmp.setPath(cc.getString(cc.getColumnIndex(PATH)));
				tmp.setCreateTime(cc.getString(cc.getColumnIndex(CREATETIME)));
				tmp.setType(cc.getString(cc.getColumnIndex(TYPE)));
				tmp.setStatus(cc.getString(cc.getColumnIndex(STATUS)));
				tmp.setImage_number(cc.getString(cc
						.getColumnIndex(IMAGE_NUMBER)));
				tmp.setReceipt_number(cc.getString(cc
						.getColumnIndex(RECEIPT_NUMBER)));
				tmp.setErr_msg(cc.getString(cc.getColumnIndex(ERR_MSG)));
				tmp.setUpdateTime(cc.getString(cc.getColumnIndex(UPDATE_TIME)));
				tmp.setInspectTime(cc.getString(cc
						.getColumnIndex(INSPECT_TIME)));
				tmp.setServer_number(cc.getString(cc
						.getColumnIndex(SERVER_NUMBER)));
				mList.add(tmp);
			}
		}
		close();
		return mList;
	}

	// 根据名字查询订单详情
	public Cursor queryOrder(String name) {
		// Returns an open Cursor over every column of the matching info row without closing it or
		// the database. The caller owns and must close that Cursor, and the next open() by any
		// method replaces db.
		open();
		Cursor c = db.query(INFO_TBL, null, NAME + "=?", new String[] { name },
				null, null, null);
		return c;
	}

	// 根据图片名字查询状态
	public String findInspect(PhotoBean p) {
		// Reads the status column of the row whose name matches p. The result is an empty string
		// when no row matches, but null when the row exists and its status is NULL.
		open();
		String result = "";
		Cursor c = db.query(INFO_TBL, null, "name=?", new String[] { p
				.getName() }, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToPosition(0);
			result = c.getString(c.getColumnIndex("status"));
		}
		c.close();
		close();
		return result;
	}

	// 查询全部信息
	public List<PhotoBean> queryAll() {
		// Same reverse-order read as findPhoto, but each setter runs only for a non-null value, so
		// the bean keeps its defaults for NULL columns. The cursor and database are closed on both
		// branches.
		open();
		List<PhotoBean> mList = new ArrayList<PhotoBean>();
		int count;

		Cursor c = db.query(INFO_TBL, null, null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			count = c.getCount();
			for (int i = count - 1; i >= 0; i--) {
				c.moveToPosition(i);
				PhotoBean p = new PhotoBean();
				String name = c.getString(c.getColumnIndex(NAME));
				String path = c.getString(c.getColumnIndex(PATH));
				String createTime = c.getString(c.getColumnIndex(CREATETIME));
				String type = c.getString(c.getColumnIndex(TYPE));
				String status = c.getString(c.getColumnIndex(STATUS));
				String image_number = c.getString(c
						.getColumnIndex(IMAGE_NUMBER));
				String receipt_number = c.getString(c
						.getColumnIndex(RECEIPT_NUMBER));
				String err_msg = c.getString(c.getColumnIndex(ERR_MSG));
				String updateTime = c.getString(c.getColumnIndex(UPDATE_TIME));
				String inspect_time = c.getString(c
						.getColumnIndex(INSPECT_TIME));
				String server_number = c.getString(c
						.getColumnIndex(SERVER_NUMBER));
				if (name != null) {
					p.setName(name);
				}
				if (path != null) {
					p.setPath(path);
				}
				if (createTime != null) {
					p.setCreateTime(createTime);
				}
				if (type != null) {
					p.setType(type);
				}
				if (updateTime != null) {
					p.setUpdateTime(updateTime);
				}
				if (status != null) {
					p.setStatus(status);
				}
				if (image_number != null) {
					p.setImage_number(image_number);
				}
				if (receipt_number != null) {
					p.setReceipt_number(receipt_number);
				}
				if (err_msg != null) {
					p.setErr_msg(err_msg);
				}
				if (updateTime != null) {
					p.setUpdateTime(updateTime);
				}
				if (inspect_time != null) {
					p.setInspectTime(inspect_time);
				}
				if (server_number != null) {
					p.setServer_number(server_number);
				}
				mList.add(p);
			}
			c.close();
			close();
			return mList;
		} else {
			c.close();
			close();
			return mList;
		}
	}

	// 删除一组信息
	public void deleteInfo(Set<PhotoBean> items) {
		// Deletes one row per bean name, one statement per item, all within a single open and
		// close; an empty set just opens and closes.
		open();
		String name;
		for (PhotoBean tmp : items) {
			name = tmp.getName();
			db.delete(INFO_TBL, NAME + "=?", new String[] { name });
		}
		close();
	}

	// 删除单个信息
	public void deleteInfo(PhotoBean Items) {
		// Same effect as delete(String), but the name comes from the bean.
		open();
		String name;
		name = Items.getName();
		db.delete(INFO_TBL, NAME + "=?", new String[] { name });
		close();
	}

	// 增加订单表
	public void addOrder(OrderBean order) {
		// Inserts an order only if no row with this serverNumber exists; an existing order is not
		// updated here. The bean's createTime is stored in the orderTime column.
		open();
		Cursor c = db.query(ORDER_TBL, new String[] { SERVER_NUMBER },
				SERVER_NUMBER + "=?",
				new String[] { order.getServerNumber() }, null, null, null);
		if (c == null || c.getCount() <= 0) {
			ContentValues cv = new ContentValues();
			if (order.getServerNumber() != null) {
				cv.put(SERVER_NUMBER, order.getServerNumber());
			}
			if (order.getPayWay() != null) {
				cv.put(PAY_WAY, order.getPayWay());
			}
			if (order.getPayTime() != null) {
				cv.put(PAY_TIME, order.getPayTime());
			}
			if (order.getPayCost() != null) {
				cv.put(PAY_COST, order.getPayCost());
			}
			if (order.getRecordNumber() != null) {
				cv.put(RECORD_NUMBER, order.getRecordNumber());
			}
			if (order.getCreateTime() != null) {
				cv.put(ORDER_TIME, order.getCreateTime());
			}
			if (order.getUpdateTime() != null) {
				cv.put(UPDATE_TIME, order.getUpdateTime());
			}
			db.insert(ORDER_TBL, null, cv);
			close();
		}
	}

	// 增加地址信息
	public void addPlace(PlaceBean place) {
		// Always inserts a new address row, so adding the same address twice yields two rows with
		// different _id values. createTime is not set here.
		open();
		ContentValues cv = new ContentValues();
		if (place.getName() != null) {
			cv.put(EXPRESS_NAME, place.getName());
		}
		if (place.getPhone() != null) {
			cv.put(EXPRESS_PHONE, place.getPhone());
		}
		if (place.getAddress() != null) {
			cv.put(EXPRESS_ADDRESS, place.getAddress());
		}
		if (place.getChecked() != null) {
			cv.put(EXPRESS_SELECT, place.getChecked());
		}
		db.insert(PLACE_TBL, null, cv);
		close();
	}

	// 更新地址信息
	public void updatePlace(PlaceBean place, int _id) {
		// Updates the address row with this _id using only the non-null bean fields; an unknown
		// _id writes nothing.
		open();
		Cursor c = db.query(PLACE_TBL, new String[] { "_id" }, "_id=?",
				new String[] { String.valueOf(_id) }, null, null, null);
		if (c != null && c.getCount() > 0) {
			ContentValues cv = new ContentValues();
			if (place.getName() != null) {
				cv.put(EXPRESS_NAME, place.getName());
			}
			if (place.getPhone() != null) {
				cv.put(EXPRESS_PHONE, place.getPhone());
			}
			if (place.getAddress() != null) {
				cv.put(EXPRESS_ADDRESS, place.getAddress());
			}
			if (place.getChecked() != null) {
				cv.put(EXPRESS_SELECT, place.getChecked());
			}
			db.update(PLACE_TBL, cv, "_id=?",
					new String[] { String.valueOf(_id) });
			close();
		}
	}

	// 查询当前使用的地址信息
	public PlaceBean findPlace() {
		// Returns the address at the last cursor position whatever its expressSelect value; an
		// empty table yields a new, unfilled PlaceBean.
		open();
		String name, phone, address, check;
		PlaceBean place = new PlaceBean();
		Cursor c = db.query(PLACE_TBL, null, null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			// Position count - 1 is the last row: for 4 rows that is position 3.
			c.moveToPosition(c.getCount() - 1);
			name = c.getString(c.getColumnIndex(EXPRESS_NAME));
			phone = c.getString(c.getColumnIndex(EXPRESS_PHONE));
			address = c.getString(c.getColumnIndex(EXPRESS_ADDRESS));
			check = c.getString(c.getColumnIndex(EXPRESS_SELECT));
			place.setName(name);
			place.setPhone(phone);
			place.setAddress(address);
			place.setChecked(check);
		}
		c.close();
		close();
		return place;
	}

	// 查询所有的地址信息
	public List<PlaceBean> findAllPlace() {
		// Copies every address into a bean in cursor order; the _id column is not read into the
		// bean.
		open();
		List<PlaceBean> mList = new ArrayList<PlaceBean>();
		Cursor cursor = db.query(PLACE_TBL, null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				PlaceBean place = new PlaceBean();
				cursor.moveToPosition(i);
				place.setName(cursor.getString(cursor
						.getColumnIndex(EXPRESS_NAME)));
				place.setPhone(cursor.getString(cursor
						.getColumnIndex(EXPRESS_PHONE)));
				place.setAddress(cursor.getString(cursor
						.getColumnIndex(EXPRESS_ADDRESS)));
				place.setChecked(cursor.getString(cursor
						.getColumnIndex(EXPRESS_SELECT)));
				mList.add(place);
			}
			cursor.close();
			close();
			return mList;
		} else {
			cursor.close();
			close();
			return mList;
		}
	}

	// 将所有地址设为未选中
	public void setFalse() {
		// Marks every address 'N' with one update per row, keyed by that row's _id; an empty table
		// changes nothing.
		open();
		Cursor cursor = db.query(PLACE_TBL, null, null, null, null, null, null);
		int _id;
		String[] whereArgs;
		ContentValues values;
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				_id = cursor.getInt(cursor.getColumnIndex("_id"));
				values = new ContentValues();
				values.put(EXPRESS_SELECT, "N");
				whereArgs = new String[] { String.valueOf(_id) };
				db.update(PLACE_TBL, values, "_id=?", whereArgs);
			}
		}
		cursor.close();
		close();
	}

	// 将指定地址设为选中
	public void setTrue(int _id) {
		// Marks only the given _id 'Y' and leaves the other rows as they are, so leaving a single
		// address selected takes a setFalse call first. An unknown _id changes nothing.
		open();
		ContentValues cv = new ContentValues();
		String[] whereArgs = new String[] { String.valueOf(_id) };
		Cursor cursor = db.query(PLACE_TBL, new String[] { "_id" }, "_id=?",
				whereArgs, null, null, null);
		if (cursor.getCount() > 0) {
			cv.put(EXPRESS_SELECT, "Y");
			db.update(PLACE_TBL, cv, "_id=?", whereArgs);
		}
		cursor.close();
		close();
	}

	// 增加洗照片信息
	public void addWash(WashBean wb) {
		// Upserts keyed by washId: cv is built from the non-null fields, then the existing wash
		// row is updated or a new one inserted.
		open();
		ContentValues cv = new ContentValues();
		if (wb.getWashId() != null) {
			cv.put(WASH_ID, wb.getWashId());
		}
		if (wb.getPhotoName() != null) {
			cv.put(WASH_PHOTO, wb.getPhotoName());
		}
		if (wb.getExpressName() != null) {
			cv.put(EXPRESS_NAME, wb.getExpressName());
		}
		if (wb.getExpressPhone() != null) {
			cv.put(EXPRESS_PHONE, wb.getExpressPhone());
		}
		if (wb.getExpressAddress() != null) {
			cv.put(EXPRESS_ADDRESS, wb.getExpressAddress());
		}
		if (wb.getCost() != null) {
			cv.put(WASH_COST, wb.getCost());
		}
		if (wb.getCreateTime() != null) {
			cv.put(CREATETIME, wb.getCreateTime());
		}
		if (wb.getUpdateTime() != null) {
			cv.put(UPDATE_TIME, wb.getUpdateTime());
		}
		if (wb.getStatus() != null) {
			cv.put(STATUS, wb.getStatus());
		}
		if (wb.getServerNumber() != null) {
			cv.put(SERVER_NUMBER, wb.getServerNumber());
		}
		// The photo name goes into photoName as well as washPhoto, and findAllWash reads it back
		// from photoName.
		if (wb.getPhotoName() != null) {
			cv.put(PHOTO_NAME, wb.getPhotoName());
		}
		if (wb.getSizeType() != null) {
			cv.put(SIZE_TYPE, wb.getSizeType());
		}
		if (wb.getSendTime() != null) {
			cv.put(SEND_TIME, wb.getSendTime());
		}
		
		Cursor cursor = db.query(WASH_TBL, new String[] { WASH_ID }, WASH_ID
				+ "=?", new String[] { wb.getWashId() }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			db.update(WASH_TBL, cv, "washId=?", new String[] { wb.getWashId() });
		} else {
			db.insert(WASH_TBL, null, cv);
		}
		db.close();
	}

	// 查询所有洗照片信息
	public List<WashBean> findAllWash() {
		// Returns all wash rows as WashBeans in reverse cursor order, copying NULL columns
		// directly.
		open();
		int count;
		List<WashBean> mList = new ArrayList<WashBean>();
		Cursor cursor = db.query(WASH_TBL, null, null, null, null, null, null);
		count = cursor.getCount();
		if (cursor != null && count > 0) {
			for (int i = cursor.getCount() - 1; i >= 0; i--) {
				cursor.moveToPosition(i);
				WashBean wb = new WashBean();
				wb.setWashId(cursor.getString(cursor.getColumnIndex(WASH_ID)));
				wb.setPhotoName(cursor.getString(cursor
						.getColumnIndex(PHOTO_NAME)));
				wb.setExpressName(cursor.getString(cursor
						.getColumnIndex(EXPRESS_NAME)));
				wb.setExpressPhone(cursor.getString(cursor
						.getColumnIndex(EXPRESS_PHONE)));
				wb.setExpressAddress(cursor.getString(cursor
						.getColumnIndex(EXPRESS_ADDRESS)));
				wb.setCost(cursor.getString(cursor.getColumnIndex(WASH_COST)));
				wb.setCreateTime(cursor.getString(cursor
						.getColumnIndex(CREATETIME)));
				wb.setUpdateTime(cursor.getString(cursor
						.getColumnIndex(UPDATE_TIME)));
				wb.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				wb.setServerNumber(cursor.getString(cursor
						.getColumnIndex(SERVER_NUMBER)));
				wb.setSizeType(cursor.getString(cursor
						.getColumnIndex(SIZE_TYPE)));
				wb.setSendTime(cursor.getString(cursor
						.getColumnIndex(SEND_TIME)));
				mList.add(wb);
			}
		}

		db.close();
		return mList;
	}

	// 根据服务器编号查询交易记录
	public TradeBean findTrade(String serverNum) {
		// Always returns a TradeBean. Its serverNumber is filled from the argument only when a row
		// matches, so a bean with no serverNumber means nothing was found.
		TradeBean tb = new TradeBean();
		open();
		Cursor cursor = db.query(TRADE_TBL, null, SERVER_NUMBER + "=?",
				new String[] { serverNum }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			tb.setServerNumber(serverNum);
			String createTime = cursor
					.getString(cursor.getColumnIndex(CREATETIME));
			String type = cursor.getString(cursor.getColumnIndex(TRADE_TYPE));
			String style = cursor.getString(cursor.getColumnIndex(TRADE_STYLE));
			String cost = cursor.getString(cursor.getColumnIndex(TRADE_COST));
			String result = cursor
					.getString(cursor.getColumnIndex(TRADE_RESULT));
			String errorMsg = cursor.getString(cursor.getColumnIndex(ERR_MSG));
			String recordNum = cursor.getString(cursor
					.getColumnIndex(RECORD_NUMBER));
			String updateTime = cursor.getString(cursor
					.getColumnIndex(UPDATE_TIME));
			// Each setter runs only for a non-null column, so a NULL column leaves the bean's
			// default value.
			if (createTime != null) {
				tb.setCreateTime(createTime);
			}
			if (type != null) {
				tb.setType(type);
			}
			if (style != null) {
				tb.setStyle(style);
			}
			if (cost != null) {
				tb.setCost(cost);
			}
			if (result != null) {
				tb.setResult(result);
			}
			if (errorMsg != null) {
				tb.setErrorMsg(errorMsg);
			}
			if (recordNum != null) {
				tb.setRecordNumber(recordNum);
			}
			if (updateTime != null) {
				tb.setUpdateTime(updateTime);
			}
		}
		db.close();
		return tb;
	}

	// 查询本地所有交易记录
	public List<TradeBean> findAllTrade() {
		// Reads every trade in cursor order, not reversed as the wash and detail lists are, and
		// copies values with nulls included.
		open();
		List<TradeBean> mList = new ArrayList<TradeBean>();
		Cursor cursor = db.query(TRADE_TBL, null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				TradeBean tb = new TradeBean();
				tb.setServerNumber(cursor.getString(cursor
						.getColumnIndex(SERVER_NUMBER)));
				tb.setType(cursor.getString(cursor.getColumnIndex(TRADE_TYPE)));
				tb.setCreateTime(cursor.getString(cursor
						.getColumnIndex(CREATETIME)));
				tb.setStyle(cursor.getString(cursor.getColumnIndex(TRADE_STYLE)));
				tb.setCost(cursor.getString(cursor.getColumnIndex(TRADE_COST)));
				tb.setResult(cursor.getString(cursor
						.getColumnIndex(TRADE_RESULT)));
				tb.setErrorMsg(cursor.getString(cursor
						.getColumnIndex(ERR_MSG)));
				tb.setRecordNumber(cursor.getString(cursor
						.getColumnIndex(RECORD_NUMBER)));
				tb.setUpdateTime(cursor.getString(cursor
						.getColumnIndex(UPDATE_TIME)));
				mList.add(tb);
			}
		}
		db.close();
		return mList;
	}

	// 添加交易记录
	public void addTrade(TradeBean tb) {
		// Upserts keyed by serverNumber, and an update changes only the non-null bean fields. A
		// later call with just result and updateTime set therefore keeps the earlier cost and
		// type.
		open();
		ContentValues cv = new ContentValues();
		if (tb.getServerNumber() != null) {
			cv.put(SERVER_NUMBER, tb.getServerNumber());
		}
		if (tb.getCreateTime() != null) {
			cv.put(CREATETIME, tb.getCreateTime());
		}
		if (tb.getType() != null) {
			cv.put(TRADE_TYPE, tb.getType());
		}
		if (tb.getStyle() != null) {
			cv.put(TRADE_STYLE, tb.getStyle());
		}
		if (tb.getCost() != null) {
			cv.put(TRADE_COST, tb.getCost());
		}
		if (tb.getResult() != null) {
			cv.put(TRADE_RESULT, tb.getResult());
		}
		if (tb.getErrorMsg() != null) {
			cv.put(ERR_MSG, tb.getErrorMsg());
		}
		if (tb.getRecordNumber() != null) {
			cv.put(RECORD_NUMBER, tb.getRecordNumber());
		}
		if (tb.getRecordNumber() != null) {
			cv.put(RECORD_NUMBER, tb.getRecordNumber());
		}
		if (tb.getUpdateTime() != null) {
			cv.put(UPDATE_TIME, tb.getUpdateTime());
		}
		// The lookup runs after cv is built; whether a row with this serverNumber exists decides
		// update versus insert.
		Cursor c = db.query(TRADE_TBL, new String[] { SERVER_NUMBER },
				SERVER_NUMBER + "=?", new String[] { tb.getServerNumber() },
				null, null, null);
		if (c != null && c.getCount() > 0) {
			db.update(TRADE_TBL, cv, "serverNumber=?",
					new String[] { tb.getServerNumber() });
		} else {
			db.insert(TRADE_TBL, null, cv);
		}
		db.close();
	}

	// 添加洗照片分项信息
	public void addDetail(DetailBean detailBean) {
		// Always inserts a new detail row with a fresh autoincrement id and does not check for an
		// existing row with the same washId and photoName; updateDetail is the method that matches
		// existing rows.
		open();
		ContentValues cv = new ContentValues();
		if (detailBean.getWashId() != null) {
			cv.put(WASH_ID, detailBean.getWashId());
		}
		if (detailBean.getCreateTime() != null) {
			cv.put(CREATETIME, detailBean.getCreateTime());
		}
		if (detailBean.getPhotoName() != null) {
			cv.put(PHOTO_NAME, detailBean.getPhotoName());
		}
		// photoNumber is a primitive compared with 0, so a count of 0 is treated as absent and the
		// column stays NULL.
		if (detailBean.getPhotoNumber() != 0) {
			cv.put(PHOTO_NUMBER, detailBean.getPhotoNumber());
		}
		if (detailBean.getPrice() != null) {
			cv.put(PRICE, detailBean.getPrice());
		}
		if (detailBean.getSizeType() != null) {
			cv.put(SIZE_TYPE, detailBean.getSizeType());
		}
		db.insert(DETAIL_TBL, null, cv);
		db.close();
	}

	// 删除洗照片分项信息
	public void deleteDetail(String wID) {
		// Removes every detail row for the given washId, one delete per row, each found by its id.
		open();
		ContentValues cv = new ContentValues();

		if (wID != null) {
			cv.put(WASH_ID, wID);
		}
		Cursor cursor = db.query(DETAIL_TBL, null, WASH_ID + "=?",
				new String[] { wID }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String id = cursor.getString(cursor.getColumnIndex("id"));
				db.delete(DETAIL_TBL, "id=?", new String[] { id });
			}
		}
		db.close();
	}

	// 更新洗照片分项信息
	public void updateDetail(DetailBean detailBean) {
		// If the washId already has detail rows, only those whose photoName equals the bean's are
		// updated, and nothing is written when none match. If the washId has no rows, the bean is
		// inserted as a new row.
		open();
		ContentValues cv = new ContentValues();

		if (detailBean.getWashId() != null) {
			cv.put(WASH_ID, detailBean.getWashId());
		}
		if (detailBean.getCreateTime() != null) {
			cv.put(CREATETIME, detailBean.getCreateTime());
		}
		if (detailBean.getPhotoName() != null) {
			cv.put(PHOTO_NAME, detailBean.getPhotoName());
		}

		if (detailBean.getPhotoNumber() != 0) {
			cv.put(PHOTO_NUMBER, detailBean.getPhotoNumber());
		}
		if (detailBean.getPrice() != null) {
			cv.put(PRICE, detailBean.getPrice());
		}
		if (detailBean.getSizeType() != null) {
			cv.put(SIZE_TYPE, detailBean.getSizeType());
		}
		Cursor cursor = db.query(DETAIL_TBL, null, WASH_ID + "=?",
				new String[] { detailBean.getWashId() }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String name = cursor.getString(cursor.getColumnIndex(PHOTO_NAME));
				// Exact String equality; the where clause matches washId and photoName together,
				// so every row sharing that pair receives cv.
				if(detailBean.getPhotoName().equals(name)){
					db.update(DETAIL_TBL, cv, "washId=? and photoName=?",
							new String[] { detailBean.getWashId(), name });
				}
			}
		} else {
			db.insert(DETAIL_TBL, null, cv);
		}

		db.close();
	}

	// 根据洗照片编号查询详细信息
	public List<DetailBean> findDetail(String washId) {
		// Returns the detail rows for one washId in reverse cursor order; a washId with no rows
		// gives an empty list.
		open();
		List<DetailBean> mList = new ArrayList<DetailBean>();

		int count;

		Cursor cursor = db.query(DETAIL_TBL, null, WASH_ID + "=?",
				new String[] { washId }, null, null, null);
		count = cursor.getCount();
		if (cursor != null && count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				cursor.moveToPosition(i);
				DetailBean bean = new DetailBean();
				// id is parsed with Integer.parseInt. A row written by addDetail with photoNumber 0
				// has NULL there, which getInt reads as 0.
				bean.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("id"))));
				bean.setWashId(cursor.getString(cursor.getColumnIndex(WASH_ID)));
				bean.setPhotoName(cursor.getString(cursor
						.getColumnIndex(PHOTO_NAME)));
				bean.setPhotoNumber(cursor.getInt(cursor
						.getColumnIndex(PHOTO_NUMBER)));
				bean.setCreateTime(cursor.getString(cursor
						.getColumnIndex(CREATETIME)));
				bean.setPrice(cursor.getString(cursor.getColumnIndex(PRICE)));
				bean.setSizeType(cursor.getString(cursor
						.getColumnIndex(SIZE_TYPE)));
				mList.add(bean);
			}
		}

		db.close();
		return mList;
	}

	// 查询全部详细信息
	public List<DetailBean> findAllDetail() {
		// Same read as findDetail, but over every washId in the table.
		open();
		List<DetailBean> mList = new ArrayList<DetailBean>();

		int count;

		Cursor cursor = db.query(DETAIL_TBL, null, null, null, null, null, null);
		count = cursor.getCount();
		if (cursor != null && count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				cursor.moveToPosition(i);
				DetailBean bean = new DetailBean();
				bean.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("id"))));
				bean.setWashId(cursor.getString(cursor.getColumnIndex(WASH_ID)));
				bean.setPhotoName(cursor.getString(cursor
						.getColumnIndex(PHOTO_NAME)));
				bean.setPhotoNumber(cursor.getInt(cursor
						.getColumnIndex(PHOTO_NUMBER)));
				bean.setCreateTime(cursor.getString(cursor
						.getColumnIndex(CREATETIME)));
				bean.setPrice(cursor.getString(cursor.getColumnIndex(PRICE)));
				bean.setSizeType(cursor.getString(cursor
						.getColumnIndex(SIZE_TYPE)));
				mList.add(bean);
			}
		}

		db.close();
		return mList;
	}

}
