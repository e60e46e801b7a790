/*
 * Replacement for the photo picker library (not served by any registry): its selection model.
 */
package com.photopicker.bean;

public enum SelectModel {
	SINGLE
}
