/*
 * Wraps an ACECommProxy, taken from an AceConnection built in the constructor, with one public
 * method per administrative request to the ACE/Server. Most methods first adjust the identifier
 * through validateId or AceUtils.padSerialNum. They then call acp.ACE_Request with a numeric
 * request code, a preallocated String[] that receives the response, and positional string
 * arguments, and return the first returned slots as a List or a single value. An ACEException is
 * usually rethrown as an AceAdminException with the same type, code and text, while other
 * exceptions become a message-only AceAdminException. Listing methods repeat one request and
 * collect parameters[0] or a whole row until the first slot meets an end test. login, sendPasscode
 * and sendPasscode51 report authentication outcomes with the two numeric code sets declared at the
 * top.
 */
package rsa.ace.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import rsa.ace.ACECommProxy.ACEAccessDeniedException;
import rsa.ace.ACECommProxy.ACECmdException;
import rsa.ace.ACECommProxy.ACECommException;
import rsa.ace.ACECommProxy.ACECommProxy;
import rsa.ace.ACECommProxy.ACEContinueLoginException;
import rsa.ace.ACECommProxy.ACEException;

/**
 * Unqualified names such as NBR_USER_FIELDS, USER_PREFIX, MAX_OTP_PASSWORDS and the
 * USER_PWD_DEFAULT values are not declared in this class and have no static import, so they come
 * from TokenDef or UserDef. The conn and acp fields are set once per instance and shared by every
 * request method.
 */
public class AceAdmin implements TokenDef, UserDef
{

    private static final String myVersion = "";
    

    /* Password Response Codes */
    public static final int SD_PROMPT_ID1              = 1;
    /**
     * Login-state codes from 1 to 17, as returned by sendPasscode51. sendPasscode translates some
     * of them into the smaller set below. Both sets reuse the values 1 to 7, so a caller must know
     * which method produced a code before comparing it with either set.
     */
    public static final int ACE_NEXTOKEN_REQD          = 2;
    public static final int ACE_USERPIN                = 3;
    public static final int ACE_USERPIN2               = 4;
    public static final int ACE_USERPIN3               = 5;
    public static final int ACE_USERPIN4               = 6;
    public static final int ACE_USERPIN5               = 7;
    public static final int ACE_SYSTEMPIN_DISPLAY      = 8;
    public static final int ACE_USERPIN_REENTER        = 9;
    public static final int SD_PROMPT_ID10             = 10;
    public static final int ACE_SYSTEMPIN_READY        = 11;
    public static final int ACE_NEXTPASSCODE_REQD      = 12;
    public static final int ACE_NEXTPASSCODE_REQD2     = 13;
    public static final int ACE_USERPIN6               = 14;
    public static final int ACE_ACCESSOK               = 15;
    public static final int SD_PROMPT_ID16             = 16;
    public static final int ACE_ACCESSDENIED           = 17;

    /* old ACE codes */
    public static final int ACE_OLD_USERPIN                  = 1;
    /**
     * Codes from 1 to 7 returned by sendPasscode. Note that ACE_OLD_ACCESSOK is 7, while 7 in the
     * newer set is ACE_USERPIN5.
     */
    public static final int ACE_OLD_SYSTEMPIN_READY          = 2;
    public static final int ACE_OLD_SYSTEMPIN_DISPLAY        = 3;
    public static final int ACE_OLD_NEXTOKEN_REQD            = 4;
    public static final int ACE_OLD_NEXTPASSCODE_REQD        = 5;
    public static final int ACE_OLD_ACCESSDENIED             = 6;
    public static final int ACE_OLD_ACCESSOK                 = 7;

    /* identifier types */
    public static final int ID_USER_ID = 0;
    /**
     * idType values read by validateId. Only ID_USER_ID is tested there, so any other value, not
     * just ID_TOKEN, is treated as a token serial.
     */
    public static final int ID_TOKEN = 1;

    /* list member format values */
    public static final int FORMAT_BASIC                                 = 0;
    /**
     * List-member format selectors. FORMAT_LDAPSOURCE_REMOTEALIAS_AND_PROFILENAME combines the
     * three single formats, and the _ONLY values 5 to 7 select one of them alone.
     */
    public static final int FORMAT_LDAPSOURCE                            = 1;
    public static final int FORMAT_REMOTEALIAS                           = 2;
    public static final int FORMAT_PROFILENAME                           = 3;
    public static final int FORMAT_LDAPSOURCE_REMOTEALIAS_AND_PROFILENAME= 4;

    public static final int FORMAT_LDAPSOURCE_ONLY           = 5;
    public static final int FORMAT_REMOTEALIAS_ONLY          = 6;
    public static final int FORMAT_PROFILENAME_ONLY          = 7;

    /* pool modes*/
    public static final int DS_COMMA_SEPARATED_LIST     = 0;
    /**
     * These two pairs share values: DS_COMMA_SEPARATED_LIST and DS_NO_HEADER are both 0, and
     * DS_XML and DS_CSV_HEADER are both 1. getPoolData compares pool.getMode() only against
     * DS_XML; every other mode takes the plain-text branch.
     */
    public static final int DS_XML                      = 1;
    public static final int DS_NO_HEADER                = 0;
    public static final int DS_CSV_HEADER               = 1;


    /* member variables */
    protected AceConnection conn = null;
    /**
     * conn owns the link to the server. acp is the proxy taken from it and is used by every
     * request method. close clears conn but leaves acp holding its reference.
     */
    protected ACECommProxy acp = null;

    /* number of fields returned per info type, indexed by the
       setting type passed to listUserInfoExt */
    static int[] NUMBER_USER_FIELDS_EXTENDED = {
        NBR_USER_FIELDS, NBR_USER_FIELDS + 1, NBR_USER_FIELDS + 1, NBR_USER_FIELDS + 1,
        NBR_USER_FIELDS + 3, 1, 1, 1 };


    /**
     * Sets verbose logging globally in AceUtils before the connection is built, so connection
     * setup is already logged at that level. A failure inside the AceConnection constructor leaves
     * no usable instance.
     */
    public AceAdmin(String acpAddr, int port, String myACPAddr, boolean verbose) throws AceAdminException
    {
         AceUtils.setVerbose(verbose);
        conn = new AceConnection(acpAddr, port, verbose, myACPAddr);
        acp = conn.getAcp();
        AceUtils.println("AceAdmin service has started.");
    }

    /**
     * Same as the four-argument constructor, except that preConnect is passed through to
     * AceConnection.
     */
    public AceAdmin(String acpAddr, int port, String myACPAddr, boolean verbose, boolean preConnect)
	            throws AceAdminException
    {
        AceUtils.setVerbose(verbose);
        conn = new AceConnection(acpAddr, port, verbose, myACPAddr, preConnect);
        acp = conn.getAcp();
        AceUtils.println("AceAdmin service has started.");
    }

    /**
     * Returns the live shared connection, not a copy. After close it returns null.
     */
    public AceConnection getAceConnection()
    {
	return conn;
    }
    /**
     * Closes the connection once and sets conn to null, so a second call does nothing. acp is not
     * cleared, so request methods called afterwards still reach the proxy object.
     */
    public void close() throws AceAdminException
    {
        if (conn != null)
        {
            conn.close();
            conn = null;
        }
    }


    /**
     * Starts a login with acp.Login. An ACEException keeps its type, code and text. Any other
     * exception becomes an AceAdminException with type 1 and code -3, whose message includes the
     * login ID and the cause's message.
     */
    public void login(String login)
    throws AceAdminException
    {
        String staticString = "Falied to login the ACE/Server with User ID ";
        try
        {
            acp.Login(login);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                                        e.getErrCode(),
                                        e.getErrString());

        }
        catch (Exception ex)
        {
            String tmpString = staticString + login + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(1, -3, tmpString);
        }
    }


    /**
     * Sends a passcode and returns a two-element list: an Integer code from the newer 1 to 17 set,
     * then the caller's response buffer. Server text is appended to that buffer and never cleared,
     * so reused buffers accumulate text. A communication or command error yields code 0, which
     * matches no declared constant. Exceptions other than the four caught types propagate.
     */
    public List sendPasscode51(String passcode, StringBuffer response)
    {
        String staticString = "Failed to send passcode to the ACE/Server with passcode " + passcode;
        String tmpString = staticString;
        List rc = new ArrayList(2);
        int code = AceAdmin.ACE_ACCESSOK;
        try
        {
            acp.Passcode(passcode);
        }
        catch (ACEContinueLoginException acle)
        {
	    // The continue-login case uses getErrCode here, whereas sendPasscode uses getLoginState,
	    // so the two methods can report different numbers for the same server reply.
	    code = acle.getErrCode();

            AceUtils.println("status is " + acle.getErrString());

            response.append(acle.getErrString());
            tmpString = ". Continue login mode " + code + " is required." + acle.getMessage();
        }
        catch (ACEAccessDeniedException acde)
        {
            code = AceAdmin.ACE_ACCESSDENIED;
            response.append(acde.getErrString());
            tmpString = acde.getMessage() + "Access is denied.";
        }
        catch (ACECommException ace)
        {
            code = 0;
            response.append(ace.getErrString());
            tmpString = ace.getMessage() + ". ACE communication error.";
        }
        catch (ACECmdException ave)
        {
            response.append(ave.getErrString());
            code = 0;
            tmpString = ave.getMessage() + ". ACE command error";
        }

        // Logs only on a non-success outcome. tmpString still holds the generic failure text if no
        // handler replaced it.
        if (code != AceAdmin.ACE_ACCESSOK)
        {
               AceUtils.println(tmpString);
        }
        rc.add(Integer.valueOf(code));
        rc.add(response);
        return rc;
    }

    /**
     * Like sendPasscode51, but returns a bare int in the older 1 to 7 code set and appends server
     * text to the response buffer. Access denied maps to ACE_OLD_ACCESSDENIED (6), and
     * communication or command failures return 0.
     */
    public int sendPasscode(String passcode, StringBuffer response)
    {
        String staticString = "Failed to send passcode to the ACE/Server with passcode " + passcode;
        String tmpString = staticString;
        int code = AceAdmin.ACE_OLD_ACCESSOK;
        try
        {
            acp.Passcode(passcode);
        }
        catch (ACEContinueLoginException acle)
        {
            // Example of the mapping below: a login state of 12 or 13 becomes
            // ACE_OLD_NEXTPASSCODE_REQD (5), and any state from 3 to 7 becomes ACE_OLD_USERPIN
            // (1).
            code = acle.getLoginState();

             AceUtils.println("status is " + acle.getErrString());

            response.append(acle.getErrString());
            tmpString = ". Continue login mode " + code + " is required." + acle.getMessage();

            // map the login state to the old ACE codes
            switch (code)
            {
                case ACE_NEXTOKEN_REQD:
		    code = AceAdmin.ACE_OLD_NEXTOKEN_REQD;
		    break;

                case ACE_SYSTEMPIN_DISPLAY:
		    code = AceAdmin.ACE_OLD_SYSTEMPIN_DISPLAY;
		    break;

                case ACE_SYSTEMPIN_READY:
		    code = AceAdmin.ACE_OLD_SYSTEMPIN_READY;
		    break;

                case ACE_NEXTPASSCODE_REQD:
		    code = AceAdmin.ACE_OLD_NEXTPASSCODE_REQD;
		    break;

                case ACE_NEXTPASSCODE_REQD2:
                    code = AceAdmin.ACE_OLD_NEXTPASSCODE_REQD;
                    break;

                case ACE_USERPIN:
                case ACE_USERPIN2:
                case ACE_USERPIN3:
                case ACE_USERPIN4:
                case ACE_USERPIN5:
                    code = AceAdmin.ACE_OLD_USERPIN;
                    break;

                // States with no case, such as ACE_USERPIN_REENTER (9) or ACE_USERPIN6 (14), are
                // returned unchanged in the newer numbering. A raw 1 or 2 would then read as an
                // old code.
                default:
            }
        }
        catch (ACEAccessDeniedException acde)
        {
            code = AceAdmin.ACE_OLD_ACCESSDENIED;
            response.append(acde.getErrString());
            tmpString = acde.getMessage() + "Access is denied.";
        }
        catch (ACECommException ace)
        {
            code = 0;
            response.append(ace.getErrString());
            tmpString = ace.getMessage() + ". ACE communication error.";
        }
        catch (ACECmdException ave)
        {
            code = 0;
            response.append(ave.getErrString());
            tmpString = ave.getMessage() + ". ACE command error";
        }

        if (code != AceAdmin.ACE_OLD_ACCESSOK)
        {
            AceUtils.println(tmpString);
        }
        return code;
    }


    /**
     * Sends request 37 with a two-slot buffer and returns the first returnedLength slots. Any
     * non-ACE failure loses its error code and carries only the message text.
     */
    public List listApiRev()
    throws AceAdminException
    {
        String staticString = "List the API Revision ";
        AceUtils.println(staticString);
        String[] parameters = new String[2];
        int returnedLength = 0;
        try
        {
            returnedLength = acp.ACE_Request(37,
                                             parameters );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                    e.getErrCode(),
                    e.getErrString());

        }
        catch (Exception ex)
        {
            staticString = "Failed to list the API Revision.";
            String tmpString = staticString + " ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);

        }
        List returnList = new ArrayList(returnedLength);
        for (int i=0;i<returnedLength;i++)
            returnList.add(parameters[i]);
        AceUtils.println("listApiRev received" + "[" + returnedLength + "]: " +
                            returnList.toString());
        return returnList;
    }


    /**
     * Repeats request 30 with identical arguments, each time adding parameters[0] to the result.
     * It stops only when the first slot meets the end test below, so termination depends on the
     * proxy returning different values on successive calls. Errors thrown mid-loop discard any
     * entries already collected.
     */
    public List listHistory( String identifierSrc, int idType,
            String days, String returnType, String ldif )
        throws AceAdminException
    {
        String identifier = validateId(identifierSrc, idType);
        List   history = new ArrayList();
        String[] parameters = new String[64];
        String staticString = "";

        AceUtils.println(staticString + identifierSrc + ", days = " + days +
                ", outputOpt = " + returnType + ", filterOpt = " + ldif );

        boolean haveMore = true;
        while (haveMore)
        {
            try
            {
                acp.ACE_Request(30, parameters,
                        "0", "0", days, identifier, returnType, ldif );
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
            {
                staticString = "Failed to list history for ID " + identifier;
                String tmpString = staticString + ". ACE Error: " + ex.getMessage();
                AceUtils.println(tmpString);
                throw new AceAdminException(tmpString);
            }

            // The end check runs before the add, so the terminating response is never included in
            // the returned history.
            if ( parameters[0].equalsIgnoreCase("") || parameters[0].equalsIgnoreCase(""))
            {
                haveMore = false;
                continue;
            }
            history.add(parameters[0]);
        }
        AceUtils.println("listHistory received " + history.size() + " " + history.toString());
        return history;
    }

    /**
     * Matches newState exactly and case-sensitively: "0" or "Enabled" enables, and "1" or
     * "Disabled" disables. Anything else, such as "enabled", throws an AceAdminException without
     * contacting the server. A null newState throws NullPointerException.
     */
    public void doEnableDisable( String serialNumberSrc, String newState )
        throws AceAdminException
    {
        AceUtils.println( "Do enable/disable for token " + serialNumberSrc + " in state " + newState );
        if ( newState.equals( "0" ) || newState.equals("Enabled"))
        {
            enableToken(serialNumberSrc);
        } else if ( newState.equals( "1" ) || newState.equals("Disabled"))
        {
            disableToken(serialNumberSrc);
        } else
        {
            String tmpString = "Unrecognized token state " + newState + " for token " + serialNumberSrc;
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }

    }


    /**
     * Returns 0 when the server sends nothing or replies "Token not in pair", compared ignoring
     * case. Otherwise it applies the two substring tests in order, returning 1 for the first
     * match, 2 for the second, and 0 if neither matches.
     */
    public int getReplacementStatus(String token)
    throws AceAdminException
    {
        String[] parameters = new String[1];
        int returnedLength = 0;
        String tokenID = AceUtils.padSerialNum(token);
        try
        {
            returnedLength = acp.ACE_Request(8, parameters, tokenID);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                                        e.getErrCode(),
                                        e.getErrString());

        }
        catch (Exception ex)
        {
            String staticString = "Failed to get replacement status for token";
            String tmpString = staticString + tokenID + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("getReplacementStatus received" + "[" + returnedLength + "]: " +
                            AceUtils.concatResponse(parameters,returnedLength,""));
        if (returnedLength > 0)
        {
            if (parameters[0].compareToIgnoreCase("Token not in pair") == 0)
                return 0;
            else if (parameters[0].indexOf("") != -1)
                    return 1;
            else if (parameters[0].indexOf("") != -1)
                        return 2;
        }
        return 0;
    }


    /**
     * Collects one row per round of request 43, each row holding the first rc slots of the
     * four-slot buffer. The buffer is reused between rounds, so slots past rc may still hold
     * earlier values; they are never copied because only indices below rc are read.
     */
    public List listExtensionsForToken(String serialNumberSrc)
   throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum( serialNumberSrc );

        AceUtils.println( "listExtensionsForToken using token of "+ serialNumber );
        String[] parameters = new String[4];
        int rc = 0;

        ArrayList logins = new ArrayList();
        boolean haveMore = true;

        while (haveMore)
        {
            try
            {
                rc = acp.ACE_Request(43,
                                     parameters, "0", "0", serialNumber );
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
            {
                String staticString = "Failed to list extensions for token " + serialNumber;
                String tmpString = staticString + ". ACE Error: " + ex.getMessage();
                AceUtils.println(tmpString);
                throw new AceAdminException(tmpString);
            }
            if (parameters[0].equalsIgnoreCase("") ||
                 parameters[0].equalsIgnoreCase( "" ) )
            {
                haveMore = false;
            }
            else
            {
                // Fill a list for each entry
                ArrayList info = new ArrayList();
                for ( int i=0; i<rc; i++ )
                {
                    info.add( parameters[i] );
                }
                logins.add( info );
            }
        }

        AceUtils.println("listExtensionsForToken received " + logins.size() + " " + logins.toString() );
        return logins;
    }


    /**
     * Sends request 32 with the extension name, then the value, then the serial number. Only the
     * server's first reply slot is logged, and nothing is returned.
     */
    public void addTokenExtension(String serialNumberSrc, String extensionName, String fieldValue)
    throws AceAdminException
    {
        String[] parameters = new String[1];

        String serialNumber = AceUtils.padSerialNum( serialNumberSrc );
        AceUtils.println( "Add token extension for  [" + serialNumber + "] key=[" + extensionName +
                "] data=[" + fieldValue + "]" );
        try
        {
           acp.ACE_Request(32, parameters, extensionName, fieldValue, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to add token extension for token " + serialNumber;
            String tmpString = staticString + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("addTokenExtension received: " + parameters[0]);
    }

    /**
     * Unlike the other token-extension methods, this one runs the identifier through validateId,
     * so an idType of ID_USER_ID adds the user prefix instead of treating the value as a serial.
     */
    public void setTokenExtension(String identifierSrc, int idType, String extensionName, String fieldValue)
     throws AceAdminException
    {
        String[] parameters = new String[1];

        String identifier = validateId(identifierSrc, idType);
        AceUtils.println( "Set token extension for token [" + identifier + "] key=[" + extensionName + "] data=["+fieldValue+"]" );
        int rc = 0;
        try
        {
            rc = acp.ACE_Request(42,
                                 parameters, extensionName, fieldValue, identifier );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to set token extension for token " + identifier;
            String tmpString = staticString + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("setTokenExtension received" + "[" + rc + "]: " +
                            AceUtils.concatResponse(parameters,rc,""));
    }

    /**
     * Returns parameters[0] without checking how many slots were filled. If the server wrote
     * nothing, this is the array's initial null.
     */
    public String getTokenExtension(String serialNumberSrc, String extensionName)
    throws AceAdminException
    {
        String[] parameters = new String[1];

        String serialNumber = AceUtils.padSerialNum( serialNumberSrc );
        AceUtils.println( "Get token extension for token [" + serialNumber + "] key=["+extensionName+"]" );
        try
        {
            acp.ACE_Request(25, parameters, extensionName, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());

        }
        catch (Exception ex)
        {
            String staticString = "Failed to get token extension for token " + serialNumber;
            String tmpString = staticString + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("getTokenExtension received: " + parameters[0]);
        return parameters[0];
    }

    /**
     * Sends request 45 with the name before the serial. The log text reads "Add" even though this
     * deletes.
     */
    public void delTokenExtension(String serialNumberSrc, String extensionName)
    throws AceAdminException
    {
        String[] parameters = new String[1];

        String serialNumber = AceUtils.padSerialNum( serialNumberSrc );
        AceUtils.println( "Add token extension for  [" + serialNumber + "] key=[" + extensionName +
                "]" );
        try
        {
            acp.ACE_Request(45, parameters, extensionName, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                    e.getErrCode(),
                    e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to delete token extension for token " + serialNumber;
            String tmpString = staticString + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("delTokenExtension received: " + parameters[0]);
    }

    /**
     * enableToken and disableToken differ only in request code, 11 versus 9, and both are reached
     * from doEnableDisable.
     */
    public void enableToken(String tokenSerial)
        throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum(tokenSerial);
        String[] parameters = new String[1];
        AceUtils.println( "enable token [" + serialNumber + "]" );
        try
        {
            acp.ACE_Request(11, parameters, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
	    String staticString = "Failed to enable token ";
	    String tmpString = staticString + serialNumber + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("enableToken received: " + parameters[0]);
    }

    public void disableToken(String serialNumberSrc)
         throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum(serialNumberSrc);
        String[] parameters = new String[1];
        AceUtils.println( "disable token [" + serialNumber + "]" );
        try
        {
            acp.ACE_Request(9, parameters, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {

	    String staticString = "Failed to disable token ";
            String tmpString = staticString + serialNumber + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("disableToken received: " + parameters[0]);
    }

    /**
     * Sends request 41 with a trailing "0". removePassword sends the same request with the same
     * argument shape, and rescindToken uses code 41 with a caller-supplied list member instead of
     * "0".
     */
    public void unassignToken(String tokenSerial)
         throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum(tokenSerial);
        String[] parameters = new String[1];
        AceUtils.println( "unassign token [" + serialNumber + "]" );
        try
        {
            acp.ACE_Request(41, parameters,
                    serialNumber, "0" );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
	    String staticString = "Failed to unassign token ";
	    String tmpString = staticString + serialNumber + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("unassignToken received: " + parameters[0]);
    }



    /**
     * Makes two request-31 calls for the same token: first with "-" in place of the second code,
     * then with both codes. nexCodeSrc2 therefore reaches the server only on the second call, and
     * that call runs only if the first succeeds.
     */
    public void resyncToken(String serialNoSrc, String nexCodeSrc, String nexCodeSrc2)
   throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum( serialNoSrc );
        String[] parameters = new String[1];
        AceUtils.println( "resync token [" + serialNumber + "]" );
        try
        {
            acp.ACE_Request(31, parameters, nexCodeSrc, "-", serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
	    String staticString = "Failed to resync token ";
            String tmpString = staticString + serialNumber + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("resyncToken received: " + parameters[0]);
        try
        {
            // This call has only the generic handler, so an ACEException here arrives as a
            // message-only AceAdminException without its type and code.
            acp.ACE_Request(31, parameters, nexCodeSrc, nexCodeSrc2,
                    serialNumber);
        }
        catch (Exception ex)
        {
	    String staticString = "Failed to resync token ";
            String tmpString = staticString + serialNumber + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("resyncToken received: " + parameters[0]);
    }



    /**
     * Sends request 22 for the token and reports success only in the log; the server's reply slot
     * is not read.
     */
    public void newPIN(String serialNoSrc)
    throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum( serialNoSrc );
        String[] parameters = new String[1];
        AceUtils.println( "set new PIN for token " + serialNumber );
        try
        {
            acp.ACE_Request(22, parameters, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to new pin for token ";
            String tmpString = staticString + serialNumber + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("newPIN received");
    }


    public String setPIN(String serialNoSrc, String newPIN)
    throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum( serialNoSrc );
        String[] parameters = new String[2];
        // A newPIN equal to the literal tested here is sent as "-" instead. A null newPIN throws
        // NullPointerException before any request is made.
        if ( newPIN.equals( "" ) )
        {
            newPIN = "-";
        }
        AceUtils.println( "Setting PIN for token " + serialNumber );
        try
        {
            acp.ACE_Request(21, parameters, newPIN, serialNumber );

        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
	    String staticString = "Faile to set pin for token ";
	    String tmpString = staticString + serialNumber + ". ACE Error" + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println( "setPIN complete" );
        return(parameters[0]);
    }

    /**
     * Same shape as enableToken, using request 12.
     */
    public void resetToken(String serialNumberSrc)
   throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum( serialNumberSrc );
        String[] parameters = new String[1];
        AceUtils.println( "reset token " + serialNumber );
        try
        {
            acp.ACE_Request(12, parameters, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());

        }
        catch (Exception ex)
        {
	    String staticString = "Failed to reset token ";
	    String tmpString = staticString + serialNumber + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("resetToken received: " + parameters[0]);
    }

    /**
     * Returns the first rc of up to 64 reply slots. Zero slots throws an AceAdminException with
     * type 1 and code -18.
     */
    public List listTokenInfo( String serialNoSrc )
    throws AceAdminException
    {
        String serialNo = AceUtils.padSerialNum( serialNoSrc );
        String[] parameters = new String[64];
        AceUtils.println( "listTokenInfo for [" + serialNo + "]" );
        int rc = 0;
        try
        {
            rc = acp.ACE_Request(20,
                                 parameters, serialNo  );
        }
        catch (NullPointerException e)
        {
            // A NullPointerException raised during the request is reported to the caller as the
            // token being absent from the database.
            String tmpString = "Token " + serialNo + " does not exist in database.";
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                    e.getErrCode(),
                    e.getErrString());

        }
        catch (Exception ex)
	           {
            String staticString = "Failed to list token info for token ";
            String tmpString = staticString + serialNo + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);

        }
        if (rc > 0){
            List returnList = new ArrayList(rc);
            for (int i=0;i<rc;i++)
                returnList.add(parameters[i]);
            AceUtils.println("listTokenInfo received" + "[" + rc + "]: " +
                                returnList.toString());
            return returnList;
        }
           throw new AceAdminException(1, -18, "listTokenInfo: Unsuccessful.");
    }


    /**
     * Requests emergency one-time codes. The reply buffer holds MAX_OTP_PASSWORDS slots, and the
     * list returned has the first rc of them.
     */
    public List emergencyAccessOTP( String serialNoSrc,
            String num_otps,
            String otp_length,
            String day,
            String otp_exp,
            String time,
            String reason )
    throws AceAdminException
    {
        String serialNo = AceUtils.padSerialNum( serialNoSrc );
        String[] parameters = new String[MAX_OTP_PASSWORDS];
        // Caps the requested count at the buffer size. For example, a request above
        // MAX_OTP_PASSWORDS is rewritten as exactly that number. A non-numeric or null num_otps
        // throws NumberFormatException here, outside the try, so it is not wrapped in
        // AceAdminException.
        if ( Integer.parseInt(num_otps) > MAX_OTP_PASSWORDS )
            num_otps = "" + MAX_OTP_PASSWORDS;

        int rc = 0;
        AceUtils.println( "TokenSN = " + serialNo + ", Number of TokenCodes = " +
                num_otps + ", One-Time TokenCode LifeTime(hrs) = " + otp_exp +
                ", TokenCode Length = " + otp_length  );
        // The log line above runs before these replacements, so null arguments still appear as
        // "null" in the log, while the request receives the literal instead.
        if (otp_exp == null)
            otp_exp = "";
        if (time == null)
            time = "";
        if (reason == null)
            reason = "";

        try
        {
            rc = acp.ACE_Request(50, parameters,
                                 serialNo, num_otps, otp_length, day, otp_exp, time, reason);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                    e.getErrCode(),
                    e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to emergency access OTP for token ";
            String tmpString = staticString + serialNo + ". ACE Error: "  + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        List returnList = new ArrayList(rc);
        for (int i=0;i<rc;i++)
            returnList.add(parameters[i]);
        AceUtils.println("emergencyAccessOTP received"  + "[" +
                rc + "]" );
        return returnList;
    }


    /**
     * Fixed-password variant of emergencyAccessOTP: no count or length, a four-slot reply, and the
     * same null-to-literal defaulting for the optional arguments.
     */
    public List emergencyAccessFixed( String serialNoSrc,
            String day,
            String fixed_exp,
            String time,
            String reason )
    throws AceAdminException
    {
        String serialNo = AceUtils.padSerialNum( serialNoSrc );
        String[] parameters = new String[4];

        int rc = 0;
        AceUtils.println( "TokenSN = " + serialNo + ", Fixed password" + 
                ", One-Time TokenCode LifeTime(hrs) = " + fixed_exp   );
        if (fixed_exp == null)
            fixed_exp = "";
        if (time == null)
            time = "";
        if (reason == null)
            reason = "";

        try
        {
            rc = acp.ACE_Request(51, parameters,
                                 serialNo,day,fixed_exp,time,reason);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                    e.getErrCode(),
                    e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to emergency access Fixed for token ";
            String tmpString = staticString + serialNo + ". ACE Error: "  + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        List returnList = new ArrayList(rc);
        for (int i=0;i<rc;i++)
            returnList.add(parameters[i]);
        AceUtils.println("emergencyAccessFixed received"  + "[" + rc + "]: " + returnList.toString());
        return returnList;
    }

    /**
     * Sends request 52 and only logs the reply, joining the filled slots with "|".
     */
    public void emergencyAccessOFF( String serialNoSrc )
    throws AceAdminException
    {
        String serialNo = AceUtils.padSerialNum( serialNoSrc );
        int rc = 0;
        String[] parameters = new String[4];
        AceUtils.println( "Taking the TokenSN [" + serialNo + "] Out of Lost Mode."  );

        try
	    {
            rc = acp.ACE_Request(52, parameters, serialNo  );
        }
	    catch (ACEException e)
	    {
            AceUtils.println(e.getErrString());
		    throw new AceAdminException(e.getErrType(),
				    e.getErrCode(),
				    e.getErrString());
        }
        catch (Exception ex)
	    {
            String staticString = "Failed to emergency access off for token ";
            String tmpString = staticString + serialNo + ". ACE Error: "  + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }

        AceUtils.println("emergencyAccessOFF received"  + "[" + rc + "]: " +
                            AceUtils.concatResponse(parameters,rc,"|"));
    }


    public boolean isEmergencyAccess( String serialNoSrc )
	    throws AceAdminException
    {
        String serialNo = AceUtils.padSerialNum( serialNoSrc );
        String[] parameters = new String[1];
        AceUtils.println( "Checking the TokenSN [" + serialNo + "] for Lost Mode Status."  );

        try
        {
            acp.ACE_Request(53, parameters, serialNo  );
        }
	    catch (ACEException e)
	    {
            AceUtils.println(e.getErrString());
		    throw new AceAdminException(e.getErrType(),
				    e.getErrCode(),
				    e.getErrString());
        }
        catch (Exception ex)
	    {
            String staticString = "Failed to do isEmergencyAccess for token ";
            String tmpString = staticString + serialNo + ". ACE Error: "  + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("isEmergencyAccess received: "  + parameters[0] );
        // True only for a reply of "TRUE" in any letter case. Any other text gives false, and a
        // null first slot throws NullPointerException here.
        return (parameters[0].equalsIgnoreCase("TRUE"));
    }

    // Modify groups for device.
    public void addLoginToGroup(String identifierSrc, int idType, String newGroup,
    String newLogin, String newShell)
          throws AceAdminException
    {
        // Request 1 takes its arguments in the order login, group, shell, identifier, which
        // differs from this method's parameter order.
        String identifier = validateId(identifierSrc,idType);
        String[] parameters = new String[64];
        AceUtils.println("User id = " + identifier + " ACE/Server Group = " + newGroup +
                "Group Login = " + newLogin + "groupShell = " + newShell);

        try
        {
            acp.ACE_Request(1,
                                 parameters, newLogin, newGroup, newShell, identifier  );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
	    String staticString = "Failed to add login to group for ID ";
	    String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
    }

    /**
     * Delegates with both the group login and shell set to the literal shown.
     */
    public void addLoginToGroup(String identifier, int idType, String newGroup )
    throws AceAdminException
    {
         addLoginToGroup(identifier, idType, newGroup, "", "");
    }


    /**
     * Sends request 38 with the group name and logs the server's first reply slot.
     */
    public void addGroup(String groupName )
    throws AceAdminException
    {
        AceUtils.println("Add Group Name [" + groupName + "]");
        String[] parameters = new String[1];
        try
        {
            acp.ACE_Request(38, parameters, groupName);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
                        }
        catch (Exception ex)
        {
            String staticString = "Failed to add a group for ID ";
            String tmpString = staticString + groupName + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("addGroup received: " + parameters[0]);
    }


    /**
     * Request 2 receives lastName before firstName, the reverse of this method's parameter order.
     * The log line joins the three names with no separator.
     */
    public void addUserBare(String firstName, String lastName, String loginName, String defaultShell )
    throws AceAdminException
    {
        String[] parameters = new String[1];
        AceUtils.println("Add new user with fn=[" + firstName + "" + lastName + "" + loginName + "]" +
                " and shell=[" + defaultShell + "]");
        try
        {
            acp.ACE_Request(2, parameters, lastName, firstName, loginName, defaultShell);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                    e.getErrCode(),
                    e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to add user bare for ID ";
            String tmpString = staticString + loginName + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("addUserBare received: " + parameters[0]);
    }


    /**
     * Plain alias of addUserBare with no extra checks.
     */
    public void addUser(String firstname, String lastname, String login, String shell)
    throws AceAdminException
   {
        addUserBare(firstname,lastname,login,shell);
    }

    /**
     * The identifier is sent as given, without validateId or padding, so callers must pass it
     * already in server form.
     */
    public void addGroupExtension(String identifier, String extName, String extData)
    throws AceAdminException
    {
        String[] parameters = new String[1];

        AceUtils.println("Add Group extension for user/token [" + identifier + "] key=[" + extName + "] data=[" + extData + "]");
        try
        {
            acp.ACE_Request(39, parameters, extName, extData, identifier);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                    e.getErrCode(),
                    e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to add group extension for ID ";
            String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("addGroupExtension received: " + parameters[0]);
    }

    /**
     * Uses a single space as the extension data.
     */
    public void addGroupExtension(String identifier, String extName )
    throws AceAdminException
    {
        addGroupExtension(identifier,extName," ");
    }


    /**
     * Same row-collection loop as listExtensionsForToken, but uses request 44 and a validated
     * identifier.
     */
    public List listExtensionsForUser(String identifier, int idType)
    throws AceAdminException
    {
        identifier = validateId( identifier, idType );
        String[] parameters = new String[4];
        int rc = 0;

        List logins = new ArrayList();
        boolean haveMore = true;

        while (haveMore)
        {
            try
            {
                rc = acp.ACE_Request(44, parameters, "0", "0",
                                     identifier);
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
            {
                String staticString = "Failed to list extension for user ";
                String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
                AceUtils.println(tmpString);
                throw new AceAdminException(tmpString);
            }
            if (parameters[0].equalsIgnoreCase("") ||
                 parameters[0].equalsIgnoreCase("")  )
            {
                haveMore = false;
            }
            else
            {
                // Fill a list for each entry
                List info = new ArrayList(rc);
                for ( int i=0; i<rc; i++ )
		{
                    info.add( parameters[i] );
                }
                logins.add( info );
            }
        }

        AceUtils.println("listExtensionsForUser received " + logins.size() + " " + logins.toString() );
        return logins;
    }

    /**
     * Sends request 3 with name, data and the validated id; the server reply is only logged.
     */
    public void addUserExtension(String identifier, int idType, String extName, String extData )
    throws AceAdminException
    {
        String[] parameters = new String[1];
        String id = validateId(identifier,idType);
        AceUtils.println("Add user extension for user/token [" + id + "] key=[" + extName + "] data=[" + extData + "]");
        try
        {
            acp.ACE_Request(3,
            parameters, extName, extData, id);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(), e.getErrCode(),e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to add user extension for ID ";
            String tmpString = staticString + id + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("addUserExtension received: " + parameters[0]);
    }


    /**
     * Delegates with the extension data set to the literal shown.
     */
    public void addUserExtension (String identifier, int idType, String extName )
    throws AceAdminException
    {
        addUserExtension (identifier,idType,extName, "");
    }


    /**
     * Copies the first NBR_USER_FIELDS list elements into params through toString. A shorter list
     * throws IndexOutOfBoundsException, and a null element throws NullPointerException, both
     * before any request. params also serves as the reply buffer, so any slot the server does not
     * overwrite still holds the caller's value.
     */
    public List updateUserInfo(String identifierSrc, int idType, List parameters)
    throws AceAdminException
    {
        String identifier = validateId(identifierSrc,idType);
        int returnedLength = 0;
        String[] params = new String[NBR_USER_FIELDS];
        for (int idx=0;idx<NBR_USER_FIELDS;idx++)
            params[idx]  = parameters.get(idx).toString();

        try
        {
            // Only elements 1, 2 and 3 of the list are sent as arguments, followed by a literal
            // and the identifier. Element 0 and anything past 3 reach the server only through the
            // buffer contents.
            returnedLength = acp.ACE_Request(19,
                    params, parameters.get(1).toString(), parameters.get(2).toString(),
                            parameters.get(3).toString(), "", identifier );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to update user info for ID ";
            String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        List returnList = new ArrayList(returnedLength);
        for (int i=0;i<returnedLength;i++)
            returnList.add(params[i]);
        return returnList;
    }


    /**
     * Sends request 23 with name, value and the validated identifier; parameters[0] is only
     * logged.
     */
    public void setUserExtension(String identifierSrc, int idType, String extensionName, String fieldValue)
   throws AceAdminException
    {
        String[] parameters = new String[1];

        String identifier = validateId(identifierSrc,idType);
        AceUtils.println( "Set user extension for user/token [" + identifier + "] key=[" + extensionName + "] data=["+fieldValue+"]" );
        try
        {
            acp.ACE_Request(23, parameters, extensionName, fieldValue, identifier );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to set use extension for ID ";
            String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("setUserExtension received" +  parameters[0] );
    }



    /**
    *  Get user specific text field
    */

    public List getUserExtension(String identifierSrc, int idType, String extensionName)
    throws AceAdminException
    {
        // Returns the filled slots of a one-slot buffer, so the list holds at most one element if
        // the proxy fills only the array it was given.
        String[] parameters = new String[1];
        int returnedLength = 0;
        String identifier = validateId(identifierSrc,idType);
        AceUtils.println( "Get user extension for user/token [" + identifier + "] key=["+extensionName+"]" );
        try
        {
            returnedLength = acp.ACE_Request(24, parameters, extensionName, identifier );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to get user extension for ID ";
            String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("getUserExtension received" + "[" + returnedLength + "]: " +
                            AceUtils.concatResponse(parameters,returnedLength,""));

        List returnList = new ArrayList(returnedLength);
        for (int i=0;i<returnedLength;i++)
            returnList.add(parameters[i]);
        return returnList;
    }

    /**
     * Sends request 46 with the extension name before the identifier.
     */
    public void delUserExtension(String identifierSrc, int idType, String extensionName)
    throws AceAdminException
    {
        String[] parameters = new String[1];
        String identifier = validateId( identifierSrc, idType );
        AceUtils.println( "Delete user Extension [" + identifier + "], key Name=["
            + extensionName + "]" );

        try
        {
            acp.ACE_Request(46,
                parameters, extensionName, identifier );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Falied to delete user extension for user ";
            String tmpString = staticString + identifier + ". ACE Error: "
                + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("delUserExtension received: " + parameters[0]);
    }



    /**
     * The userID is sent as given, without validateId. An empty reply throws an AceAdminException
     * with type 2 and code -18 rather than returning an empty list.
     */
    public List getUserTokens(String userID)
    throws AceAdminException
    {
        String[] parameters = new String[3];
        int returnedLength = 0;
        AceUtils.println("Get All Assigned Token(s)/Password for user [" + userID + "]");
        try
        {
            returnedLength = acp.ACE_Request(7, parameters, userID );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to get user tokens for ";
            String tmpString = staticString + userID + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        if (returnedLength <= 0)
            throw new AceAdminException(2, -18, "getUserTokens: Unsuccessful.");
        AceUtils.println("getUserTokens received" + "[" + returnedLength + "]: " +
                            AceUtils.concatResponse(parameters, returnedLength,""));
        List returnList = new ArrayList(returnedLength);
        for (int i=0;i<returnedLength;i++)
            returnList.add(parameters[i]);
        return returnList;
    }

    /**
    *  Get user's admin level
    */

    public String getAdminLevel(String administratorID)
    throws AceAdminException
    {
        // Returns the second reply slot, parameters[1], without checking the reply count; if the
        // server wrote only one slot it is null.
        String[] parameters = new String[2];
        try
        {
            acp.ACE_Request(47, parameters, administratorID );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to get admin level for ID ";
            String tmpString = staticString + administratorID + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        return(parameters[1]);
    }

    /**
    *  Get a list of the available task lists.
    */

    public List listTaskLists()
    throws AceAdminException
    {   String[] parameters = new String[256] ;
        // Only the generic handler is present, so ACE errors lose their type and code. The list
        // returned has the first returnedLength of 256 slots.
        AceUtils.println("Get TaskLists");
        int returnedLength = 0;
        try
        {
           returnedLength = acp.ACE_Request(48, parameters , "" );
        }
        catch (Exception ex)
        {
        String staticString = "Failed to list task lists.";
            String tmpString = staticString + " ACE Error: " + ex.getMessage();
        AceUtils.println(tmpString);
        throw new AceAdminException(tmpString);
        }
        List returnList = new ArrayList(returnedLength);
        for (int i=0;i<returnedLength;i++)
            returnList.add(parameters[i]);
        return returnList;
     }

    /**
    *  Get the tasks of a task list.
    */

    public List getTaskListTasks(String taskList)
    throws AceAdminException
    {
        // startIndex and increment stay "0" on every round, so the loop relies on the proxy
        // advancing between calls. Each round contributes only parameters[0], whatever
        // returnedLength is.
        String[] parameters = new String[256];
        List returnList = new ArrayList();
        String startIndex = "0";
        String increment = "0";
       boolean callAgain = true;
        while ( callAgain )
        {
            int returnedLength;
            try
            {
               returnedLength = acp.ACE_Request(49, parameters,
                                      startIndex, increment , taskList );
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
            {
            String staticString = "Failed to get task listtasks for ID";
            String tmpString = staticString + taskList + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
            }
            AceUtils.println("retrieved tasks " + returnedLength);
            if ( (parameters[0].equalsIgnoreCase("")) ||
                  (parameters[0].equalsIgnoreCase( "" )) )
                  callAgain = false;
            else
                  returnList.add(parameters[0]);
        }
        return returnList;
    }

    /**
    *  Delete a user.
    */

    public void deleteUser(String identifierSrc, int idType )
    throws AceAdminException
    {
        // The log line uses the raw identifierSrc and has no closing bracket, while the request
        // receives the validated identifier.
        String[] parameters = new String[1];
        String identifier = validateId(identifierSrc,idType);
        AceUtils.println("Delete user [" + identifierSrc );
        try
       {
            acp.ACE_Request(10, parameters, identifier );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                                        e.getErrCode(),
                                        e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to delete user ";
            String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("deleteUser received: " + parameters[0]);
        return;
    }


    /**
     * Pure alias of assignAnotherToken.
     */
    public void assignToken(String serialNoSrc, String userTokenIdentifier, int idType )
    throws AceAdminException
    {
        assignAnotherToken( serialNoSrc, userTokenIdentifier, idType);
    }


    /**
     * Request 5 takes the validated user or token identifier first and the token serial second.
     * The failure message joins the two with nothing between them.
     */
    public void assignAnotherToken(String serialNoSrc, String userTokenIdentifierSrc, int idType )
    throws AceAdminException
    {
        String serialNumber = AceUtils.padSerialNum(serialNoSrc);
        String userID = validateId(userTokenIdentifierSrc, idType);
        String[] parameters = new String[1];
        try
        {
            acp.ACE_Request(5, parameters, userID, serialNumber );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                                        e.getErrCode(),
                                        e.getErrString());
        }
        catch (Exception ex)
           {
            String staticString = "Failed to assign token ";
            String tmpString = staticString + serialNumber + "" + userID + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("assignAnotherToken received: " + parameters[0]);
    }


    /**
     * Sends request 40 and returns the first rc of 12 reply slots. The log line shows the raw
     * identifierSrc, not the validated form sent to the server.
     */
    public List addPassword( String identifierSrc, int idType, String passwordExpirDays,
            String contDays, String contHours )
    throws AceAdminException
    {
        String identifier = validateId(identifierSrc,idType);
        String[] parameters = new String[12];
        int rc = 0;

        AceUtils.println("User id = " + identifierSrc + " Validity Days = " + contDays +
                " Additional Validity Hours = " + contHours );
        try
        {
            rc = acp.ACE_Request(40, parameters,
                    identifier, passwordExpirDays, contDays, contHours );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                                        e.getErrCode(),
                                        e.getErrString());
        }
        catch (Exception ex)
        {
            String staticString = "Failed to add password for ID ";
            String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("addPassword received" + "[" + rc + "]: " +
                            AceUtils.concatResponse(parameters,rc,"|"));

        List returnList = new ArrayList(rc);
        for (int i=0;i<rc;i++)
            returnList.add(parameters[i]);
        return returnList;
    }


    /**
     * Delegates to the five-argument form, using the USER_PWD_DEFAULT values for the validity
     * arguments.
     */
    public List addPassword( String identifier, int idType, String passwordExpirDays )
    throws AceAdminException
    {
        // defaults: 30 validity days and 0 additional hours
        return addPassword( identifier, idType, passwordExpirDays, USER_PWD_DEFAULT_DAYS, USER_PWD_DEFAULT_HOURS);
    }



    /**
     * Sends the same request-41 call with "0" as unassignToken does.
     */
    public void removePassword(String serialNoSrc)
    throws AceAdminException
    {
        String paddedSN = AceUtils.padSerialNum( serialNoSrc );
        AceUtils.println( "removePassword for tokenSN of "+ paddedSN );

        String[] parameters = new String[1];
        try
        {
            acp.ACE_Request(41, parameters, paddedSN, "0" );
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                                        e.getErrCode(),
                                        e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to remove password for ID ";
            String tmpString = staticString + paddedSN + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("removePassword received: " + parameters[0]);
    }


     /**
      * Both serials are passed through padSerialNum and sent with replacementFlag. The method
      * returns the first reply slot without checking the count.
      */
     public String replaceToken(String serialNoSrc, String serialNoSrc2, String replacementFlag)
     throws AceAdminException
     {
         String paddedSN = AceUtils.padSerialNum( serialNoSrc );
         AceUtils.println( "replaceToken using tokenSN of "+ paddedSN );

         String paddedSN2 = AceUtils.padSerialNum(serialNoSrc2);
         String[] parameters = new String[1];
         try
         {
             acp.ACE_Request(4, parameters,
                             paddedSN, paddedSN2, replacementFlag);
         }
         catch (ACEException e)
         {
             AceUtils.println(e.getErrString());
             throw new AceAdminException(e.getErrType(),
                                         e.getErrCode(),
                                         e.getErrString());
         }
         catch (Exception ex)
         {
             String staticString = "Failed to replace token ";
             String tmpString = staticString + paddedSN + ". ACE Error: " + ex.getMessage();
             AceUtils.println(tmpString);
             throw new AceAdminException(tmpString);
         }
         AceUtils.println("replaceToken replaceToken received: " + parameters[0]);
         return parameters[0];
     }


	/**
	 * Returns the first rc of NBR_USER_FIELDS slots. A NullPointerException during the request is
	 * reported as a missing user, and an empty reply throws type 2, code -18.
	 */
	public List listUserInfo( String identifierSrc, int idType )
    throws AceAdminException
	{
        int    rc = 0;
        String identifier = validateId(identifierSrc,idType);
        String[] parameters = new String[NBR_USER_FIELDS];
        try
        {
            rc = acp.ACE_Request(15, parameters, identifier );
        }
        catch (NullPointerException e)
        {
            String tmpString = "User " + identifier + " does not exist in database.";
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        catch (ACEException e)
        {
           AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(),
                                        e.getErrCode(),
                                        e.getErrString());
        }
        catch (Exception ex)
	      {
            String staticString = "Failed to list user info for ";
            String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        if (rc > 0)
        {
            AceUtils.println("listUserInfo received" + "[" + rc + "]: " +
                                AceUtils.concatResponse(parameters,rc,","));
            List returnList = new ArrayList(rc);
            for (int i=0;i<rc;i++)
                 returnList.add(parameters[i]);
            return returnList;
        }
        throw new AceAdminException(2, -18, "listUserInfo: Unsuccessful.");
    }


    public List listUserInfoExt( String identifierSrc, int idType, int settingType,
            String settingData )
    throws AceAdminException
    {
        String identifier = validateId(identifierSrc,idType);
        // NUMBER_USER_FIELDS_EXTENDED sizes the buffer per settingType. For example, 0 gives
        // NBR_USER_FIELDS slots, 4 gives NBR_USER_FIELDS + 3, and 5 to 7 give 1. A settingType
        // outside 0 to 7 throws ArrayIndexOutOfBoundsException before any request.
        String[] parameters = new String[NUMBER_USER_FIELDS_EXTENDED[settingType]];
        int returnedLength = 0;
        try
        {
            // No ACEException handler is present, so server errors reach the caller through the
            // generic handler as message-only exceptions.
            returnedLength = acp.ACE_Request(58, parameters,
                                             identifier, ""+settingType, settingData );
        }
        catch (NullPointerException e)
        {
            String tmpString = "User " + identifier + " does not exist in the database.";
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        catch (Exception ex)
        {
            String staticString = "Failed to list user info for ";
            String tmpString = staticString + identifier + ".  ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        AceUtils.println("listUserInfoExt recieved " + "[" + returnedLength + "]: " +
                            AceUtils.concatResponse(parameters,returnedLength,","));
        List returnList = new ArrayList(returnedLength);
        for (int i=0;i<returnedLength;i++)
            returnList.add(parameters[i]);
        return returnList;
    }


    /**
     * Row-collection loop over request 16 with a validated identifier. Each row is the first rc
     * reply slots.
     */
    public List listGroupMembership( String identifierSrc, int idType )
    throws AceAdminException
    {
        String identifier = validateId( identifierSrc, idType );
        String[] parameters = new String[4];
        int rc = 0;

        List logins = new ArrayList();
        boolean haveMore = true;

        while (haveMore)
        {
            try
            {
                rc = acp.ACE_Request(16,
                                     parameters, "0", "0", identifier );
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
	      {
                String staticString = "Failed to list group membership for ID ";
                String tmpString = staticString + identifier + ". ACE Error: " + ex.getMessage();
                AceUtils.println(tmpString);
                throw new AceAdminException(tmpString);
            }
            // This check runs before the end test, so even the terminating round must return at
            // least one slot; otherwise the call fails with type 2, code -3 and discards the rows
            // gathered so far.
            if (rc <= 0) {
                throw new AceAdminException(2, -3, "listGroupMembership: Unsuccessful.");
            }
            if (parameters[0].equalsIgnoreCase("") ||
                parameters[0].equalsIgnoreCase("")  )
            {
                haveMore = false;
            }
            else
            {
                List info = new ArrayList();
                for ( int i=0; i<rc; i++ )
                {
                    info.add( parameters[i] );
                }
                logins.add( info );
            }
        }

        AceUtils.println("listGroupMembership received " + logins.size() + " " + logins.toString() );
        return logins;
    }

    /**
     * Collects one serial per round of request 55, sending the same startIdx and maxIdx each time.
     * maxIdx must parse as an int, or NumberFormatException escapes before any request.
     */
    public List listTokensByField( String fieldToMatch, String matchType, String matchValue,
            String startIdx, String maxIdx )
    throws AceAdminException
    {
        String[] parameters = new String[1];
        String staticString = "Search Type = " + fieldToMatch + ", Search Option = " +
            matchType + ", Filter Data = " + matchValue + ", MaxCount = " +
            maxIdx;
        AceUtils.println(staticString );

        // List of token serial numbers
        List serialNums = new ArrayList();
        int indexCount = 0;
        int maxIndex = Integer.parseInt(maxIdx);
        boolean haveMore = true;

        // Get the list one entry at a time
        while (haveMore)
        {
            try
            {
               acp.ACE_Request(55,
                                     parameters, startIdx, maxIdx, fieldToMatch,
                                     matchType, matchValue );
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
            {
                String tmpString = "Failed to list users by field. ACE Error: " +
                    ex.getMessage();
                AceUtils.println(tmpString);
                throw new AceAdminException(tmpString);
            }

            // a maxIndex of 0 means no limit
            if ( (maxIndex != 0 && indexCount == maxIndex) ||
                 parameters[0].equalsIgnoreCase("") ||
                 parameters[0].equalsIgnoreCase("") )
            {
                haveMore = false;
            }
            else
            {
                // The count is checked only after the next request is made. With maxIdx "2",
                // rounds one and two add entries, and round three still sends a request whose
                // reply is discarded.
                serialNums.add(parameters[0]);
                indexCount++;
            }
        }

        AceUtils.println("listTokensByField received " + indexCount + ": " +
                            serialNums.toString() );
        return serialNums;
    }

    public List listTokensByField( String fieldToMatch, String matchType,
            String matchValue, String maxIdx )
        throws AceAdminException
    {
        // start at the beginning of the list
        return listTokensByField( fieldToMatch, matchType, matchValue,
                                  "0", maxIdx );
    }

    public List listTokensByField( String fieldToMatch, String matchType,
            String matchValue )
        throws AceAdminException
    {
        // start at the beginning of the list, no limit on the count
        return listTokensByField( fieldToMatch, matchType, matchValue, "0", "0" );
    }

    /**
     * Same loop as listTokensByField but with request 18, so the one-extra-request behaviour at
     * the cap applies here too.
     */
    public List listUsersByField( String fieldToMatch, String matchType, String matchValue,
            String startIdx, String maxIdx )
        throws AceAdminException
{
        String[] parameters = new String[1];
        AceUtils.println("Search Type = " + fieldToMatch + ", Search Option = " + matchType +
            ", Filter Data = " + matchValue + ", MaxCount = " +
            maxIdx );

        // List of user logins
        List users = new ArrayList();
        int indexCount = 0;
        int maxIndex = Integer.parseInt(maxIdx);
        boolean haveMore = true;

        // Get the list one entry at a time
        while (haveMore)
        {
            try
            {
                acp.ACE_Request(18, parameters,
                                     startIdx, maxIdx, fieldToMatch, matchType, matchValue );
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
            {
                String staticString = "Failed to list users by field.";
                String tmpString = staticString + " ACE Error: " + ex.getMessage();
                AceUtils.println(tmpString);
                throw new AceAdminException(tmpString);
           }

            // a maxIndex of 0 means no limit
            if ( (maxIndex != 0 && indexCount == maxIndex) ||
                 parameters[0].equalsIgnoreCase("") ||
                 parameters[0].equalsIgnoreCase("") )
            {
                haveMore = false;
            }
            else
            {
                users.add(parameters[0]);
                indexCount++;
            }
        }

        AceUtils.println("listUsersByField received " + indexCount + ": " +
                            users.toString() );
        return users;
    }

    public List listUsersByField( String fieldToMatch, String matchType, String matchValue, String maxIdx  )
        throws AceAdminException
    {
        // start at the beginning of the list
        return listUsersByField( fieldToMatch, matchType, matchValue, "0", maxIdx );
    }

    public List listUsersByField( String fieldToMatch, String matchType, String matchValue )
        throws AceAdminException
    {
        // start at the beginning of the list, no limit on the count
        return listUsersByField( fieldToMatch, matchType, matchValue, "0", "0" );
    }

    /**
     * Sends startIndex and increment as "0" on every round, together with the group and the
     * caller's own range values. Each row holds the first rc of 256 slots.
     */
    public List listUsersByGroup( String groupToMatch, String startIdx, String maxIdx )
        throws AceAdminException
    {
        String[] parameters = new String[256];
        int rc = 0;
        List users = new ArrayList();
        String startIndex = "0";
        String increment = "0";
        boolean haveMore = true;

        // default missing values to an empty string
        if ( startIdx == null || startIdx.equals( "" ) )
        {
            // Empty and null startIdx are both normalised to the same literal. maxIdx is
            // normalised only when null.
            startIdx = "";
        }

        if ( maxIdx == null )
        {
            maxIdx = "";
        }

        while (haveMore)
        {
            try
            {
               rc = acp.ACE_Request(56, parameters,
                                     startIndex, increment, groupToMatch, startIdx, maxIdx );
            }
            catch (ACEException e)
            {
                AceUtils.println(e.getErrString());
                throw new AceAdminException(e.getErrType(),
                        e.getErrCode(),
                        e.getErrString());
            }
            catch (Exception ex)
           {
                String tmpString = "Failed to list users by group. ACE Error: " +
                    ex.getMessage();
                AceUtils.println(tmpString);
                throw new AceAdminException(tmpString);
            }

            if ( parameters[0].equalsIgnoreCase("") ||
                        parameters[0].equalsIgnoreCase("")   )
            {
                haveMore = false;
            }
            else
            {
                List info = new ArrayList();
                for ( int i=0; i<rc; i++ )
                {
                    info.add( parameters[i] );
                }
                users.add( info );
            }
        }

        AceUtils.println("getUserByGroup received " + users.toString() );
        return users;
    }


    /**
     * Overload chain: a lengthHint of 0, then the identifier literal shown, all ending in the
     * three-argument form.
     */
    public String registerPool( int direction)
    throws AceAdminException
    { return registerPool(direction, 0); }
    
    public String registerPool( int direction, int lengthHint)
    throws AceAdminException
    { return registerPool(direction,lengthHint,""); }

    /**
     * Sends request 62 with the direction and length hint as decimal strings. It returns the first
     * reply slot, which is null if the server wrote nothing.
     */
    public String registerPool( int direction, int lengthHint, String identifier)
    throws AceAdminException
    {
        AceUtils.println("AceAdmin: RegisterPool called");
        String[] parameters = new String[1];
        int rc = 0;

        try
        {
            rc =  acp.ACE_Request(62, parameters, ""+direction, ""+lengthHint, identifier);

        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
        }
        catch (Exception ex)
        {
            String tmpString = "Failed to register pool. ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }

        // directions 0 and 1 must return exactly one response
        if (direction == 0 || direction == 1)
        {
            // Only directions 0 and 1 enforce a single reply slot. Other direction values accept
            // any count, including zero.
            if (rc != 1)
            {
                AceUtils.println("Bad response recieved from ACP");
                throw new AceAdminException("Bad response recieved from ACP");
            }
        }

        AceUtils.println("AceAdmin: RegisterPool returning "+parameters[0]);
        return parameters[0];
    }

    /**
     * Sends request 63 with the direction and identifier; the reply is not read.
     */
    public void closePool( int direction, String identifier) throws AceAdminException
    {
        AceUtils.println("AceAdmin: ClosePool called");
        String[] parameters = new String[1];

        try
        {
            acp.ACE_Request(63, parameters, ""+direction, identifier);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
        }
        catch (Exception ex)
        {
            String tmpString = "Failed to close pool. ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }

        AceUtils.println("AceAdmin: ClosePool complete");
    }

    /**
     * Expects exactly one reply slot and splits it on whitespace. The first token is the mode and
     * the second is the size, and both are returned as strings in a Vector.
     */
    public List getPoolStatus( String identifier) throws AceAdminException
    {
        AceUtils.println("AceAdmin: getPoolStatus called");
        String[] parameters = new String[1];

        int rc = 0;

        try
        {
            rc =  acp.ACE_Request(64, parameters, identifier);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
        }
        catch (Exception ex)
        {
            String tmpString = "Failed to close pool. ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }

         if (rc != 1)
        {
            AceUtils.println("Bad response recieved from ACP");
            throw new AceAdminException("Bad response recieved from ACP");
        }
        Vector status = new Vector();

        // A reply with fewer than two tokens makes nextToken throw NoSuchElementException, which
        // this method does not catch.
        StringTokenizer st = new StringTokenizer(parameters[0]);
        String poolMode = st.nextToken();
        String poolSize = st.nextToken();
        status.add(poolMode);
        status.add(poolSize);

        AceUtils.println("AceAdmin: getPoolStatus returning");
        return status;
    }

    /**
     * Reads the pool size from getPoolStatus and then requests data until the count of appended
     * characters reaches that size. Every request sends the same startIndex and itemCount. The
     * reported mode is logged, but the branch below uses pool.getMode().
     */
    public void getPoolData( Pool pool, int startIndex, int itemCount ) throws  AceAdminException, IOException
    {
        AceUtils.println("Entered getPoolData");
        String[] parameters = new String[256];
        int rc = 0;
        List status = getPoolStatus(pool.getPoolIdentifier());
        String poolMode = (String) status.get(0);
        String poolSize = (String) status.get(1);
        // A mode or size that is not numeric throws NumberFormatException here.
        int pm = Integer.valueOf(poolMode).intValue();
        int ps = Integer.valueOf(poolSize).intValue();
        AceUtils.println("pool status = " + pm + " size = " + ps);
        int totalRead = 0;
        String identifier = pool.getPoolIdentifier();
	// With a reported size of 0 the loop never runs and nothing is requested or appended.
	while(totalRead < ps)
        {
                AceUtils.println("More data available");
                try
                {
                   rc =  acp.ACE_Request(65, parameters, identifier, ""+startIndex, ""+itemCount);
                }
                catch (ACEException e)
                {
                    AceUtils.println(e.getErrString());
                    e.printStackTrace();
                    throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
                }
                catch (Exception ex)
                {
                    String tmpString = "Failed to get pool data. ACE Error: " + ex.getMessage();
                    AceUtils.println(tmpString);
                    throw new AceAdminException(tmpString);
                }

                if (rc != 1)
                {
                    AceUtils.println("Bad response recieved from ACP");
                    throw new AceAdminException("Bad response recieved from ACP");
                }

		if (pool.getMode() == DS_XML)
                {
                    // XML-mode data arrives encoded; SDUUDecode turns every four characters into
                    // three before counting.
                    char[] decodedData = SDUUDecode(parameters[0].toCharArray());
                        totalRead+= decodedData.length;
                        int totalToWrite = decodedData.length;
                        // do not write past the reported pool size
                        int bonusData = totalRead - ps;
                        // Trims the final chunk so the pool holds exactly the reported size.
                        // Example: size 100, 90 already read, and a 30-character chunk gives
                        // totalRead 120 and bonusData 20, so only 10 characters are appended.
                        if(bonusData > 0)
                            totalToWrite = totalToWrite - bonusData;
                        pool.append(decodedData,0,totalToWrite);
                }
                else
                {  		   
                   // The plain branch applies no trimming, so the last chunk is appended whole
                   // even if it passes the reported size.
                   totalRead+= parameters[0].length();
                   pool.append(parameters[0]);
                }
	}

	AceUtils.println("AceAdmin: getPoolData returning");
       return;
    }

    /**
     * Sends request 66 with idType and returnItems as decimal strings. It requires a single reply
     * slot holding a numeric status, where 0 means success.
     */
    public void dynamicSelect(String identifier, int idType, int returnItems, String option1,
                String option2, String option3, String specialFlags) throws  AceAdminException
    {
        String[] parameters = new String[1];
        int rc = 0;
        
        try
        {
            rc =  acp.ACE_Request(66, parameters, identifier, ""+idType, ""+returnItems,
                              option1, option2, option3, specialFlags);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
        }
        catch (Exception ex)
        {
            String tmpString = "Dynamic request failed. ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        
        if (rc != 1)
        {
            AceUtils.println("Response count incorrect");
            throw new AceAdminException("Response count incorrect");
        }

	// A non-numeric status throws NumberFormatException from outside the try, so it is not
	// wrapped.
	int errorCode = (Integer.valueOf(parameters[0])).intValue();

	if (errorCode != 0)
        {
            AceUtils.println("Dynamic Select Error:" + errorCode);
            throw new AceAdminException("Dynamic Select Error:" + errorCode);
        }

	return;
    }

    
    /**
     * Sends request 67 and checks a single numeric status like dynamicSelect. Any nonzero value is
     * thrown as an AceAdminException of type 2 that carries the server's status as its code.
     */
    public void deployToken(int listMember, String identifier, String uListMemberID,
                            String issueCode,  String deviceID, String systemPIN, String specialFlags) throws  AceAdminException
    {
        String[] parameters = new String[1];
        AceUtils.println("Entered deployToken");
        int rc = 0;
        
        try
        {
            rc =  acp.ACE_Request(67, parameters, ""+ listMember, identifier, uListMemberID,
                              issueCode, deviceID, systemPIN, specialFlags);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
        }
        catch (Exception ex)
        {
            String tmpString = "Deployment request failed. ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }
        
        if (rc != 1)
        {
            AceUtils.println("Response count incorrect");
            throw new AceAdminException("Response count incorrect");
        }

	int errorCode = (Integer.valueOf(parameters[0])).intValue();

	if (errorCode != 0)
        {
            AceUtils.println("Deploy Token Error");
            throw new AceAdminException(2,
					errorCode,
					"Deploy Token Error");
        }

	return;
    }

    
    /**
     * Sends the identifier unpadded, together with listMember, as request 41. Its reply is never
     * read.
     */
    public void rescindToken(String identifier, int listMember) throws  AceAdminException
    {
        String[] parameters = new String[1];
        AceUtils.println("Entered rescindToken");
        
        try
        {
            acp.ACE_Request(41, parameters, identifier, ""+listMember);
        }
        catch (ACEException e)
        {
            AceUtils.println(e.getErrString());
            throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
        }
        catch (Exception ex)
        {
            String tmpString = "Rescind token request failed. ACE Error: " + ex.getMessage();
            AceUtils.println(tmpString);
            throw new AceAdminException(tmpString);
        }

	return;
    }


    
    /******************************************************************************/
    /** verify userid or serial number for method call                           **/
    /******************************************************************************/
    
    protected String validateId(String identifier, int idType)
       throws AceAdminException
    {
        String id = null;
        // Prefixes USER_PREFIX unless the first character already matches it, ignoring case.
        // Example: "jsmith" becomes USER_PREFIX + "jsmith". An empty identifier makes substring
        // throw StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        if (idType == ID_USER_ID)
        {
            if (identifier.substring(0,1).equalsIgnoreCase(USER_PREFIX))
                id = identifier;
            else
                id = USER_PREFIX + identifier;
        }
        else
        {
            id = AceUtils.padSerialNum( identifier );
        }
        return id;
    }


    
/**
 * Decodes uuencoded data: every 4 input characters (offset by 33) become 3 bytes.
 */
    public char[] SDUUDecode(char[] charArray)
    {
        int[] nc=new int[4];
        // Output length is three quarters of the input length, rounded down. Example: six input
        // characters give a four-slot array, but the loop decodes only one full group, so the last
        // slot stays the zero character.
        char[] c= new char[charArray.length*3/4];
        int i=0;

        // Each character is reduced by 33 before use. Example: '!', '"', '!', '!' give 0, 1, 0, 0,
        // so the group decodes to the values 0, 16 and 0.
        for (i=0; i<charArray.length/4; i++)
	{
            for (int j=0; j<4; j++)
		nc[j] = charArray[(i*4)+j]-33;

            c[i*3+0] = (char)( (nc[0]<<2) | ((nc[1]>>4)&3) );
            c[i*3+1] = (char)( (nc[1]<<4) | ((nc[2]>>2)&15) );
            c[i*3+2] = (char)( (nc[2]<<6) | nc[3] );

            // The shifts can set bits above the low eight, for example nc[1] << 4, so each output
            // is masked to the range 0 to 255.
            for (int j=0; j<3; j++)
		c[i*3+j] &= (char)255;
        }

        return (c);
    }


    /**
     * Sends request 68 with the group before the login. Unlike most methods it logs nothing, on
     * success or on failure.
     */
    public void delLoginFromGroup(String login, String loginGroup) throws AceAdminException
    {

    String[] parameters = new String[1];

		try
	    {
			acp.ACE_Request(68, parameters,
										loginGroup, login );
				}
		catch (ACEException e)
		{
			throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
		}
		catch (Exception ex)
		{
			String tmpString = "Failed to delete login " + login + " from group " + loginGroup +  ".  Error: " + ex.getMessage();
			throw new AceAdminException(tmpString);
		}
	   
   	}

    /**
     * Sends request 7, as getUserTokens does, but with a four-slot buffer and no count check. A
     * first slot of "done" yields the single entry "none". Otherwise it collects slots up to the
     * first null or empty one, so at most four serials are returned.
     */
    public List getSerialByLogin(String login) throws AceAdminException {
        String[] parameters = new String[4];
        List tokens = null;

        try {
            acp.ACE_Request(7, parameters, login);

            if (parameters[0].equalsIgnoreCase("done")) {
                tokens = new ArrayList(1);
                tokens.add("none");
            } else {
                AceUtils.println("getTokens thinks it has " + parameters.length + " items");
                tokens = new ArrayList(1);

                // collect entries up to the first empty one
                for (int i=0; i<parameters.length; i++)
                {
                    // The loop stops at the first gap, so a filled slot after an empty one is
                    // never returned. A null first slot throws NullPointerException at the "done"
                    // test, which becomes a message-only AceAdminException.
                    if ( (parameters[i] != null) &&
                            (parameters[i].length() != 0 ))
                    {
                        tokens.add( parameters[i] );
                    } else { break; }
                }
                AceUtils.println("getTokens thinks it has " + tokens.size() + " tokens");
            }
        } catch (ACEException e) {
            throw new AceAdminException(e.getErrType(), e.getErrCode(), e.getErrString());
        }
        catch (Exception ex) {
            String tmpString = "Failed to get token serial numbers for login " + login + ". Error: " + ex.getMessage();

            throw new AceAdminException(tmpString);
        }
        AceUtils.println("getTokens # of tokens: " + tokens.size());
        return (tokens);
    }

}
