package com.bravetor.zontes.utils;

/**
 * <p>媒体文件目录，由MainActivity按存储位置设置</p>
 */
public class Utils {

	public static String AUDIOPATH;
	public static String VIDEOTHUMBPATH;
	public static String VIDEOPATH;
	public static String EXPRESSION;
}
