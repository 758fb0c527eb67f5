/*
 * Checks DBActivities against the configuration database it reads by default, and checks that
 * ResourceHandler finds its settings when loaded only from a jar. The activity's PK details come
 * back as PK@flag strings, and a check's details come back as type, SQL, expected result,
 * description and sync value.
 */
package sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class DBActivitiesTest {

	@Test
	public void listsAndDetailsComeFromTheConfigurationDatabase() {
		DBActivities db = new DBActivities();
		assertTrue(Arrays.asList(db.getEnvNames()).contains("LOCAL"));
		assertTrue(Arrays.asList(db.getActivityList()).contains("NEW_ORDER"));
		assertArrayEquals(new String[] { "NEW_ORDER_01@1", "NEW_ORDER_02@0", "NEW_ORDER_03@0" },
				db.getPkDetailsForActivity("NEW_ORDER"));
		assertArrayEquals(new String[] { "CRM", "select STATUS from ORDERS where ORDER_ID=<ORDER_ID> and ACCOUNT_ID=<ACCOUNT_ID>",
				"OPEN", "Order is open on the account", "5" }, db.getSqlDeatilsForQuery("NEW_ORDER_02"));

		// Nothing is returned here: the call fills databaseName, dbuser and dbpwd, which are
		// asserted next.
		db.getDbDetailsForQuery("LOCAL", "CRM");
		assertTrue(db.databaseName, db.databaseName.contains("(HOST=localhost)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=ORCL)"));
		assertEquals("DBTOOL", db.dbuser);
		assertEquals("dbtool", db.dbpwd);
	}

	@Test
	public void loginGivesTheRoleOnlyForTheRightPassword() {
		DBActivities db = new DBActivities();
		assertEquals("USER", db.checkDBToolLogin("demo", "demo"));
		// A wrong password gives null rather than a role.
		assertNull(db.checkDBToolLogin("demo", "wrong"));
	}

	@Test
	public void settingsLoadFromAJarOutsideTheWorkingFolder() throws Exception {
		Path jar = Files.createTempDirectory("dbtool").resolve("dbtool.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			// The jar holds only these two entries, copied from the test classpath.
			for (String entry : new String[] { "sql/ResourceHandler.class", "sql/config.properties" }) {
				out.putNextEntry(new JarEntry(entry));
				out.write(ResourceHandler.class.getResourceAsStream("/" + entry).readAllBytes());
			}
		}
		// A null parent hides the test's own classes, so both the class and its properties must
		// come from the jar, and reflection is needed to call it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null)) {
			Object settings = loader.loadClass("sql.ResourceHandler").getConstructor().newInstance();
			assertEquals("DBTool.mdb", settings.getClass().getMethod("getResource", String.class).invoke(settings, "accessDbFilePath"));
		}
	}
}
