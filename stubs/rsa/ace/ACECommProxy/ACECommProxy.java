// Stand-in for the client library's connection and the server behind it, not the real ones: it keeps
// the server's records in memory, one set per object, and computes every answer from those records
// and the request (see README and ../shared/STAND-IN.md).
package rsa.ace.ACECommProxy;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ACECommProxy {
  private static final String VERSION = "stand-in 1.0";
  private static final String API_REVISION = "1";
  private static final long DAY = 24L * 60 * 60 * 1000;
  // characters of pool data answered at a time, a whole number of 3-byte groups
  private static final int PIECE = 768;
  private static final String DIGITS = "0123456789";
  private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

  // error types
  private static final int COMMAND = 2;
  private static final int COMMUNICATION = 5;
  // error codes, one per kind of refusal
  private static final int UNKNOWN_COMMAND = 1;
  private static final int NO_USER = 2;
  private static final int NO_TOKEN = 3;
  private static final int EXISTS = 4;
  private static final int NO_GROUP = 5;
  private static final int ASSIGNED = 6;
  private static final int NOT_ASSIGNED = 7;
  private static final int TOO_MANY_TOKENS = 8;
  private static final int NO_EXTENSION = 9;
  private static final int NO_ADMIN = 10;
  private static final int NO_TASK_LIST = 11;
  private static final int NO_POOL = 12;
  private static final int BAD_ARGUMENT = 13;
  private static final int NO_LOGIN = 14;
  private static final int NOT_MEMBER = 15;
  private static final int CLOSED = 16;
  private static final int ACCESS_DENIED = 17;
  private static final int USERPIN = 3;

  private static class User {
    int num;
    String last, first, login, shell;
    Map<String, String> ext = new LinkedHashMap<String, String>();
    List<String[]> groups = new ArrayList<String[]>(); // group, login, shell
    List<String> history = new ArrayList<String>();
  }

  private static class Token {
    String serial, type, pin, password, fixed, replaces, replacedBy;
    int digits = 6, badCodes, badPins;
    long born, expires, lastLogin, pinSet, enabledAt, lastCount;
    boolean enabled = true, newPin, nextCode, lost, deployed;
    User user;
    List<String> codes = new ArrayList<String>();
    Map<String, String> ext = new LinkedHashMap<String, String>();
    List<String> history = new ArrayList<String>();
  }

  private static class DataPool {
    int mode, read;
    StringBuilder data = new StringBuilder();
  }

  private final List<User> users = new ArrayList<User>();
  private final TreeMap<String, Token> tokens = new TreeMap<String, Token>();
  private final Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
  private final Map<String, String> admins = new HashMap<String, String>();
  private final Map<String, List<String>> taskLists = new LinkedHashMap<String, List<String>>();
  private final Map<String, DataPool> pools = new HashMap<String, DataPool>();
  private final Map<String, Iterator<String[]>> listings = new HashMap<String, Iterator<String[]>>();
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  private final Random random = new SecureRandom();
  private int userCount;
  private int poolCount;
  private User signingIn;
  private boolean closed;

  public ACECommProxy(String host, int port, boolean verbose, String encodedServer, boolean debug)
      throws ACEException, IOException {
    Calendar expiry = Calendar.getInstance();
    expiry.add(Calendar.YEAR, 3);
    for (int i = 1; i <= 10; i++) newToken(pad(String.valueOf(100000 + i)), "Standard", expiry.getTimeInMillis());
    admins.put("admin", "Realm");
    taskLists.put("Help Desk", Arrays.asList("List Users", "Enable Token", "Set PIN"));
    taskLists.put("Token Administration",
        Arrays.asList("Assign Token", "Unassign Token", "Resync Token", "Emergency Access"));
  }

  public String version() {
    return VERSION;
  }

  public void ACE_Close() {
    closed = true;
  }

  public void Login(String login) throws ACEException {
    open();
    signingIn = userByLogin(login);
  }

  public void Passcode(String passcode) throws ACEContinueLoginException, ACEAccessDeniedException,
      ACECommException, ACECmdException {
    open();
    if (signingIn == null) throw refuse(NO_LOGIN, "Passcode sent before Login");
    List<Token> own = tokensOf(signingIn);
    for (Token t : own) {
      if (t.enabled && t.newPin) throw new ACEContinueLoginException(COMMAND, USERPIN, "Token " + t.serial + " needs a new PIN");
    }
    for (Token t : own) {
      if (passcode.equals(t.password) || t.lost && (passcode.equals(t.fixed) || t.codes.remove(passcode))) {
        t.lastLogin = System.currentTimeMillis();
        return;
      }
    }
    for (Token t : own) t.badCodes++;
    throw new ACEAccessDeniedException(COMMAND, ACCESS_DENIED, "Access denied to " + signingIn.login);
  }

  public int ACE_Request(int command, String[] answers, String... a) throws ACEException {
    open();
    switch (command) {
      case 1: {
        User u = user(a[3]);
        group(a[1]);
        String login = a[0].isEmpty() ? u.login : a[0];
        u.groups.add(new String[] {a[1], login, a[2]});
        return fill(answers, note(u, null, "Login " + login + " added to group " + a[1]));
      }
      case 2: {
        if (findUser(a[2]) != null) throw refuse(EXISTS, "Login " + a[2] + " exists already");
        User u = new User();
        u.num = ++userCount;
        u.last = a[0];
        u.first = a[1];
        u.login = a[2];
        u.shell = a[3];
        users.add(u);
        return fill(answers, note(u, null, "User " + u.login + " added"));
      }
      case 3: return extension(answers, 'a', user(a[2]), null, a[0], a[1]);
      case 4: {
        Token old = assignedToken(a[0]);
        Token t = freeToken(a[1]);
        t.user = old.user;
        t.pin = "1".equals(a[2]) ? old.pin : null;
        old.replacedBy = t.serial;
        t.replaces = old.serial;
        return fill(answers, note(null, t, "Token " + t.serial + " replaces " + old.serial));
      }
      case 5: {
        User u = user(a[0]);
        Token t = freeToken(a[1]);
        if (tokensOf(u).size() >= 3) throw refuse(TOO_MANY_TOKENS, "User " + u.login + " has 3 tokens already");
        t.user = u;
        return fill(answers, note(null, t, "Token " + t.serial + " assigned to " + u.login));
      }
      case 7: {
        List<String> serials = new ArrayList<String>();
        for (Token t : tokensOf(userByLogin(a[0]))) serials.add(t.serial);
        return serials.isEmpty() ? fill(answers, "done") : fill(answers, serials.toArray(new String[0]));
      }
      case 8: {
        Token t = token(a[0]);
        if (t.replacedBy != null) return fill(answers, "Token " + t.serial + " is the original, replaced by " + t.replacedBy);
        if (t.replaces != null) return fill(answers, "Token " + t.serial + " is the replacement of " + t.replaces);
        return fill(answers, "Token not in pair");
      }
      case 9:
      case 11: {
        Token t = token(a[0]);
        t.enabled = command == 11;
        if (t.enabled) t.enabledAt = System.currentTimeMillis();
        return fill(answers, note(null, t, "Token " + t.serial + (t.enabled ? " enabled" : " disabled")));
      }
      case 10: {
        User u = user(a[0]);
        for (Token t : tokensOf(u)) unassign(t);
        users.remove(u);
        if (signingIn == u) signingIn = null;
        return fill(answers, "User " + u.login + " deleted");
      }
      case 12: {
        Token t = token(a[0]);
        t.badCodes = 0;
        t.badPins = 0;
        t.nextCode = false;
        return fill(answers, note(null, t, "Token " + t.serial + " reset"));
      }
      case 15: return fill(answers, info(user(a[0])));
      case 16: return listing(answers, command, a, user(a[2]).groups);
      case 18:
      case 55: {
        List<String[]> found = new ArrayList<String[]>();
        int field = num(a[2]);
        int type = num(a[3]);
        if (command == 18) {
          for (User u : users) if (userMatches(u, field, type, a[4])) found.add(new String[] {u.login});
        } else {
          for (Token t : tokens.values()) if (tokenMatches(t, field, type, a[4])) found.add(new String[] {t.serial});
        }
        int start = Math.min(num(a[0]), found.size());
        int max = num(a[1]);
        return listing(answers, command, a, found.subList(start, max == 0 ? found.size() : Math.min(found.size(), start + max)));
      }
      case 19: {
        User u = user(a[4]);
        if (!a[0].isEmpty()) u.last = a[0];
        if (!a[1].isEmpty()) u.first = a[1];
        if (!a[2].isEmpty()) u.login = a[2];
        if (!a[3].isEmpty()) u.shell = a[3];
        note(u, null, "User " + u.login + " updated");
        return fill(answers, info(u));
      }
      case 20: return fill(answers, info(token(a[0])));
      case 21: {
        Token t = token(a[1]);
        if ("-".equals(a[0])) {
          t.pin = null;
        } else {
          t.pin = a[0];
          t.newPin = false;
          t.pinSet = System.currentTimeMillis();
        }
        note(null, t, "PIN of token " + t.serial + (t.pin == null ? " cleared" : " set"));
        return fill(answers, "SetPIN succeeded");
      }
      case 22: {
        Token t = token(a[0]);
        t.pin = null;
        t.newPin = true;
        return fill(answers, note(null, t, "Token " + t.serial + " in new-PIN mode"));
      }
      case 23: return extension(answers, 's', user(a[2]), null, a[0], a[1]);
      case 24: return extension(answers, 'g', user(a[1]), null, a[0], null);
      case 25: return extension(answers, 'g', null, token(a[1]), a[0], null);
      case 30: {
        List<String> lines = a[3].startsWith("-") ? user(a[3]).history : token(a[3]).history;
        int days = a[2].isEmpty() ? 0 : num(a[2]);
        String since = dateFormat.format(new Date(System.currentTimeMillis() - days * DAY));
        List<String[]> found = new ArrayList<String[]>();
        for (String line : lines) if (days == 0 || line.compareTo(since) >= 0) found.add(new String[] {line});
        return listing(answers, command, a, found);
      }
      case 31: {
        Token t = token(a[2]);
        checkCode(t, a[0]);
        if ("-".equals(a[1])) {
          t.nextCode = true;
          return fill(answers, note(null, t, "Token " + t.serial + " needs the next code"));
        }
        checkCode(t, a[1]);
        t.nextCode = false;
        t.badCodes = 0;
        t.badPins = 0;
        t.lastCount = System.currentTimeMillis();
        return fill(answers, note(null, t, "Token " + t.serial + " resynchronized"));
      }
      case 32: return extension(answers, 'a', null, token(a[2]), a[0], a[1]);
      case 37: return fill(answers, API_REVISION, VERSION);
      case 38: {
        if (groups.containsKey(a[0])) throw refuse(EXISTS, "Group " + a[0] + " exists already");
        groups.put(a[0], new LinkedHashMap<String, String>());
        return fill(answers, "Group " + a[0] + " added");
      }
      case 39: {
        group(a[2]).put(a[0], a[1]);
        return fill(answers, "Extension " + a[0] + " added to group " + a[2]);
      }
      case 40: {
        User u = user(a[0]);
        long expires = System.currentTimeMillis() + num(a[1]) * DAY;
        Token t = newToken(pad(String.valueOf(Long.parseLong(tokens.lastKey()) + 1)), "Password", expires);
        t.password = random(8, LETTERS);
        t.digits = 8;
        t.user = u;
        note(null, t, "Password token " + t.serial + " given to " + u.login);
        return fill(answers, t.serial, t.password, date(expires));
      }
      case 41: {
        Token t;
        if (a[0].startsWith("-")) {
          List<Token> own = tokensOf(user(a[0]));
          int member = num(a[1]);
          if (member < 0 || member >= own.size()) throw refuse(NO_TOKEN, "User " + a[0] + " has no token " + member);
          t = own.get(member);
        } else {
          t = assignedToken(a[0]);
        }
        unassign(t);
        return fill(answers, "Token " + t.serial + " unassigned");
      }
      case 42: return extension(answers, 's', null, token(a[2]), a[0], a[1]);
      case 43: return extensions(answers, command, a, token(a[2]).ext);
      case 44: return extensions(answers, command, a, user(a[2]).ext);
      case 45: return extension(answers, 'd', null, token(a[1]), a[0], null);
      case 46: return extension(answers, 'd', user(a[1]), null, a[0], null);
      case 47: {
        String level = admins.get(a[0]);
        if (level == null) throw refuse(NO_ADMIN, "No administrator " + a[0]);
        return fill(answers, a[0], level);
      }
      case 48: return fill(answers, taskLists.keySet().toArray(new String[0]));
      case 49: {
        List<String> tasks = taskLists.get(a[2]);
        if (tasks == null) throw refuse(NO_TASK_LIST, "No task list " + a[2]);
        List<String[]> found = new ArrayList<String[]>();
        for (String task : tasks) found.add(new String[] {task});
        return listing(answers, command, a, found);
      }
      case 50: {
        Token t = assignedToken(a[0]);
        int count = num(a[1]);
        int length = num(a[2]);
        t.lost = true;
        t.fixed = null;
        t.codes.clear();
        for (int i = 0; i < count; i++) t.codes.add(random(length, DIGITS));
        note(null, t, "Token " + t.serial + " in lost mode with " + count + " codes");
        return fill(answers, t.codes.toArray(new String[0]));
      }
      case 51: {
        Token t = token(a[0]);
        t.lost = true;
        t.codes.clear();
        t.fixed = random(8, LETTERS);
        note(null, t, "Token " + t.serial + " in lost mode with a fixed password");
        return fill(answers, t.fixed);
      }
      case 52: {
        Token t = token(a[0]);
        t.lost = false;
        t.codes.clear();
        t.fixed = null;
        return fill(answers, note(null, t, "Token " + t.serial + " out of lost mode"));
      }
      case 53: return fill(answers, token(a[0]).lost ? "TRUE" : "FALSE");
      case 56: {
        group(a[2]);
        List<String[]> found = new ArrayList<String[]>();
        for (User u : users) {
          for (String[] m : u.groups) if (m[0].equals(a[2])) found.add(new String[] {m[1], u.last, u.first});
        }
        return listing(answers, command, a, found);
      }
      case 58: {
        User u = user(a[0]);
        int type = num(a[1]);
        if (type < 0 || type > 7) throw refuse(BAD_ARGUMENT, "Unknown setting type " + type);
        // the stand-in's users have no LDAP source, remote alias or profile name
        int extras = type == 0 ? 0 : type == 4 ? 3 : 1;
        String[] out = Arrays.copyOf(type >= 5 ? new String[0] : info(u), (type >= 5 ? 0 : 12) + extras);
        Arrays.fill(out, out.length - extras, out.length, "");
        return fill(answers, out);
      }
      case 62: {
        int direction = num(a[0]);
        if (direction == 0 || direction == 1) {
          DataPool p = new DataPool();
          p.mode = num(a[1]);
          String id = "pool" + ++poolCount;
          pools.put(id, p);
          return fill(answers, id);
        }
        if (direction != 2 && direction != 3) throw refuse(BAD_ARGUMENT, "Unknown pool direction " + direction);
        DataPool p = pool(a[2]);
        p.mode = num(a[1]);
        p.read = 0;
        return fill(answers, a[2]);
      }
      case 63: {
        pool(a[1]);
        if ("0".equals(a[0])) pools.remove(a[1]);
        return fill(answers, "Pool " + a[1] + ("0".equals(a[0]) ? " destroyed" : " closed"));
      }
      case 64: {
        DataPool p = pool(a[0]);
        return fill(answers, p.mode + " " + p.data.length());
      }
      case 65: {
        DataPool p = pool(a[0]);
        String piece = p.data.substring(p.read, Math.min(p.data.length(), p.read + PIECE));
        p.read += piece.length();
        return fill(answers, p.mode == 1 ? encode(piece) : piece);
      }
      case 66: {
        DataPool p = pools.get(a[0]);
        if (p == null) return fill(answers, "1");
        int type = num(a[1]);
        int count = num(a[2]);
        int field = num(a[3]);
        int match = num(a[4]);
        List<String> lines = new ArrayList<String>();
        if (type == 0) {
          for (User u : users) if (userMatches(u, field, match, a[5])) lines.add(u.login + "," + u.last + "," + u.first);
        } else if (type == 1) {
          for (Token t : tokens.values()) {
            if (tokenMatches(t, field, match, a[5])) lines.add(t.serial + "," + (t.user == null ? "" : t.user.login));
          }
        } else {
          throw refuse(BAD_ARGUMENT, "Unknown id type " + type);
        }
        for (String line : count == 0 ? lines : lines.subList(0, Math.min(count, lines.size()))) p.data.append(line).append('\n');
        return fill(answers, "0");
      }
      case 67: return deploy(answers, a);
      case 68: {
        group(a[0]);
        boolean removed = false;
        for (User u : users) {
          for (Iterator<String[]> it = u.groups.iterator(); it.hasNext();) {
            String[] m = it.next();
            if (m[0].equals(a[0]) && m[1].equals(a[1])) {
              it.remove();
              removed = true;
              note(u, null, "Login " + a[1] + " removed from group " + a[0]);
            }
          }
        }
        if (!removed) throw refuse(NOT_MEMBER, "Login " + a[1] + " is not in group " + a[0]);
        return fill(answers, "Login " + a[1] + " removed from group " + a[0]);
      }
      default:
        throw refuse(UNKNOWN_COMMAND, "Unknown command " + command);
    }
  }

  // range, start, end, options, data pool id, log pool id, close flag
  private int deploy(String[] answers, String[] a) throws ACEException {
    if ("-c".equals(a[6])) return fill(answers, "0");
    DataPool data = pools.get(a[4]);
    DataPool log = pools.get(a[5]);
    if (data == null || log == null) return fill(answers, "1");
    int range = num(a[0]);
    if (range < 0 || range > 4) throw refuse(BAD_ARGUMENT, "Unknown deployment range " + range);
    String start = range >= 3 ? a[1].replaceFirst("^-", "") : pad(a[1]);
    String end = range == 2 ? pad(a[2]) : a[2];
    List<Token> found = new ArrayList<Token>();
    for (Token t : tokens.values()) {
      String login = t.user == null ? null : t.user.login;
      if (range == 0 && t.serial.equals(start)
          || range == 1 && login != null && !t.deployed
          || range == 2 && t.serial.compareTo(start) >= 0 && t.serial.compareTo(end) <= 0
          || range == 3 && start.equals(login)
          || range == 4 && login != null && login.compareTo(start) >= 0 && login.compareTo(end) <= 0) {
        found.add(t);
      }
    }
    int deployed = 0;
    for (Token t : found) {
      if (t.user == null) {
        log.data.append("Token " + t.serial + " is not assigned: not deployed\n");
        continue;
      }
      t.deployed = true;
      deployed++;
      data.data.append(t.serial + "," + t.user.login + "," + a[3] + "\n");
      log.data.append(note(null, t, "Token " + t.serial + " deployed to " + t.user.login) + "\n");
    }
    return fill(answers, found.isEmpty() ? "2" : deployed == found.size() ? "0" : "3");
  }

  private void open() throws ACECommException {
    if (closed) throw new ACECommException(COMMUNICATION, CLOSED, "The connection is closed");
  }

  private static ACECmdException refuse(int code, String message) {
    return new ACECmdException(COMMAND, code, message);
  }

  // copies as many values as the answers hold and says how many
  private static int fill(String[] answers, String... values) {
    int n = Math.min(answers.length, values.length);
    System.arraycopy(values, 0, answers, 0, n);
    return n;
  }

  // answers the next entry of the listing these arguments started, then the end marker
  private int listing(String[] answers, int command, String[] args, List<String[]> entries) {
    StringBuilder key = new StringBuilder().append(command);
    for (String arg : args) key.append('\u0000').append(arg);
    Iterator<String[]> it = listings.get(key.toString());
    if (it == null) {
      it = new ArrayList<String[]>(entries).iterator();
      listings.put(key.toString(), it);
    }
    if (it.hasNext()) return fill(answers, it.next());
    listings.remove(key.toString());
    return fill(answers, "");
  }

  // adds a history line to the token and its user, or to the user alone; gives back what was done
  private String note(User u, Token t, String what) {
    Date now = new Date();
    String line = dateFormat.format(now) + " " + timeFormat.format(now) + " " + what;
    if (t != null) {
      t.history.add(line);
      u = t.user;
    }
    if (u != null) u.history.add(line);
    return what;
  }

  // op: a adds a new one, s adds or replaces, g gets, d deletes
  private int extension(String[] answers, char op, User u, Token t, String name, String data) throws ACECmdException {
    Map<String, String> ext = t == null ? u.ext : t.ext;
    String what = "extension " + name + " of " + (t == null ? "user " + u.login : "token " + t.serial);
    if (op == 'a' && ext.containsKey(name)) throw refuse(EXISTS, "The " + what + " exists already");
    if ((op == 'g' || op == 'd') && !ext.containsKey(name)) throw refuse(NO_EXTENSION, "No " + what);
    if (op == 'g') return fill(answers, ext.get(name));
    if (op == 'd') {
      ext.remove(name);
      return fill(answers, note(u, t, "Deleted " + what));
    }
    ext.put(name, data);
    return fill(answers, note(u, t, "Set " + what));
  }

  private int extensions(String[] answers, int command, String[] a, Map<String, String> ext) {
    List<String[]> found = new ArrayList<String[]>();
    for (Map.Entry<String, String> e : ext.entrySet()) found.add(new String[] {e.getKey(), e.getValue()});
    return listing(answers, command, a, found);
  }

  private Token newToken(String serial, String type, long expires) {
    Token t = new Token();
    t.serial = serial;
    t.type = type;
    t.born = System.currentTimeMillis();
    t.enabledAt = t.born;
    t.lastCount = t.born;
    t.expires = expires;
    tokens.put(serial, t);
    return t;
  }

  private void unassign(Token t) {
    note(null, t, "Token " + t.serial + " unassigned");
    t.user = null;
    if (t.password != null) tokens.remove(t.serial);
  }

  private User findUser(String login) {
    for (User u : users) if (u.login.equals(login)) return u;
    return null;
  }

  private User userByLogin(String login) throws ACECmdException {
    User u = findUser(login.replaceFirst("^-", ""));
    if (u == null) throw refuse(NO_USER, "No user with login " + login);
    return u;
  }

  // a user by "-login", or the user a token serial is assigned to
  private User user(String id) throws ACECmdException {
    return id.startsWith("-") ? userByLogin(id) : assignedToken(id).user;
  }

  private Token token(String serial) throws ACECmdException {
    Token t = tokens.get(pad(serial));
    if (t == null) throw refuse(NO_TOKEN, "No token " + serial);
    return t;
  }

  private Token assignedToken(String serial) throws ACECmdException {
    Token t = token(serial);
    if (t.user == null) throw refuse(NOT_ASSIGNED, "Token " + t.serial + " is not assigned");
    return t;
  }

  private Token freeToken(String serial) throws ACECmdException {
    Token t = token(serial);
    if (t.user != null) throw refuse(ASSIGNED, "Token " + t.serial + " is assigned already");
    return t;
  }

  private List<Token> tokensOf(User u) {
    List<Token> own = new ArrayList<Token>();
    for (Token t : tokens.values()) if (t.user == u) own.add(t);
    return own;
  }

  private Map<String, String> group(String name) throws ACECmdException {
    Map<String, String> group = groups.get(name);
    if (group == null) throw refuse(NO_GROUP, "No group " + name);
    return group;
  }

  private DataPool pool(String id) throws ACECmdException {
    DataPool p = pools.get(id);
    if (p == null) throw refuse(NO_POOL, "No pool " + id);
    return p;
  }

  private boolean userMatches(User u, int field, int type, String value) throws ACECmdException {
    switch (field) {
      case 1: return begins(u.last, value);
      case 2: return begins(u.first, value);
      case 3: return begins(u.login, value);
      case 4: return begins(u.shell, value);
      case 5: return yesNo(type, true); // all local
      case 6: return yesNo(type, false); // none temporary
      case 7: return yesNo(type, !tokensOf(u).isEmpty());
      default: throw refuse(BAD_ARGUMENT, "Unknown user field " + field);
    }
  }

  private boolean tokenMatches(Token t, int field, int type, String value) throws ACECmdException {
    boolean assigned = t.user != null;
    switch (field) {
      case 1: return type == 3 || yesNo(type, assigned);
      case 2: return begins(t.type, value);
      case 3:
        if (type == 1) return t.replaces == null;
        if (type == 2) return t.replaces != null;
        if (type == 3) return t.replacedBy != null;
        break;
      case 4:
        if (type < 1 || type > 6) break;
        long now = System.currentTimeMillis();
        boolean hit = type <= 2 ? t.expires < now : t.expires >= now && t.expires <= now + num(value) * DAY;
        return hit && (type % 2 == 1 || assigned);
      case 5:
        switch (type) {
          case 1: return assigned && !t.enabled;
          case 2: return assigned && t.enabled;
          case 3: return t.pin == null;
          case 4: return t.newPin;
          case 5: return t.nextCode;
          case 6: return t.lost;
          default: break;
        }
        break;
      case 6: return t.ext.containsKey(value);
      default: throw refuse(BAD_ARGUMENT, "Unknown token field " + field);
    }
    throw refuse(BAD_ARGUMENT, "Match type " + type + " is not served for token field " + field);
  }

  private static boolean yesNo(int type, boolean fact) throws ACECmdException {
    if (type != 1 && type != 2) throw refuse(BAD_ARGUMENT, "Unknown match type " + type);
    return fact == (type == 1);
  }

  private static boolean begins(String s, String prefix) {
    return s.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  private void checkCode(Token t, String code) throws ACECmdException {
    if (!code.matches("[0-9]{" + t.digits + "}")) {
      throw refuse(BAD_ARGUMENT, "A code of token " + t.serial + " has " + t.digits + " digits");
    }
  }

  private static int num(String s) throws ACECmdException {
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      throw refuse(BAD_ARGUMENT, "Not a number: " + s);
    }
  }

  private static String pad(String serial) {
    return serial.length() >= 12 ? serial : "000000000000".substring(serial.length()) + serial;
  }

  private String random(int length, String alphabet) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
    return sb.toString();
  }

  private String[] info(User u) {
    return new String[] {String.valueOf(u.num), u.last, u.first, u.login, "Yes", "No", u.shell, "No", "", "", "", ""};
  }

  private String[] info(Token t) {
    return new String[] {t.serial, flag(t.pin == null), String.valueOf(t.digits), "60", date(t.born), time(t.born),
        date(t.expires), time(t.expires), date(t.lastLogin), time(t.lastLogin), t.type, "No", flag(t.enabled),
        flag(t.newPin), t.user == null ? "" : String.valueOf(t.user.num), flag(t.nextCode),
        String.valueOf(t.badCodes), String.valueOf(t.badPins), date(t.pinSet), time(t.pinSet), date(t.enabledAt),
        time(t.enabledAt), date(t.lastCount), time(t.lastCount)};
  }

  private static String flag(boolean b) {
    return b ? "Yes" : "No";
  }

  private String date(long millis) {
    return millis == 0 ? "" : dateFormat.format(new Date(millis));
  }

  private String time(long millis) {
    return millis == 0 ? "" : timeFormat.format(new Date(millis));
  }

  // every 3 bytes (zero-padded) as 4 characters of 6 bits plus 33
  private static String encode(String plain) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < plain.length(); i += 3) {
      int b0 = plain.charAt(i) & 255;
      int b1 = i + 1 < plain.length() ? plain.charAt(i + 1) & 255 : 0;
      int b2 = i + 2 < plain.length() ? plain.charAt(i + 2) & 255 : 0;
      out.append((char) (33 + (b0 >> 2))).append((char) (33 + ((b0 & 3) << 4 | b1 >> 4)))
          .append((char) (33 + ((b1 & 15) << 2 | b2 >> 6))).append((char) (33 + (b2 & 63)));
    }
    return out.toString();
  }
}
