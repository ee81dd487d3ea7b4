/*
 * Opens an ACE/Server connection through ACECommProxy after checking that the host name is short
 * enough and resolves, and turns each exception raised while connecting into an AceAdminException
 * with its own type and code. Both constructors set the shared AceUtils verbose flag before
 * calling init, so init's log lines appear only when verbose is on. getAcp hands out the live
 * proxy; close shuts it down and clears it, so getAcp returns null afterwards.
 */
package rsa.ace.admin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import rsa.ace.ACECommProxy.ACECommProxy;
import rsa.ace.ACECommProxy.ACEException;

public class AceConnection {
  private static final String myVersion = "QA1.00";
  private ACECommProxy acp;
  private String acpVer;
  private String version;
  
  // default constructors for connection
  // first version
  public AceConnection(String hostname, int portNum, boolean verbose, String encodedAceServer, boolean aceDebugBool) throws AceAdminException {
    AceUtils.setVerbose(verbose);
    init(hostname, portNum, verbose, encodedAceServer, aceDebugBool);
  }

  // second version
  public AceConnection(String hostname, int portNum, boolean verbose, String encodedAceServer) throws AceAdminException {
    AceUtils.setVerbose(verbose);
    init(hostname, portNum, verbose, encodedAceServer, false);
  }

  private void init(String hostname, int portNum, boolean verbose, String encodedAceServer, boolean aceDebugBool) throws AceAdminException {
    AceUtils.println("ACE Admin version " + myVersion + " started.");
    
    // Names of 65 or more characters are rejected before any network work, so 64 is the longest
    // accepted length.
    if (hostname.length() >= 65) {
      String errorString = "Host Name is longer than the supported 65 characters.";
      AceUtils.println(errorString);
      throw new AceAdminException(5, 103, errorString);
    }
    
    // check that the ace server host name resolves
    try {
      // The resolved address is not kept; the lookup only makes an unknown host fail early with
      // code 101 instead of failing inside the proxy constructor.
      InetAddress.getByName(hostname);
    } catch (UnknownHostException uhe) {
      String errorString = "Unknown host " + hostname;
      AceUtils.println(errorString);
      AceUtils.printException(uhe, "connecting to the Ace/Server " + hostname);
      throw new AceAdminException(5, 101, errorString);
    }
    
    // Catch order matters: ACEException must come before the general Exception so its own type and
    // code pass through unchanged, while IOException maps to code 110, NullPointerException to
    // type 2 code 109, and anything else to type 2 code 100.
    try {
      acp = new ACECommProxy(hostname, portNum, verbose, encodedAceServer, aceDebugBool);
    } catch (ACEException ace) {
      AceUtils.println("Failed to connect to the ACE/Server " + hostname + " with port = " + portNum + ". ACE Error: " + ace.getMessage());
      AceUtils.printException(ace, "connecting to the Ace/Server " + hostname);
      throw new AceAdminException(ace.getErrType(), ace.getErrCode(), ace.getErrString());
    } catch (IOException e) {
      String errorString = "Failed to connect to the ACE/Server " + hostname + " with port = " + portNum + ". ACE Error: certs files are not found";
      AceUtils.println(errorString);
      AceUtils.printException(e, "connecting to the Ace/Server " + hostname);
      throw new AceAdminException(5, 110, errorString);
    } catch (NullPointerException npe) {
      String errorString = "Failed to connect to the ACE/Server " + hostname + " with port = " + portNum + 
          ". Wrong ACE/Server port number or ACE Web Admin service is down";
      AceUtils.println(errorString);
      AceUtils.printException(npe, "connecting to the Ace/Server " + hostname);
      throw new AceAdminException(2, 109, errorString);
    } catch (Exception e) {
        String errorString = "Failed to connect to the ACE/Server " + hostname + " with port = " + portNum + 
            ". Unknown ACE error: " + e.getMessage();
        AceUtils.println(errorString);
        AceUtils.printException(e, "connecting to the Ace/Server " + hostname);
        throw new AceAdminException(2, 100, errorString);
      }

    
    // acp is non-null here because every failure branch above throws.
    acpVer = acp.version();
    AceUtils.println("ACECommProxy version " + acpVer + " started.");
  }
  
  /**
   * The finally block clears acp even when ACE_Close throws, so a second close does nothing. A
   * failure is rethrown through the one-argument constructor, which gives type 6 and code -90.
   */
  public void close() throws AceAdminException {
    try {
      if (acp != null) acp.ACE_Close(); // closes ACE connection
    } catch (Exception e) {
      String errorString = "Failed to close an ACE/Server connection. ACE Error: " + e.getMessage();
      AceUtils.println(errorString);
      AceUtils.printException(e, "close an Ace/Server connection");
      throw new AceAdminException(errorString);
    } finally {
      acp = null;
    }
  }
  
  /**
   * Returns null after close() or before a successful init.
   */
  public ACECommProxy getAcp() {
    return acp;
  }

} // end AceConnection
