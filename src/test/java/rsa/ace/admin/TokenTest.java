/*
 * Tests the token commands of AceAdmin: assignment, enabling, resets, PINs, replacement,
 * extensions, searches, password tokens, lost-mode access, history and sign-in. Each test starts
 * with users jdoe and jroe. Results are read back mostly through listTokenInfo, whose list is
 * indexed by the TokenDef field constants, or through listTokensByField, which returns padded
 * serials. Serials may be passed short, such as 100001, and come back padded to twelve digits.
 */
package rsa.ace.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class TokenTest extends AdminFixture {
  private static final int USER = AceAdmin.ID_USER_ID;
  private static final int TOKEN = AceAdmin.ID_TOKEN;

  @Before
  public void addUsers() throws Exception {
    admin.addUser("Jane", "Doe", "jdoe", "/bin/sh");
    admin.addUser("John", "Roe", "jroe", "/bin/sh");
  }

  /**
   * Each call fetches the whole token record again and picks one field by its TokenDef index.
   */
  private Object field(String serial, int index) throws Exception {
    return admin.listTokenInfo(serial).get(index);
  }

  /**
   * Turns the integer field and filter codes into the decimal strings that listTokensByField
   * takes.
   */
  private List<Object> byField(int field, int filter, String value) throws Exception {
    return admin.listTokensByField("" + field, "" + filter, value);
  }

  @Test
  public void assignsTokensByLoginAndBySerial() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    // With ID_TOKEN, assignAnotherToken names the owner by a serial that is already assigned, so
    // 100002 goes to jdoe too.
    admin.assignAnotherToken("100002", "100001", TOKEN);
    List<Object> serials = list("000000100001", "000000100002");
    assertEquals(serials, admin.getUserTokens("jdoe"));
    assertEquals(serials, admin.getSerialByLogin("jdoe"));
    // A login with no tokens yields the single item "none" rather than an empty list.
    assertEquals(list("none"), admin.getSerialByLogin("jroe"));
  }

  @Test
  public void refusesBadAssignments() throws Exception {
    assertRefused("an unknown serial", () -> admin.assignToken("999999", "jdoe", USER));
    admin.assignToken("100001", "jdoe", USER);
    assertRefused("a token assigned already", () -> admin.assignToken("100001", "jroe", USER));
    admin.assignToken("100002", "jdoe", USER);
    admin.assignToken("100003", "jdoe", USER);
    // Three tokens per user are accepted, and the fourth is refused.
    assertRefused("a fourth token", () -> admin.assignToken("100004", "jdoe", USER));
    try {
      // A 13-digit serial fails while padding, with the same code -90 that padSerialNum raises.
      admin.assignToken("1000000000001", "jroe", USER);
      fail("a serial over 12 digits must be refused");
    } catch (AceAdminException e) {
      assertEquals(-90, e.getErrCode());
    }
  }

  @Test
  public void unassignsAndRescindsTokens() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.assignToken("100002", "jdoe", USER);
    admin.assignToken("100003", "jdoe", USER);
    admin.unassignToken("100001");
    // rescindToken accepts a padded serial or a login with a leading dash, as in "-jdoe". After
    // both calls and the unassign, jdoe has no tokens left.
    admin.rescindToken("000000100003", 0);
    admin.rescindToken("-jdoe", 0);
    assertEquals(list("none"), admin.getSerialByLogin("jdoe"));
    assertRefused("an unassigned token", () -> admin.unassignToken("100001"));
  }

  @Test
  public void listsTokenInfoInTokenDefOrder() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    List info = admin.listTokenInfo("100001");
    // Every one of the NBR_TOKEN_FIELDS fields is present, with the serial padded to twelve
    // digits.
    assertEquals(AceAdmin.NBR_TOKEN_FIELDS, info.size());
    assertEquals(list("000000100001", "Yes", "6", "60"), info.subList(0, 4));
    assertEquals("Standard", info.get(TokenDef.TOKEN_TYPE));
    assertEquals("Yes", info.get(TokenDef.TOKEN_ENABLED));
    assertEquals("1", info.get(TokenDef.TOKEN_USERNUM));
    assertRefused("an unknown serial", () -> admin.listTokenInfo("999999"));
  }

  @Test
  public void enablesAndDisablesTokens() throws Exception {
    admin.disableToken("100001");
    assertEquals("No", field("100001", TokenDef.TOKEN_ENABLED));
    // State "0" enables, "Disabled" and "1" disable, and "2" is refused.
    admin.doEnableDisable("100001", "0");
    assertEquals("Yes", field("100001", TokenDef.TOKEN_ENABLED));
    admin.doEnableDisable("100001", "Disabled");
    assertEquals("No", field("100001", TokenDef.TOKEN_ENABLED));
    admin.doEnableDisable("100001", "Enabled");
    admin.doEnableDisable("100001", "1");
    assertEquals("No", field("100001", TokenDef.TOKEN_ENABLED));
    admin.enableToken("100001");
    assertEquals("Yes", field("100001", TokenDef.TOKEN_ENABLED));
    assertRefused("an unknown state", () -> admin.doEnableDisable("100001", "2"));
  }

  @Test
  public void resetsAndResynchronizesTokens() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.login("jdoe");
    // A wrong passcode raises the bad-code count to 1, and resetToken clears it.
    admin.sendPasscode("wrong", new StringBuffer());
    assertEquals("1", field("100001", TokenDef.TOKEN_BADTOKENCODES));
    admin.resetToken("100001");
    assertEquals("0", field("100001", TokenDef.TOKEN_BADTOKENCODES));
    // Two six-digit codes leave the token out of next-code mode, while a two-digit second code is
    // refused.
    admin.resyncToken("100001", "123456", "234567");
    assertEquals("No", field("100001", TokenDef.TOKEN_NEXTCODEMODE));
    assertRefused("a next code of the wrong length", () -> admin.resyncToken("100001", "123456", "78"));
    // the first step of a refused resync leaves the token waiting for the next code
    assertEquals(list("000000100001"), byField(TokenDef.SD_FIELD_STATUS, TokenDef.SD_FILTER_NTC, ""));
  }

  @Test
  public void setsAndClearsPins() throws Exception {
    assertEquals(TokenDef.sSET_PIN_SUCCEEDED, admin.setPIN("100001", "1234"));
    assertEquals("No", field("100001", TokenDef.TOKEN_PINCLEAR));
    // An empty PIN also succeeds and marks the PIN as cleared. newPIN then sets new-PIN mode,
    // which the next setPIN ends.
    assertEquals(TokenDef.sSET_PIN_SUCCEEDED, admin.setPIN("100001", ""));
    assertEquals("Yes", field("100001", TokenDef.TOKEN_PINCLEAR));
    admin.newPIN("100001");
    assertEquals("Yes", field("100001", TokenDef.TOKEN_NEWPINMODE));
    admin.setPIN("100001", "9876");
    assertEquals("No", field("100001", TokenDef.TOKEN_NEWPINMODE));
  }

  @Test
  public void replacesTokens() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.setPIN("100001", "1234");
    // Replacing needs an assigned original. The replacement takes over the user number, and with
    // "1" it also keeps the original's set PIN.
    assertRefused("an unassigned original", () -> admin.replaceToken("100003", "100004", "1"));
    admin.replaceToken("100001", "100002", "1");
    assertEquals("1", field("100002", TokenDef.TOKEN_USERNUM));
    assertEquals("No", field("100002", TokenDef.TOKEN_PINCLEAR));
    // getReplacementStatus gives 0 for a token not involved in a replacement and 1 for the new
    // token.
    assertEquals(0, admin.getReplacementStatus("100003"));
    assertEquals(1, admin.getReplacementStatus("100002"));
    admin.assignToken("100003", "jroe", USER);
    admin.replaceToken("100003", "100004", "0");
    assertEquals("Yes", field("100004", TokenDef.TOKEN_PINCLEAR));
  }

  @Test
  public void managesTokenExtensions() throws Exception {
    admin.addTokenExtension("100001", "site", "north");
    // setTokenExtension changes the value of an existing key, and listExtensionsForToken returns
    // key-value pairs in the order they were added.
    admin.setTokenExtension("100001", TOKEN, "site", "south");
    admin.addTokenExtension("100001", "rack", "7");
    assertEquals("south", admin.getTokenExtension("100001", "site"));
    assertEquals(list(list("site", "south"), list("rack", "7")), admin.listExtensionsForToken("100001"));
    admin.delTokenExtension("100001", "rack");
    assertEquals(list(list("site", "south")), admin.listExtensionsForToken("100001"));
    assertRefused("a deleted extension", () -> admin.getTokenExtension("100001", "rack"));
  }

  @Test
  public void searchesTokensByField() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.assignToken("100002", "jdoe", USER);
    admin.disableToken("100002");
    admin.replaceToken("100001", "100003", "0");
    admin.addTokenExtension("100005", "site", "north");
    int assignment = TokenDef.SD_FIELD_ASSIGMENT;
    List<Object> assigned = list("000000100001", "000000100002", "000000100003");
    assertEquals(assigned, byField(assignment, TokenDef.SD_FILTER_ASSIGNED, ""));
    // A fourth argument of "2" limits the answer to the first two of the three assigned serials.
    assertEquals(assigned.subList(0, 2), admin.listTokensByField("" + assignment, "1", "", "2"));
    assertEquals(list("000000100009", "000000100010"), admin.listTokensByField("" + assignment, "2", "", "5", "0"));
    // Ten tokens exist in all, 100001 through 100010, and the all-type filter returns every one.
    assertEquals(10, byField(assignment, TokenDef.SD_FILTER_ALL_TYPE, "").size());
    assertEquals(list("000000100002"), byField(TokenDef.SD_FIELD_STATUS, TokenDef.SD_FILTER_ASSIGNED_DISABLED, ""));
    // After 100001 is replaced by 100003, the replacing filter finds the new token and the
    // been-replaced filter finds the old one.
    assertEquals(list("000000100003"), byField(TokenDef.SD_FIELD_REPLACEMENT, TokenDef.SD_FILTER_REPLACING, ""));
    assertEquals(list("000000100001"), byField(TokenDef.SD_FIELD_REPLACEMENT, TokenDef.SD_FILTER_BEENREPLACED, ""));
    assertEquals(list("000000100005"), byField(TokenDef.SD_FIELD_TOKENEXT, 0, "site"));
    assertEquals(10, byField(TokenDef.SD_FIELD_EXPIRATION, TokenDef.SD_FILTER_ALL_EXPIREWITHIN, "1100").size());
    assertEquals(list(), byField(TokenDef.SD_FIELD_EXPIRATION, TokenDef.SD_FILTER_ALL_EXPIRED, ""));
    // The lost-mode expiry filter is refused when paired with the status field.
    assertRefused("a lost-mode expiry filter", () -> byField(TokenDef.SD_FIELD_STATUS, TokenDef.SD_FILTER_LOST_EXPIRED, ""));
  }

  @Test
  public void addsAndRemovesPasswords() throws Exception {
    List password = admin.addPassword("jdoe", USER, "30");
    // A password token takes the next free serial, 100011 after the ten tokens. Its password is
    // eight characters, and the list holds serial, password and expiry.
    assertEquals("000000100011", password.get(0));
    assertEquals(8, password.get(1).toString().length());
    // The form with two extra arguments still returns three items.
    assertEquals(3, admin.addPassword("jroe", USER, "10", "5", "2").size());
    admin.removePassword("100011");
    assertEquals(list("none"), admin.getSerialByLogin("jdoe"));
    assertRefused("a removed password token", () -> admin.listTokenInfo("100011"));
  }

  @Test
  public void managesLostTokenAccess() throws Exception {
    assertRefused("an unassigned token", () -> admin.emergencyAccessOTP("100001", "5", "8", "1", "24", null, null));
    admin.assignToken("100001", "jdoe", USER);
    // Asking for 60 lost-mode codes of length 8 yields only 50, and the last one is eight digits.
    List codes = admin.emergencyAccessOTP("100001", "60", "8", "1", "24", null, null);
    assertEquals(50, codes.size());
    assertTrue(codes.get(49).toString().matches("[0-9]{8}"));
    assertTrue(admin.isEmergencyAccess("100001"));
    admin.emergencyAccessOFF("100001");
    assertFalse(admin.isEmergencyAccess("100001"));
    // Fixed lost-mode access returns a single item and turns lost mode back on.
    assertEquals(1, admin.emergencyAccessFixed("100001", "1", "24", "", "lost").size());
    assertTrue(admin.isEmergencyAccess("100001"));
  }

  @Test
  public void listsHistoryOfUsersAndTokens() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.disableToken("100001");
    // The user history holds three entries, the second being the assignment. The token history
    // with "1" holds two entries and ends with the disable.
    List history = admin.listHistory("jdoe", USER, "0", "", "");
    assertEquals(3, history.size());
    assertTrue(history.get(1).toString().endsWith(" Token 000000100001 assigned to jdoe"));
    List tokenHistory = admin.listHistory("100001", TOKEN, "1", "", "");
    assertEquals(2, tokenHistory.size());
    assertTrue(tokenHistory.get(1).toString().endsWith(" Token 000000100001 disabled"));
  }

  @Test
  public void signsInWithPasswordsAndLostModeCodes() throws Exception {
    String password = admin.addPassword("jdoe", USER, "30").get(1).toString();
    admin.assignToken("100001", "jdoe", USER);
    String code = admin.emergencyAccessOTP("100001", "1", "6", "1", "24", "", "").get(0).toString();
    StringBuffer response = new StringBuffer();
    admin.login("jdoe");
    // The password is accepted twice, unlike a lost-mode code. sendPasscode returns the old-style
    // code, while sendPasscode51 puts the new-style code first in a list.
    assertEquals(AceAdmin.ACE_OLD_ACCESSOK, admin.sendPasscode(password, response));
    assertEquals(AceAdmin.ACE_ACCESSOK, admin.sendPasscode51(password, response).get(0));
    assertEquals(AceAdmin.ACE_OLD_ACCESSOK, admin.sendPasscode(code, response));
    // a lost-mode code is used up
    assertEquals(AceAdmin.ACE_OLD_ACCESSDENIED, admin.sendPasscode(code, response));
    assertEquals("Access denied to jdoe", response.toString());
    StringBuffer denied = new StringBuffer();
    assertEquals(AceAdmin.ACE_ACCESSDENIED, admin.sendPasscode51("wrong", denied).get(0));
    assertEquals("Access denied to jdoe", denied.toString());
    // The lost-mode sign-in records a last-login date on token 100001.
    assertFalse("".equals(field("100001", TokenDef.TOKEN_LASTLOGINDATE)));
  }

  @Test
  public void signInOfATokenInNewPinModeAsksToContinue() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.newPIN("100001");
    // With the token in new-PIN mode, both sign-in forms answer with the user-PIN status, and the
    // response names the token.
    admin.login("-jdoe");
    StringBuffer response = new StringBuffer();
    assertEquals(AceAdmin.ACE_OLD_USERPIN, admin.sendPasscode("123456", response));
    assertEquals("Token 000000100001 needs a new PIN", response.toString());
    assertEquals(AceAdmin.ACE_USERPIN, admin.sendPasscode51("123456", new StringBuffer()).get(0));
  }

  @Test
  public void refusesSignInOfUnknownUsers() throws Exception {
    assertRefused("an unknown user", () -> admin.login("nobody"));
  }
}
