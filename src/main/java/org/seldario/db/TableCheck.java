/*
 * Makes sure a class's table exists before GrapeDB uses it. The first check for a table name asks
 * sqlite_master and, if the table is missing, creates it from the class's declared fields. Each
 * result is cached in a static map keyed by table name, so later checks for that name never reach
 * the database.
 */
package org.seldario.db;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.db.Table;

/**
 * 检查表是否存在，不存在时创建
 */
public class TableCheck {
	/**
	 * Only ever holds true. A name is cached once its table is found or created, and never after a
	 * failed create.
	 */
	private static Map<String, Boolean> checkedTables = new HashMap<String, Boolean>();

	public static void check(DBHelper db, Class<?> clazz) {
		String tableName = getTableName(clazz);
		if (checkedTables.get(tableName) == null || !checkedTables.get(tableName)) {
			Cursor cursor = null;
			try {
				String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
						+ tableName + "' ";
				cursor = db.rawQuery(sql);
				if (cursor != null && cursor.moveToNext()) {
					int count = cursor.getInt(0);
					// A count above zero means the table is already there, so nothing needs to be
					// created.
					if (count > 0) {
						checkedTables.put(tableName, true);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Reached when the count is 0 or the query failed; "if not exists" makes the create do
			// nothing when the table already exists.
			db.execSQL(createTableSql(tableName, clazz));
			checkedTables.put(tableName, true);
		}
	}

	/**
	 * 根据类名获取表名
	 * 
	 * @param clazz
	 * @return
	 */
	public static String getTableName(Class<?> clazz) {

		String tableName = null;
		Table table = clazz.getAnnotation(Table.class);
		if (table != null) {
			tableName = table.name();
		} else {
			// Falls back to the simple class name, e.g. class User maps to table User.
			tableName = clazz.getSimpleName();
		}
		return tableName;
	}

	/**
	 * 生成建表sql
	 * 
	 * @param tableName
	 * @param clazz
	 * @return
	 */
	private static String createTableSql(String tableName, Class<?> clazz) {

		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("create table if not exists ");
		sbBuilder.append(tableName);
		sbBuilder.append("(");
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (i > 0) {
				sbBuilder.append(",");
			}
			sbBuilder.append(field.getName());
			// Only int and Integer become integer columns; every other type becomes text, e.g. int
			// id, String name, long age gives (id integer,name text,age text).
			if (field.getType().equals(Integer.class)
					|| field.getType().equals(int.class)) {
				sbBuilder.append(" integer");
			} else {
				sbBuilder.append(" text");
			}
		}
		sbBuilder.append(")");
		return sbBuilder.toString();
	}
}
