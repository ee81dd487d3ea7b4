/*
 * Shared constants for token administration: positions of the fields in a token record, number
 * codes for token search fields and filters, request codes for token actions, FDV_* string keys,
 * and placeholder tags of the form "<!-name->". Classes get them by implementing the interface,
 * because interface fields are implicitly public static final and are inherited by simple name.
 * UserDef also declares FDV_OK, FDV_ReplaceToken, REQ_SELECT, REQ_REFRESH, TAG_userID,
 * TAG_firstName, TAG_lastName, TAG_unassignToken, TAG_unassignTokenConfirm and TAG_replaceToken,
 * some with different values. A class implementing both interfaces must qualify these names with
 * the interface, or the compiler rejects each use as ambiguous.
 */
package rsa.ace.admin;

public interface TokenDef {

	/**
	 * These length bounds and the OTP count limits below are plain values that this interface
	 * never checks, so callers must compare against them themselves.
	 */
	public final static int     TOKEN_MIN_LENGTH                = 4;
	public final static int     TOKEN_MAX_LENGTH                = 12;
	
    /**
     * The default count of 10 lies inside the range of 1 to 50 set by the next two constants, so
     * the default never needs clamping.
     */
    public final static int		DEFAULT_OTP_PASSWORDS			= 10;
    public final static int		MIN_OTP_PASSWORDS				= 1;
    public final static int		MAX_OTP_PASSWORDS				= 50;
    
    /**
     * Equals the number of TOKEN_* field indexes below (0 through 23), so an array of this size
     * has one slot per field; adding an index means raising this count.
     */
    public final static int     NBR_TOKEN_FIELDS       			= 24;
    
    /**
     * Held as the String "6" rather than an int, so code that needs a number must parse it.
     */
    public final static String	DEFAULT_OTP_LEN					= "6";
    
    /**
     * sTOKEN_ENABLED and sTOKEN_DISABLED have the same text as FDV_Enabled and FDV_Disabled below,
     * so comparing against either pair gives the same result.
     */
    public final static String  sTOKEN_ENABLED					= "Enabled";
    public final static String  sTOKEN_DISABLED					= "Disabled";
    public final static String  sSET_PIN_SUCCEEDED				= "SetPIN succeeded";
    
	/*
	 * Token field indexes
	 */
	public final static int TOKEN_SERIAL							= 0;	
	/**
	 * Indexes run without gaps from TOKEN_SERIAL at 0 to TOKEN_LASTCOUNTTIME at 23, with each date
	 * directly followed by its time, for example expiry date at 6 and expiry time at 7.
	 */
	public final static int TOKEN_PINCLEAR 							= 1;
	public final static int TOKEN_DIGITS 							= 2;
	public final static int TOKEN_INTERVAL 							= 3;
	public final static int TOKEN_BIRTHDATE 						= 4;
	public final static int TOKEN_BIRTHTIME 						= 5;
	public final static int TOKEN_EXPDATE 							= 6;
	public final static int TOKEN_EXPTIME 							= 7;
	public final static int TOKEN_LASTLOGINDATE 					= 8;
	public final static int TOKEN_LASTLOGINTIME						= 9;
	public final static int TOKEN_TYPE								= 10;
	public final static int TOKEN_HEX								= 11;
	public final static int TOKEN_ENABLED							= 12;
	public final static int TOKEN_NEWPINMODE						= 13;
	public final static int TOKEN_USERNUM							= 14;
	public final static int TOKEN_NEXTCODEMODE						= 15;
	public final static int TOKEN_BADTOKENCODES						= 16;
	public final static int TOKEN_BADPINS							= 17;
	public final static int TOKEN_PINDATE							= 18;
	public final static int TOKEN_PINTIME							= 19;
	public final static int TOKEN_ENABLEDATE						= 20;
	public final static int TOKEN_ENABLEDTIME						= 21;
	public final static int TOKEN_LASTCOUNTDATE						= 22;
	public final static int TOKEN_LASTCOUNTTIME						= 23;
	
	/**
	 * 99 lies outside the 0 to 23 field index range, so it can never be taken for a single field
	 * index.
	 */
	public final static int ALL										= 99;

	/*
	 * The following are for the tokenSearch function
	 */
    public final static int     SD_FIELD_ASSIGMENT   = 1;
    /**
     * Search field codes run from 1 to 6, and each SD_FILTER_* group below starts again at 1. A
     * filter number alone therefore names no filter: for example, 3 is SD_FILTER_ALL_TYPE in one
     * group, SD_FILTER_BEENREPLACED in another, and SD_FILTER_ALL_EXPIRING in a third.
     */
    public final static int     SD_FIELD_TYPE        = 2;
    public final static int     SD_FIELD_REPLACEMENT = 3;
    public final static int     SD_FIELD_EXPIRATION  = 4;
    public final static int     SD_FIELD_STATUS      = 5;
    public final static int     SD_FIELD_TOKENEXT    = 6;
    
    public final static int     SD_FILTER_ASSIGNED               = 1;
    public final static int     SD_FILTER_UNASSIGNED             = 2;
    public final static int     SD_FILTER_ALL_TYPE               = 3;
    
    public final static int     SD_FILTER_ORIGINALS              = 1;
    public final static int     SD_FILTER_REPLACING              = 2;
    public final static int     SD_FILTER_BEENREPLACED           = 3;
    
    public final static int     SD_FILTER_ALL_EXPIRED         	 = 1;
    public final static int     SD_FILTER_ASSIGNED_EXPIRED       = 2;
    public final static int     SD_FILTER_ALL_EXPIRING        = 3;
    public final static int     SD_FILTER_ASSIGNED_EXPIRING      = 4;
    public final static int     SD_FILTER_ALL_EXPIREWITHIN       = 5;
    public final static int     SD_FILTER_ASSIGNED_EXPIREWHITHIN = 6;
    
    /**
     * The widest filter group runs from 1 to 9; codes 6 to 9 all carry the LOST prefix.
     */
    public final static int     SD_FILTER_ASSIGNED_DISABLED      = 1;
    public final static int     SD_FILTER_ASSIGNED_ENABLED       = 2;
    public final static int     SD_FILTER_NOPIN                  = 3;
    public final static int     SD_FILTER_NPM               	 = 4;
    public final static int     SD_FILTER_NTC               	 = 5;
    public final static int     SD_FILTER_LOST                   = 6;
    public final static int 	SD_FILTER_LOST_EXPIRED           = 7;
    public final static int		SD_FILTER_LOST_WILLEXPIRE        = 8;
    public final static int		SD_FILTER_LOST_EXPIREWITHIN		 = 9;
    
    /**
     * Plain display texts, kept apart from the FDV_* keys further down even where the wording is
     * close.
     */
    public final static String  sNEW_PIN						= "New Pin Mode";
    public final static String  sNEXT_CODE						= "Next TokenCode Mode";
    public final static String  sLAST_LOGIN						= "Last Logged In";
    public final static String  sEXP_DATE						= "Exp. date";
    public final static String  sBADTOKENS  					= "Bad Tokens";
    public final static String  sBADPINS						= "Bad PINs";
    
    /**
     * ORIGINAL and REPLACEMENT use 1 and 2, the same numbers as SD_FILTER_ORIGINALS and
     * SD_FILTER_REPLACING, but they are separate constants.
     */
    public final static int ORIGINAL    							= 1;
    public final static int REPLACEMENT 							= 2;

    /**
     * Request codes start at REQ_INVALID 0 and skip 6, going from REQ_RESET 5 straight to
     * REQ_REFRESH 7. A new code can't be picked by counting entries or by assuming the values have
     * no gaps.
     */
    public final static int REQ_INVALID								= 0;
    public final static int REQ_ENABLE         						= 1;
    public final static int REQ_CLEARPIN        					= 2;
    public final static int REQ_SETPIN    							= 3;
    public final static int REQ_RESYNC    							= 4;
    public final static int REQ_RESET   							= 5;
    public final static int REQ_REFRESH   							= 7;
    public final static int REQ_SELECT								= 8;
    public final static int REQ_UNASSIGN							= 9;
    public final static int REQ_SETLOSTMODE_OTP						= 10;
    public final static int REQ_SETLOSTMODE_FIXED					= 11;
    public final static int REQ_CLEARLOSTMODE						= 12;
    public final static int REQ_NEWPIN								= 13;
    public final static int REQ_REPLACETOKEN						= 14;
    
    /**
     * FDV_OK holds the text "OK", which UserDef also declares under the same name.
     */
    public final static String  FDV_tokenFunction					= "tokenFunction";
    public final static String  FDV_OK        				    	= "OK";
    public final static String  FDV_tokenExec						= "tokenExec";
    
    /**
     * Keys are matched as case-sensitive text: FDV_NewPIN ("newPIN") and FDV_NewPin ("NewPin")
     * further down differ only in case and are different keys. FDV_tokenSerialPrev holds
     * "tokenSerialOld".
     */
    public final static String  FDV_TokenSerial						= "tokenSerial";
    public final static String  FDV_EnDisable						= "EnDisable";
    public final static String  FDV_Clear_Pin						= "Clear_Pin";
    public final static String  FDV_SetPIN							= "SetPIN";
    public final static String  FDV_ResetToken						= "ResetToken";
    public final static String  FDV_NewPIN							= "newPIN";
    public final static String  FDV_ResyncToken						= "ResyncToken";
    public final static String  FDV_FirstCode						= "FirstCode";
    public final static String  FDV_SecondCode						= "SecondCode";
    public final static String  FDV_Refresh							= "refresh";
    public final static String  FDV_tokenSerialPrev					= "tokenSerialOld";
    public final static String  FDV_SelectToken						= "SelectToken";
    public final static String	FDV_ReplaceToken					= "ReplaceToken";
    public final static String	FDV_UnassignToken					= "UnassignToken";
    public final static String  FDV_CreateFixed						= "CreateFixed";
    public final static String  FDV_CreateOTP						= "CreateOTP";
    
    /**
     * The text differs from the names in places: FDV_ExpiringInDays holds "DaysExpired" and
     * FDV_AssExpiringInDays holds "AssDaysExpired". Code that matches incoming strings must use
     * the values, not the constant names.
     */
    public final static String  FDV_NotLost   						= "NotLost";
    public final static String  FDV_Assigned   						= "Assigned";
    public final static String  FDV_Unassigned 						= "Unassigned";
    public final static String  FDV_Enabled   						= "Enabled";
    public final static String  FDV_Disabled  						= "Disabled";
    public final static String  FDV_Lost								= "Lost";
    public final static String  FDV_Replacement						= "Replacement";
    public final static String  FDV_Replaced		  				= "Replaced";
    public final static String  FDV_OReplacement					= "OReplacement";	
    public final static String  FDV_RReplacement					= "RReplacement";
    public final static String  FDV_AllExpired						= "AllExpired";
    public final static String  FDV_ExpiringInDays					= "DaysExpired";
    public final static String  FDV_AssExpiringInDays 				= "AssDaysExpired";
    public final static String  FDV_Next      						= "Next";
    public final static String  FDV_NewPin     						= "NewPin";
    
    /**
     * TAG_tokenSN, TAG_tokenID and TAG_tokenSerial are all built from FDV_TokenSerial and all
     * equal "<!-tokenSerial->", so they match one and the same placeholder. TAG_tokenHREF gives
     * "<!-href_tokenSerialNo->". Changing FDV_TokenSerial changes all four tags.
     */
    public final static String  TAG_tokenSN = "<!-"+FDV_TokenSerial+"->";
    public final static String	TAG_tokenID = "<!-"+FDV_TokenSerial+"->";
    public final static String	TAG_tokenSerial = "<!-"+FDV_TokenSerial+"->";
    public final static String  TAG_tokenHREF = "<!-href_"+FDV_TokenSerial+"No->";
    public final static String  TAG_birthDate = "<!-birthDate->";
    public final static String  TAG_birthDateTime = "<!-birthDateTime->";
    public final static String  TAG_badTokenCodes = "<!-badTokenCodes->";
    public final static String  TAG_badPins = "<!-badPins->";
    public final static String  TAG_enabledDate = "<!-enabledDate->";
    public final static String  TAG_enabledDateTime = "<!-enabledDateTime->";
    public final static String	TAG_tokenType = "<!-tokenType->";
    public final static String	TAG_userID = "<!-userID->";
    public final static String	TAG_enabled = "<!-enabled->";
    public final static String  TAG_enabled_radio = "<!-enabledradio->";
    public final static String  TAG_resetToken = "<!-resetToken->";
    public final static String  TAG_resyncToken = "<!-resyncToken->";
    public final static String  TAG_resyncTokenFirstCode  = "<!-resyncTokenFirstCode->";
    public final static String  TAG_resyncTokenSecondCode = "<!-resyncTokenSecondCode->";
    public final static String	TAG_replaceToken  = "<!-replaceToken->";
    public final static String	TAG_replaceTokenSerialNumber = "<!-replaceTokenSerialNumber->";
    public final static String	TAG_replaceTokenRetainPin = "<!-replaceTokenRetainPin->";
    public final static String	TAG_replaceTokenClearPin = "<!-replaceTokenClearPin->";
    public final static String	TAG_unassignToken = "<!-unassignToken->";
    public final static String	TAG_unassignTokenConfirm = "<!-unassignTokenConfirm->";
    public final static String TAG_newPIN = "<!-newPIN->";
    public final static String TAG_clearPIN = "<!-clearPIN->";
    public final static String TAG_nextTokenCode = "<!-nextTokencode->";
    public final static String TAG_lastLogin = "<!-lastLogin->";
    public final static String TAG_lastLoginTime = "<!-lastLoginTime->";
    public final static String TAG_expDate = "<!-expDate->";
    public final static String TAG_expDateTime = "<!-expDatetime->";
    public final static String TAG_tokenState = "<!-tokenState->";

    /**
     * Capitalised as "<!-FirstName->" and "<!-LastName->", unlike UserDef's "<!-firstName->" and
     * "<!-lastName->", so the two sets match different placeholders.
     */
    public final static String TAG_firstName = "<!-FirstName->";
    public final static String TAG_lastName = "<!-LastName->";

    /**
     * The placeholder text is "<!-password->", which does not follow the constant's name.
     */
    public final static String TAG_OTPPassword = "<!-password->";
    
    public final static String	TAG_tokenRadio = "<!-tokenRadio->";
    public final static String	TAG_tokenSearchBy = "<!-tokenSearchBy->";
    public final static String	TAG_tokenOptions = "<!-tokenOptions->";    

}
