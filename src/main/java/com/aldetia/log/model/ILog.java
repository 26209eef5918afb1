package com.aldetia.log.model;

/**
 * 日志标记接口
 *
 */
public interface ILog {

}
