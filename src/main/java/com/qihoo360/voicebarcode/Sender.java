/*
 * Encodes text with CodingHelper.encode and hands it, with a path, to the native createWavRaw. It
 * keeps the return code, where zero means success, for getErrorCode.
 */
package com.qihoo360.voicebarcode;

public final class Sender
{
  static native int createWavRaw(String wavText, String wavPath);

  private static int errorCode = 0;

  public static boolean createWav(String text, String path)
  {
    String wavText = CodingHelper.encode(text);
    return (errorCode = createWavRaw(wavText, path)) == 0;
  }

  public static int getErrorCode()
  {
    return errorCode;
  }

  static
  {
    System.loadLibrary("VoiceBarcode");
  }
}
