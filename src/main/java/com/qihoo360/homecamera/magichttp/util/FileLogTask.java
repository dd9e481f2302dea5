/*
 * Runnable built by FileLogger.writeAsync that appends one timestamped message to a fixed log file
 * in a folder on external storage. It does nothing unless file logging is enabled and storage is
 * mounted. It creates the folder if needed and rotates the file, renaming it with a timestamp,
 * once it grows past 512 KB.
 */
package com.qihoo360.homecamera.magichttp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

final class FileLogTask
  implements Runnable
{
  final String message;
  final FileLogger owner;
  
  FileLogTask(FileLogger owner, String message)
  {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public final void run()
  {
    String line = FileLogger.dateFormat.format(System.currentTimeMillis()) + "\t" + this.message + "\n\r";
    // The check happens when the task runs, so lines queued before file logging was turned off are
    // dropped.
    if (!DebugLog.isFileLogEnabled())
      return;
    try
    {
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        File logDir = new File(Environment.getExternalStorageDirectory(), "/360Log");
        if (!logDir.exists())
          logDir.mkdirs();
        if (!logDir.exists())
          return;
        File logFile = new File(logDir, "facenow_log.txt");
        if (logFile.exists())
        {
          // Start a new log file once the current one is larger than 512 KB
          if (logFile.length() / 1024L > 512L)
          {
            // Because of integer division, rotation starts at 525312 bytes: 525311 / 1024 is still
            // 512, which is not above the limit.
            String timestamp = FileLogger.dateFormat.format(new Date());
            logFile.renameTo(new File(logDir, "facenow_log_" + timestamp + ".txt"));
            logFile = new File(logDir, "facenow_log.txt");
            logFile.createNewFile();
          }
        }
        else
        {
          logFile.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(logFile, true);
        out.write(line.getBytes("utf-8"));
        out.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
