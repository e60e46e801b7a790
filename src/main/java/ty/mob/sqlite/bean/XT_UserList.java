/*
 * Plain bean for one user-list entry: fourteen String fields and one java.util.Date, each read and
 * written through an unchecked getter and setter. Nothing is derived or validated, so any field
 * stays null until it is set, and the object is freely mutable.
 */
package ty.mob.sqlite.bean;

import java.util.Date;

public class XT_UserList {
    private String code;
    private String name;
    private String depthCode;
    private String depthName;
    private String namech;
    private String namefirstspell;
    private String headPortrait;
    private String signatures;
    private String sex;
    private String job;
    /**
     * Kept apart from phonenumber; both numbers are stored as unvalidated text in any format.
     */
    private String telnumber;
    private String intro;
    private String phonenumber;
    /**
     * Held as a reference: the setter stores the caller's Date and the getter hands the same
     * object back, with no copy either way.
     */
    private Date headaltertime;
    private String email;
    
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDepthCode() {
		return depthCode;
	}
	public void setDepthCode(String depthCode) {
		this.depthCode = depthCode;
	}
	public String getDepthName() {
		return depthName;
	}
	public void setDepthName(String depthName) {
		this.depthName = depthName;
	}
	public String getNamech() {
		return namech;
	}
	public void setNamech(String namech) {
		this.namech = namech;
	}
	public String getNamefirstspell() {
		return namefirstspell;
	}
	public void setNamefirstspell(String namefirstspell) {
		this.namefirstspell = namefirstspell;
	}
	public String getHeadPortrait() {
		return headPortrait;
	}
	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}
	public String getSignatures() {
		return signatures;
	}
	public void setSignatures(String signatures) {
		this.signatures = signatures;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getTelnumber() {
		return telnumber;
	}
	public void setTelnumber(String telnumber) {
		this.telnumber = telnumber;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	/**
	 * Returns the stored Date itself, so a caller that mutates the result also changes this bean's
	 * value.
	 */
	public Date getHeadaltertime() {
		return headaltertime;
	}
	/**
	 * Stores the caller's Date directly, so later changes the caller makes to that Date show
	 * through getHeadaltertime.
	 */
	public void setHeadaltertime(Date headaltertime) {
		this.headaltertime = headaltertime;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
    
}
