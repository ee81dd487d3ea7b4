/*
 * Tests server-side pools and the Pool, LogPool and TokenDeploymentPool classes, with users jdoe
 * and jroe added before each test. A pool is registered on the server to get an identifier, filled
 * by dynamicSelect or deployToken with one line per record, read through getPoolStatus,
 * getPoolData or a Pool built on that identifier, and finally closed or destroyed. Other tests
 * cover where a local Pool keeps its characters, in memory or in a temporary file. They also cover
 * how TokenDeploymentPool reports each deployment as a pair of status code and text.
 */
package rsa.ace.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class PoolTest extends AdminFixture {
  private static final int USER = AceAdmin.ID_USER_ID;
  /**
   * Expected select output for the two users, one line each of login, last name and first name, 28
   * characters in all.
   */
  private static final String USERS = "jdoe,Doe,Jane\njroe,Roe,John\n";
  /**
   * Field codes go to the server as decimal strings, so the last-name field is turned into text
   * once here.
   */
  private static final String LAST = "" + UserDef.SD_FIELD_LAST;

  @Before
  public void addUsers() throws Exception {
    admin.addUser("Jane", "Doe", "jdoe", "/bin/sh");
    admin.addUser("John", "Roe", "jroe", "/bin/sh");
  }

  @Test
  public void registersPoolsAndReadsTheirData() throws Exception {
    String id = admin.registerPool(Pool.REGISTER_WRITE);
    // A second registration, here for reading in ASCII mode, is expected to get a different
    // identifier.
    assertNotEquals(id, admin.registerPool(Pool.REGISTER_READ, Pool.ASCII));
    // A new pool reports two zeros. After the select, the second value equals USERS.length(),
    // which is 14 + 14 = 28.
    assertEquals(list("0", "0"), admin.getPoolStatus(id));
    admin.dynamicSelect(id, 0, 0, LAST, "0", "", "");
    assertEquals(list("0", "" + USERS.length()), admin.getPoolStatus(id));
    // Built without an admin, this Pool does not load itself, and getPoolData fills it from the
    // identifier afterwards.
    Pool plain = new Pool(null, Pool.TRANSIENT, id);
    admin.getPoolData(plain, 0, 0);
    assertEquals(USERS, plain.toString());
    // Registering with an existing identifier is expected to return that same identifier and raise
    // the first status value to 1. closePool(1, id) then leaves the data readable, while
    // closePool(0, id) destroys the pool.
    assertEquals(id, admin.registerPool(2, Pool.BINARY, id));
    assertEquals("1", admin.getPoolStatus(id).get(0));
    admin.closePool(1, id);
    assertEquals(USERS, new Pool(admin, Pool.TRANSIENT, id).toString());
    admin.closePool(0, id);
    assertRefused("a destroyed pool", () -> admin.getPoolStatus(id));
  }

  @Test
  public void decodesEncodedDataAndCutsItToThePoolSize() throws Exception {
    StringBuilder expected = new StringBuilder();
    for (int i = 10; i < 60; i++) {
      admin.addUser("Firsts", "Last", "user" + i, "");
      expected.append("user" + i + ",Last,Firsts\n");
    }
    String id = admin.registerPool(Pool.REGISTER_WRITE);
    // With fifty users named Last, the pool is expected to come back in BINARY mode, yet its text
    // must decode to exactly those fifty lines and nothing more.
    admin.dynamicSelect(id, 0, 0, LAST, "0", "Last", "");
    Pool pool = new Pool(admin, Pool.TRANSIENT, id);
    assertEquals(Pool.BINARY, pool.getMode());
    assertEquals(expected.toString(), pool.toString());
  }

  @Test
  public void selectsTokensUpToTheCount() throws Exception {
    admin.assignToken("100002", "jdoe", USER);
    String id = admin.registerPool(Pool.REGISTER_WRITE);
    // Token lines carry the 12-digit serial and the assigned login, which is empty for 100001
    // because only 100002 is assigned here. A count of 2 stops after two tokens.
    admin.dynamicSelect(id, 1, 2, "" + TokenDef.SD_FIELD_ASSIGMENT, "" + TokenDef.SD_FILTER_ALL_TYPE, "", "");
    assertEquals("000000100001,\n000000100002,jdoe\n", new Pool(admin, Pool.PERSISTENT, id).toString());
    assertRefused("an unknown pool", () -> admin.dynamicSelect("nopool", 0, 0, LAST, "0", "", ""));
  }

  @Test
  public void reloadsAndDestroysServerPools() throws Exception {
    String id = admin.registerPool(Pool.REGISTER_WRITE);
    // A count of 1 keeps only the first matching user.
    admin.dynamicSelect(id, 0, 1, LAST, "0", "", "");
    Pool pool = new Pool(admin, Pool.PERSISTENT, id);
    assertEquals("jdoe,Doe,Jane\n", pool.toString());
    // A second select into the same identifier changes the server data, and the local pool shows
    // the change only after reloadPoolData.
    admin.dynamicSelect(id, 0, 0, LAST, "0", "R", "");
    pool.reloadPoolData(admin);
    assertEquals(USERS, pool.toString());
    // initLogPool registers a second server pool. destroy is expected to remove both it and the
    // data pool, after which a reload reports that the pool was destroyed.
    pool.initLogPool(admin);
    String logId = pool.getLogPool().getPoolIdentifier();
    pool.destroy(admin);
    assertRefused("a destroyed pool", () -> admin.getPoolStatus(id));
    assertRefused("a destroyed log pool", () -> admin.getPoolStatus(logId));
    try {
      pool.reloadPoolData(admin);
      fail("a destroyed pool must not load");
    } catch (AceAdminException e) {
      assertTrue(e.getErrString().toString().startsWith("Pool destroyed on ACE/Server."));
    }
  }

  @Test
  public void persistentPoolsMoveToATemporaryFileAndTransientOnesStayInMemory() throws Exception {
    char[] kilobyte = new char[1024];
    Arrays.fill(kilobyte, 'x');
    String all = "abc" + new String(kilobyte);
    Pool persistent = new Pool(admin);
    // With a limit of 1, "abc" stays in memory, but appending the kilobyte moves the whole
    // content, earlier characters first, into a temporary file written as US-ASCII.
    persistent.setMaxMemoryUsage(1);
    persistent.append("abc");
    assertNull(persistent.getFile());
    persistent.append(kilobyte);
    File file = persistent.getFile();
    assertNotNull(file);
    assertEquals(all, new String(Files.readAllBytes(file.toPath()), "US-ASCII"));
    persistent.append("def");
    assertEquals(all + "def", persistent.toString());
    assertArrayEquals((all + "def").toCharArray(), persistent.toCharArray());
    // reading the file leaves no file open
    int open = new File("/proc/self/fd").list().length;
    persistent.toString();
    assertEquals(open, new File("/proc/self/fd").list().length);
    char[] start = new char[3];
    try (Reader reader = persistent.getReader()) {
      assertEquals(3, reader.read(start));
    }
    assertEquals("abc", new String(start));
    // clear empties the data and also deletes the temporary file.
    persistent.clear();
    assertNull(persistent.getFile());
    assertFalse(file.exists());
    assertEquals("", persistent.toString());

    // A TRANSIENT pool keeps all 2048 characters in memory despite the same limit.
    Pool inMemory = new Pool(admin, Pool.TRANSIENT);
    inMemory.setMaxMemoryUsage(1);
    inMemory.append(kilobyte);
    inMemory.append(kilobyte);
    assertNull(inMemory.getFile());
    assertEquals(2048, inMemory.toCharArray().length);
  }

  @Test
  public void logPoolsAreRegisteredAndRefuseWrites() throws Exception {
    Pool pool = new Pool(admin);
    pool.initLogPool(admin);
    LogPool log = (LogPool) pool.getLogPool();
    assertEquals(list("0", "0"), admin.getPoolStatus(log.getPoolIdentifier()));
    assertRefused("a string", () -> log.append("x"));
    assertRefused("bytes", () -> log.append(new byte[1]));
    assertRefused("part of bytes", () -> log.append(new byte[2], 0, 1));
  }

  @Test
  public void deploysTokensThroughAceAdmin() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    String data = admin.registerPool(Pool.REGISTER_WRITE);
    String log = admin.registerPool(Pool.REGISTER_WRITE);
    // Deploying a token assigned to jdoe writes serial, login and options into the data pool. The
    // unassigned 100002 fails with DEPLOY_INCOMPLETE, and an unknown serial fails with EMPTY_SET.
    admin.deployToken(0, "000000100001", "", "opts", data, log, "");
    assertEquals("000000100001,jdoe,opts\n", new Pool(admin, Pool.TRANSIENT, data).toString());
    int[][] failures = {{2, TokenDeploymentPool.DEPLOY_INCOMPLETE}, {999999, TokenDeploymentPool.EMPTY_SET}};
    for (int[] failure : failures) {
      try {
        // The offset is added to 100000 and padded, so 2 gives 000000100002 and 999999 gives
        // 000001099999.
        admin.deployToken(0, AceUtils.padSerialNum("" + (100000 + failure[0])), "", "", data, log, "");
        fail();
      } catch (AceAdminException e) {
        assertEquals(failure[1], e.getErrCode());
      }
    }
    try {
      // Deploying into an unknown data pool fails with DEPLOY_FAILURE.
      admin.deployToken(1, "0", "0", "", "nopool", log, "");
      fail();
    } catch (AceAdminException e) {
      assertEquals(TokenDeploymentPool.DEPLOY_FAILURE, e.getErrCode());
    }
  }

  @Test
  public void deploysOneToken() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    TokenDeploymentPool pool = new TokenDeploymentPool();
    Vector result = new Vector();
    pool.deployToken(admin, 100001, result);
    // A successful deployment puts the pair SUCCESS and empty text into the result vector. A
    // failed one leaves the pool text unchanged.
    assertEquals(list(TokenDeploymentPool.SUCCESS, ""), result);
    assertEquals("000000100001,jdoe,\n", pool.toString());
    Vector incomplete = new Vector();
    pool.deployToken(admin, 100002, "opts", incomplete);
    assertEquals(TokenDeploymentPool.DEPLOY_INCOMPLETE, incomplete.get(0));
    assertEquals("000000100001,jdoe,\n", pool.toString());
  }

  @Test
  public void deploysAllUndeployedTokensOnce() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.assignToken("100002", "jroe", USER);
    TokenDeploymentPool pool = new TokenDeploymentPool(Pool.PERSISTENT);
    Vector first = new Vector();
    pool.deployAllTokens(admin, first);
    assertEquals(list(TokenDeploymentPool.SUCCESS, ""), first);
    assertEquals("000000100001,jdoe,\n000000100002,jroe,\n", pool.toString());
    // The log pool records the deployments, here the one of 100002 to jroe.
    assertTrue(pool.getLogPool().toString().contains("Token 000000100002 deployed to jroe"));
    Vector second = new Vector();
    pool.deployAllTokens(admin, "again", second);
    // A second run finds no undeployed tokens and reports EMPTY_SET, still as a two-item result.
    assertEquals(TokenDeploymentPool.EMPTY_SET, second.get(0));
    assertEquals(2, second.size());
  }

  @Test
  public void deploysTheTokensOfOneUser() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.assignToken("100002", "jroe", USER);
    admin.assignToken("100003", "jdoe", USER);
    TokenDeploymentPool pool = new TokenDeploymentPool();
    Vector result = new Vector();
    pool.deployTokens(admin, "jdoe", result);
    assertEquals(list(TokenDeploymentPool.SUCCESS, ""), result);
    assertEquals("000000100001,jdoe,\n000000100003,jdoe,\n", pool.toString());
  }

  @Test
  public void deploysRangesOfSerialsAndLogins() throws Exception {
    admin.assignToken("100001", "jdoe", USER);
    admin.assignToken("100002", "jdoe", USER);
    admin.assignToken("100003", "jroe", USER);
    // Start and end entries pair by index: serials 100001 to 100002, login jroe to jroe, and
    // 100005 alone, which is unassigned and so comes back DEPLOY_INCOMPLETE.
    Vector start = new Vector(Arrays.asList(100001, "jroe", 100005));
    Vector end = new Vector(Arrays.asList(100002, "jroe", 100005));
    Vector results = new Vector();
    TokenDeploymentPool pool = new TokenDeploymentPool();
    pool.deployTokens(admin, start, end, results);
    // one result per range, then one for the closing request
    assertEquals(4, results.size());
    Object done = list(TokenDeploymentPool.SUCCESS, "");
    assertEquals(list(done, done), results.subList(0, 2));
    assertEquals(TokenDeploymentPool.DEPLOY_INCOMPLETE, ((Vector) results.get(2)).get(0));
    assertEquals(done, results.get(3));
    assertEquals("000000100001,jdoe,\n000000100002,jdoe,\n000000100003,jroe,\n", pool.toString());

    Vector users = new Vector();
    // The login bounds "a" to "jdz" take in jdoe but not jroe, so jdoe's two tokens are deployed
    // again with the option opt.
    pool.deployTokens(admin, new Vector(Arrays.asList("a")), new Vector(Arrays.asList("jdz")), "opt", users);
    assertEquals(list(done, done), users);
    assertTrue(pool.toString().endsWith("000000100001,jdoe,opt\n000000100002,jdoe,opt\n"));
    try {
      // Vectors of unequal size raise IllegalArgumentException and add nothing to the results.
      pool.deployTokens(admin, start, new Vector(), results);
      fail("ranges of unequal sizes must be refused");
    } catch (IllegalArgumentException e) {
      assertEquals(4, results.size());
    }
  }
}
