// Stand-in for the host platform: loggers on java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each call wraps the java.util.logging logger named after the class.
 */
public class LogFactory {

	public static Log getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			@Override
			public void info(String message) {
				logger.info(message);
			}

			@Override
			public void info(String message, Throwable error) {
				logger.log(Level.INFO, message, error);
			}
		};
	}
}
