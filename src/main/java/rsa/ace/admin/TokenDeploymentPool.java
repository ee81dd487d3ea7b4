package rsa.ace.admin;

import java.io.IOException;
import java.util.Vector;

/**
 * Every public entry point opens the log pool first, then registers or reopens this pool. In a
 * finally block it closes and reloads the log pool before closing and reloading this one.
 */
public class TokenDeploymentPool extends Pool {
	
	private static final int		RANGE_ONE_TOKEN			= 0;
	private static final int		RANGE_ALL_UNDEPLOYED	= 1;
	private static final int		RANGE_TOKENS			= 2;
	private static final int		RANGE_ONE_USER			= 3;
	private static final int		RANGE_USERS				= 4;
	
	private static final String		CLOSE_AFTER_REQUEST		= "";
	private static final String		CLOSE_LATER 			= "-a";
	private static final String		CLOSE_NOW				= "-c";
	
	public static final int			SUCCESS					= 0;
    public static final int			EMPTY_SET				= 2;
    public static final int			DEPLOY_INCOMPLETE		= 3;
    public static final int			DEPLOY_FAILURE			= 1;
    public static final int			ERR_REPORT_A_BUG		= 4;
    public static final int			NO_DB_UPDATE			= 5;

    /**
     * Same as TokenDeploymentPool(0).
     */
    public TokenDeploymentPool() throws AceAdminException, IOException {
        this(0);
    }

    public TokenDeploymentPool(int type) throws AceAdminException,
            IOException {
        setPersistence(type);
    }

	public void deployTokens(AceAdmin aceadmin, Vector vstart, Vector vend,
			Vector vres)
			throws AceAdminException, IOException {
        deployTokens(aceadmin, vstart, vend, CLOSE_AFTER_REQUEST, vres);
	}

	public void deployTokens(AceAdmin aceadmin, Vector vstart, Vector vend,
	        String s0, Vector vres)
	        throws IllegalArgumentException, AceAdminException, IOException {
		Vector vres1 = null;
		// Start and end vectors are matched by position, so unequal sizes are rejected with
		// IllegalArgumentException.
		int i = vstart.size();
		if (vend.size() != i)
			throw new IllegalArgumentException(
			        "Start and end ranges must be of equal size");
		initLogPool(aceadmin);
		getLogPool().reopenPool(aceadmin);
		if (getRegistrationState())
			reopenPool(aceadmin);
		else
			registerPool(aceadmin);
		int l = 0;
		try {
			l = 0;
			do {
				if (l >= i)
					break;
				// Integer entries are token serial ranges, anything else is treated as users
				int j = RANGE_TOKENS;
				int k = RANGE_ONE_TOKEN;
				int i1 = 0;
				String s = "";
				String s1 = "";
				try {
					// A pair counts as a token serial range only when both entries are Integers.
					// If either cast fails, the pair is treated as a user range.
					Integer integer = (Integer) vstart.get(l);
					Integer integer1 = (Integer) vend.get(l);
				} catch (ClassCastException classcastexception) {
					j = RANGE_USERS;
					k = RANGE_ONE_USER;
				}
				s = vstart.get(l).toString();
				s1 = vend.get(l).toString();
				// Equal start and end text narrows the range to one token or one user. For
				// example, 5 to 5 becomes RANGE_ONE_TOKEN for "5".
				if (s.equals(s1))
					j = k;
				vres1 = new Vector();
				try {
					// Each range is sent with CLOSE_LATER. Its result vector is added in finally,
					// so vres keeps one entry per attempted range even when the call throws.
					deployToken(aceadmin, j, s, s1, s0, CLOSE_LATER,
					        vres1);
				} finally {
					vres.add(vres1);
				}
				l++;
			} while (true);
		} finally {
			vres1 = new Vector();
			try {
				// A last request with CLOSE_NOW always follows the ranges, even after a failure.
				// With n ranges and no exception, vres ends with n + 1 result vectors.
				deployToken(aceadmin, RANGE_ONE_TOKEN, "", "", s0,
				        CLOSE_NOW, vres1);
			} finally {
				vres.add(vres1);
				getLogPool().closePool(aceadmin);
				getLogPool().reloadPoolData(aceadmin);
				closePool(aceadmin);
				reloadPoolData(aceadmin);
			}
		}
	}

	public void deployToken(AceAdmin aceadmin, int i, Vector vres) throws AceAdminException,
			IOException {
        deployToken(aceadmin, i, "", vres);
	}

	public void deployToken(AceAdmin aceadmin, int i, String s, Vector vres) throws AceAdminException,
			IOException {
		initLogPool(aceadmin);
		getLogPool().reopenPool(aceadmin);
		if (getRegistrationState())
			reopenPool(aceadmin);
		else
			registerPool(aceadmin);
		try {
		    // The empty close indicator equals CLOSE_AFTER_REQUEST. The empty end serial is not
		    // padded.
		    deployToken(aceadmin, RANGE_ONE_TOKEN, String.valueOf(i), "", s, "", vres);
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
		    // "0" and "0" go through unpadded because RANGE_ALL_UNDEPLOYED falls to the default
		    // branch.
		    deployToken(aceadmin, RANGE_ALL_UNDEPLOYED, "0", "0", deploymentOptions,
		    		CLOSE_AFTER_REQUEST, result);
		} finally {
		    getLogPool().closePool(aceadmin);
		    getLogPool().reloadPoolData(aceadmin);
		    closePool(aceadmin);
		    reloadPoolData(aceadmin);
		}
	}

    public void deployTokens(AceAdmin aceadmin, String s1, Vector result) throws AceAdminException,
			IOException {
        deployTokens(aceadmin, s1, "", result);
    }

    public void deployTokens(AceAdmin aceadmin, String s0, String s1, Vector result) throws AceAdminException,
			IOException {
	    initLogPool(aceadmin);
		getLogPool().reopenPool(aceadmin);
		if (getRegistrationState())
			reopenPool(aceadmin);
		else
			registerPool(aceadmin);
		try {
		    // s0 is the user and s1 the deployment options. User values are never padded.
		    deployToken(aceadmin, RANGE_ONE_USER, s0, "0",
		        s1, "", result);
		} finally {
		    getLogPool().closePool(aceadmin);
		    getLogPool().reloadPoolData(aceadmin);
		    closePool(aceadmin);
		    reloadPoolData(aceadmin);
		}
	}

	private void deployToken(AceAdmin aceadmin, int state, String s0, String s1,
	        String sDeploymentOptions, String closeInd, Vector result) throws AceAdminException,
			IOException {
        AceUtils.println("Deploying token(s)");
		switch (state) {
		// Only serials are padded: RANGE_TOKENS pads both ends and RANGE_ONE_TOKEN only the start.
		case RANGE_TOKENS:
			s1 = AceUtils.padSerialNum(s1);
			// fall through: the start serial is padded as well
		case RANGE_ONE_TOKEN:
			s0 = AceUtils.padSerialNum(s0);
			break;

		default:
			break;
		}
		try {
            aceadmin.deployToken(state, s0, s1, sDeploymentOptions,
                    getPoolIdentifier(), getLogPool().getPoolIdentifier(),
                    closeInd);
            // Every call appends exactly two entries: an Integer code, then a String that is empty
            // on success and holds the log pool's text on error.
            result.add(new Integer(SUCCESS));
            result.add("");
        } catch (AceAdminException e) {
            e.getErrString().toString();
            String s12 = getLogPool().toString();
            result.add(new Integer(e.getErrCode()));
            result.add(s12);
            // The code and log text are recorded before any throw. SUCCESS, EMPTY_SET and
            // DEPLOY_INCOMPLETE are not fatal. Any other code is rethrown as an AceAdminException
            // with 7 and the original code and text.
            switch (e.getErrCode()) {
            case SUCCESS:
            case EMPTY_SET:
            case DEPLOY_INCOMPLETE:
                break;

            default:
                throw new AceAdminException(7, e.getErrCode(), e.getErrString());
            }
        }
	}
}
