package com.aldetia.util;

public class NumberUtils {

	/**
	 * 将给定的浮点数（double）保留指定的digits位小数，并按照四舍五入方式进行。<br/>
	 * 例如f = 1234.567, digits=1则返回1234.6<br/>
	 * digits=2则返回1234.57<br/>
	 * digits=-1则返回1230.0
	 * 
	 * @param f
	 *            浮点数
	 * @param digits
	 *            小数位
	 * @return the double
	 */
	public static double round(double f, int digits) {
		// f=1234.567, digits=2: 123456.7 rounds to 123457, giving 1234.57. Halves round up, so
		// -0.25 at one digit gives -0.2.
		double p = Math.pow(10, digits);
		return Math.round(f * p) / p;
	}
	
	/**
	 * 将给定的浮点数（double）保留指定的digits位小数，并按照取下限（floor）的方式进行。<br/>
	 * 例如f = 1234.567, digits=1则返回1234.5<br/>
	 * digits=2则返回1234.56<br/>
	 * digits=-1则返回1230.0
	 * 
	 * @param f
	 *            浮点数
	 * @param digits
	 *            小数位
	 * @return the double
	 */
	public static double floor(double f, int digits) {
		double p = Math.pow(10, digits);
		return (long) Math.floor(f * p) / p;
	}

}
