package rsa.ace.admin;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Holds the data of a pool registered on the ACE/Server.
 * Pool provides methods for the registration, loading, and maintenance of pools.
 * As a persistent pool grows past a set size (10k by default) it switches
 * from storing data in memory to a temporary file.
 */
public class Pool {
  // registration calls
  public static final int REGISTER_READ = 0;
  /**
   * Registration codes 0 to 3 are passed to connection.registerPool. The REREGISTER codes are used
   * when reopening an existing poolId.
   */
  public static final int REGISTER_WRITE = 1;
  private static final int REREGISTER_READ = 2;
  private static final int REREGISTER_WRITE = 3;

  // registration constants
  public static final int ASCII = 0;
  public static final int BINARY = 1;

  /**
   * Close modes passed to connection.closePool.
   */
  private static final int DESTROY_ON_SERVER = 0;
  private static final int RETAIN_ON_SERVER = 1;

  private static final int KEEP_OPEN = 0;
  private static final int CLOSE = 1;
  
  private static final int PLAINTEXT = 0;
  protected static final int HTML = 1;
  
  // state flags
  protected static final int IS_READABLE = 1;
  protected static final int IS_WRITABLE = 2;
  protected static final int IS_NEW = 4;
  protected static final int IS_OLD = 8;
  protected static final int IS_USER_LOCK = 16;
  protected static final int IS_DEMON_LOCK = 32;
  protected static final int IS_FILE_AVAILABLE = 64;
  protected static final int IS_FILE_NOTEMPTY = 128;
  protected static final int IS_BASE_64 = 256;

  // pool storage control
  private static final int DEFAULT_MAX_MEMORY_USAGE = 10; // 10k, after that data moves to disk
  private static final int MEMORY = 0;
  private static final int DISK = 1;

  // a pool can be created as Transient or Persistent.  A transient pool
  // always keeps its data in memory.
  public static final int TRANSIENT = 0;
  public static final int PERSISTENT = 1;

  // the internal type of pool
  private int statefulness;

  // the pool identifier received from the server at registration
  private String poolId;

  // if registration OK
  private boolean registrationState;

  // where the data is stored, either in memory or on disk
  private int storageLocation;

  // how much data to keep in memory, in kbytes
  private int maxMemoryUsage = DEFAULT_MAX_MEMORY_USAGE;

  // which type of re-register operation to associate
  private int reRegisterOperation = REREGISTER_READ;

  // the mode of the pool, what type of expected data (ASCII) vs. binary would be here
  private int poolMode = ASCII;

  // if the pool is destroyed, nothing is accessible
  private boolean poolDestroyed;

  // log pool, created by initLogPool
  private LogPool logPool;

    // writer used to store data while it is accessed, either a CharArray or a FileWriter
    private Writer poolStream;

    // temporary storage of data on disk
    private File tempStorageFile;

    // current status of the pool, private access control
    private boolean isOpen;

    /**
     * Creates a Persistent pool.
     */
    protected Pool() {
        // Persistent with an empty id; the server is not contacted.
        init(PERSISTENT, "");
    }

    public Pool(AceAdmin admin) throws AceAdminException, IOException{
        this(admin, PERSISTENT);
    }

  public Pool(AceAdmin admin, int statefulness) throws AceAdminException, IOException{
    this(admin, statefulness, "");
  }

  /**
   * Creates a pool of the given type and, if id is provided, retrieve matching pool from ACE/Server.
   *
   * @param poolType
   * Either TRANSIENT or PERSISTENT.
   * @param identifier
   * If this pool was already created on the ACE/Server side, pass the
   * identifier here.
   * @throws AceAdminException
   * Thrown if the retrive from the server fails for some reason.
   */
  public Pool (AceAdmin connection, int poolType, String identifier) throws AceAdminException, IOException {
    // An empty identifier or a null connection skips the server fetch, leaving an empty in-memory
    // pool.
    init(poolType, identifier);
    
    if (!identifier.equals("") && connection != null) {
      loadPoolData(connection);
    }
  }

  /**
   * Initialze this objects data members and objects
   */
  private void init(int poolType, String identifier) {
    statefulness = poolType;
    poolId = identifier;

    // Storage starts in memory. append and getReader cast poolStream to CharArrayWriter whenever
    // storageLocation is MEMORY.
    poolStream = new CharArrayWriter();
    poolDestroyed = false;
    registrationState = false;
    storageLocation = MEMORY;
    isOpen = false;
  }

  private void loadPoolData(AceAdmin connection) throws AceAdminException, IOException {
    // poolData is "empty"
    loadPoolData(connection, REGISTER_READ);
  }
  
  public void reloadPoolData(AceAdmin connection) throws AceAdminException, IOException {
    // poolData contains existing PoolData, dump it
    clear();
    // Local data is cleared first so fetched data is not appended after the old contents.
    loadPoolData(connection, REREGISTER_READ);
  }

  private void loadPoolData(AceAdmin connection, int regMode) throws AceAdminException, IOException {
    // do not permit a hit on the server
    if (poolDestroyed) throw new AceAdminException("Pool destroyed on ACE/Server.  Data inaccessable");

    // reopen the pool and fetch its data
    reopenPool(connection, BINARY);

    try {
      // Errors are rethrown as type 7 with the server's code. The finally block always closes the
      // pool; if that close throws, its exception replaces this one.
      connection.getPoolData(this, 0, 0);
    } catch (AceAdminException aae) {
      throw new AceAdminException(7, aae.getErrCode(), aae.getErrString());
    } finally {
      closePool(connection);
    }
}

  /**
   * Clears out all data associated with the pool and closes the
   * Writer holding it, but does not destroy the pool or free up
   * any registration.  A temporary file, if used, is deleted.
   * @throws IOException
   * Thrown if there is any error in closing the Writer involved with the Pool.
   */
  public void clear() throws IOException {
    // Closing a FileWriter flushes it before the temp file is deleted.
    poolStream.close();
    poolStream = new CharArrayWriter();
    if (storageLocation == DISK) {
      tempStorageFile.delete();
      tempStorageFile = null;
      storageLocation = MEMORY;
    }
  }

  /**
   * Appends given string to the pool's data source.  This is the same as calling
   * append(poolData.toCharArray());
   *
   * @throws IOException
   * Thrown if there are any problems writing out the data.
   * @throws AceAdminException
   * Thrown if there are any problems writing out the data.
   */
  public void append(String poolData) throws IOException, AceAdminException {
    append(poolData.toCharArray());
  }

  /**
   * Appends given char[] to the pool's data source.
   *
   * @throws IOException
   * Thrown if there are any problems writing out the data.
   * @throws AceAdminException
   * Thrown if there are any problems writing out the data.
   */
  public void append(char[] poolData) throws AceAdminException, IOException {
    append(poolData, 0, poolData.length);
  }

  /**
   * Appends given part of a char[] to the pool's data source.
   *
   * @throws IOException
   * Thrown if there are any problems writing out the data.
   * @throws AceAdminException
   * Thrown if there are any problems writing out the data.
   */
  public void append(char[] poolData, int offSet, int len) throws AceAdminException, IOException {
    poolStream.write(poolData, offSet, len);
    poolStream.flush();

    // only transfer to a file if needed and we're a persistent pool
    if (statefulness != TRANSIENT && storageLocation == MEMORY && ((CharArrayWriter) poolStream).size() >= maxMemoryUsage*1024) {
      dumpToFile();
    }
  }

  /**
   * Dumps the data stored in memory to a temporary file associated with the pool.
   * This method does nothing other than return if the pool is transient
   * or already stored on disk.
   *
   * @throws IOException
   * Thrown if there's an error creating the file or writing to it.
   */
  public void dumpToFile() throws AceAdminException, IOException {
    if (statefulness == TRANSIENT || storageLocation == DISK) return;

    // Must be read while storageLocation is still MEMORY, because toCharArray reads through
    // getReader.
    char[] data = toCharArray();

    // write out current data
    tempStorageFile = File.createTempFile("pool", ".tmp");
    // Removes the file at JVM exit if clear has not deleted it earlier.
    tempStorageFile.deleteOnExit();
    poolStream = new FileWriter(tempStorageFile);
    // Set before append so the re-append skips the size check; otherwise it would cast the
    // FileWriter to CharArrayWriter.
    storageLocation = DISK;
    append(data);
  }

  /**
   * If the data is stored on a file, returns the file
   * which has the pool's data written to it, otherwise returns null.
   */
  public File getFile() {
    // Null unless data has moved to disk.
    if (storageLocation != DISK) return null;

    return tempStorageFile;
  }

  /**
   * Initializes the log pool, creating it if needed, and clears its data.
   *
   * @param connection
   * An established connection to an ACE/Server
   *
   * @throws AceAdminException
   * Thrown if the log pool cannot be registered
   */
  public void initLogPool(AceAdmin connection) throws AceAdminException, IOException {
    // Created and registered on the server only once. clear drops the local data only.
    if (logPool == null) logPool = new LogPool(connection);
    logPool.clear();
  }

  protected Pool getLogPool() throws AceAdminException, IOException{
    return logPool;
  }

  /**
   * Returns a reader to the data associated with the pool.
   */
  public Reader getReader() throws IOException {
    Reader r = null;

    if (storageLocation == MEMORY) {
      r = new CharArrayReader(((CharArrayWriter) poolStream).toCharArray());
    } else {
      // append flushes after every write, so the file holds all appended data. The caller must
      // close the returned reader.
      r = new FileReader(tempStorageFile);
    }

    return r;
  }

  /**
   * Reads in 4096-char chunks. Any IOException returns "" rather than partial data.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    char[] c = new char[4096];

    try (Reader r = getReader()) {
      boolean eof = false;
      while (!eof) {
        int read = r.read(c);
        if (read > 0) {
          sb.append(c, 0, read);
        } else {
          eof = true;
        }
      }
    } catch (IOException ioe) {
      return "";
    }

    return sb.toString();
  }

  /**
   * Returns the current contents of the pool.  This may take a long time depending
   * on the size of the pool.
   *
   * @return
   * A char[] which contains the written data associated with the pool.  Note this data could
   * be very large.
   */
  public char[] toCharArray() {
    // Builds the whole content as a String first, so two full copies exist in memory briefly.
    return toString().toCharArray();
  }

  /**
   * Sets the maximum number of kbytes to store in memory before
   * switching over to a file.
   */
  public void setMaxMemoryUsage(int kBytes) {
    // Takes effect on the next append. A value at or below the current size, including 0, makes
    // the next append of a persistent pool move data to disk.
    maxMemoryUsage = kBytes;
  }

  /**
   * Switching to TRANSIENT after a dump leaves the data on disk.
   */
  public void setPersistence(int persistence) {
    statefulness = persistence;
  }

  public String getPoolIdentifier() {
    return poolId;
  }

  protected void registerPool(AceAdmin connection) throws AceAdminException {
    registerPool(connection, REGISTER_READ);
  }

  protected void registerPool(AceAdmin connection, int regMode) throws AceAdminException {
    registerPool(connection, regMode, ASCII);
  }

  /**
   * The server-assigned id replaces poolId, and an empty id is sent for a new registration.
   * REGISTER_READ makes later reopens use REREGISTER_READ; any other mode uses REREGISTER_WRITE.
   */
  protected void registerPool(AceAdmin connection, int regMode, int binFlag) throws AceAdminException {
    poolMode = binFlag;
    try {
      poolId = connection.registerPool(regMode, poolMode, "");
    } catch (AceAdminException aae) {
      throw new AceAdminException(7, aae.getErrCode(), aae.getErrString());
    }

    if (regMode == REGISTER_READ) {
      reRegisterOperation = REREGISTER_READ;
    } else {
      reRegisterOperation = REREGISTER_WRITE;
    }

    poolMode = binFlag;
    registrationState = true;
  }

  protected void reopenPool(AceAdmin connection) throws AceAdminException {
    reopenPool(connection, poolMode);
  }

  /**
   * poolMode and isOpen change only after the server accepts the reopen.
   */
  protected void reopenPool(AceAdmin connection, int newPoolMode) throws AceAdminException {
    try {
      connection.registerPool(reRegisterOperation, newPoolMode, poolId);
      poolMode = newPoolMode;
      isOpen = true;
    } catch (AceAdminException aae) {
      throw new AceAdminException(7, aae.getErrCode(), aae.getErrString());
    }
  }

  protected void closePool(AceAdmin connection) throws AceAdminException {
    closePool(connection, CLOSE);
  }

  protected void closePool(AceAdmin connection, int closeMode) throws AceAdminException {
    try {
      connection.closePool(closeMode, poolId);
      // isOpen is cleared only if the server accepts the close.
      isOpen = false;
    } catch (AceAdminException aae) {
      throw new AceAdminException(7, aae.getErrCode(), aae.getErrString());
    }
  }

  public boolean isTransient() {
    return statefulness == TRANSIENT;
  }

  public int getMaxMemory() {
    return maxMemoryUsage;
  }

  public boolean getRegistrationState() {
    return registrationState;
  }
  
  public int getMode() {
    return poolMode;
  }

  /**
   * Destroys the pool, and its log pool if any, on the ACE/Server.  Existing
   * local data is still in memory and can be accessed.
   *
   * @throws AceAdminException
   * Thrown if there's an error communicating the destruction to the server.
   */
  public void destroy(AceAdmin connection) throws AceAdminException {
    // The pool must be reopened before it can be closed with DESTROY_ON_SERVER. The log pool, if
    // any, is destroyed after this pool.
    try {
      reopenPool(connection);
      closePool(connection, DESTROY_ON_SERVER);
      poolDestroyed = true;
      if (logPool != null) logPool.destroy(connection);
    } catch (AceAdminException aae) {
      throw new AceAdminException(7, aae.getErrCode(), aae.getErrString());
    }
  }
}
