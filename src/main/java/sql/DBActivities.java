/*
 * Opens a UCanAccess JDBC connection to an Access database whose path and credentials come from
 * ResourceHandler, then answers lookups of environments, activities, per-activity PK entries,
 * stored SQL and tool login roles. Failures are logged through DBToolLog and appended to the
 * shared static DBToolCMD.exception text rather than thrown. oracleDBConnect depends on
 * getSqlDeatilsForQuery having filled sqlDetails first. Its DB_TYPE value becomes the column
 * prefix for the environment lookup. The connect descriptor found there is parsed into the static
 * host, port and service fields before an Oracle connection is opened.
 */
package sql;

import gui.DBToolCMD;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import toolLog.DBToolLog;

public class DBActivities 
{
	/**
	 * Opened once in the constructor and reused by every lookup; if connecting fails both stay
	 * null, so later calls throw inside their try blocks and only log.
	 */
	Connection conn;
	Statement st;
	DBActivities db;
	/**
	 * Each getter stores its result in one of these fields and returns the field, so after a
	 * failed query it returns the previous call's value, or null.
	 */
	String envNameList[];
	public String databaseName;
	public String dbuser;
	public String dbpwd;
	public String sqlDetails[];
	public String activityList[];
	public String pkDetails[];
	/**
	 * Static, so they are shared by all instances and keep the last parsed values when a
	 * descriptor lacks a key.
	 */
	private static String hostName;
	private static String serviceName;
	private static String portNo;
	DBToolCMD mainClass;
	// LOAD "config.properties" FOR dbFilePath AND dbUserName AND dbPass VALUES
	ResourceHandler rsh = new ResourceHandler();
	/**
	 * Field initialisers run before the constructor body, so these values are ready when the
	 * connection is opened.
	 */
	String database = rsh.getResource("accessDbFilePath");
	String accessDbUser = rsh.getResource("accessDbUserName");
	String accessDbPassword = rsh.getResource("accessDbPass");
	DBToolLog DBLogObj = new DBToolLog("sql.DBActivities");

	public DBActivities() 
	{
		try 
		{
			/*
			 * NOTE-"database" - CAN BE CHANGE TO WHERE MDB FILE IS STORED
			 */
				DBLogObj.DbToolLogging(2, "DB Path"+database+"\n"+" DB User"+accessDbUser);
				Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
				conn = DriverManager.getConnection("jdbc:ucanaccess://" + database, accessDbUser , accessDbPassword);
				st = conn.createStatement();			
		} 
		catch (Exception ee) 
		{
			DBLogObj.DbToolLogging(3, "Not Able to Connect Environment DB");
			JOptionPane.showMessageDialog(null, "Not Able to Connect Environment DB" +"\n" +ee, "Error Message", JOptionPane.ERROR_MESSAGE);
			// Without this, concatenating onto a null field would start the text with "null".
			if(DBToolCMD.exception == null)
			{
				DBToolCMD.exception = "";
			}
			DBToolCMD.exception  = DBToolCMD.exception + "\nNot Able to Connect Environment DB\n"+ee;
			DBLogObj.DbToolLogging(4, ee);
		}
	}

	public String[] getEnvNames()
	{
		try 
		{
			// DISTINCT lists each environment once even if it has several rows.
			ResultSet rs = st.executeQuery("select distinct ENVIRONMENT from environment");
			ArrayList<String> envNameArray = new ArrayList<String>();
			while (rs.next()) 
			{
				String env = rs.getString("ENVIRONMENT");		    
				envNameArray.add(env);
			}
			rs.close();
			envNameList = envNameArray.toArray(new String[envNameArray.size()]);
		} 
		catch (Exception ee) 
		{
			DBLogObj.DbToolLogging(3, "Not Able to Fetch Environment Names.");
			if(DBToolCMD.exception == null)
			{
				DBToolCMD.exception = "";
			}
			DBToolCMD.exception = DBToolCMD.exception +"\nNot Able to Fetch Environment Names\n"+ee;
			DBLogObj.DbToolLogging(4, ee);
		}
		return envNameList;
	}

	public void getDbDetailsForQuery(String envName, String dbName)
	{
		try 
		{
			// dbName is the column prefix; envName is bound as a parameter
			String query ="select "+dbName+"_DB, "+dbName+"_DB_USER, "+dbName+"_DB_PASS from environment where ENVIRONMENT=?";
			// With dbName "BILL" the query reads BILL_DB, BILL_DB_USER and BILL_DB_PASS for the
			// given environment.
			PreparedStatement ps = conn.prepareStatement(query);
			ps.setString(1, envName);
			ResultSet rs = ps.executeQuery();
			// If several rows match, the last one wins; if none match, the fields keep their
			// earlier values.
			while (rs.next()) 
			{			
				this.databaseName = rs.getString(1);
				this.dbuser = rs.getString(2);
				this.dbpwd = rs.getString(3);
			}
			rs.close();
			ps.close();
		} 
		catch (Exception ee)
		{
			DBLogObj.DbToolLogging(3, "Not Able to Fetch DB Details from 'ENVIRONMENT' For Query.");
			if(DBToolCMD.exception == null)
			{
				DBToolCMD.exception = "";
			}
			DBToolCMD.exception = DBToolCMD.exception+"\nNot Able to Fetch DB Details from 'ENVIRONMENT' For Query\n"+ee;
			DBLogObj.DbToolLogging(4, ee);
		}
	}

	public String[] getSqlDeatilsForQuery(String pk)
	{
		try 
		{
			PreparedStatement ps = conn.prepareStatement("select DB_TYPE, SQL_1, SQL_2, SQL_3,SQL_4, SQL_5, SQL_6, EXP_RESULTS, PK_DESC, DB_SYNC_TIME from Common where PK=?");
			ps.setString(1, pk);
			ResultSet rs = ps.executeQuery();
			// A fresh array on each call. Slot 0 holds DB_TYPE, 1 the joined SQL, 2 EXP_RESULTS, 3
			// PK_DESC and 4 DB_SYNC_TIME, so an unknown PK yields five nulls.
			sqlDetails = new String[5];
			while (rs.next()) 
			{			
				sqlDetails[0] = rs.getString(1);
				if(rs.getString("SQL_1")!=null)
				{
					sqlDetails[1] = rs.getString("SQL_1");
				}
				if(rs.getString("SQL_2")!=null)
				{
					// Fragments are joined with no separator, e.g. "select * from T " plus "where
					// A=?" gives "select * from T where A=?", so each column must carry its own
					// spacing.
					sqlDetails[1] = sqlDetails[1] + rs.getString("SQL_2");
				}
				if(rs.getString("SQL_3")!=null)
				{
					sqlDetails[1] = sqlDetails[1] + rs.getString("SQL_3");
				}
				if(rs.getString("SQL_4")!=null)
				{
					sqlDetails[1] = sqlDetails[1] + rs.getString("SQL_4");
				}
				if(rs.getString("SQL_5")!=null)
				{
					sqlDetails[1] = sqlDetails[1] + rs.getString("SQL_5");
				}
				if(rs.getString("SQL_6")!=null)
				{
					sqlDetails[1] = sqlDetails[1] + rs.getString("SQL_6");
				}
				sqlDetails[2] = rs.getString("EXP_RESULTS");
				sqlDetails[3] = rs.getString("PK_DESC");
				sqlDetails[4] = rs.getString("DB_SYNC_TIME");
			}
			rs.close();
			ps.close();
		}
		catch (Exception ee)
		{
			DBLogObj.DbToolLogging(3, "Not Able to Fetch DB Details from 'COMMON' For Query.");
			if(DBToolCMD.exception == null)
			{
				DBToolCMD.exception = "";
			}
			DBToolCMD.exception = DBToolCMD.exception + "\nNot Able to Fetch DB Details from 'COMMON' For Query\n"+ee;
			DBLogObj.DbToolLogging(4, ee);
		}
		return sqlDetails;
	}

	public String[] getActivityList()
	{
		try 
		{
			ResultSet rs = st.executeQuery("select distinct ACTIVITY_NAME from ACTIVITY");
			ArrayList<String> activityNameList = new ArrayList<String>();
			while (rs.next()) 
			{
				activityNameList.add(rs.getString(1));
			}
			rs.close();
			activityList = activityNameList.toArray(new String[activityNameList.size()]);
		}
		catch (Exception ee)
		{
			DBLogObj.DbToolLogging(3, "Not Able to Fetch Activity List from 'Activity' Table.");
			if(DBToolCMD.exception == null)
			{
				DBToolCMD.exception = "";
			}
			DBToolCMD.exception = DBToolCMD.exception + "\nNot Able to Fetch Activity List from 'Activity' Table\n"+ee;
			DBLogObj.DbToolLogging(4, ee);
		}
		return activityList;
	}
	
	public String[] getPkDetailsForActivity(String activityName)
	{
		try 
		{
			// Ordering by ID returns the activity's PKs in their defined sequence.
			PreparedStatement ps = conn.prepareStatement("select PK,FLAG from ACTIVITY where ACTIVITY_NAME=? order by ID");
			ps.setString(1, activityName);
			ResultSet rs = ps.executeQuery();
			ArrayList<String> pkList = new ArrayList<String>();
			while (rs.next()) 
			{
				String pk = rs.getString(1);
				String flag = rs.getString(2);
				// PK "P1" with flag "Y" becomes "P1@Y"; a null flag gives "P1@null".
				String pkWithFlag = pk+"@"+flag;
				pkList.add(pkWithFlag);
			}
			rs.close();
			ps.close();
			pkDetails = pkList.toArray(new String[pkList.size()]);
		}
		catch (Exception ee)
		{
			DBLogObj.DbToolLogging(3, "Not Able to Fetch PK Details For Activity from 'Activity' Table.");
			if(DBToolCMD.exception == null)
			{
				DBToolCMD.exception = "";
			}
			DBToolCMD.exception = DBToolCMD.exception + "\nNot Able to Fetch PK Details For ACtivity from 'Activity' Table\n"+ee;
			DBLogObj.DbToolLogging(4, ee);
		}
		return pkDetails;
	}

	// values are bound in order to the ? of sql1; the caller closes the connection of the result set
	public ResultSet oracleDBConnect(String sql1, List<String> values)
	{
		// These locals hide the fields, so the Access connection is untouched and this Oracle
		// connection is separate.
		Connection conn = null;
		PreparedStatement st;
		ResultSet rs = null;
		try 
		{
			// Requires sqlDetails from getSqlDeatilsForQuery; if it is null, the exception lands
			// in the catch block and null is returned.
			DBLogObj.DbToolLogging(2, DBToolCMD.selectedEnvName+sqlDetails[0]);
			getDbDetailsForQuery(DBToolCMD.selectedEnvName, sqlDetails[0]);
			DBLogObj.DbToolLogging(2, databaseName+dbuser);
			fetchSubString(databaseName);
			Class.forName("oracle.jdbc.driver.OracleDriver");
			DBLogObj.DbToolLogging(2, hostName+portNo+serviceName);
			// Host "H", port "15" and service "S" give "jdbc:oracle:thin:@H:15:S".
			conn = DriverManager.getConnection("jdbc:oracle:thin:@" + hostName + ":" + portNo + ":" + serviceName, dbuser, dbpwd);
			DBLogObj.DbToolLogging(3, "Oracle DB Connected:"+ conn.toString());
			st = conn.prepareStatement(sql1);
			// JDBC parameters are 1-based, hence i + 1.
			for (int i = 0; i < values.size(); i++)
			{
				st.setString(i + 1, values.get(i));
			}
			rs = st.executeQuery();
		} 
		catch (Exception ee) 
		{
			DBLogObj.DbToolLogging(3, "Cannot Connect To Oracle Database");
			if(DBToolCMD.exception == null)
			{
				DBToolCMD.exception = "";
			}
			DBToolCMD.exception = DBToolCMD.exception + "\nCannot Connect To Oracle Database\n"+ee;
			DBLogObj.DbToolLogging(4, ee);
			// The caller receives null on failure and cannot close this connection, so it is
			// closed here.
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch (Exception ce)
				{
					DBLogObj.DbToolLogging(4, ce);
				}
			}
		}
		return rs;
	}

	// Extracts HOST, SERVICE_NAME and PORT from an Oracle connect descriptor
	private void fetchSubString(String dbString)
	{
		// Upper-casing lets the keys match in any case, but the host and service values are
		// upper-cased too.
		dbString = dbString.toUpperCase();
		// "(HOST=h1)(PORT=15)(SERVICE_NAME=s1))" splits into "", "HOST=H1)", "PORT=15)" and
		// "SERVICE_NAME=S1))". Stripping ")" and the key leaves H1, 15 and S1. A later match
		// overwrites an earlier one, and a null dbString throws into the caller's catch.
		String parts[] = dbString.split("\\(");
		for (int i=0;i<parts.length;i++)
		{
	
			if(parts[i].contains("HOST="))
			{
				hostName = parts[i].replaceAll("\\)", "");
				hostName = hostName.replaceAll("HOST=", "");
				DBLogObj.DbToolLogging(2, hostName);
			}
			
			if(parts[i].contains("SERVICE_NAME="))
			{
				serviceName = parts[i].replaceAll("\\)", "");
				serviceName = serviceName.replaceAll("SERVICE_NAME=", "");
				DBLogObj.DbToolLogging(2, serviceName);
			}

			if(parts[i].contains("PORT="))
			{
				portNo = parts[i].replaceAll("\\)", "");
				portNo = portNo.replaceAll("PORT=", "");
				DBLogObj.DbToolLogging(2, portNo);
			}
		}
	}
	
	public String checkDBToolLogin(String user, String pwd)
	{
		String userRole = null;
		try
		{
			// Returns the ROLE of the last matching row, or null when nothing matches or the query
			// fails. Unlike the other lookups, a failure here is only logged.
			PreparedStatement ps = conn.prepareStatement("select * from TOOL_LOGIN where USER_ID=? and PASSWORD=?");
			ps.setString(1, user);
			ps.setString(2, pwd);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) 
			{			
				userRole = rs.getString("ROLE");
			}
			rs.close();
			ps.close();
			return userRole;
			
		}
		catch (Exception ee)
		{
			DBLogObj.DbToolLogging(3, "Invalid Tool User"); 
			DBLogObj.DbToolLogging(4, ee);
		}
		return userRole;
	}

}
