// Stand-in for the platform's H2 operator: JDBC helpers on the connection CommonServiceProxy sets for each call.
package com.drametia.mole.query.h2.impl;

import com.drametia.hyplat.model.IRequestPage;
import com.drametia.hyplat.model.IResponseDataNPage;
import com.drametia.hyplat.model.impl.ResponseDataNPage;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommonOperator {

	private Connection connection;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/** The first column of the first row as text, or null. */
	protected String queryStringr(String sql) {
		try (PreparedStatement ps = connection.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Each row as a bean: a column label sets the property of that name, case ignored; other labels are skipped. */
	protected <T> List<T> queryList(Class<T> type, String sql, Object... params) {
		try {
			return rows(type, sql, params);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first row as a bean, or null. */
	protected <T> T query(Class<T> type, String sql, Object... params) {
		List<T> list = queryList(type, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	protected int count(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	protected boolean findTable(String table) {
		return exists("select count(*) from information_schema.tables where upper(table_name)=upper(?)", table);
	}

	protected boolean findColumn(String table, String column) {
		return exists("select count(*) from information_schema.columns where upper(table_name)=upper(?) and upper(column_name)=upper(?)",
				table, column);
	}

	protected <T> PageQuery<T> buildPageQuery(Class<T> type, String searchSql, String countSql) {
		return new PageQuery<T>(type, searchSql, countSql);
	}

	/** One page of a search and the total of its count SQL; the same params bind both. */
	public class PageQuery<T> {
		private final Class<T> type;
		private final String searchSql;
		private final String countSql;

		PageQuery(Class<T> type, String searchSql, String countSql) {
			this.type = type;
			this.searchSql = searchSql;
			this.countSql = countSql;
		}

		/** Null when the query fails. */
		public IResponseDataNPage query(IRequestPage page, Object... params) {
			Object[] pageParams = Arrays.copyOf(params, params.length + 2);
			pageParams[params.length] = page.getPageSize();
			pageParams[params.length + 1] = (page.getPageNo() - 1) * page.getPageSize();
			try {
				ResponseDataNPage result = new ResponseDataNPage();
				result.setData(rows(type, searchSql + " limit ? offset ?", pageParams));
				result.setTotal(count(countSql, params));
				return result;
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private boolean exists(String sql, Object... params) {
		try {
			return count(sql, params) > 0;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private <T> List<T> rows(Class<T> type, String sql, Object... params) throws SQLException {
		Map<String, Method> setters = new HashMap<String, Method>();
		for (Method m : type.getMethods()) {
			if (m.getName().startsWith("set") && m.getParameterCount() == 1) {
				setters.put(m.getName().substring(3).toLowerCase(), m);
			}
		}
		List<T> list = new ArrayList<T>();
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				T bean = type.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Method setter = setters.get(meta.getColumnLabel(i).toLowerCase());
					Object value = setter == null ? null : convert(rs.getObject(i), setter.getParameterTypes()[0]);
					if (value != null) {
						setter.invoke(bean, value);
					}
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** Text, 0/1 to boolean, numbers; null stays null. */
	private static Object convert(Object value, Class<?> to) {
		if (value == null) {
			return null;
		}
		if (to == String.class) {
			return value.toString();
		}
		if (to == boolean.class || to == Boolean.class) {
			return value instanceof Boolean ? value : "1".equals(value.toString().trim());
		}
		if (to == double.class || to == Double.class) {
			return Double.valueOf(value.toString());
		}
		return value;
	}
}
