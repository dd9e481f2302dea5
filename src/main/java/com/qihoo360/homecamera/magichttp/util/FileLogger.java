/*
 * Eagerly created singleton that wraps each message in a FileLogTask and passes it to
 * TaskExecutor. Its dateFormat stamps both log lines and rotated file names.
 */
package com.qihoo360.homecamera.magichttp.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FileLogger
{
  public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS", Locale.getDefault());
  private static FileLogger instance = new FileLogger();

  private FileLogger()
  {
  }

  public static FileLogger getInstance()
  {
    return instance;
  }

  public final void writeAsync(String message)
  {
    TaskExecutor.execute(new FileLogTask(this, message));
  }
}
