/*
 * Runs a command-line database validation for one customer and activity, and writes the outcome as
 * an HTML report. fGuiValidation fills globalDictionary from the inputs, fetches the activity's
 * PKs and runs each in a DBValidate thread that is joined before the next starts. Each run calls
 * fDBValidate, which loads the PK's SQL and expected value, runs the query and leaves its findings
 * in static fields. DBValidate.run then reads those fields, appends one table row to resultString
 * and bumps the pass or fail count. Because the threads run one at a time, the shared static
 * fields and the report buffer are only used by one PK at a time.
 */
package gui;

import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JButton;

import sql.DBActivities;
import sql.ResourceHandler;

import toolLog.DBToolLog;

public class DBToolCMD {

	JButton validateButton, clearButton, saveReport, resetButton;

	/**
	 * Command-line inputs set by main and read by fGuiValidation, which sets them back to null
	 * when it finishes.
	 */
	static String custId, orderId, amountField, activityName, envName;

	ExecutorService executor;

	/**
	 * HTML report buffer; fGuiValidation writes the header and footer, and each DBValidate run
	 * appends one table row in between.
	 */
	StringBuilder resultString;
	public static String selectedEnvName;
	
	DBActivities db = new DBActivities();

	public static boolean check;

	/**
	 * Per-PK results handed from fDBValidate to DBValidate.run; run sets queryResult and expected
	 * back to null after each row, so they start out null for the next PK.
	 */
	public static String queryResult, expected, sqlQuery, expectedCoulmnName, dbSyncTime, exception;

	// dictionary...passes value to parameterized sql
	Map<String, String> globalDictionary = new HashMap<String, String>();

	/**
	 * Running totals for the report footer and the final PASSED/FAILED line; totalCountofPK also
	 * serves as the row's serial number.
	 */
	private static int totalCountofPK = 0, totalCountofPass = 0, totalCountofFail = 0;
	private static String toolUserName;
	private static long startTime, endTime;
	/**
	 * Used in the brief report layout whenever the PK has no description.
	 */
	private static String pkDescription = "!!!No Description Available!!!";

	DBToolLog toolLogObj = new DBToolLog("gui.DBToolCMD");

	/**
	 * Expects at least six arguments in the order env, activity, customer id, order id, amount,
	 * user; passing "0" for order id or amount means none.
	 */
	public static void main(String[] arg) {
		envName = arg[0];
		activityName = arg[1];
		custId = arg[2];
		orderId = arg[3];
		amountField = arg[4];
		toolUserName = arg[5];					
		System.out.println("You have Entered\n" + "ENV: " + envName + ", Activity: " + activityName
				+ ", custID: " + custId + ", orderId: " + orderId + ", Amount: " + amountField + ", User: "
				+ toolUserName);
		DBToolCMD dbToolCmd = new DBToolCMD();
		dbToolCmd.fGuiValidation();
	}

	/**
	 * Builds and saves the whole report in one pass: inputs into the dictionary, header, one row
	 * per PK, footer with timing and totals, file write, then a reset of counters and inputs.
	 */
	public void fGuiValidation() {
	

		toolLogObj.DbToolLogging(3, "Developed By: Sam Example(EMPID:000000) \n\n "
				+ "\u00a9 examplecorp | TIS Automation | 2015 \u00a9\n\n" + "DBToolCMD V1.0 is developed for running the DBTool using Command Prompt.");

		startTime = System.currentTimeMillis();

		globalDictionary.put("CUSTOMER_ID", custId.trim());

		// A "0" order id means none: no ORDER_ID key is added, so SQL that refers to <ORDER_ID>
		// keeps the placeholder, and the header leaves the order cell empty.
		if (orderId == null || orderId.equalsIgnoreCase("0")) {
			orderId = null;
		} else {
			String oaid = orderId.trim();
			// Every "A" is dropped from the value placed in the dictionary, so "A12345" is looked
			// up as "12345", while the header still shows the order id as entered.
			if (oaid.contains("A")) {
				oaid = oaid.replace("A", "");
			}
			globalDictionary.put("ORDER_ID", oaid);
		}
		if (amountField == null || amountField.equalsIgnoreCase("0")) {
			amountField = null;
		} else {
			globalDictionary.put("AMOUNT", amountField.trim());
		}
		selectedEnvName = envName;
		String selectedActivity = activityName;

		// Each entry has the form "pk@flag", split apart in the loops below.
		String[] pkArray = db.getPkDetailsForActivity(selectedActivity);

		// The title names both the HTML page and the saved file, so it includes the time down to
		// the second to keep runs apart.
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy_HH-mm-ss a z");
		String reportTitle = custId + "_" + selectedActivity + "_" + dateFormat.format(new Date());

		resultString = new StringBuilder("");

		resultString.insert(0, "<!DOCTYPE html>");
		resultString.append("<html><head>" + "<title>" + reportTitle + " - Report" + "</title>"
				+ "<style type='text/css'> #table1 th{background-color: rgb(255,153,51);} </style></head>");
		resultString.append(
				"<body style='font-family: Arial; color:black; margin:10px; padding:0px;'><font face='Arial'>");

		// header
		resultString.append("<div id='content' style='width:100%;background:white;'>"
				+ "<div id='header' style='width:100%; height:60px; border:1px solid rgb(255,153,51); padding:0px;'>"
				+ "<div align='center' style='color: rgb(255,153,51);height: 30px;'>"
				+ "<font color='#FF9933' size='5'><b>EXAMPLECORP TIS AUTOMATION</b></font>" + "</div>"
				+ "<div align='center' style='background-color: rgb(255,153,51); height: 30px;'><font color='white' size='5'><b>DBTool Reporting" + "</b></font></div>" + "</div>");
		resultString.append("<div id='header2' style='width: 100%; height: 30px; padding: 0px;'>"
				+ "<div align='center' style='color: rgb(51,102,204);padding:10px;'>" + "<font color='#3366CC' size='3'>" + "<b>DB Validation Result: "
				+ new SimpleDateFormat("dd MMM yyyy HH:mm:ss a z").format(new Date()) + "; User: " + toolUserName
				+ "; Environment: " + selectedEnvName + "</b></font>" + "</div></div>" + "");

		// <---------- Bar Content Header------------------->

		resultString.append(
				"<div id='content_header' style='width:100%;height:30px;background-color:rgb(160,160,160);color:black;font-size:12px;border:1px solid black;'>");

		resultString.append("<table width='100%'>" + "<tr>" + " <th width='25%'><font color='black' size='4'>CUST ID: " + custId + "</font></th>"
				+ "<th width='25%'><font color='black' size='4'>");

		if (orderId != null) {
			resultString.append("ORDER ID: " + orderId);
		}

		resultString.append("</font></th>" + "<th width='50%'><font color='black' size='4'>" + "ACTIVITY: " + selectedActivity
				+ "</font></th>" + "</tr>" + "</table>");

		resultString.append("</div>");

		// <--------------Content Header Ends---------------->

		// <---------- Table 1------------------->

		resultString.append(
				"<div id='table1' style='margin-top:20px;'>"
						+ "<table bordercolor='white' cellspacing='3' width='100%' style='font-size:12px;'>");

		// The userPermission setting picks the layout: with this value the table shows SQL,
		// Expected, Actual and Result; otherwise it shows only Description and Result.
		// DBValidate.run and the footer make the same check, so their columns match.
		if (new ResourceHandler().getResource("userPermission").equalsIgnoreCase("AMDOCS")) {

			resultString.append("<tr> <th width='10%' style='background-color: rgb(255,153,51)'>Sl No.</th>"
					+ "<th width='40%' style='background-color: rgb(255,153,51)'>SQL</th>" + "<th width='18%' style='background-color: rgb(255,153,51)'>Expected</th>"
					+ "<th width='17%' style='background-color: rgb(255,153,51)'>Actual</th>"
					+ "<th width='15%' style='background-color: rgb(255,153,51)'>Result</th></tr>");

		} else {

			resultString.append("<tr> <th width='10%' style='background-color: rgb(255,153,51)'>Sl No.</th>"
					+ "<th width='70%' style='background-color: rgb(255,153,51)'>Description</th>"
					+

					"<th width='20%' style='background-color: rgb(255,153,51)'>Result</th></tr>");
		}

		// Only entries flagged 1 or 0 get a row; any other flag is skipped by both loops. Running
		// flag-1 PKs first means any column values they store in globalDictionary are already
		// there for flag-0 PKs whose SQL refers to them.
		totalCountofPK = 0;
		// PKs with flag 1 are validated first
		for (int i = 0; i < pkArray.length; i++) {
			String[] parts = pkArray[i].split("@");
			String pk = parts[0];
			int flag = Integer.parseInt(parts[1]);

			if (flag == 1) {

				totalCountofPK++;
				toolLogObj.DbToolLogging(3, "pk=" + pk + " & flag=" + flag);
				DBValidate validator = new DBValidate(pk);
				// join waits for each PK to finish before the next starts, so rows are appended in
				// PK order and the shared static fields hold one PK's results at a time.
				Thread th = new Thread(validator);
				th.start();
				try {
					th.join();
				} catch (Exception e) {
					toolLogObj.DbToolLogging(4, e);
				}

			}

		}

		// then PKs with flag 0
		for (int i = 0; i < pkArray.length; i++) {
			String[] parts = pkArray[i].split("@");
			String pk = parts[0];
			int flag = Integer.parseInt(parts[1]);

			if (flag == 0) {

				totalCountofPK++;
				toolLogObj.DbToolLogging(3, "pk=" + pk + " & flag=" + flag);
				DBValidate validator = new DBValidate(pk);
				Thread th = new Thread(validator);
				th.start();
				try {
					th.join();
				} catch (Exception e) {
					toolLogObj.DbToolLogging(4, e);
				}

			}

		}

		// Timing covers only the PK runs, not the report write.
		endTime = System.currentTimeMillis();
		// title table bottom
		resultString.append(
				"<tr><td width='10%' style='background: black; color:white;'>&nbsp;</td>");

		if (new ResourceHandler().getResource("userPermission").equalsIgnoreCase("AMDOCS")) {
			resultString.append(
					"<td width='40%' style='background: black; color:white;'>" + "<font color='white'>Time Taken(hh:mm:ss:millis): "
							+ calculateTime(startTime, endTime) + "</font>" + "</td>");
			resultString.append("<td width='18%' style='background: black; color:white;'>" + "<font color='white'>PASS: " + totalCountofPass + "</font></td>");
			resultString.append("<td width='17%' style='background: black; color:white;'>" + "<font color='white'>FAIL: " + totalCountofFail + "</font></td>");
			resultString.append("<td width='15%' style='background: black; color:white;'>&nbsp;</td>" + "</tr>");

		} else {

			resultString.append(
					"<td width='70%' style='background: black; color:white;'>" + "<font color='white'>Time Taken(hh:mm:ss:millis): "
							+ calculateTime(startTime, endTime) + "</font>" + "</td>");
			resultString.append("<td width='20%' style='background: black; color:white;'>" + "<font color='white'>PASS: " + totalCountofPass
					+ "&nbsp; | &nbsp;FAIL: " + totalCountofFail + "</font></td>" + "</tr>");
		}

		resultString.append("</table>");

		// <---------Bottom Footer------------------>

		resultString.append("<div id='footer' style='color:#FF9933; float:right;text-align: right;'><font color='#FF9933'"
				+ ">&copy; examplecorp - Integrated Customer Management" + "</font></div>");
		// <---------Bottom Footer Ends-------------->

		// <---------table 1 ends------------------->

		resultString.append("</div>");

		resultString.append("</div></font></body></html>");

		try {
			// Saved as ./HTML_Report/<env>/<user>/<title>.html; the folders are created on the
			// first run for that env and user.
			File hreport = new File(".//HTML_Report//" + envName + "//" + toolUserName + "//" + reportTitle + ".html");
			if (!hreport.exists()) {
				hreport.getParentFile().mkdirs();
			}

			FileWriter writer = new FileWriter(hreport);

			writer.write(resultString.toString());
			writer.flush();
			writer.close();
		} catch (Exception ioe) {

			ioe.printStackTrace();

		}
		// Emptied so a later call on this object starts with a fresh buffer.
		resultString.delete(0, resultString.length());

		// fDBValidate collects errors for the whole run in this static text; it is logged once
		// here and cleared.
		if (exception != null) {
			toolLogObj.DbToolLogging(4, exception);
			exception = null;
		}
		
		// The run counts as PASSED only if no PK failed; a run with no PKs at all also prints
		// PASSED.
		if (totalCountofFail == 0) {
			System.out.println("\n*************************************\nDBTool Result: " + "PASSED\n*************************************");
		} else {
			System.out.println("\n*************************************\nDBTool Result: " + "FAILED\n*************************************");
		}

		// Counters and inputs are static, so they are reset here; another call needs the inputs
		// set again first, as main does.
		totalCountofFail = 0;
		totalCountofPass = 0;
		totalCountofPK = 0;
		
		envName = null;
		activityName = null;
		custId = null;
		orderId = null;
		amountField = null;

	}

	/**
	 * Loads the PK's SQL, expected value, description and sync time, runs the query with
	 * dictionary values as bound parameters, and leaves the first value in queryResult. If a sync
	 * time is set, it re-runs the query once a second until the value matches or the tries run
	 * out. Errors do not propagate: they null queryResult and are added to exception, so the PK
	 * shows up as a failed row.
	 */
	private synchronized void fDBValidate(String pk) {
		check = false;
		dbSyncTime = null;
		if (pk != null) {
			try {
				String sqlText = null;
				List<String> sqlValues = new ArrayList<String>();

				// Going by how it is used below, sqlDetails holds the SQL at 1, the expected value
				// at 2, the description at 3 and the sync time in seconds at 4.
				db.getSqlDeatilsForQuery(pk);
				String sql1 = db.sqlDetails[1];
				expected = db.sqlDetails[2];

				if (db.sqlDetails[3] == null) {
					pkDescription = "!!!No Description Available!!!";
				} else {
					pkDescription = db.sqlDetails[3];
				}

				if (db.sqlDetails[4] != null) {
					dbSyncTime = db.sqlDetails[4];
				}

				if (!(sql1 == null)) {
					sqlQuery = sql1;
					// Puts the values into copies of the SQL and expected text that are used for
					// display and comparison only; the query itself runs from sqlText. Expected is
					// compared as text, so its placeholders are always filled in directly.
					if (!globalDictionary.isEmpty()) {
						Set<String> keys = globalDictionary.keySet();

						for (String key : keys) {
							toolLogObj.DbToolLogging(2, key);
							if (sqlQuery.contains(key)) {
								sqlQuery = sqlQuery.replace("<" + key + ">", globalDictionary.get(key));
							}
							if ((expected != null) && expected.contains(key)) {
								expected = expected.replace("<" + key + ">", globalDictionary.get(key));
							}
						}
						toolLogObj.DbToolLogging(2, "SQL:= " + sqlQuery + " \nExpected:= " + expected);
					}
					// sqlQuery shows the values; they are run as parameters: ? for a key, '||?||' for one inside a quoted literal
					Matcher keyMatcher = Pattern.compile("<([^<>]+)>").matcher(sql1);
					StringBuilder sqlBuilder = new StringBuilder();
					while (keyMatcher.find()) {
						if (globalDictionary.containsKey(keyMatcher.group(1))) {
							String before = sql1.substring(0, keyMatcher.start());
							// An odd number of quotes before the key means it sits inside a
							// literal, so the literal is closed around the parameter. Example:
							// "WHERE ID = <CUSTOMER_ID>" becomes "WHERE ID = ?", and "LIKE
							// '%<ORDER_ID>%'" (one quote before) becomes "LIKE '%'||?||'%'". Keys
							// not in the dictionary are not replaced, and appendReplacement then
							// copies them through as plain text.
							keyMatcher.appendReplacement(sqlBuilder, (before.length() - before.replace("'", "").length()) % 2 == 0 ? "?" : "'||?||'");
							sqlValues.add(globalDictionary.get(keyMatcher.group(1)));
						}
					}
					// Appends the text after the last replaced key; sqlValues holds the parameters
					// in the order their ? marks appear.
					sqlText = keyMatcher.appendTail(sqlBuilder).toString();
				} else {
					// With no SQL, sqlText stays null and sqlQuery is null, so the step below
					// fails and the catch records the PK as failed.
					sqlQuery = null;
					if (exception == null) {
						exception = "";
					}
					toolLogObj.DbToolLogging(3, "SQL Can't be null, PK is not valid");
					exception = exception + "\nSQL Can't be null, PK is not valid\n";
				}

				// With no expected value, the column name is first guessed from the second word of
				// the SQL, e.g. "SELECT STATUS FROM ..." gives "STATUS"; the label from the result
				// metadata then replaces it.
				if (expected == null) {

					String[] ss = sqlQuery.split(" ");
					if (!ss[1].equalsIgnoreCase("count(*)")) {
						expectedCoulmnName = ss[1];
					}
				}
				// The connection is closed through the result set's statement once the rows have
				// been read.
				ResultSet rs = db.oracleDBConnect(sqlText, sqlValues);
				ResultSetMetaData rsmd = rs.getMetaData();

				if (expected == null) {
					expectedCoulmnName = rsmd.getColumnLabel(1);

				}
				// Only the first column of the first row is kept. If there are no rows,
				// queryResult stays null, since run() cleared it after the last PK. With no
				// expected value, the value is also stored in globalDictionary under its column
				// label, so later SQL can use <LABEL>.
				while (rs.next()) {
					if (rs.getRow() == 1) {
						queryResult = rs.getString(1);
						if (expected == null) {
							globalDictionary.put(expectedCoulmnName, queryResult);
						}
					}

				}
				rs.getStatement().getConnection().close();
				// Sync polling only happens when a nonzero sync time is set and there is both an
				// expected value and a first result; with dbSyncTime "5" there are at most five
				// re-queries, about a second apart.
				if (!(dbSyncTime == null || dbSyncTime.equalsIgnoreCase("0")) && expected != null && queryResult != null) {
					int syncTimeCount = 0;
					if (expected.contains(">") || expected.contains("<")) {

						// Expected text that contains < or > is treated as a comparison, such as
						// ">0", and evaluated by checkExpression.
						while (!checkExpression(queryResult, expected)) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();
								toolLogObj.DbToolLogging(4, ex);
							}
							System.out.println("DB Syncing......");
							System.out.println("SQL> " + sqlQuery + "\nExpected> " + expected + "\nActual> " + queryResult
									+ "\nStatus: Failed");
							syncTimeCount++;
							rs = db.oracleDBConnect(sqlText, sqlValues);
							rsmd = rs.getMetaData();
							while (rs.next()) {
								if (rs.getRow() == 1) {
									queryResult = rs.getString(1);
								}

							}
							rs.getStatement().getConnection().close();
							// Stops on a plain match or once the number of re-queries equals the
							// sync time; otherwise the loop condition checks the comparison again.
							if (expected.equalsIgnoreCase(queryResult) || syncTimeCount == Integer.parseInt(dbSyncTime)) {
								break;
							}

						}

					} else {
						// Without a comparison, polling goes on until the result equals the
						// expected value, ignoring case.
						while (!expected.equalsIgnoreCase(queryResult)) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();
								toolLogObj.DbToolLogging(4, ex);
							}
							System.out.println("DB Syncing......");
							System.out.println("SQL> " + sqlQuery + "\nExpected> " + expected + "\nActual> " + queryResult
									+ "\nStatus: Failed");

							syncTimeCount++;
							rs = db.oracleDBConnect(sqlText, sqlValues);
							rsmd = rs.getMetaData();
							while (rs.next()) {
								if (rs.getRow() == 1) {
									queryResult = rs.getString(1);
								}

							}
							rs.getStatement().getConnection().close();
							if (expected.equalsIgnoreCase(queryResult) || syncTimeCount == Integer.parseInt(dbSyncTime)) {
								break;
							}
						}

					}
				}
			} catch (Exception ee) {

				// Any failure leaves no result, which the row logic reports as FAIL.
				queryResult = null;
				toolLogObj.DbToolLogging(4, "fDbValidate Failed");
				if (exception == null) {
					exception = "";
				}
				exception = exception + "\nfDbValidate Failed\n" + ee;
				toolLogObj.DbToolLogging(4, ee);

			}
		} else {
			// A null PK skips the database entirely; the row is still written, using whatever the
			// shared fields hold.
			toolLogObj.DbToolLogging(3, "PK can not be null");
			if (exception == null)
				exception = "";
			exception = exception + "\nPK can not be null\n";
		}

	}

	/**
	 * Evaluates "actual" followed by the expected text as script, with the query result bound to
	 * the variable actual. Example: actual "7" and exp ">5" give "actual>5", with actual bound to
	 * 7.0, which is true.
	 */
	private boolean checkExpression(String actual, String exp) {
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");

		// the actual value is bound as data, a number where it reads as one, and never run as script
		Object value = actual;
		try {
			// Numeric text is bound as a Double so comparisons are numeric; "10" compared with
			// ">9" would otherwise be compared as text.
			value = Double.valueOf(actual);
		} catch (Exception notANumber) {
			// compared as text
		}
		engine.put("actual", value);
		String expression = "actual" + exp;
		Object result = false;
		try {
			result = engine.eval(expression);
		} catch (ScriptException sce) {
			toolLogObj.DbToolLogging(4, sce);
			sce.printStackTrace();
		}
		// If evaluation throws a ScriptException, result stays false and the check fails.
		return (boolean) result;
	}

	public void msgbox(String s) {
		toolLogObj.DbToolLogging(4, s);
	}

	/**
	 * Escapes only angle brackets, so SQL and comparison text show up as text instead of being
	 * read as tags; null comes back as null.
	 */
	public String printableInHtml(String text) {
		if (text != null) {
			text = text.replace("<", "&lt;").replace(">", "&gt;");
		}

		return text;

	}

	/**
	 * Runs one PK, then writes its report row based on the static fields fDBValidate filled in.
	 * The fields are cleared after most outcomes, so the next PK starts empty.
	 */
	public class DBValidate implements Runnable {

		private final String pk;

		DBValidate(String pk) {
			this.pk = pk;
		}

		@Override
		public void run() {
			fDBValidate(pk);
			// totalCountofPK has already been incremented for this PK, so the serial number and
			// the row shading match this row.
			resultString.append("<tr style='text-align: center;'><td width='10%' style='" + changeStyle(totalCountofPK) + "'>" + totalCountofPK + "</td>");
			if (new ResourceHandler().getResource("userPermission").equalsIgnoreCase("AMDOCS")) {

				resultString.append("<td width='40%' style='text-align: left;" + changeStyle(totalCountofPK) + "'>" + printableInHtml(sqlQuery) + "</td>");
				// With no expected value, a PK passes when any first value came back; the Expected
				// cell shows the column label instead.
				if (expected == null) {

					if (!(expectedCoulmnName == null)) {
						resultString.append("<td width='18%' style='" + changeStyle(totalCountofPK) + "'>" + printableInHtml(expectedCoulmnName) + "</td>");
					} else {
						resultString.append("<td width='18%' style='" + changeStyle(totalCountofPK) + "'>" + expectedCoulmnName + "</td>");
					}

					if (queryResult != null) {

						resultString.append("<td width='17%' style='" + changeStyle(totalCountofPK) + "'>" + printableInHtml(queryResult) + "</td>");
						resultString.append("<td width='15%' style='" + changeStyle(totalCountofPK) + "; color:rgb(0, 255, 0)'>"
								+ "<font color='green'><b>PASS</b></font>" + "</td>");
						totalCountofPass++;
						queryResult = null;
						expectedCoulmnName = null;

					} else {
						resultString.append("<td width='17%' style='" + changeStyle(totalCountofPK) + "'>" + queryResult + "</td>");
						resultString.append("<td width='15%' style='" + changeStyle(totalCountofPK) + "; color:rgb(255, 0, 0);'>"
								+ "<font color='RED'><b>FAIL</b></font>" + "</td>");
						System.out.println(
								"SQL> " + sqlQuery + "\nExpected> " + expectedCoulmnName + "\nActual> " + queryResult + "\nStatus: Failed");
						totalCountofFail++;
						expectedCoulmnName = null;

					}
				} else {
					resultString.append("<td width='18%' style='" + changeStyle(totalCountofPK) + "'>" + printableInHtml(expected) + "</td>");

					// A comparison is only checked when there is a result; with a null result it
					// falls to the text branch below, where equals fails.
					if ((expected.contains(">") || expected.contains("<")) && queryResult != null) {

						resultString.append(
								"<td width='17%' style='" + changeStyle(totalCountofPK) + "'>" + printableInHtml(queryResult) + "</td>");

						if (checkExpression(queryResult, expected)) {
							resultString.append("<td width='15%' style='" + changeStyle(totalCountofPK) + "; color:rgb(0, 255, 0)'>"
									+ "<font color='green'><b>PASS</b></font>" + "</td>");
							totalCountofPass++;
							queryResult = null;
							expected = null;

						} else {
							resultString.append("<td width='15%' style='" + changeStyle(totalCountofPK) + "; color:rgb(255, 0, 0);'>"
									+ "<font color='RED'><b>FAIL</b></font>" + "</td>");

							totalCountofFail++;
							System.out.println(
									"SQL> " + sqlQuery + "\nExpected> " + expected + "\n" + "Actual> " + queryResult + "\nStatus: Failed");
							queryResult = null;
							expected = null;

						}
					} else {

						resultString.append("<td width='17%' style='" + changeStyle(totalCountofPK) + "'>" + queryResult + "</td>");

						// Unlike the sync loop, this final check is case-sensitive and exact.
						if (expected.equals(queryResult)) {
							resultString.append("<td width='15%' style='" + changeStyle(totalCountofPK) + "; color:rgb(0, 255, 0)'>"
									+ "<font color='green'><b>PASS</b></font>" + "</td>");
							totalCountofPass++;
							queryResult = null;
							expected = null;

						} else {
							resultString.append("<td width='15%' style='" + changeStyle(totalCountofPK) + "; color:rgb(255, 0, 0);'>"
									+ "<font color='RED'><b>FAIL</b></font>" + "</td>");

							totalCountofFail++;
							System.out.println(
									"SQL> " + sqlQuery + "\nExpected> " + expected + "\n" + "Actual> " + queryResult + "\nStatus: Failed");
							queryResult = null;
							expected = null;

						}
					}
				}

			} else {
				// The brief layout shows the PK's description, and its result cell shows the value
				// itself, SUCCESS, or FAILURE.
				resultString.append(
						"<td width='70%' style='text-align: left;" + changeStyle(totalCountofPK) + "'>" + printableInHtml(pkDescription) + "</td>");

				if (expected == null) {

					if (queryResult != null) {

						// When no value was expected, the value that came back is shown in green
						// as the result.
						resultString.append("<td width='20%' style='" + changeStyle(totalCountofPK) + "; color:rgb(0, 255, 0)'>"
								+ "<font color='green'><b>" + printableInHtml(queryResult) + "</b></font>" + "</td>");
						totalCountofPass++;
						queryResult = null;
						expectedCoulmnName = null;

					} else {

						resultString.append("<td width='20%' style='" + changeStyle(totalCountofPK) + "; color:rgb(255, 0, 0);'>"
								+ "<font color='RED'><b>FAILURE</b></font>" + "</td>");
						totalCountofFail++;
						System.out.println(
								"SQL> " + sqlQuery + "\nExpected> " + expectedCoulmnName + "\nActual> " + queryResult + "\nStatus: Failed");
						expectedCoulmnName = null;

					}
				} else {

					if ((expected.contains(">") || expected.contains("<")) && queryResult != null) {
						if (checkExpression(queryResult, expected)) {
							resultString.append("<td width='20%' style='" + changeStyle(totalCountofPK) + "; color:rgb(0, 255, 0)'>"
									+ "<font color='green'><b>SUCCESS</b></font>" + "</td>");
							totalCountofPass++;
							queryResult = null;
							expected = null;

						} else {
							resultString.append("<td width='20%' style='" + changeStyle(totalCountofPK) + "; color:rgb(255, 0, 0);'>"
									+ "<font color='RED'><b>FAILURE</b></font>" + "</td>");

							totalCountofFail++;
							System.out.println(
									"SQL> " + sqlQuery + "\nExpected> " + expected + "\n" + "Actual> " + queryResult + "\nStatus: Failed");
							queryResult = null;
							expected = null;

						}
					} else {
						if (expected.equals(queryResult)) {
							resultString.append("<td width='20%' style='" + changeStyle(totalCountofPK) + "; color:rgb(0, 255, 0)'>"
									+ "<font color='green'><b>SUCCESS</b></font>" + "</td>");
							totalCountofPass++;
							queryResult = null;
							expected = null;

						} else {
							resultString.append("<td width='20%' style='" + changeStyle(totalCountofPK) + "; color:rgb(255, 0, 0);'>"
									+ "<font color='RED'><b>FAILURE</b></font>" + "</td>");

							totalCountofFail++;
							System.out.println(
									"SQL> " + sqlQuery + "\nExpected> " + expected + "\n" + "Actual> " + queryResult + "\nStatus: Failed");
							queryResult = null;
							expected = null;

						}
					}
				}

			}
			resultString.append("</tr>");

		}

	}

	/**
	 * Alternates the row shading by serial number: odd rows, e.g. 1 and 3, get the lighter grey,
	 * and even rows get the darker one.
	 */
	public String changeStyle(int rowCount) {
		String clr = "background-color: rgb(240,240,240)";
		if (rowCount % 2 == 0) {
			clr = "background-color: rgb(210,210,210)";
		}
		return clr;
	}

	/**
	 * Formats the elapsed time through a Calendar set to midnight, with the seconds given in one
	 * lenient set call. Example: 3723456 ms gives 3723 s and 456 ms; the calendar rolls this over
	 * to 01:02:03, so the result is "01:02:03:456".
	 */
	public String calculateTime(long start, long end) {

		long diff = end - start;

		int sec = (int) diff / 1000;

		// Clears the shared static start and end times once they have been read.
		startTime = 0;
		endTime = 0;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, (int) (diff % 1000));
		calendar.set(Calendar.SECOND, sec);

		return new SimpleDateFormat("HH:mm:ss:SSS").format(calendar.getTime());
	}

}
