/*
 * Checks the statement buffer against an in-memory H2 database: a prepared statement is reused for
 * the same SQL text, a plain statement is new on each call, and after its connection is closed the
 * buffer prepares statements again on a new one.
 */
package edu.kit.aifb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class JdbcStatementBufferTest {

	@Test
	public void preparedStatementsAreCachedUntilTheConnectionCloses() throws Exception {
		JdbcFactory factory = new JdbcFactory();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connection closes, so the
		// table and the first row survive the reconnect below.
		factory.setUrl("jdbc:h2:mem:buffer;DB_CLOSE_DELAY=-1");
		factory.setUser("sa");
		factory.setPassword("");
		JdbcStatementBuffer buffer = new JdbcStatementBuffer();
		buffer.setJdbcFactory(factory);
		IJdbcStatementBuffer statements = buffer;

		statements.getStatement().execute("CREATE TABLE expert (id INT, name VARCHAR(20))");
		PreparedStatement insert = statements.getPreparedStatement("INSERT INTO expert VALUES (?, ?)");
		assertSame(insert, statements.getPreparedStatement("INSERT INTO expert VALUES (?, ?)"));
		assertNotSame(statements.getStatement(), statements.getStatement());
		insert.setInt(1, 1);
		insert.setString(2, "Anna");
		insert.executeUpdate();

		// a closed connection is replaced and its statements are prepared again
		insert.getConnection().close();
		PreparedStatement again = statements.getPreparedStatement("INSERT INTO expert VALUES (?, ?)");
		assertNotSame(insert, again);
		again.setInt(1, 2);
		again.setString(2, "Ben");
		again.executeUpdate();
		PreparedStatement count = statements.getPreparedStatement("SELECT COUNT(*) FROM expert WHERE name LIKE ?");
		// Both inserted names contain an n, so a count of 2 proves the first row was kept when the
		// connection was closed.
		count.setString(1, "%n%");
		ResultSet rs = count.executeQuery();
		rs.next();
		assertEquals(2, rs.getInt(1));
	}
}
