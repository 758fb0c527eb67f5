/*
 * Setup builds an H2 database in Oracle mode from a SQL script, serves it over TCP on a port H2
 * picks, and then writes environment, check and activity rows into the Access configuration file
 * through UCanAccess. A root-logger appender fills the shared logged list, which is cleared before
 * each test. Each test goes through run, which calls DBToolCMD.main with a fresh user name,
 * captures what it printed, reads the single HTML report it wrote, and flattens that report's tags
 * into spaced text so table rows can be matched as plain strings.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs DBToolCMD.main against its own H2 server behind the Oracle stand-in, with environments and activities added
 * to the test's copy of DBTool.mdb.
 */
public class DBToolCMDTest {

	/**
	 * The %d takes a port: TEST gets the live server's port, and DOWN gets a port that was just
	 * freed and has no listener.
	 */
	private static final String DESCRIPTOR = "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=%d))(CONNECT_DATA=(SERVICE_NAME=ORCL)))";
	/**
	 * Each entry is the logger name, a space, then the rendered message. A copy-on-write list is
	 * used so that appends from any logging thread and reads by the tests don't clash.
	 */
	private static final List<String> logged = new CopyOnWriteArrayList<>();
	private static Server server;

	@BeforeClass
	public static void startOracleStandIn() throws Exception {
		// This directory becomes the H2 base directory, so the database ORCL inside it matches
		// SERVICE_NAME=ORCL in the descriptor.
		Path dir = Files.createTempDirectory("oracle");
		// The schema script runs as DBTOOL/dbtool before the server starts and is read from the
		// folder named by the basedir system property.
		RunScript.execute("jdbc:h2:" + dir + "/ORCL;MODE=Oracle", "DBTOOL", "dbtool",
				System.getProperty("basedir") + "/stubs/example.sql", StandardCharsets.UTF_8, false);
		// With port 0, H2 binds a free port, and server.getPort() reads that port back for the
		// descriptor and the helper below.
		server = Server.createTcpServer("-tcpPort", "0", "-baseDir", dir.toString()).start();
		// Order 5002 starts at amount 100 for the sync tests. The doubled quote stores the name
		// Dan O'Hara for the quoting test.
		oracle("insert into ORDERS values (5002, 7001, 'OPEN', 100)");
		oracle("insert into CUSTOMER values (1002, 7002, 'Dan O''Hara')");

		int closedPort;
		// Binding port 0 and then closing the socket yields a port number that nothing is
		// listening on, which makes DOWN fail to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String environment = "insert into ENVIRONMENT values (?, ?, 'DBTOOL', 'dbtool')";
		String check = "insert into COMMON (PK, DB_TYPE, SQL_1, EXP_RESULTS, DB_SYNC_TIME) values (?, 'CRM', ?, ?, ?)";
		String capture = "insert into COMMON (PK, DB_TYPE, SQL_1) values (?, 'CRM', ?)";
		String activity = "insert into ACTIVITY (ACTIVITY_NAME, PK, FLAG) values (?, ?, ?)";
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + Paths.get("DBTool.mdb").toAbsolutePath())) {
			config(c, environment, "TEST", String.format(DESCRIPTOR, server.getPort()));
			config(c, environment, "DOWN", String.format(DESCRIPTOR, closedPort));
			// SYNC_NEVER gets sync value 2, and the test below expects exactly two DB Syncing
			// lines for it.
			config(c, check, "SYNC_TURNS", "select AMOUNT from ORDERS where ORDER_ID=<ORDER_ID>", ">300", 5);
			config(c, check, "SYNC_NEVER", "select STATUS from ORDERS where ORDER_ID=<ORDER_ID>", "CLOSED", 2);
			// This row has no expected result: its NAME value is what later fills <NAME> in
			// ID_BY_NAME, as the QUOTED test shows.
			config(c, capture, "NAME_OF", "select NAME from CUSTOMER where CUSTOMER_ID=<CUSTOMER_ID>");
			config(c, check, "ID_BY_NAME", "select CUSTOMER_ID from CUSTOMER where NAME='<NAME>'", "1002", 0);
			config(c, check, "NAME_FROM_D", "select NAME from CUSTOMER where CUSTOMER_ID=<CUSTOMER_ID>", ">='D'", 0);
			// The rows go in with 02 before 01, yet the report puts NEW_ORDER_01 at step 1.
			// NO_SUCH_PK has no COMMON row, so it becomes step 4 with null SQL, expected and
			// actual values.
			config(c, activity, "RUN", "NEW_ORDER_02", 0);
			config(c, activity, "RUN", "NEW_ORDER_01", 1);
			config(c, activity, "RUN", "NEW_ORDER_03", 0);
			config(c, activity, "RUN", "NO_SUCH_PK", 0);
			config(c, activity, "SYNC_TURNS", "SYNC_TURNS", 0);
			config(c, activity, "SYNC_NEVER", "SYNC_NEVER", 0);
			config(c, activity, "QUOTED", "NAME_OF", 1);
			config(c, activity, "QUOTED", "ID_BY_NAME", 0);
			config(c, activity, "QUOTED", "NAME_FROM_D", 0);
		}

		// Records the logger name, so tests can check which class logged a message; no layout is
		// needed since only the rendered message is kept.
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				logged.add(event.getLoggerName() + " " + event.getRenderedMessage());
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		});
	}

	@AfterClass
	public static void stopOracleStandIn() {
		server.stop();
	}

	@Before
	public void clearLog() {
		logged.clear();
	}

	@Test
	public void runCapturesComparesAndReports() throws Exception {
		// The order id is given as A5001, but the report's SQL shows ORDER_ID=5001.
		String[] run = run("TEST", "RUN", "1001", "A5001", "250");
		String report = run[1];
		assertTrue(report, report.contains(" 1 select ACCOUNT_ID from CUSTOMER where CUSTOMER_ID=1001 ACCOUNT_ID 7001 PASS "));
		assertTrue(report, report.contains(" 2 select STATUS from ORDERS where ORDER_ID=5001 and ACCOUNT_ID=7001 OPEN OPEN PASS "));
		// The report escapes > as &gt;, and stripping the tags leaves that entity in place.
		assertTrue(report, report.contains(" 3 select AMOUNT from ORDERS where ORDER_ID=5001 &gt;=250 250 PASS "));
		assertTrue(report, report.contains(" 4 null null null FAIL "));
		assertTrue(report, report.contains("PASS: 3 FAIL: 1"));
		assertTrue(run[0], run[0].contains("SQL> null\nExpected> null\nActual> null\nStatus: Failed"));
		assertTrue(run[0], run[0].contains("DBTool Result: FAILED"));
		assertTrue(logged.toString(), logged.contains("gui.DBToolCMD SQL Can't be null, PK is not valid"));

		// each DBToolLog logs under its own class name
		assertTrue(logged.toString(), logged.contains("gui.DBToolCMD pk=NEW_ORDER_01 & flag=1"));
		assertTrue(logged.toString(), logged.stream().anyMatch(line -> line.startsWith("sql.DBActivities Oracle DB Connected:")));
		// each query's connection is closed, the failed one's too: only the count's own session is left
		assertEquals("1", oracle("select count(*) from INFORMATION_SCHEMA.SESSIONS"));
	}

	@Test
	public void valuesWithQuotesReachQueryAndExpressionAsData() throws Exception {
		String[] run = run("TEST", "QUOTED", "1002", "0", "0");
		// The name appears inside the quotes as typed, and the query still finds 1002, so the
		// apostrophe did not break the statement.
		assertTrue(run[1], run[1].contains(" 2 select CUSTOMER_ID from CUSTOMER where NAME='Dan O'Hara' 1002 1002 PASS "));
		assertTrue(run[1], run[1].contains(" 3 select NAME from CUSTOMER where CUSTOMER_ID=1002 &gt;='D' Dan O'Hara PASS "));
		assertTrue(run[0], run[0].contains("DBTool Result: PASSED"));
	}

	@Test
	public void syncTimeWaitsForAValueToTurnRight() throws Exception {
		// The update lands about 1.5 s into the run, while DBToolCMD is waiting for the amount to
		// exceed 300.
		new Thread(() -> {
			try {
				Thread.sleep(1500);
				oracle("update ORDERS set AMOUNT=400 where ORDER_ID=5002");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		String[] turns = run("TEST", "SYNC_TURNS", "1001", "5002", "0");
		assertTrue(turns[0], turns[0].contains("DB Syncing......"));
		assertTrue(turns[1], turns[1].contains(" 1 select AMOUNT from ORDERS where ORDER_ID=5002 &gt;300 400 PASS "));
		assertTrue(turns[0], turns[0].contains("DBTool Result: PASSED"));

		String[] never = run("TEST", "SYNC_NEVER", "1001", "5002", "0");
		// Counts occurrences: for example, "a X b X c" split on X gives 3 pieces, which means 2
		// matches.
		assertEquals(never[0], 2, never[0].split("DB Syncing\\.\\.\\.\\.\\.\\.").length - 1);
		assertTrue(never[1], never[1].contains(" 1 select STATUS from ORDERS where ORDER_ID=5002 CLOSED OPEN FAIL "));
		assertTrue(never[0], never[0].contains("DBTool Result: FAILED"));
	}

	@Test
	public void environmentWithAWrongPortFailsToConnect() throws Exception {
		// NEW_ORDER comes from the configuration itself and has three steps, and every step fails
		// because no connection is made.
		String[] run = run("DOWN", "NEW_ORDER", "1001", "A5001", "250");
		assertTrue(run[1], run[1].contains("PASS: 0 FAIL: 3"));
		assertTrue(run[0], run[0].contains("DBTool Result: FAILED"));
		assertTrue(logged.toString(), logged.contains("sql.DBActivities Cannot Connect To Oracle Database"));
	}

	@Test
	public void timeTakenKeepsItsMilliseconds() {
		// Here 61234 ms is 1 minute, 1 second and 234 ms, which gives 00:01:01:234.
		assertEquals("00:01:01:234", new DBToolCMD().calculateTime(0, 61234));
	}

	/** Runs DBToolCMD.main for a user of its own; gives what it printed and its report as text. */
	private static String[] run(String env, String activity, String custId, String orderId, String amount) throws Exception {
		// A nanoTime-based user gives each call its own report folder, so exactly one file is
		// expected there.
		String user = "user" + System.nanoTime();
		String printed = StdOut.capture(() -> DBToolCMD.main(new String[] { env, activity, custId, orderId, amount, user }));
		File[] reports = new File("HTML_Report/" + env + "/" + user).listFiles();
		assertEquals(1, reports.length);
		assertTrue(reports[0].getName(), reports[0].getName().startsWith(custId + "_" + activity + "_"));
		String html = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		// Each tag becomes a space and whitespace runs collapse to one, so cells read as " a b c
		// ".
		return new String[] { printed, html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ") };
	}

	/** Runs SQL on the stand-in; gives the first value of its result, if it has one. */
	private static String oracle(String sql) throws Exception {
		// The path ./ORCL is resolved against the server's base directory.
		try (Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/./ORCL;MODE=Oracle", "DBTOOL", "dbtool")) {
			Statement st = c.createStatement();
			// Returns null for updates, because execute is true only when the statement produced a
			// result set.
			return st.execute(sql) && st.getResultSet().next() ? st.getResultSet().getString(1) : null;
		}
	}

	/**
	 * Binds values to the placeholders in order, starting at index 1, and runs the statement as
	 * one update.
	 */
	private static void config(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
