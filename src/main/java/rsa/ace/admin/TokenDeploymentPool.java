/*
 * Sends token deployment requests through AceAdmin for a single serial, for lists of serial or
 * user ranges, for one user, or for all undeployed tokens, and records each request as a code and
 * text pair in a Vector the caller supplies. Each public entry point works in the same order: set
 * up and reopen the log pool, reopen this pool if it is registered or else register it, run the
 * requests, and then in a finally block close and reload the log pool and then this pool. Every
 * request goes through the private deployToken, which pads serials, passes both pool identifiers
 * to AceAdmin, and either records error codes or rethrows them.
 */
package rsa.ace.admin;

import java.io.IOException;
import java.util.Vector;

public class TokenDeploymentPool extends Pool {
	
	/**
	 * Range type codes passed to AceAdmin.deployToken; of these, only RANGE_TOKENS and
	 * RANGE_ONE_TOKEN cause serial padding in the private deployToken.
	 */
	private static final int		RANGE_ONE_TOKEN			= 0;
	private static final int		RANGE_ALL_UNDEPLOYED	= 1;
	private static final int		RANGE_TOKENS			= 2;
	private static final int		RANGE_ONE_USER			= 3;
	private static final int		RANGE_USERS				= 4;
	
	/**
	 * Close indicators sent with each request. A single request uses the empty
	 * CLOSE_AFTER_REQUEST. A batch sends every range with CLOSE_LATER and finishes with one
	 * CLOSE_NOW request.
	 */
	private static final String		CLOSE_AFTER_REQUEST		= "";
	private static final String		CLOSE_LATER 			= "-a";
	private static final String		CLOSE_NOW				= "-c";
	
	/**
	 * Result codes. SUCCESS, EMPTY_SET and DEPLOY_INCOMPLETE are only recorded in the result
	 * Vector; any other code from an AceAdminException is recorded and then rethrown.
	 */
	public static final int			SUCCESS					= 0;
    public static final int			EMPTY_SET				= 2;
    public static final int			DEPLOY_INCOMPLETE		= 3;
    public static final int			DEPLOY_FAILURE			= 1;
    public static final int			ERR_REPORT_A_BUG		= 4;
    public static final int			NO_DB_UPDATE			= 5;

    public TokenDeploymentPool() throws AceAdminException, IOException {
        this(0);
    }

    public TokenDeploymentPool(int type) throws AceAdminException,
            IOException {
        setPersistence(type);
    }

	public void deployTokens(AceAdmin aceadmin, Vector rangeStarts, Vector rangeEnds,
			Vector result)
			throws AceAdminException, IOException {
        deployTokens(aceadmin, rangeStarts, rangeEnds, CLOSE_AFTER_REQUEST, result);
	}

	public void deployTokens(AceAdmin aceadmin, Vector rangeStarts, Vector rangeEnds,
	        String deploymentOptions, Vector result)
	        throws IllegalArgumentException, AceAdminException, IOException {
		// The size check runs before any pool is opened, so a mismatch throws without needing the
		// teardown below.
		int rangeCount = rangeStarts.size();
		if (rangeEnds.size() != rangeCount)
			throw new IllegalArgumentException(
			        "Start and end ranges must be of equal size");
		initLogPool(aceadmin);
		getLogPool().reopenPool(aceadmin);
		if (getRegistrationState())
			reopenPool(aceadmin);
		else
			registerPool(aceadmin);
		try {
			for (int range = 0; range < rangeCount; range++) {
				// Integer entries are token serial ranges, anything else is treated as users
				int rangeType = RANGE_TOKENS;
				int singleRangeType = RANGE_ONE_TOKEN;
				// The casts only classify the range. If both entries are Integer, the range is
				// treated as serials; if either cast throws ClassCastException, it is treated as
				// users. A null entry passes the cast but then throws NullPointerException at
				// toString.
				try {
					Integer startSerial = (Integer) rangeStarts.get(range);
					Integer endSerial = (Integer) rangeEnds.get(range);
				} catch (ClassCastException e) {
					rangeType = RANGE_USERS;
					singleRangeType = RANGE_ONE_USER;
				}
				String start = rangeStarts.get(range).toString();
				String end = rangeEnds.get(range).toString();
				// Equal text turns the range into its single-item type: start 1234 and end 1234
				// become RANGE_ONE_TOKEN, while "alice" to "bob" stays RANGE_USERS.
				if (start.equals(end))
					rangeType = singleRangeType;
				Vector rangeResult = new Vector();
				try {
					// Each range is sent with CLOSE_LATER. Its result vector is added in finally,
					// so result keeps one entry per attempted range even when the call throws.
					deployToken(aceadmin, rangeType, start, end, deploymentOptions, CLOSE_LATER,
					        rangeResult);
				} finally {
					result.add(rangeResult);
				}
			}
		} finally {
			// If this close request throws while an exception from the loop is already
			// propagating, Java's finally rules let the newer exception replace the earlier one.
			Vector closeResult = new Vector();
			try {
				// A last request with CLOSE_NOW always follows the ranges, even after a failure.
				// With n ranges and no exception, result ends with n + 1 result vectors.
				deployToken(aceadmin, RANGE_ONE_TOKEN, "", "", deploymentOptions,
				        CLOSE_NOW, closeResult);
			} finally {
				result.add(closeResult);
				// Teardown closes and then reloads the log pool first, and then does the same for
				// this pool; the other entry points use the same order.
				getLogPool().closePool(aceadmin);
				getLogPool().reloadPoolData(aceadmin);
				closePool(aceadmin);
				reloadPoolData(aceadmin);
			}
		}
	}

	public void deployToken(AceAdmin aceadmin, int serialNumber, Vector result) throws AceAdminException,
			IOException {
        deployToken(aceadmin, serialNumber, "", result);
	}

	public void deployToken(AceAdmin aceadmin, int serialNumber, String deploymentOptions, Vector result) throws AceAdminException,
			IOException {
		initLogPool(aceadmin);
		getLogPool().reopenPool(aceadmin);
		if (getRegistrationState())
			reopenPool(aceadmin);
		else
			registerPool(aceadmin);
		try {
		    // Sends an empty end and the empty CLOSE_AFTER_REQUEST indicator; because the type is
		    // RANGE_ONE_TOKEN, only the start is padded.
		    deployToken(aceadmin, RANGE_ONE_TOKEN, String.valueOf(serialNumber), "", deploymentOptions, "", result);
		} finally {
		    getLogPool().closePool(aceadmin);
		    getLogPool().reloadPoolData(aceadmin);
		    closePool(aceadmin);
		    reloadPoolData(aceadmin);
		}
	}

    public void deployAllTokens(AceAdmin aceadmin, Vector result) throws AceAdminException,
			IOException {
	    deployAllTokens(aceadmin, "", result);
	}
	
	public void deployAllTokens(AceAdmin aceadmin, String deploymentOptions, Vector result) throws AceAdminException,
	IOException {
		initLogPool(aceadmin);
		getLogPool().reopenPool(aceadmin);
		if (getRegistrationState())
			reopenPool(aceadmin);
		else
			registerPool(aceadmin);
		try {
		    // RANGE_ALL_UNDEPLOYED matches no padding case, so "0" and "0" are sent unchanged.
		    deployToken(aceadmin, RANGE_ALL_UNDEPLOYED, "0", "0", deploymentOptions,
		    		CLOSE_AFTER_REQUEST, result);
		} finally {
		    getLogPool().closePool(aceadmin);
		    getLogPool().reloadPoolData(aceadmin);
		    closePool(aceadmin);
		    reloadPoolData(aceadmin);
		}
	}

    public void deployTokens(AceAdmin aceadmin, String user, Vector result) throws AceAdminException,
			IOException {
        deployTokens(aceadmin, user, "", result);
    }

    public void deployTokens(AceAdmin aceadmin, String user, String deploymentOptions, Vector result) throws AceAdminException,
			IOException {
	    initLogPool(aceadmin);
		getLogPool().reopenPool(aceadmin);
		if (getRegistrationState())
			reopenPool(aceadmin);
		else
			registerPool(aceadmin);
		try {
		    // User values are never padded.
		    deployToken(aceadmin, RANGE_ONE_USER, user, "0",
		        deploymentOptions, "", result);
		} finally {
		    getLogPool().closePool(aceadmin);
		    getLogPool().reloadPoolData(aceadmin);
		    closePool(aceadmin);
		    reloadPoolData(aceadmin);
		}
	}

	private void deployToken(AceAdmin aceadmin, int rangeType, String rangeStart, String rangeEnd,
	        String deploymentOptions, String closeInd, Vector result) throws AceAdminException,
			IOException {
        AceUtils.println("Deploying token(s)");
		// RANGE_ONE_TOKEN pads only the start, and RANGE_TOKENS pads both ends; user and
		// all-undeployed types keep their values as given.
		switch (rangeType) {
		case RANGE_TOKENS:
			rangeEnd = AceUtils.padSerialNum(rangeEnd);
			// fall through: the start serial is padded as well
		case RANGE_ONE_TOKEN:
			rangeStart = AceUtils.padSerialNum(rangeStart);
			break;

		default:
			break;
		}
		try {
            aceadmin.deployToken(rangeType, rangeStart, rangeEnd, deploymentOptions,
                    getPoolIdentifier(), getLogPool().getPoolIdentifier(),
                    closeInd);
            // Both the success path and an AceAdminException append exactly two entries, an
            // Integer code followed by a String text, so the caller can read the result Vector as
            // pairs. On success the text is empty.
            result.add(Integer.valueOf(SUCCESS));
            result.add("");
        } catch (AceAdminException e) {
            // The text recorded for an error is the log pool's toString, read after the failed
            // request.
            String logText = getLogPool().toString();
            result.add(Integer.valueOf(e.getErrCode()));
            result.add(logText);
            switch (e.getErrCode()) {
            case SUCCESS:
            case EMPTY_SET:
            case DEPLOY_INCOMPLETE:
                break;

            default:
                // Rethrown as a new AceAdminException with 7 first, followed by the original code
                // and text. The code and text pair is already in result, so the caller still sees
                // it even though the call throws.
                throw new AceAdminException(7, e.getErrCode(), e.getErrString());
            }
        }
	}
}
