// Stand-in for the client library's exception, not the real one (see README and STAND-IN.md).
package rsa.ace.ACECommProxy;

/** An error answered by the stand-in: a type, a code and a text. */
public class ACEException extends Exception {
  protected int errType;
  protected int errCode;

  public ACEException() {
    this(0, 0, "");
  }

  public ACEException(int errType, int errCode) {
    this(errType, errCode, "");
  }

  public ACEException(int errType, int errCode, String errString) {
    super(errString);
    this.errType = errType;
    this.errCode = errCode;
  }

  public int getErrType() {
    return errType;
  }

  public int getErrCode() {
    return errCode;
  }

  public StringBuffer getErrString() {
    return new StringBuffer(getMessage());
  }
}
