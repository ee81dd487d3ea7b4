// The short example: uses the library as a caller would, against the server at the host and port
// given as arguments (built here, that is the stand-in in stubs/).
import java.util.List;
import java.util.Vector;

import rsa.ace.admin.AceAdmin;
import rsa.ace.admin.TokenDeploymentPool;

public class AdminExample {
  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: AdminExample host port");
      System.exit(2);
    }
    AceAdmin admin = new AceAdmin(args[0], Integer.parseInt(args[1]), "", false);
    try {
      admin.addUser("Jane", "Doe", "jdoe", "/bin/sh");
      admin.assignToken("100001", "jdoe", AceAdmin.ID_USER_ID);
      System.out.println(admin.setPIN("100001", "4321"));
      System.out.println("Token info: " + admin.listTokenInfo("100001"));

      List password = admin.addPassword("jdoe", AceAdmin.ID_USER_ID, "30");
      System.out.println("Password token " + password.get(0) + " expires " + password.get(2));
      admin.login("jdoe");
      int code = admin.sendPasscode((String) password.get(1), new StringBuffer());
      System.out.println(code == AceAdmin.ACE_OLD_ACCESSOK ? "Signed in as jdoe" : "Sign-in refused: " + code);

      TokenDeploymentPool pool = new TokenDeploymentPool();
      Vector result = new Vector();
      pool.deployTokens(admin, "jdoe", result);
      System.out.println("Deployment result: " + result);
      System.out.print("Deployed tokens (serial,login,options):\n" + pool);
    } finally {
      admin.close();
    }
  }
}
