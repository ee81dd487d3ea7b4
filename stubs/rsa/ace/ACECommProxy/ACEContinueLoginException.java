// Stand-in for the client library's exception, not the real one (see README and STAND-IN.md).
package rsa.ace.ACECommProxy;

/** A sign-in that needs one more step; the login state is also the error code. */
public class ACEContinueLoginException extends ACEException {
  public ACEContinueLoginException(int errType, int loginState, String errString) {
    super(errType, loginState, errString);
  }

  public int getLoginState() {
    return errCode;
  }
}
