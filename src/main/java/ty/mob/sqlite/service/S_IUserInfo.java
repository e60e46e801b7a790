/*
 * Storage contract for UserInfo: delete, update and Insert return a long; queryUser finds one
 * record by document number.
 */
package ty.mob.sqlite.service;

import java.io.FileNotFoundException;

import ty.mob.sqlite.bean.UserInfo;

public interface S_IUserInfo {
	
	long delete(UserInfo info);
	
	long update(UserInfo info) throws FileNotFoundException;
	
	long Insert(UserInfo info) throws FileNotFoundException;
	
	UserInfo queryUser(String docNo);
}
