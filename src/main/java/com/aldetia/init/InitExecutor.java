package com.aldetia.init;

/**
 * 初始化执行接口
 */
public interface InitExecutor {

	/**
	 * 执行
	 */
	void exec();
}
