/*
 * Gathers cell errors from parsing one workbook and exposes them grouped by row through an
 * iterator.
 */
package com.aldetia.excel.parse.validate;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 验证错误收集器，绑定被解析的Workbook；错误按添加顺序保存
 *
 */
public class ExcelErrorCollector {

	private Workbook workbook;
	private List<ExcelCellError> errors = Lists.newArrayList();

	public ExcelErrorCollector(Workbook workbook) {
		this.workbook = workbook;
	}

	public void addError(ExcelCellError error) {
		errors.add(error);
	}

	public boolean hasAnyError() {
		return !errors.isEmpty();
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	//按行汇总的错误
	public ExcelRowErrorIterator getRowIterator() {
		// Builds a new iterator over the current error list on every call.
		return new ExcelRowErrorIterator(errors);
	}
}
