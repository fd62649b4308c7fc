// Stand-in for the platform's service proxy: runs each call on the connection of the database code in its first argument.
package com.drametia.mole.query.h2.proxy;

import com.drametia.mole.query.comm.ConnectionManager;
import com.drametia.mole.query.h2.impl.CommonOperator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;

public class CommonServiceProxy implements InvocationHandler {

	private final ConnectionManager connectionManager;

	private final CommonOperator operator;

	public CommonServiceProxy(ConnectionManager connectionManager, CommonOperator operator) {
		this.connectionManager = connectionManager;
		this.operator = operator;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (args == null || method.getParameterTypes()[0] != String.class) {
			return method.invoke(operator, args);
		}
		synchronized (operator) {
			try (Connection connection = connectionManager.getConnection((String) args[0])) {
				operator.setConnection(connection);
				return method.invoke(operator, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			} finally {
				operator.setConnection(null);
			}
		}
	}
}
