/*
 * Groups a flat list of cell errors into one ExcelRowError per run of adjacent errors that share a
 * row index and a sheet. Only neighbouring entries merge, so two errors for one row with another
 * row's error between them give two results.
 */
package com.aldetia.excel.parse.validate;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 验证错误迭代器
 *
 */
public class ExcelRowErrorIterator implements Iterable<ExcelRowError>{
	
	private List<ExcelCellError> excelErrors = Lists.newArrayList();
	
	ExcelRowErrorIterator(List<ExcelCellError> excelErrors){
		this.excelErrors = excelErrors;
	}
	
	@Override
	public Iterator<ExcelRowError> iterator() {
		return new Iterator<ExcelRowError>() {
			private Cell cell;
			private int rowIdx;
			private int index;

			@Override
			public boolean hasNext() {
				// Once every error has been consumed this is false, and a further next() fails in
				// excelErrors.get.
				return !excelErrors.isEmpty() && index < excelErrors.size();
			}

			@Override
			public ExcelRowError next() {
				List<String> errors = Lists.newArrayList();
				//按行汇总连续的单元格错误（同一Sheet的同一行）
				while(true) {
					ExcelCellError error = excelErrors.get(index);
					int _rowIdx = error.getCell().getRowIndex();
					// The break applies only after one error has been taken, so each group holds
					// at least one; errors on rows 3, 3, 5 give a group of two for row 3, then a
					// group of one for row 5.
					if(!errors.isEmpty() && (rowIdx != _rowIdx || cell.getSheet() != error.getCell().getSheet())) {
						break;
					}
					errors.add(error.getError());
					cell = error.getCell();
					rowIdx = _rowIdx;
					index++;
					if(index == excelErrors.size()) {
						break;
					}
				}
				return new ExcelRowError(cell.getRow(), errors.toArray(new String[errors.size()]));
			}
			
		};
	}

}
