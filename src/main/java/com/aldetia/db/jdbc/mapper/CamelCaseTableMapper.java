/*
 * Converts between CamelCase entity names and underscore-separated table names.
 */
package com.aldetia.db.jdbc.mapper;

import org.springframework.util.StringUtils;

public class CamelCaseTableMapper implements TableMapper {

	@Override
	public String entityName2TableName(String entityName) {
		
		char[] arrays = entityName.toCharArray();
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		for(char c: arrays) {
			// An underscore goes before every uppercase letter except the first character, so
			// "OrderItem" becomes "order_item" and "URLMap" becomes "u_r_l_map".
			if(Character.isUpperCase(c)) {
				if(!first) {
					buffer.append("_");
				}
				buffer.append(Character.toLowerCase(c));
			}else {
				buffer.append(c);
			}
			if(first) {
				first = false;
			}
		}
		
		return buffer.toString();
	}

	@Override
	public String tableName2EntityName(String tableName) {
		
		// Every segment is capitalized, so "order_item" becomes "OrderItem".
		String[] spt = tableName.split("_");
		StringBuilder buffer = new StringBuilder();
		
		for (int i = 0; i < spt.length; i++) {
			buffer.append(StringUtils.capitalize(spt[i]));
		}
		return buffer.toString();
		
	}

}
