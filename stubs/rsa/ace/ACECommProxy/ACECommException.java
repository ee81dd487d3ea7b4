// Stand-in for the client library's exception, not the real one (see README and STAND-IN.md).
package rsa.ace.ACECommProxy;

/** A request on a closed connection. */
public class ACECommException extends ACEException {
  public ACECommException(int errType, int errCode, String errString) {
    super(errType, errCode, errString);
  }
}
