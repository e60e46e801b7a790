/*
 * Table and column name constants for stored UserInfo records, including document number and image
 * string.
 */
package ty.mob.sqlite.table;

public class T_UserInfoCol {
	
	// 表名
	public static final String TABLE_NAME = "TWS_User_info";
	
	public static final String ID = "";
	
	public static final String DOCNO = "DocNo";
	
	public static final String IMAGESTR = "ImageStr";
}
