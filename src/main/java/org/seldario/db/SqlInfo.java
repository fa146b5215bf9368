/*
 * Builds parameterized insert and update statements from an object's declared fields. Each field
 * name becomes a column, and TableCheck.getTableName supplies the table. The SQL text and its
 * bound values are kept together, in the same order as the ? placeholders, so GrapeDB can pass
 * getSql() and getParams() straight to execSQL.
 */
package org.seldario.db;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.seldario.annotation.db.Id;

/**
 * A SqlInfo made with new rather than a factory method has null sql and params.
 */
public class SqlInfo {
	private String sql;
	private ArrayList<Object> params;

	public static SqlInfo createInsertSql(Object object) {

		SqlInfo sqlInfo = new SqlInfo();
		String tableName = TableCheck.getTableName(object.getClass());
		StringBuilder sql = new StringBuilder();
		StringBuilder sqlParams = new StringBuilder();
		ArrayList<Object> params = new ArrayList<Object>();
		sql.append("insert into " + tableName + "(");
		sqlParams.append("(");

		Class<?> clazz = object.getClass();
		Field[] fields = clazz.getDeclaredFields();
		boolean isFirst = true;
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			try {
				Object value = field.get(object);
				// Null fields are skipped, e.g. {id=null, name="a"} gives "insert into T(name)
				// values(?)" with params ["a"].
				if (value != null) {
					// isFirst records whether a column has been written yet, so commas go only
					// between written columns even when earlier fields are null.
					if (!isFirst) {
						sql.append(",");
						sqlParams.append(",");
					}
					sql.append(field.getName());
					sqlParams.append("?");
					params.add(value);
					isFirst = false;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		sql.append(")");
		sqlParams.append(")");
		sql.append(" values");
		sql.append(sqlParams);
		sqlInfo.sql = sql.toString();
		sqlInfo.params = params;
		return sqlInfo;
	}

	public static SqlInfo createUpdateSql(Object object) {

		SqlInfo sqlInfo = new SqlInfo();
		String tableName = TableCheck.getTableName(object.getClass());
		StringBuilder sql = new StringBuilder();
		StringBuilder idSql = new StringBuilder();
		ArrayList<Object> params = new ArrayList<Object>();
		sql.append("update ").append(tableName).append(" set ");
		idSql.append(" where ");
		Class<?> clazz = object.getClass();
		Field[] fields = clazz.getDeclaredFields();
		boolean isFirst = true;
		boolean idFound = false;
		Object idValue = null;
		for (Field field : fields) {
			field.setAccessible(true);
			Object value = null;
			try {
				value = field.get(object);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			Id id = field.getAnnotation(Id.class);

			// Only the first @Id field goes into the where clause, and every other field, null or
			// not, goes into set. Example: {id=3, name="a"} gives "update T set name = ? where id
			// = ?" with params ["a", 3].
			if (!idFound && id != null) {
				idSql.append(field.getName());
				idSql.append(" = ?");
				idFound = true;
				idValue = value;
			} else {
				if (!isFirst) {
					sql.append(",");
				}
				sql.append(field.getName());
				sql.append(" = ?");
				params.add(value);
				isFirst = false;
			}

		}
		// The key value is added last so that it lines up with the final ? in the where clause.
		sql.append(idSql);
		params.add(idValue);
		sqlInfo.sql = sql.toString();
		sqlInfo.params = params;
		return sqlInfo;
	}

	public Object[] getParams() {
		if (params == null) {
			return null;
		}
		// Copies the values into a new array in placeholder order.
		Object[] results = new Object[params.size()];
		for (int i = 0; i < params.size(); i++) {
			results[i] = params.get(i);
		}
		return results;
	}

	public String getSql() {
		return sql;
	}

}
