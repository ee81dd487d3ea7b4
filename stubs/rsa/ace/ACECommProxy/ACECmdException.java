// Stand-in for the client library's exception, not the real one (see README and STAND-IN.md).
package rsa.ace.ACECommProxy;

/** A request the stand-in's server refused. */
public class ACECmdException extends ACEException {
  public ACECmdException(int errType, int errCode, String errString) {
    super(errType, errCode, errString);
  }
}
