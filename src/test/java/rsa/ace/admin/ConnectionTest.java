/*
 * Tests how AceAdmin connects, closes and answers server queries, plus the AceUtils helpers for
 * serial padding, response joining, length checks and verbose printing. Tests that inspect printed
 * text first call capture, which sends System.out into a buffer. restore runs after each test to
 * put the original stream back and turn verbose printing off, so later tests neither print into
 * the buffer nor inherit verbose mode.
 */
package rsa.ace.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class ConnectionTest extends AdminFixture {
  /**
   * Saved when the test instance is built, so restore can put the original stream back after
   * capture has replaced it.
   */
  private final PrintStream out = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  @After
  public void restore() {
    System.setOut(out);
    AceUtils.setVerbose(false);
  }

  private void capture() {
    System.setOut(new PrintStream(printed, true));
  }

  private static String hostName(int length) {
    char[] name = new char[length];
    Arrays.fill(name, 'h');
    return new String(name);
  }

  @Test
  public void connectsLogsVersionAndCloses() throws Exception {
    capture();
    // The final true turns on verbose output, and the test expects the connection to print a
    // started line that carries the proxy version.
    AceAdmin verbose = new AceAdmin("localhost", 5550, "", true);
    String version = verbose.getAceConnection().getAcp().version();
    assertTrue(printed.toString().contains("ACECommProxy version " + version + " started."));
    verbose.close();
    try {
      verbose.listApiRev();
      fail("a request after close must fail");
    } catch (AceAdminException e) {
      // A request on a closed connection is expected to fail with error type 5.
      assertEquals(5, e.getErrType());
    }
  }

  @Test
  public void secondConstructorConnectsQuietly() throws Exception {
    capture();
    // The five-argument form with both flags false is expected to print nothing, and its proxy
    // stays set until close clears it.
    AceAdmin quiet = new AceAdmin("localhost", 5550, "", false, false);
    AceConnection connection = quiet.getAceConnection();
    assertNotNull(connection.getAcp());
    assertEquals("", printed.toString());
    quiet.close();
    assertNull(connection.getAcp());
  }

  @Test
  public void hostNamesOf65CharactersAreRefusedBeforeLookup() {
    // A 65-character name is refused with code 103 before any lookup. A 64-character name passes
    // that check and fails only in the lookup, with code 101, the unknown-host code.
    try {
      new AceAdmin(hostName(65), 5550, "", false);
      fail();
    } catch (AceAdminException e) {
      assertEquals(":5:103:Host Name is longer than the supported 65 characters.", e.getFullMsg());
    }
    try {
      new AceAdmin(hostName(64), 5550, "", false);
      fail();
    } catch (AceAdminException e) {
      assertEquals(101, e.getErrCode());
    }
  }

  @Test
  public void unknownHostIsRefused() {
    try {
      new AceAdmin("no-such-host.invalid", 5550, "", false);
      fail();
    } catch (AceAdminException e) {
      assertEquals(":5:101:Unknown host no-such-host.invalid", e.getFullMsg());
    }
  }

  @Test
  public void listsServerInformation() throws Exception {
    assertEquals(list("1", admin.getAceConnection().getAcp().version()), admin.listApiRev());
    assertEquals("Realm", admin.getAdminLevel("admin"));
    assertEquals(list("Help Desk", "Token Administration"), admin.listTaskLists());
    assertEquals(list("List Users", "Enable Token", "Set PIN"), admin.getTaskListTasks("Help Desk"));
  }

  @Test(expected = AceAdminException.class)
  public void unknownAdministratorIsRefused() throws Exception {
    admin.getAdminLevel("jdoe");
  }

  @Test(expected = AceAdminException.class)
  public void unknownTaskListIsRefused() throws Exception {
    admin.getTaskListTasks("No Such List");
  }

  @Test
  public void padsSerialNumbersToTwelveDigits() throws Exception {
    // Shorter serials get leading zeros up to 12 digits, so "1234" gets eight. A 13-digit serial
    // fails with type 6 and code -90.
    assertEquals("000000001234", AceUtils.padSerialNum("1234"));
    assertEquals("123456789012", AceUtils.padSerialNum("123456789012"));
    try {
      AceUtils.padSerialNum("1234567890123");
      fail();
    } catch (AceAdminException e) {
      assertEquals(6, e.getErrType());
      assertEquals(-90, e.getErrCode());
    }
  }

  @Test
  public void concatenatesResponsesOfTwoOrMoreItems() {
    String[] items = {"a", "b", "c"};
    // The count sets how many items are joined, and a count of 1 yields null rather than the
    // single item.
    assertEquals("a,b,c", AceUtils.concatResponse(items, 3, ","));
    assertEquals("a|b", AceUtils.concatResponse(items, 2, "|"));
    assertNull(AceUtils.concatResponse(items, 1, ","));
  }

  @Test
  public void acceptsSerialLengthsFrom4To12() {
    assertEquals(false, AceUtils.isCorrectLength("123"));
    assertEquals(true, AceUtils.isCorrectLength("1234"));
    assertEquals(true, AceUtils.isCorrectLength("123456789012"));
    assertEquals(false, AceUtils.isCorrectLength("1234567890123"));
  }

  @Test
  public void printsOnlyWhenVerbose() {
    capture();
    // With verbose off, neither println nor printException writes anything. With it on, println
    // output is expected to begin with a space, and the exception line puts the context text after
    // "while".
    AceUtils.setVerbose(false);
    AceUtils.println("hidden");
    AceUtils.printException(new Exception("quiet"), " testing");
    assertEquals("", printed.toString());
    AceUtils.setVerbose(true);
    AceUtils.println("shown");
    AceUtils.printException(new Exception("loud"), " testing");
    assertTrue(printed.toString().contains(" shown"));
    assertTrue(printed.toString().contains("Exception occurred: while testing"));
  }
}
