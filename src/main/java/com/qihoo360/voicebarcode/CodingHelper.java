/*
 * Turns text into a digit string and back, in one of two forms that encode chooses and marks with
 * a leading digit. Form 0 packs each three characters of a 99-symbol alphabet (tab, then chars 32
 * to 129) into a fixed seven-digit octal number. Form 1 writes the text as compact UTF-16 hex with
 * length-prefixed runs for non-ASCII units, then re-cuts those hex digits into an octal bit
 * stream. decode reverses whichever path the leading digit names.
 */
package com.qihoo360.voicebarcode;

public final class CodingHelper
{
  private static Boolean byteSwapped = null;
  
  /**
   * Inverse of indexFromSymbol: 1 is tab and any other index n becomes char n + 30, so 2 is space
   * and 99 is char 129.
   */
  private static char symbolFromIndex(int idx)
  {
    return (idx == 1)?('\t'):((char)(33 + idx - 3));
  }

  /**
   * Index 0 stays free to pad a short last group. For this reason encode sends control characters
   * other than tab to form 1, since they would map to 1, to 0 or below 0.
   */
  private static int indexFromSymbol(char ch)
  {
    return ch == '\t' ? 1 : ch - 33 + 3;
  }

  private static String toHexByte(byte ch)
  {
    String prefix;
    int value = ch & 0xFF;

    if(value < 16)
      prefix = "0";
    else
      prefix = "";

    return prefix + Integer.toHexString(value).toUpperCase();
  }

  private static String toUnicodeHex(String c)
  {
    byte ary[];

    if(c != null && c.length() > 0)
    {
      try
      {
        ary = c.getBytes("UNICODE");
        // The cached flag is set when the first encoded byte is not 0xFE. In that case each pair
        // is swapped so every UTF-16 unit below is read high byte first.
        if(isByteSwapped())
        {
          for(int j = 0; j < ary.length; j += 2)
          {
            if(j + 1 >= ary.length)
              break;

            byte b = ary[j];
            ary[j] = ary[j + 1];
            ary[j + 1] = b;
          }

        }
      }
      catch(Exception localException)
      {
        return null;
      }
      StringBuffer buff = new StringBuffer();
      StringBuffer tmp = null;
      int count = 0;

      for(int i = 2; i < ary.length; i += 2)
      {
        if(i + 1 >= ary.length)
          break;

        int b = ary[i] & 0xFF;
        int bb = ary[i + 1] & 0xFF;

        // Units 0x00 to 0x7F are written as the low byte alone, two hex digits starting 0 to 7.
        // Any pending run is flushed first so order is kept.
        if(b == 0 && (bb & 0x80) == 0)
        {
          if(tmp != null)
          {
            // The prefix is 16 minus the run length, a digit from 8 to F whose top bit marks a
            // run. A lone U+4E2D becomes F4E2D, and a followed by U+4E2D gives 61F4E2D.
            count = 0x10 - count;
            buff.append(Integer.toHexString(count).toUpperCase());
            buff.append(tmp);
            tmp = null;
            count = 0;
          }
          buff.append(toHexByte((byte)bb));
        }
        else
        {
          if(tmp == null)
          {
            tmp = new StringBuffer();
            count = 0;
          }
          tmp.append(toHexByte((byte)b)).append(toHexByte((byte)bb));
          count++;
          // Runs stop at 8 units because 16 - 8 = 8 is the smallest prefix digit with its top bit
          // set.
          if(count == 8)
          {
            count = 0x10 - count;
            buff.append(Integer.toHexString(count).toUpperCase());
            buff.append(tmp);
            tmp = null;
            count = 0;
          }
        }
      }

      if(tmp != null)
      {
        count = 0x10 - count;
        buff.append(Integer.toHexString(count).toUpperCase());
        buff.append(tmp);
      }
      return buff.toString();
    }

    return null;
  }

  private static boolean isByteSwapped()
  {
    byte b[];
    if(byteSwapped == null)
    {
      try
      {
        b = "123".getBytes("UNICODE");
      }
      catch(Exception localException)
      {
        return false;
      }
      byteSwapped = Boolean.valueOf(b[0] != -2);
    }

    return byteSwapped.booleanValue();
  }

  /**
   * Only upper-case hex is read, and any other char, lower case included, gives 0. decode also
   * feeds octal digits through here.
   */
  private static int hexDigitValue(char ch)
  {
    switch(ch)
    {
    default:
      return 0;

    case '0':
    case '1':
    case '2':
    case '3':
    case '4':
    case '5':
    case '6':
    case '7':
    case '8':
    case '9':
      return ch - 48 + 0;

    case 'A':
    case 'B':
    case 'C':
    case 'D':
    case 'E':
    case 'F':
      break;
    }
    return ch - 65 + 10;
  }

  /**
   * Gives the mask of the low n bits for n from 1 to 3, and 0 when n is 0. It keeps the bits left
   * over after a digit is emitted.
   */
  private static int bitMask(int n)
  {
    switch(n)
    {
    default:
      return 0;
    case 3:
      return 7;
    case 2:
      return 3;
    case 1:
      return 1;
    }
  }

  private static String decodeUnicodeHex(String s)
  {
    byte ret[];

    if(s == null || s.length() <= 1)
      return null;

    int s_len = s.length();
    // Two hex chars yield two bytes and a 1 + 4N char run yields 2N bytes, so the bytes never
    // outnumber the chars.
    ret = new byte[2 + s_len];

    // 0xFE, 0xFF is the byte order mark
    ret[0] = -2;
    ret[1] = -1;

    int offset = 2, s_pos = 0;
  
    while(s_pos < s_len)
    {
      int i = s_pos + 2;
      int B = Integer.parseInt(s.substring(s_pos, i), 16);

      if((B & 0x80) == 0)
      {
        ret[(offset++)] = 0;
        ret[(offset++)] = (byte)B;
        s_pos = i;
      }
      else
      {
        // For F4E2D: B = 0xF4 and N = 16 - 15 = 1, so the run 4E2D is read and s_pos moves on by
        // 5.
        int N = (B & 0xF0) >> 4;
        N = 0x10 - N;

        // the run length is a single hex digit, the run starts right after it
        String bytes = s.substring(s_pos + 1, s_pos + 1 + (N << 2));
        i = 0;
        while(i < N)
        {
          int j = i << 2;
          int k;

          ret[(offset++)] = (byte) Integer.parseInt(bytes.substring(j, k = j + 2), 16);
          ret[(offset++)] = (byte) Integer.parseInt(bytes.substring(k, j + 4), 16);
          i++;
        }
        s_pos += (N << 2) + 1;
      }
    }

    try
    {
      return new String(ret, 0, offset, "UNICODE");
    }
    catch(Exception localException)
    {
      return null;
    }
  }

  private static String encodeOctal(String c)
  {
    char ary[] = c.toCharArray();
    StringBuffer buff = new StringBuffer(200);

    for(int i = 0; i < ary.length; i += 3)
    {

      int res1 = indexFromSymbol(ary[i]);
      int res2 = (i + 1 < ary.length)?indexFromSymbol(ary[i + 1]):0;
      int res3 = (i + 2 < ary.length)?indexFromSymbol(ary[i + 2]):0;
      // For AB, indices 35 and 36 give res 353600, which is octal 1262500. The maximum, 999999, is
      // below 8^7, so seven digits always fit, and a missing char counts as 0.
      int res = res1 * 100 * 100 + res2 * 100 + res3;

      String r;
      for(r = Integer.toOctalString(res); r.length() < 7; r = "0" + r);

      buff.append(r);
    }

    return buff.toString();
  }

  private static String encodeUnicodeOctal(String c)
  {
    String hex = toUnicodeHex(c).toUpperCase();
    int buff = 0;
    int bitCount = 0;
    StringBuffer sb = new StringBuffer(200);

    for(int i = 0; i < hex.length(); i++)
    {
      int h = hexDigitValue(hex.charAt(i));
      // Each hex digit adds 4 bits and each emitted octal digit takes 3. Hex 61 yields 3 and 0,
      // then the leftover bits 01, padded with a zero bit, give 2, so the result is 302.
      buff = buff << 4 | h;
      bitCount += 4;

      while(bitCount >= 3)
      {
        int b = bitCount - 3;
        int mask = bitMask(b);
        int tmp = buff & mask;
        String o = Integer.toOctalString(buff >> b);
        sb.append(o);
        bitCount -= 3;
        buff = tmp;
      }
    }

    if(bitCount > 0)
      sb.append(Integer.toOctalString(buff << (3 - bitCount)));

    return sb.toString();
  }

  public static String decode(String c)
  {
    if(c.startsWith("1"))
    {
      c = c.substring(1);
      char ary[] = c.toCharArray();
      int buff = 0;
      int bitCount = 0;
      StringBuffer sb = new StringBuffer(150);

      for(int i = 0; i < ary.length; i++)
      {
        int o = hexDigitValue(ary[i]);
        buff = buff << 3 | o;

        bitCount += 3;
        // Reverses that stream, so 302 yields hex 6 then 1. For output of encodeUnicodeOctal the
        // padding was under 3 bits, so fewer than 4 bits remain at the end and they are dropped.
        while(bitCount >= 4)
        {
           int b = bitCount - 4;
           int mask = bitMask(b);
           int tmp = buff & mask;
           String h = Integer.toHexString(buff >> b).toUpperCase();
           sb.append(h);
           bitCount -= 4;
           buff = tmp;
         }

       }

      return decodeUnicodeHex(sb.toString());
    } 
    else
      return decodeOctal(c.substring(1));
  }

  private static String decodeOctal(String c)
  {
    StringBuffer sb = new StringBuffer(150);

    for(int i = 0; i < c.length(); )
    {
      int j = i + 7;
      if(j > c.length())
        break;

      String octal = c.substring(i, j);
      i = j;

      int res = Integer.parseInt(octal, 8);
      int c1;
      int c2;
      // Octal 1262500 is 353600, so c1 = 35 (A), c2 = 36 (B) and c3 = 0.
      int c3 = res % 100;
      c2 = res / 100 % 100;
      c1 = res / 10000;

      sb.append(symbolFromIndex(c1));

      // A zero index is the padding from a short last group, so it ends the text.
      if(c2 == 0)
        break;

      sb.append(symbolFromIndex(c2));

      if(c3 == 0)
        break;

      sb.append(symbolFromIndex(c3));
    }
    return sb.toString();
  }

  public static String encode(String c)
  {
    boolean haschinese = false;
    // Null or empty input skips the scan. Empty input encodes to 0 alone, while null reaches
    // encodeOctal and throws there.
    if(c != null && c.length() > 0)
    {
      char ary[] = c.toCharArray();
      for(int i = 0; i < ary.length; i++)
      {
        // characters whose index does not fit one base-100 digit and control characters other
        // than tab need the unicode form
        if(indexFromSymbol(ary[i]) > 99 || (ary[i] < ' ' && ary[i] != '\t'))
        {
          haschinese = true;
          break;
        }
      }
    }

    if(haschinese)
      return "1" + encodeUnicodeOctal(c);
    else
      return "0" + encodeOctal(c);
  }
}
