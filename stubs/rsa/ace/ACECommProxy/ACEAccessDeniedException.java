// Stand-in for the client library's exception, not the real one (see README and STAND-IN.md).
package rsa.ace.ACECommProxy;

/** A passcode that does not grant access. */
public class ACEAccessDeniedException extends ACEException {
  public ACEAccessDeniedException(int errType, int errCode, String errString) {
    super(errType, errCode, errString);
  }
}
