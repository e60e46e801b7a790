/*
 * Plain bean with three strings (sortposition, depthcode, depthname), each read and written
 * through a getter and setter with no validation, defaults or conversion.
 */
package ty.mob.sqlite.bean;

public class XT_GroupList {
     
    private String sortposition;
    private String depthcode;
    private String depthname;
     
    public String getSortposition() {
		return sortposition;
	}
	public void setSortposition(String sortposition) {
		this.sortposition = sortposition;
	}
	public String getDepthcode() {
		return depthcode;
	}
	public void setDepthcode(String depthcode) {
		this.depthcode = depthcode;
	}
	public String getDepthname() {
		return depthname;
	}
	public void setDepthname(String depthname) {
		this.depthname = depthname;
	}
	
}
