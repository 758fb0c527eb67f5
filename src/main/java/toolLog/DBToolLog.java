package toolLog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * Logging class that writes messages through log4j
 */

public class DBToolLog
{
	/**
	 * Per instance, so each logs under the class name given to its own constructor.
	 */
	Logger logger;
	String className;

	public DBToolLog(String loggerClass)
	{
		className = loggerClass;
	}

	/**
	 * This method will be called to log the issue on runtime. This will log the
	 * stacktrace for the error in string format
	 * 
	 * @param level
	 *            - 1 debug, 2 info, 3 warn, 4 error, 5 fatal
	 * @param exception
	 *            - Exception Object
	 */
	public void DbToolLogging(int level, Exception exception)
	{
		try
		{
			// The full stack trace becomes one string and is logged as a single message.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			exception.printStackTrace(pw);
			DbToolLogging(level, sw.toString());
		} catch (Exception ex)
		{
			DbToolLogging(level, ex.toString());
		}
	}

	/**
	 * This method will be called to log the issue on runtime.
	 * 
	 * @param level
	 *            - 1 debug, 2 info, 3 warn, 4 error, 5 fatal
	 * @param logMessage
	 *            - String object
	 */
	public void DbToolLogging(int level, String logMessage)
	{

		try
		{
			// The logger is looked up on every call, under this instance's class name.
			logger = Logger.getLogger(Class.forName(className));
		} catch (ClassNotFoundException cnf)
		{
			cnf.printStackTrace();
		}

		// Levels outside 1 to 5 log nothing.
		if (level == 1)
		{
			logger.debug(logMessage);
		}
		if (level == 2)
		{
			logger.info(logMessage);
		}
		if (level == 3)
		{
			logger.warn(logMessage);
		}
		if (level == 4)
		{
			logger.error(logMessage);
		}
		if (level == 5)
		{
			logger.fatal(logMessage);
		}
	}
}
