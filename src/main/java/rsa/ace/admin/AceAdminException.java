package rsa.ace.admin;

import rsa.ace.ACECommProxy.ACEException;

/** Class extends ACEException to allow tailoring the message handling */

public class AceAdminException extends ACEException {

  public AceAdminException() {
    super();
  }

  /**
   * Creates an internal error (type 6, code -90) with the given message.
   * @param: String extraErrString, the error message
   */
  public AceAdminException(String extraErrString) {
    super(6, -90, extraErrString);
  }

  /**
   * @param: int errType, message type.  see static fields in ACEException for values
   * @param: int errCode, the error code
   */
  public AceAdminException(int errType, int errCode) {
    super(errType, errCode);
  }

  /**
   * @param: int errType, message type.  see static fields in ACEException for values
   * @param: int errCode, the error code
   * @param: String extraErrString, the error message
   */
  public AceAdminException(int errType, int errCode, String extraErrString) {
    super(errType, errCode, extraErrString);
  }

  /**
   * @param: int errType, message type.  see static fields in ACEException for values
   * @param: int errCode, the error code
   * @param: StringBuffer extraErrString, the error message
   */
  public AceAdminException(int errType, int errCode, StringBuffer extraErrString) {
    // A null buffer throws NullPointerException here, before the superclass constructor runs.
    super(errType, errCode, extraErrString.toString());
  }
  /**
   * Format is ":type:code:message". For example, type 5, code 103 gives ":5:103:Host Name is
   * longer than the supported 65 characters."
   */
  public String getFullMsg() {
    return ":"+getErrType()+":"+getErrCode()+":"+getErrString();
  }

  public int getErrCode() {
    return errCode;
  }
  
  /**
   * Changes only the code. getFullMsg and getErrCode reflect the new value.
   */
  public void setErrCode(int i) {
    errCode = i;
  }
}
