/*
 * Saves and loads plain objects in SQLite by reflection. insert, update, saveOrUpdate, findById
 * and findAll first call TableCheck.check so the class's table exists, then build SQL (SqlInfo for
 * writes, inline strings for reads) and run it on the DBHelper. find maps each cursor row back
 * onto a new instance, matching columns to declared fields by name. One instance is shared by the
 * whole process through create(), and the helper keeps the Context from the first call.
 */
package org.seldario.db;

import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.seldario.annotation.db.Id;

/**
 * 
 * 获取GrapeDB的实例
 * 
 */
public class GrapeDB {

	private DBHelper db;// 数据库操作类

	/**
	 * Built lazily on the first create() call and reused after that.
	 */
	private static GrapeDB grapeDB;

	private GrapeDB(Context context) {
		db = new DBHelper(context);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls ignore
	 * their context and return the existing one.
	 */
	private synchronized static GrapeDB getInstance(Context context) {
		if (grapeDB == null) {
			grapeDB = new GrapeDB(context);
		}
		return grapeDB;
	}

	public static GrapeDB create(Context context) {
		return getInstance(context);
	}

	/**
	 * 插入数据
	 * 
	 * @param object
	 */
	public void insert(Object object) {
		// 检查表是否创建
		TableCheck.check(db, object.getClass());
		// Only non-null fields go into the statement, so a field left null is simply absent from
		// the insert.
		SqlInfo sqlInfo = SqlInfo.createInsertSql(object);
		db.execSQL(sqlInfo.getSql(), sqlInfo.getParams());
	}

	/**
	 * 执行一条sql
	 * 
	 * @param sql
	 */
	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 * @param params
	 */
	public void execSQL(String sql, Object[] params) {
		db.execSQL(sql, params);
	}

	/**
	 * 通过对象Id判断库中有无数据 有则更新，无则插入
	 * 
	 * @param object
	 */
	public void saveOrUpdate(Object object) {
		// 检查表是否创建
		TableCheck.check(db, object.getClass());
		// Holds the value of the first @Id field, or stays null when the class has no such field
		// or reading it fails.
		Object id = null;
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (field.getAnnotation(Id.class) != null) {
				try {
					field.setAccessible(true);
					id = field.get(object);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// With no key value there is nothing to match, so the object is inserted. Otherwise the
		// key is looked up as text, e.g. id 7 is searched as "7".
		if (id == null || findById(object.getClass(), id.toString()) == null) {
			insert(object);
		} else {
			update(object);
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param object
	 */
	public void update(Object object) {
		// 检查表是否创建
		TableCheck.check(db, object.getClass());
		// Writes every declared field, nulls included, and matches the row on the first @Id field.
		SqlInfo sqlInfo = SqlInfo.createUpdateSql(object);
		db.execSQL(sqlInfo.getSql(), sqlInfo.getParams());
	}

	/**
	 * 查询数据库中对应的Bean
	 * 
	 * @param clazz
	 * @param id
	 * @return
	 */
	public <T> T findById(Class<T> clazz, String id) {
		// 检查表是否创建
		TableCheck.check(db, clazz);
		T t = null;
		String key = null;
		String[] values = new String[1];
		values[0] = id;
		// get clazz id
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getAnnotation(Id.class) != null) {
				key = field.getName();
				break;
			}
		}
		String tableName = TableCheck.getTableName(clazz);
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("SELECT * from ");
		sbBuilder.append(tableName);
		sbBuilder.append(" where ");
		sbBuilder.append(key);
		sbBuilder.append(" = ?");
		String sql = sbBuilder.toString();
		// find returns an empty list both on no match and on a failure, so t stays null in either
		// case.
		List<T> list = find(clazz, sql, values);
		if (list != null && list.size() > 0) {
			t = list.get(0);
		}
		return t;
	}

	/**
	 * 查询表中所有数据，有主键时按主键升序排列
	 * 
	 * @param clazz
	 * @return
	 */
	public <T> List<T> findAll(Class<T> clazz) {
		// 检查表是否创建
		TableCheck.check(db, clazz);
		String tableName = TableCheck.getTableName(clazz);
		String sql = null;
		// get clazz id
		String key = null;
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getAnnotation(Id.class) != null) {
				key = field.getName();
				break;
			}
		}
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("SELECT * from ");
		sbBuilder.append(tableName);
		// Without an @Id field the rows come back in whatever order SQLite returns them.
		sbBuilder.append(key == null ? "" : " order by " + key + " asc");
		sql = sbBuilder.toString();
		return find(clazz, sql, null);
	}

	/**
	 * 自定义sql查询
	 * 
	 * @param clazz
	 * @param sql
	 * @param params
	 * @return
	 */
	public <T> List<T> find(Class<T> clazz, String sql, String[] params) {
		// Returned even if the query throws; it keeps any rows built before the error, which is
		// printed and not rethrown.
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, params);
			if (cursor != null) {
				Field[] fields = clazz.getDeclaredFields();
				while (cursor.moveToNext()) {
					// Needs a no-arg constructor the code can reach; if newInstance throws, the
					// loop ends with the rows built so far.
					T object = clazz.newInstance();
					for (Field field : fields) {
						field.setAccessible(true);
						// Columns are matched by field name. int, long, double and boolean fields
						// (and their boxes) are read as numbers; every other field from getString.
						int index = cursor.getColumnIndex(field.getName());
						if (field.getType().equals(Integer.class)
								|| field.getType().equals(int.class)) {
							field.set(object, cursor.getInt(index));
						} else if (field.getType().equals(Long.class)
								|| field.getType().equals(long.class)) {
							field.set(object, cursor.getLong(index));
						} else if (field.getType().equals(Double.class)
								|| field.getType().equals(double.class)) {
							field.set(object, cursor.getDouble(index));
						} else if (field.getType().equals(Boolean.class)
								|| field.getType().equals(boolean.class)) {
							// Any nonzero stored value reads as true, e.g. 2 gives true and 0
							// gives false.
							field.set(object, cursor.getInt(index) != 0);
						} else {
							field.set(object, cursor.getString(index));
						}
					}
					list.add(object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released on both success and error.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
