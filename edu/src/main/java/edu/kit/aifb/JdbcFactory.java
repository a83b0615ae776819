/*
 * Opens a new DriverManager connection on every getConnection call with the URL, user and password
 * set before; Spring's Required check makes the URL mandatory for a configured bean, while user
 * and password may stay null.
 */
package edu.kit.aifb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Required;

/**
 * Opens connections to the database at a JDBC URL.
 */
public class JdbcFactory {
	private String url;
	private String user;
	private String password;

	@Required
	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}
}
