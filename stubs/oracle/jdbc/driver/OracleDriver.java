/*
 * Stand-in for the Oracle JDBC thin driver, for tests and local runs only: it is never part of the product's jar.
 * It takes jdbc:oracle:thin:@HOST:PORT:SERVICE and hands the connection to the H2 TCP server at the same host and
 * port, in H2's Oracle compatibility mode, the service naming the database. A wrong host, port or service fails there.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] hostPortService = url.substring(PREFIX.length()).split(":");
		if (hostPortService.length != 3) {
			throw new SQLException("Invalid Oracle URL: " + url);
		}
		return DriverManager.getConnection("jdbc:h2:tcp://" + hostPortService[0] + ":" + hostPortService[1] + "/./"
				+ hostPortService[2] + ";MODE=Oracle", info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
