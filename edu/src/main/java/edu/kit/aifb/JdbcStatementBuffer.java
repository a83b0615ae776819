/*
 * Caches prepared statements by SQL text on one lazily opened JDBC connection from an injected
 * factory. Both getters first call initialize, which opens a connection when none exists or the
 * old one is closed, and then starts an empty statement cache. setJdbcFactory must run before
 * either getter.
 */
package edu.kit.aifb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class JdbcStatementBuffer implements IJdbcStatementBuffer {	
	Logger logger = Logger.getLogger(JdbcStatementBuffer.class);
	
	protected Connection con;
	/**
	 * Keyed by the exact SQL string, so texts differing only in whitespace get separate
	 * statements.
	 */
	protected Map<String,PreparedStatement> statements;

	private JdbcFactory jdbcFactory;


	@Autowired
	public void setJdbcFactory(JdbcFactory jdbcFactory) {
		this.jdbcFactory = jdbcFactory;
	}
	
	public PreparedStatement getPreparedStatement(String sql) throws SQLException {
		initialize();
				
		// prepare the statement
		if (!statements.containsKey(sql)) {
			PreparedStatement stmt = con.prepareStatement(sql);
			
			statements.put(sql, stmt);
		}
		
		if ( logger.isDebugEnabled() )
			logger.debug(sql);
		
		return statements.get(sql);
	}

	public Statement getStatement() throws SQLException {
		initialize();
		// Unlike prepared statements, a new plain statement is created on every call and never
		// cached.
		return con.createStatement();
	}
	
	private void initialize() throws SQLException {
		if (con == null || con.isClosed()) {
			con = jdbcFactory.getConnection();
						
			// The cache is replaced along with the connection, so no statement prepared on a
			// closed connection is handed out again.
			statements = new HashMap<String,PreparedStatement>();
		}
	}
}
