/*
 * Collects log lines: each d, i or e call prefixes the message with a level letter and the current
 * date, prints it and appends it under a lock to a shared static buffer. Constructing an Elog
 * starts a thread that checks every ten seconds and passes the buffer to
 * ClientTracker.displayMessage, then clears it. This happens when over a minute has passed since
 * the last timed send or when the buffer tops 4096 characters. Nothing is sent unless an instance
 * was constructed.
 */
package com.jalrolio.tracker;

import java.util.Date;

/** Error log class. 
 * Usage: Instead of using System.out.println elsewhere in the app you can use Elog.i() for informational messages, Elog.e for errors and Elog.d for debugging
 * Examples:
 * Elog.i("Done doing some thing");
 * Elog.e("Something went wrong");
 * Elog.e("Something went wrong", exception);
 */
public class Elog
{
	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int ERROR = 2;
	public static final byte[] lock = new byte[0];
	
	public static StringBuilder buffer = new StringBuilder();


	public Elog()
	{
		new Thread(new Emailer()).start();
	}

	
    public static final void d(String msg)
    {
        log(DEBUG, msg, null);
    }

    public static final void d(String msg, Exception e)
    {
        log(DEBUG, msg, e);
    }
    
    public static final void i(String msg)
    {
        log(INFO, msg, null);
    }

    public static final void i(String msg, Exception e)
    {
        log(INFO, msg, e);
    }
    
    public static final void e(String msg)
    {
        log(ERROR, msg, null);	    	
    }

    public static final void e(String msg, Exception e)
    {
        log(ERROR, msg, e);
    }
    
    public static final void log(int level, String msg)
    {
    	log(level, msg, null);
    }
    
	public static final void log(int level, String msg, Exception e)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getLevel(level));					
		sb.append(new Date());
		sb.append(' ');
		sb.append(msg);
		if (e != null)
		{
			sb.append(e.toString());
			e.printStackTrace();
		}
		
		System.out.println(sb);		
		sb.append('\n');

		// Appended under the lock so sendLog cannot read and replace the buffer partway through an
		// append.
		synchronized(lock)
		{
			buffer.append(sb);	
		}
	}	
	
	private static final String getLevel(int level)
	{
		switch(level)
		{
			case DEBUG:
				return "D ";
			case INFO:
				return "I ";
			case ERROR:
				return "E ";
			default:
				return "? ";
		}
		
	}
	
	
	private static void sendLog()
	{
		System.out.println("sending log");
		synchronized(lock)
		{
			ClientTracker.displayMessage("Log", buffer.toString());
			buffer = new StringBuilder();
		} 
	}
	
	
	
	private class Emailer implements Runnable
	{
		public void run()
		{			
			long lastemail = System.currentTimeMillis();
			while(true)
			{
				try
				{
					Thread.sleep(10000L);
					// The 4096-character branch does not reset lastemail, so a size-triggered send
					// leaves the minute timer counting from the previous timed send.
					if (System.currentTimeMillis() - lastemail > 60000L)
					{
						sendLog();
						lastemail = System.currentTimeMillis();
					}
					else if (buffer.length() > 4096)
					{
						sendLog();
					}
				}
				catch (Exception e)
				{
					ClientTracker.displayError("Emailer thread error " + e);
				}
			}
			
		}
	}
	
}
