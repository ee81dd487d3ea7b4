/*
 * Gives each test subclass a fresh AceAdmin on localhost port 5550 before every test and closes it
 * after, plus helpers for expecting refusals and building expected lists.
 */
package rsa.ace.admin;

import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/** Opens an AceAdmin on the stand-in before each test and closes it after. */
public abstract class AdminFixture {
  protected AceAdmin admin;

  @Before
  public void connect() throws Exception {
    admin = new AceAdmin("localhost", 5550, "", false);
  }

  @After
  public void disconnect() throws Exception {
    admin.close();
  }

  protected interface Call {
    void run() throws Exception;
  }

  /**
   * Passes only when the call throws AceAdminException; any other exception propagates, and a
   * normal return fails the test.
   */
  protected static void assertRefused(String what, Call call) throws Exception {
    try {
      call.run();
    } catch (AceAdminException e) {
      return;
    }
    fail(what + " must be refused");
  }

  protected static List<Object> list(Object... items) {
    return Arrays.asList(items);
  }
}
