/*
 * Carries a failed data check as an unchecked exception, keeping the failing field's name and the
 * values involved so a caller can report which limit was broken.
 */
package com.aldetia.common.validate;

/**
 * 数据校验失败. name is the field that failed; extraParams carry the limits involved, e.g. the
 * maximum and the actual length.
 */
public class DataValidateException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String name;
	private Object[] extraParams;

	/**
	 * Wraps another failure, keeping its message, name and parameters.
	 */
	public DataValidateException(DataValidateException e) {
		// The wrapped failure becomes the cause, so its stack trace stays reachable beside the
		// copied name and parameters.
		super(e.getMessage(), e);
		this.name = e.getName();
		this.extraParams = e.getExtraParams();
	}

	public DataValidateException(String message, String name, Object... extraParams) {
		super(message);
		this.name = name;
		this.extraParams = extraParams;
	}

	public String getName() {
		return name;
	}

	public Object[] getExtraParams() {
		return extraParams;
	}

}
