/*
 * Static logging helper. When debugEnabled is set, messages go to logcat, and when fileLogEnabled
 * is set, a line is queued through FileLogger. Each path first takes a fresh stack trace so
 * captureCaller can store the caller's file, method and line in shared static fields.
 * formatMessage and the file line read those fields, so captureCaller must run before either.
 */
package com.qihoo360.homecamera.magichttp.util;

import android.util.Log;

import java.util.Hashtable;

public final class DebugLog
{
  private static boolean debugEnabled;
  private static boolean fileLogEnabled = false;
  private static final Hashtable<String, Long> timestamps = new Hashtable<>();
  static String fileName;
  static int lineNumber;
  static String methodName;

  public static void debug(String message)
  {
    if (debugEnabled)
    {
      captureCaller(new Throwable().getStackTrace());
      Log.d(fileName, formatMessage(message));
    }
    if (fileLogEnabled)
    {
      captureCaller(new Throwable().getStackTrace());
      FileLogger.getInstance().writeAsync("LogCat d " + fileName + " " + formatMessage(message));
    }
  }

  public static void error(String tag, String message)
  {
    if (debugEnabled)
    {
      captureCaller(new Throwable().getStackTrace());
      Log.e(tag, formatMessage(message));
    }
    if (fileLogEnabled)
    {
      captureCaller(new Throwable().getStackTrace());
      FileLogger.getInstance().writeAsync("LogCat e " + fileName + " " + formatMessage(message));
    }
  }

  // Records file, method and line of the code that called the logging method
  private static void captureCaller(StackTraceElement[] stackTrace)
  {
    // Index 0 is debug or error itself, where the Throwable was made, so index 1 is the code that
    // called it.
    fileName = stackTrace[1].getFileName();
    methodName = stackTrace[1].getMethodName();
    lineNumber = stackTrace[1].getLineNumber();
  }

  public static boolean isFileLogEnabled()
  {
    return fileLogEnabled;
  }

  private static String formatMessage(String message)
  {
    // For example, lineNumber 42 and message hi give 42:hi.
    return lineNumber + ":" + message;
  }
}
