/*
 * A Pool that registers itself on the server and closes the registration during construction. It
 * then rejects every local write: each append overload throws AceAdminException. Data reaches it
 * only through Pool's inherited loading and clearing paths.
 */
package rsa.ace.admin;

import java.io.IOException;

public class LogPool extends Pool {
  
  protected LogPool(AceAdmin connection) throws AceAdminException, IOException {
    // register the pool and close it right away; it does not accept written data
    registerPool(connection);
    closePool(connection);
  }

  public void append(String data) throws IOException, AceAdminException {
    throw new AceAdminException("You cannot write to a LogPool");
  }
  
  public void append(byte[] data) throws AceAdminException {
    throw new AceAdminException("You cannot write to a LogPool");
  }
  
  public void append(byte[] data, int offSet, int strLen) throws AceAdminException {
    throw new AceAdminException("You cannot write to a LogPool");
  }
  
  /**
   * Returns this pool itself rather than a separate log pool.
   */
  public Pool getLogPool() {
    return this;
  }
}
