/*
 * Writes a caller-supplied message to the server log at a caller-chosen level and replies "OK". A
 * missing level becomes debug, and a missing message is replaced by placeholder text.
 */
package com.melneren.financial.webscript;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.extensions.webscripts.AbstractWebScript;
import org.springframework.extensions.webscripts.WebScriptRequest;
import org.springframework.extensions.webscripts.WebScriptResponse;

public class LoggingMessage extends AbstractWebScript {
    private static Log logger = LogFactory.getLog(LoggingMessage.class);

	@Override
	public void execute(WebScriptRequest req, WebScriptResponse res) throws IOException {
		String ret = "OK";
		String msg = req.getParameter("message");
		String level = req.getParameter("level");
		
		if(level == null)
			level = "debug";

		if(msg ==null)
			msg = "Empty logging message!";

		// Level names match case-insensitively. Any other value, such as "trace", is logged at
		// info.
		if(level.compareToIgnoreCase("debug")==0)
			logger.debug(msg);
		else if(level.compareToIgnoreCase("info")==0)
			logger.info(msg);
		else if(level.compareToIgnoreCase("error")==0)
			logger.error(msg);
		else if(level.compareToIgnoreCase("warn")==0)
		    logger.warn(msg);
		else
			logger.info(msg);

		res.getWriter().write(ret);
	}

}
