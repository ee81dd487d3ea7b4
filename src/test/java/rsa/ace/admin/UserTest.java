/*
 * Tests the user commands of AceAdmin: adding, listing, updating, deleting and searching users,
 * plus group membership and user extensions. Each test starts from jdoe, added with addUser, and
 * jroe, added with addUserBare, which get user numbers 1 and 2. Most checks read back the field
 * list from listUserInfo, indexed by the UserDef constants.
 */
package rsa.ace.admin;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class UserTest extends AdminFixture {
  private static final int USER = AceAdmin.ID_USER_ID;

  @Before
  public void addUsers() throws Exception {
    admin.addUser("Jane", "Doe", "jdoe", "/bin/sh");
    admin.addUserBare("John", "Roe", "jroe", "/bin/csh");
  }

  @Test
  public void addsAndListsUsers() throws Exception {
    // The listed fields begin with user number, last name, first name and default login, and also
    // hold the shell. Both add forms give the same layout.
    assertEquals(list("1", "Doe", "Jane", "jdoe", "Yes", "No", "/bin/sh", "No", "", "", "", ""),
        admin.listUserInfo("jdoe", USER));
    assertEquals(list("2", "Roe", "John", "jroe", "Yes", "No", "/bin/csh", "No", "", "", "", ""),
        admin.listUserInfo("-jroe", USER));
  }

  @Test
  public void refusesExistingLoginsAndUnknownUsers() throws Exception {
    assertRefused("an existing login", () -> admin.addUser("Jim", "Doe", "jdoe", ""));
    assertRefused("an unknown user", () -> admin.listUserInfo("nobody", USER));
    assertRefused("an unknown user", () -> admin.deleteUser("nobody", USER));
  }

  @Test
  public void updatesUserInfoFromTheListedFields() throws Exception {
    List info = admin.listUserInfo("jdoe", USER);
    info.set(UserDef.USER_LASTNAME, "Smith");
    info.set(UserDef.USER_DEFAULT_LOGIN, "jsmith");
    // updateUserInfo takes the whole field list, so edits are made by changing entries of the list
    // that listUserInfo returned. The login change takes effect at once.
    List updated = admin.updateUserInfo("jdoe", USER, info);
    assertEquals(list("1", "Smith", "Jane", "jsmith"), updated.subList(0, 4));
    assertEquals(updated, admin.listUserInfo("jsmith", USER));
    assertRefused("the old login", () -> admin.listUserInfo("jdoe", USER));
  }

  @Test
  public void deletesUserAndUnassignsItsTokens() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.deleteUser("jdoe", USER);
    assertRefused("a deleted user", () -> admin.listUserInfo("jdoe", USER));
    // Deleting a user leaves its tokens unassigned, with an empty user number.
    assertEquals("", admin.listTokenInfo("100001").get(TokenDef.TOKEN_USERNUM));
  }

  @Test
  public void listsExtendedUserInfoForEachSettingType() throws Exception {
    int[] sizes = {12, 13, 13, 13, 15, 1, 1, 1};
    for (int type = AceAdmin.FORMAT_BASIC; type <= AceAdmin.FORMAT_PROFILENAME_ONLY; type++) {
      List info = admin.listUserInfoExt("jdoe", USER, type, "");
      assertEquals("setting type " + type, sizes[type], info.size());
      // The check reads index 1 for types below 5 and index 0 for the single-item types. Only
      // types below FORMAT_LDAPSOURCE_ONLY are expected to show Doe there.
      assertEquals(type < AceAdmin.FORMAT_LDAPSOURCE_ONLY ? "Doe" : "", info.get(type < 5 ? 1 : 0));
    }
  }

  @Test
  public void searchesUsersByField() throws Exception {
    admin.addUser("Jim", "Dodd", "jdodd", "/bin/sh");
    String last = "" + UserDef.SD_FIELD_LAST;
    // Matching ignores case, so "do" and "DO" both find Doe. A fourth argument of "1" keeps one
    // match, and a fifth argument of "1" yields the second match instead of the first.
    assertEquals(list("jdoe", "jdodd"), admin.listUsersByField(last, "0", "do"));
    assertEquals(list("jdoe"), admin.listUsersByField(last, "0", "DO", "1"));
    assertEquals(list("jdodd"), admin.listUsersByField(last, "0", "d", "1", "1"));
    assertEquals(list("jroe"), admin.listUsersByField("" + UserDef.SD_FIELD_DEFAULT_SHELL, "0", "/bin/c"));
    admin.assignToken("100001", "jroe", USER);
    // On the token field, filter "1" finds users with tokens and "2" finds users without.
    assertEquals(list("jroe"), admin.listUsersByField("" + UserDef.SD_FIELD_TOKEN, "1", ""));
    assertEquals(list("jdoe", "jdodd"), admin.listUsersByField("" + UserDef.SD_FIELD_TOKEN, "2", ""));
  }

  @Test
  public void managesGroupsAndTheirMembers() throws Exception {
    admin.addGroup("staff");
    admin.addGroup("ops");
    admin.addLoginToGroup("jdoe", USER, "staff");
    admin.addLoginToGroup("jdoe", USER, "ops", "janed", "/bin/ksh");
    // When the group login and shell are omitted, the membership shows the user's own login and an
    // empty shell.
    admin.addLoginToGroup("jroe", USER, "staff", "roe", "");
    assertEquals(list(list("staff", "jdoe", ""), list("ops", "janed", "/bin/ksh")),
        admin.listGroupMembership("jdoe", USER));
    assertEquals(list(list("jdoe", "Doe", "Jane"), list("roe", "Roe", "John")),
        admin.listUsersByGroup("staff", "", null));
    admin.delLoginFromGroup("jdoe", "staff");
    assertEquals(list(list("ops", "janed", "/bin/ksh")), admin.listGroupMembership("jdoe", USER));
    admin.addGroupExtension("staff", "floor", "3");
    // A group extension may be added with a key only.
    admin.addGroupExtension("ops", "oncall");
  }

  @Test
  public void refusesUnknownGroupsAndMembers() throws Exception {
    admin.addGroup("staff");
    assertRefused("an existing group", () -> admin.addGroup("staff"));
    assertRefused("an unknown group", () -> admin.addLoginToGroup("jdoe", USER, "nogroup"));
    assertRefused("an unknown group", () -> admin.listUsersByGroup("nogroup", "0", "0"));
    assertRefused("an unknown group", () -> admin.addGroupExtension("nogroup", "x", "y"));
    assertRefused("a login not in the group", () -> admin.delLoginFromGroup("jdoe", "staff"));
  }

  @Test
  public void managesUserExtensions() throws Exception {
    admin.addUserExtension("jdoe", USER, "dept", "sales");
    // A key-only extension has an empty value. Adding an existing key is refused, while
    // setUserExtension changes its value.
    admin.addUserExtension("jdoe", USER, "badge");
    assertRefused("an existing extension", () -> admin.addUserExtension("jdoe", USER, "dept", "x"));
    admin.setUserExtension("jdoe", USER, "dept", "support");
    assertEquals(list("support"), admin.getUserExtension("-jdoe", USER, "dept"));
    assertEquals(list(list("dept", "support"), list("badge", "")), admin.listExtensionsForUser("jdoe", USER));
    admin.delUserExtension("jdoe", USER, "badge");
    assertEquals(list(list("dept", "support")), admin.listExtensionsForUser("jdoe", USER));
    assertRefused("a deleted extension", () -> admin.getUserExtension("jdoe", USER, "badge"));
    // A user with no extensions yields an empty list.
    assertEquals(list(), admin.listExtensionsForUser("jroe", USER));
  }
}
