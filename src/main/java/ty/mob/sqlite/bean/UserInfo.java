/*
 * Mutable holder for one user record: an int ID, a document number, and an image kept either as a
 * string or as a decoded Bitmap. Each constructor fills the document number plus one image form,
 * with or without the ID.
 */
package ty.mob.sqlite.bean;

import android.graphics.Bitmap;

public class UserInfo {
	
	private int ID;
	
	private String DocNo;
	
	private String ImgStr;
	
	private Bitmap Bitmap;
	
	/**
	 * Leaves every field at its default: ID 0, the others null.
	 */
	public UserInfo(){}
	
	public UserInfo(String docNo,Bitmap bitmap){
		this.DocNo = docNo;
		this.Bitmap = bitmap;
	}
	
	public UserInfo(String docNo,String imgStr){
		this.DocNo = docNo;
		this.ImgStr = imgStr;
	}
	
	public UserInfo(int  iD,String docNo,String imgStr){
		this.ID = iD;
		this.DocNo = docNo;
		this.ImgStr = imgStr;
	}
	
	public UserInfo(int  iD,String docNo,Bitmap bitmap){
		this.ID = iD;
		this.DocNo = docNo;
		this.Bitmap = bitmap;
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getDocNo() {
		return DocNo;
	}

	public void setDocNo(String docNo) {
		DocNo = docNo;
	}

	public String getImgStr() {
		return ImgStr;
	}

	public void setImgStr(String imgStr) {
		ImgStr = imgStr;
	}

	public Bitmap getBitmap() {
		return Bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		Bitmap = bitmap;
	}
}
