package com.zenmedex.library.util;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String utility.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /**
   * Convert object to string.
   * @param input object to convert
   * 
   * @return String representation of the specified object.
   */
  public static String toString(final Object input) {
    return (input == null) ? null : input.toString();
  }

  /**
   * Determine if input string is empty.
   * @param input string to check
   *
   * @return True if string is null, or trimmed length is zero.
   */
  public static boolean isEmpty(final String input) {
    return (input == null || input.trim().length() == 0);
  }

  /**
   * Determine if input string is not empty.
   * @param str string to check
   *
   * @return True if string is not null, and the trimmed length is greater than zero.
   */
  public static boolean isNotEmpty(final String str) {
    return !isEmpty(str);
  }

  public static String trim(final String string) {
    // Unlike toString, null becomes "" here rather than staying null.
    String result = "";
    if (string != null) {
      result = string.trim();
    }
    return result;
  }

  public static String padRight(final String line, final int length) {
    return padRight(line, length, ' ');
  }

  /**
   * Pads only and never truncates, so a longer line is returned unchanged. Null counts as empty:
   * ("ab", 5, '.') gives "ab...".
   */
  public static String padRight(final String line, final int length, final char filler) {
    final StringBuilder sb = new StringBuilder();
    if (line != null) {
      sb.append(line);
    }
    while (sb.length() < length) {
      sb.append(filler);
    }
    return sb.toString();
  }

  public static String padLeft(final String line, final int length, final char filler) {
    String tempLine = "";
    if (line != null) {
      tempLine = line;
    }
    final StringBuilder sb = new StringBuilder();
    // Filler fills the gap before the text, e.g. ("7", 3, '0') gives "007". A null line yields
    // filler only.
    while (sb.length() < (length - tempLine.length())) {
      sb.append(filler);
    }
    sb.append(tempLine);
    return sb.toString();
  }
  
  public static String maskPasswords(final String url) {
    return url.replaceAll(":[^:/]*@", ":***@");
  }

  public static String maskPasswords(final URI url) {
    return maskPasswords(url.toString());
  }

  public static String maskPasswords(final URL url) {
    return maskPasswords(url.toString());
  }
  
  /**
   * capitalize words.
   * @param input input string
   * 
   * @return capitalized words.
   */
  public static String capitalizeWords(final String input) {
    if (input != null) {
      boolean isPreviousLetter = false;
      final StringBuilder output = new StringBuilder();
      for (int i = 0; i < input.length(); i++) {
        final char currentChar = input.charAt(i);
        // A letter is uppercased only after a non-letter or at the start, and other letters are
        // left as they are. "o'neil" gives "O'Neil".
        if (Character.isLetter(currentChar) && !isPreviousLetter) {
          output.append(Character.toUpperCase(currentChar));
        } else {
          output.append(currentChar);
        }
        isPreviousLetter = Character.isLetter(currentChar);
      }
      return output.toString();
    }
    return null;
  }
  
  /**
   * Extracts matching value from string.
   * @param input input string
   * @param pattern matching pattern
   * 
   * @return matching value
   */
  public static String extractValue(final String input, final Pattern pattern) {
    String value = null;
    final Matcher m = pattern.matcher(input);
    // Only the first match counts, and the pattern needs at least one capture group for group(1).
    if (m.find()) {
        value = m.group(1);
    }
    return value;
  }

  /**
   * check input is 'Y'.
   * @param input The input string
   * @return true is 'Y'
   */
  public static boolean isYes(String input)
  {
      boolean result = false;
      if (("Y").equalsIgnoreCase(input)) 
      {
          result = true;
      } 
      return result;
  }
  
  /**
   * Convert boolean to 'Y' or 'N'.
   * @param input input boolean
   * 
   * @return "Y" if input is true, otherwise "N"
   */
  public static String toYesNo(Boolean input)
  {
      String result = "N";
      if (input != null && input) 
      {
          result = "Y";
      } 
      return result;
  }
  
  /**
   * check input is 'Y' OR 'N'.
   * @param input The input string
   * @return true if 'Y' or 'N'
   */
  public static boolean isYesOrNo(String input)
  {
      boolean result = false;
      if (("N").equalsIgnoreCase(input) || ("Y").equalsIgnoreCase(input)) 
      {
          result = true;
      } 
      return result;
  }
  
  /**
   * Truncates input string to max length.
   * @param input input string
   * @param maxLength max length
   * 
   * @return truncated string
   */
  public static String truncate(String input, int maxLength) {
    // A negative maxLength leaves the input untouched instead of failing.
    if (input != null && maxLength >= 0 && input.length() > maxLength) {
      input = input.substring(0, maxLength);
    }
    return input;
  }
  
  /**
   * check a string equals any items on list regardless upper or lower case.
   * @param sample The sample string
   * @param candidates The list of candidates
   * @return true if found a match
   */
  public static boolean equalsIgnoreCase(String sample, String[] candidates)
  {
    boolean result = false;
    
    if(sample != null && candidates != null)
    {
      for(String candidate : candidates)
      {
        // Null entries in candidates never match.
        if(sample.equalsIgnoreCase(candidate))
        {
          result = true;
          break;
        }
      }
    }
    
    return result;
  } 

  public static String join(List<String> list, String separator){
    StringBuilder ret = new StringBuilder();
    // A null list gives "". Separators go only between items, so ["a", "b"] with "," gives "a,b".
    if(list!=null){
      for(int i = 0; i < list.size(); i++) {
        ret.append(list.get(i));     
        if(i < list.size()-1) {
            ret.append(separator);
        }
      }  
      }
      return ret.toString();
    }  
}
