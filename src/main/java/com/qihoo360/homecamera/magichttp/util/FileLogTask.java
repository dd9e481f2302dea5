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
  
  FileLogTask(FileLogger paramFileLogger, String paramString)
  {
    this.owner = paramFileLogger;
    this.message = paramString;
  }

  @Override
  public final void run()
  {
    // The timestamp is taken when the task runs, not when the message was logged.
    String str = FileLogger.dateFormat.format(Long.valueOf(System.currentTimeMillis())) + "\t" + this.message + "\n\r";
    // Checked again on the worker, so messages queued before file logging was turned off are
    // dropped.
    if (!DebugLog.isFileLogEnabled())
      return;
    try
    {
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        File localFile2 = new File(Environment.getExternalStorageDirectory(), "/360Log");
        if (!localFile2.exists())
          localFile2.mkdirs();
        // mkdirs can fail without throwing, so existence is checked again before writing.
        if (!localFile2.exists())
          return;
        File localFile3 = new File(localFile2, "facenow_log.txt");
        if (localFile3.exists())
        {
          // Start a new log file once the current one is larger than 512 KB
          if (localFile3.length() / 1024L > 512L)
          {
            String str2 = FileLogger.dateFormat.format(new Date());
            // The rolled file is named with the current timestamp, so two rollovers within the
            // same millisecond would clash.
            localFile3.renameTo(new File(localFile2, "facenow_log_" + str2 + ".txt"));
            localFile3 = new File(localFile2, "facenow_log.txt");
            localFile3.createNewFile();
          }
        }
        else
        {
          localFile3.createNewFile();
        }
        // Opened in append mode, so each task adds one line to the current file.
        FileOutputStream localFileOutputStream = new FileOutputStream(localFile3, true);
        localFileOutputStream.write(str.getBytes("utf-8"));
        localFileOutputStream.close();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
