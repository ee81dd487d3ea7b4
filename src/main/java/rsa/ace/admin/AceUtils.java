/*
 * Static helpers shared across the admin code. They write timestamped log lines gated by one
 * global verbose flag and build date and time strings from the default-locale formats. They also
 * join response arrays and pad or check token serial numbers against TOKEN_MIN_LENGTH and
 * TOKEN_MAX_LENGTH from the implemented interfaces. Because verbose is static, setVerbose from any
 * AceConnection constructor changes logging for every caller.
 */
package rsa.ace.admin;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AceUtils implements TokenDef, UserDef {
  // constants
  public final static String sTEXT_SEPARATOR = "\n------------------------------------------------";
  public final static String NO = "No";
  public final static String YES = "Yes";
  public final static String ERR_NOTRANSLATION = " Beta 1: No translation yet ";
  public final static String ERR_FILENAME_NOT_FOUND = "** page template filename not in configuration";
  public final static String ERR_ACE_SERVER_COMM = "Could not communicate with Ace Server, please contact your system administrator";
  public final static String ERR_NULL_POINTER = "NullPointerException reported while processing request. ";

  public static final String sERR_BADREQ = "Unrecognized request";
  public final static String sERR_OPERATION_NOT_ALLOWED = "You cannot perform this operation for this item";
  public final static String sERR_NO_CONFIRM = "You must provide additional criteria for this request";
  public final static String sERR_BAD_SEARCH_CRITERIA = "Error: The Search String is required to complete the Search.<br>Please retry the Search.";
  
  public final static String sFIRST_VERSION = "QA1.00";
  public static final String myVersion = "QA1.00";

  public final static String sERR_INCORRECT_CONFIRM_ENTRY = "You must enter additional criteria";
  public final static String sERR_INVALID_TOKEN_ENTRY = "You did not enter a valid token";
  
  /**
   * Process-wide; the last setVerbose call wins for all connections.
   */
  public static boolean verbose;
  /**
   * A single formatter is shared by every println call; its pattern already ends in a space, so
   * log lines carry two spaces before the message.
   */
  private static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("HH:mm:ss ");

  /**
   * @param: String: message to be printed to standard output
   * 
   * static convenience method
   */
  public static void println(String logMessage) {
    // When verbose is false the message is dropped entirely.
    if (verbose) {
      Date d = new Date();
      System.out.println(logTimeFormat.format(d) + " " + logMessage);
    }
  }

  public static void println(StringBuffer sb) {
    println(sb.toString());
  }
  
  /**
   * static convenience method
   * @return String containing current date and time
   */
  public static String currentDateTime() {
    Date d = new Date();
    return DateFormat.getDateTimeInstance().format(d);
  }

  public static String currentDate() {
    Date d = new Date();
    return DateFormat.getDateInstance().format(d);
  }

  public static String currentTime() {
    Date d = new Date();
    return DateFormat.getTimeInstance().format(d);
  }
  
  /**
   * Joins the first numItems entries with the separator; for example {"a","b","c"} with 3 and ","
   * gives "a,b,c". A count of 0 or 1 returns null rather than the single item, and a count larger
   * than the array throws ArrayIndexOutOfBoundsException.
   */
  public static String concatResponse(String source[], int numItems, String separator) {
    // fewer than two items, return null
    if (numItems <= 1) return null;
    
    String result = source[0];
    
    for (int i = 1; i < numItems; ++i) {
      result += separator + source[i];
    }
    
    return result;
  }
  
  public static String padSerialNum(String serialNumber) throws AceAdminException {
    // A null serial number throws NullPointerException here.
    if (serialNumber.length() > TOKEN_MAX_LENGTH) {
      throw new AceAdminException("Token serial number must be 12 digits or less.");
    }
    
    // Left-pads with zeros by taking a prefix of a twelve-zero string; if TOKEN_MAX_LENGTH is 12,
    // "12345" gets seven zeros and becomes "000000012345", while a full-length serial gets an
    // empty prefix and is returned unchanged.
    return ("000000000000".substring(0, TOKEN_MAX_LENGTH - serialNumber.length()) + serialNumber);
  }

  public static boolean isCorrectLength(String serialNumber) {
    // Both bounds are inclusive.
    if (serialNumber.length() >= TOKEN_MIN_LENGTH && serialNumber.length() <= TOKEN_MAX_LENGTH) return true;
    return false;
  }
  
  /***************************************************************** 
   * Function:    printException
   * Description: Dump information about an exception to standard output
   * @return      void
   *
   *****************************************************************/
  public static void printException(Exception e, String eDescription) {
    // The whole method does nothing unless verbose is set. The description line is skipped when it
    // is null or empty.
    if (verbose) {
      // Print exception description, if passed in
      if (eDescription != null && eDescription.length() != 0) println("Exception occurred: while" + eDescription);
      //Print stack trace
      StringWriter trace = new StringWriter();
      try {
        // This trace goes to standard error directly, so unlike println output it has no
        // timestamp.
        e.printStackTrace();
        e.printStackTrace(new PrintWriter(trace));
        trace.close();
      } catch (IOException err) {
        // ignore
      }
    }
  }
  
  public static void setVerbose(boolean isVerbose) {
    verbose = isVerbose;
  }
  
} // end AceUtils
