/*
 * Shared constants for user administration: indexes into a user record, default password
 * lifetimes, user search field codes, user request codes, FDV_* string keys, and "<!-name->"
 * placeholder tags for users, groups, and their token and password actions. Classes that implement
 * the interface inherit these by simple name. Several names also exist in TokenDef, some with
 * different values, so a class implementing both interfaces must qualify them with the interface
 * name.
 */
package rsa.ace.admin;

public interface UserDef {

	/**
	 * Covers indexes 0 to 11, from USER_NUM to USER_TEMPENDTIME. The extended field indexes 12 to
	 * 14 lie beyond this count, so an array with NBR_USER_FIELDS slots cannot hold them.
	 */
	public final static int NBR_USER_FIELDS				= 12;

	/**
	 * A plain limit of three tokens per user; nothing in this interface enforces it.
	 */
	public final static int MAX_USER_TOKENS				= 3;

	/**
	 * Lifetimes are Strings of days and hours: 30 days and 0 hours for a user password, and 7 days
	 * and 0 hours for a lost-token password. Parse them before doing any arithmetic.
	 */
	public final static String USER_PWD_DEFAULT_DAYS	= "30";
	public final static String USER_PWD_DEFAULT_HOURS	= "0";
	public final static String LOST_TOKEN_PWD_LIFETIME_DEFAULT_DAYS	= "7";
	public final static String LOST_TOKEN_PWD_LIFETIME_DEFAULT_HOURS	= "0";
	public final static String LOST_TOKEN_CONTROL_FLAG_DEFAULT		= "default";

	public final static String PSWD_PREFIX				= "UPW";
	public final static String USER_PREFIX				= "-";

	/*
	 * User field indexes
	 */
	public final static int USER_SINGLEVALUE 			= 0;
	/**
	 * USER_SINGLEVALUE and USER_NUM are both 0, so either name reads the same slot.
	 */
	public final static int USER_NUM					= 0;
	public final static int USER_LASTNAME				= 1;
	public final static int USER_FIRSTNAME 				= 2;
	public final static int USER_DEFAULT_LOGIN 			= 3;
	public final static int USER_CREATEPIN 				= 4;
	public final static int USER_MUSTCREATEPIN 			= 5;
	public final static int USER_DEFAULTSHELL 			= 6;
	public final static int USER_TEMP					= 7;
	public final static int USER_TEMPSTARTDATE 			= 8;
	public final static int USER_TEMPSTARTTIME 			= 9;
	public final static int USER_TEMPENDDATE 			= 10;
	public final static int USER_TEMPENDTIME 			= 11;
	public final static int USER_EXTENDEDFIELD1 		= 12;
	public final static int USER_EXTENDEDFIELD2			= 13;
	public final static int USER_EXTENDEDFIELD3 		= 14;

	/*
	 * The following block of constants are for USER_SEARCH
	 */
    public final static int SD_FIELD_LAST				= 1;
    /**
     * User search field codes run from 1 to 7. The names differ from TokenDef's SD_FIELD_*
     * constants, but values 1 to 6 overlap, so a field code only has meaning together with the
     * search it belongs to.
     */
    public final static int SD_FIELD_FIRST				= 2;
    public final static int SD_FIELD_DEFAULT_LOGIN		= 3;
    public final static int SD_FIELD_DEFAULT_SHELL		= 4;
    public final static int SD_FIELD_LOCAL				= 5;
    public final static int SD_FIELD_TEMP				= 6;
    public final static int SD_FIELD_TOKEN				= 7;

    public final static String FDV_UserExec				= "userExec";
	public final static String FDV_userIDPrev   		= "userIDPrev";
	public final static String FDV_UserFunction			= "userFunction";
	/**
	 * The key text is "atokens", which does not follow the constant's name, so lookups must use
	 * that text.
	 */
	public final static String FDV_tokenTableSelection	= "atokens";
	public final static String FDV_PreservePIN			= "PreservePIN";
	/**
	 * Same name and the same "OK" text as TokenDef.FDV_OK, so the two don't conflict in value but
	 * are still ambiguous in a class that implements both interfaces.
	 */
	public final static String FDV_OK        			= "OK";
	
	public final static String FDV_UserID    			= "userID";
	public final static String FDV_LastName				= "lastName";
	public final static String FDV_FirstName			= "firstName";
	public final static String FDV_NewUserID    		= "newuserID";
	public final static String FDV_DefaultLogin			= "defaultLogin";
	public final static String FDV_DefaultShell			= "defaultShell";
	/**
	 * FDV_Remote holds the text "location".
	 */
	public final static String FDV_Remote 				= "location";

	public final static String FDV_UserRefresh			= "RefreshUser";
	public final static String FDV_UserUpdate 			= "UpdateUser";
	public final static String FDV_AssignNewToken 		= "AssignNewToken";
	public final static String FDV_ConfirmNewToken		= "ConfirmNewToken";
	public final static String FDV_UserDelete     		= "DeleteUser";
	public final static String FDV_ConfirmUnassign		= "ConfirmUnassign";
	public final static String FDV_ConfirmDelete     	= "ConfirmDelete";
	public final static String FDV_SelectUser			= "SelectUser";
	public final static String FDV_ReplaceToken			= "ReplaceToken";
	public final static String FDV_ConfirmReplacement	= "ConfirmReplacement";

	public final static String FDV_ChangePassword		= "ChangePassword";
	public final static String FDV_ConfirmChangePswd	= "ConfirmChangePswd";
	public final static String FDV_ConfirmChangePswd2	= "ConfirmChangePswd2";
	public final static String FDV_RemovePassword		= "RemovePassword";
	public final static String FDV_ConfirmRemovePswd	= "ConfirmRemovePswd";

	/**
	 * Starts with a lower-case letter, unlike TokenDef's "<!-FirstName->" and "<!-LastName->".
	 * TAG_userID has exactly the same text as TokenDef.TAG_userID.
	 */
	public final static String TAG_firstName     		= "<!-firstName->";
	public final static String TAG_lastName		 		= "<!-lastName->";
	public final static String TAG_userID	     		= "<!-userID->";
	public final static String TAG_userHREF	     		= "<!-href_userID->";
	public final static String TAG_oldUserID     		= "<!-OldUserID->";
	public final static String TAG_updateUser     		= "<!-updateUser->";
	public final static String TAG_deleteUser     		= "<!-deleteUser->";
	public final static String TAG_deleteUserConfirm	= "<!-confirmDelete->";
	public final static String TAG_unassignToken		= "<!-unassignToken->";
	/**
	 * The text "<!-confirmUnassign->" differs from TokenDef.TAG_unassignTokenConfirm
	 * ("<!-unassignTokenConfirm->"), while TAG_unassignToken and TAG_replaceToken have the same
	 * text in both interfaces.
	 */
	public final static String TAG_unassignTokenConfirm	= "<!-confirmUnassign->";
	public final static String TAG_replaceToken			= "<!-replaceToken->";
	public final static String TAG_replaceTokenConfirm	= "<!-replaceTokenConfirm->";
	public final static String TAG_replaceTokenConfirm2	= "<!-replaceTokenConfirm2->";
	public final static String TAG_replaceTokenConfirm3	= "<!-replaceTokenConfirm3->";
	/**
	 * The assign tags point to numbered placeholders: TAG_assignToken is
	 * "<!-assignTokenEnabled1->" and TAG_assignTokenConfirm ends in 2. TAG_assignPasswordEnabled,
	 * TAG_assignPassword and TAG_assignPasswordConfirm use "assignPasswordEnabled" 1, 2 and 3.
	 */
	public final static String TAG_assignToken			= "<!-assignTokenEnabled1->";
	public final static String TAG_assignTokenConfirm	= "<!-assignTokenEnabled2->";
	public final static String TAG_assignPasswordEnabled	= "<!-assignPasswordEnabled1->";
	public final static String TAG_assignPassword		= "<!-assignPasswordEnabled2->";
	public final static String TAG_assignPasswordConfirm= "<!-assignPasswordEnabled3->";
	public final static String TAG_removePassword		= "<!-removePassword->";
	public final static String TAG_removePasswordConfirm= "<!-removePasswordConfirm->";
	/**
	 * These two placeholders are in upper case, unlike the camel-case tags around them.
	 */
	public final static String TAG_USER_TOKENS	    	= "<!-TOKEN_LINK->";
	public final static String TAG_USER_GROUPS			= "<!-GROUP_LINK->";
    public final static String TAG_allowPin       	 	= "<!-allowPin->";
    public final static String TAG_mustPin        	 	= "<!-mustPin->";
    public final static String TAG_defaultShell   	 	= "<!-defaultShell->";
    public final static String TAG_isTemp         	 	= "<!-isTemp->";

    public final static String	TAG_userRadio 		 	= "<!-userRadio->";
    public final static String	TAG_userSearchBy 	 	= "<!-userSearchBy->";
    public final static String	TAG_userOptions 	 	= "<!-userOptions->";    

	// for user group:
    public final static String TAG_groupID 			 	= "<!-groupID->";
    public final static String TAG_groupName 		 	= "<!-groupName->";
    public final static String TAG_groupLogin 		 	= "<!-groupLogin->";

	/*
	 * The following are for the userFunction values
	 */
	public final static int REQ_USERUPDATE        	 		= 1;
	public final static int REQ_UNASSIGNTOKEN          		= 2;
	public final static int REQ_ASSIGNNEWTOKEN             	= 3;
	public final static int REQ_USERDELETE    				= 4;
	public final static int REQ_REPLACETOKEN          		= 6;
	public final static int REQ_REMOVEPASSWORD         		= 7;
	public final static int REQ_CHANGEPASSWORD          	= 8;
    public final static int REQ_SELECT						= 9;
    public final static int REQ_REFRESH						= 10;
}
