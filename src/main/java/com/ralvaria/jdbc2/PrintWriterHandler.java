/*
 * Sends java.util.logging records to a PrintWriter: publish formats each record, with
 * SimpleFormatter as default, then prints and flushes it; close writes a marker line and closes
 * the writer.
 */
package com.ralvaria.jdbc2;

import java.io.PrintWriter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class PrintWriterHandler extends StreamHandler
{
	private PrintWriter target;

	public PrintWriterHandler(PrintWriter pw)
	{
		super();
		target = pw;
		if (getFormatter() == null)
			setFormatter(new SimpleFormatter());
	}

    @Override
	public void publish(LogRecord record)
    {
    	String output = getFormatter().format(record);
    	target.print(output);
    	target.flush();
    }

    @Override
	public void close()
    {
    	target.println("=========== Explicitly Closed =========");
    	target.close();
    	super.close();
    }
}
