package edu.kit.aifb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 
 * An interface for a buffer for a statement.
 *
 */
public interface IJdbcStatementBuffer {
	/**
	 * Return a statement object to execute a query
	 * @return the statement
	 * @throws SQLException
	 */
	public Statement getStatement() throws SQLException;
	
	/**
	 * Return a prepared statement object to execute a query
	 * @param sql the SQL of the statement
	 * @return the prepared statement
	 * @throws SQLException
	 */
	public PreparedStatement getPreparedStatement(String sql) throws SQLException;
	
}
