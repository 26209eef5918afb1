/*
 * Collects filter and sort criteria through chainable methods and replays them onto a new Query or
 * XQuery. Each builder call appends to a list created on first use, so criteria keep their call
 * order, and toQuery and toXQuery apply every filter first, then every sort. A filter whose left
 * side is itself a Filter is a compound condition and is emitted recursively inside brackets. Any
 * other filter maps its operator to the matching Query call, converting the value to the filter's
 * data type when one is set.
 */
package com.aldetia.db.dao;

import com.aldetia.db.jdbc.query.Query;
import com.aldetia.db.jdbc.query.XQuery;
import com.aldetia.util.value.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryParam {

	private List<Sort> sorts;

	private List<Filter> filters;

	public List<Sort> getSorts() {
		return sorts;
	}

	public void setSorts(List<Sort> sorts) {
		this.sorts = sorts;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	/**
	 * The given list is stored as is, so later addFilter calls append to that same list.
	 */
	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public QueryParam eq(String left, Object value) {
		return addFilter(Filter.eq(left, value));
	}

	public QueryParam neq(String left, Object value) {
		return addFilter(Filter.neq(left, value));
	}

	public QueryParam gt(String left, Object value) {
		return addFilter(Filter.gt(left, value));
	}

	public QueryParam lt(String left, Object value) {
		return addFilter(Filter.lt(left, value));
	}

	public QueryParam gte(String left, Object value) {
		return addFilter(Filter.gte(left, value));
	}

	public QueryParam lte(String left, Object value) {
		return addFilter(Filter.lte(left, value));
	}

	public QueryParam bt(String left, Object value1, Object value2) {
		return addFilter(Filter.bt(left, value1, value2));
	}

	public QueryParam nvl(String left) {
		return addFilter(Filter.nvl(left));
	}

	public QueryParam nnvl(String left) {
		return addFilter(Filter.nnvl(left));
	}

	public QueryParam in(String left, Object[] values) {
		return addFilter(Filter.in(left, values));
	}

	public QueryParam like(String left, Object value) {
		return addFilter(Filter.like(left, value));
	}

	public QueryParam likel(String left, Object value) {
		return addFilter(Filter.likel(left, value));
	}

	public QueryParam liker(String left, Object value) {
		return addFilter(Filter.liker(left, value));
	}

	public QueryParam nlike(String left, Object value) {
		return addFilter(Filter.nlike(left, value));
	}

	public QueryParam addFilter(Filter filter) {
		prepareFilters();
		this.filters.add(filter);
		return this;
	}

	public QueryParam asc(String field) {
		prepareSorts();
		this.sorts.add(Sort.asc(field));
		return this;
	}

	public QueryParam desc(String field) {
		prepareSorts();
		this.sorts.add(Sort.desc(field));
		return this;
	}

	private void prepareFilters() {
		if (this.filters == null) {
			this.filters = new ArrayList<Filter>(5);
		}
	}

	private void prepareSorts() {
		if (this.sorts == null) {
			this.sorts = new ArrayList<Sort>(2);
		}
	}

	public Query toQuery() {
		Query query = new Query();
		setFiltersAndSorts(query);
		return query;
	}

	public XQuery toXQuery(IDBDialect dbDialect) {
		XQuery query = new XQuery(dbDialect);
		setFiltersAndSorts(query);
		return query;
	}

	/**
	 * Protected so subclasses can apply the criteria to a query they construct themselves; a null
	 * filter or sort list is skipped.
	 */
	protected void setFiltersAndSorts(Query query) {
		if (filters != null) {
			for (Filter filter : filters) {
				parseFilter(filter, query);
			}
		}
		if (sorts != null) {
			for (Sort sort : sorts) {
				if (sort.isAsc()) {
					query.asc(sort.getField());
				} else {
					query.desc(sort.getField());
				}
			}
		}
	}

	private void parseFilter(Filter filter, Query query) {
		Object left = filter.getLeft();

		// Compound case, e.g. (a = 1) OR (b = 2) emits leftBracket, eq a, or, eq b, and,
		// rightBracket; the right side is cast to Filter, so a compound's right must also be a
		// Filter.
		if (left instanceof Filter) {
			boolean requireBracket = true;
			if (requireBracket) {
				query.leftBracket();
			}

			parseFilter((Filter) left, query);

			if (filter.getOperator() == Filter.Operator.OR) {
				query.or();
			} else if (filter.getOperator() == Filter.Operator.AND) {
				query.and();
			}

			parseFilter((Filter) filter.getRight(), query);
			query.and();

			if (requireBracket) {
				query.rightBracket();
			}
		} else {
			Filter.Operator opt = filter.getOperator();
			Filter.DataType dataType = filter.getDataType();
			// With no data type set, getValue hands values to the query unconverted.
			Class<?> typeClass = dataType != null ? dataType.getTypeClass() : null;
			switch (opt) {
			case EQ:
				query.eq((String) left, getValue(filter.getRight(), typeClass));
				break;
			case NEQ:
				query.neq((String) left, getValue(filter.getRight(), typeClass));
				break;
			case GT:
				query.gt((String) left, getValue(filter.getRight(), typeClass));
				break;
			case LT:
				query.lt((String) left, getValue(filter.getRight(), typeClass));
				break;
			case GTE:
				query.gte((String) left, getValue(filter.getRight(), typeClass));
				break;
			case LTE:
				query.lte((String) left, getValue(filter.getRight(), typeClass));
				break;
			case BT:
				// BT and IN expect the converted right side to be an Object[]; BT reads only its
				// first two entries.
				Object[] values = (Object[]) getValue(filter.getRight(), typeClass);
				query.bt((String) left, values[0], values[1]);
				break;
			case NVL:
				query.nvl((String) left);
				break;
			case NNVL:
				query.nnvl((String) left);
				break;
			case IN:
				values = (Object[]) getValue(filter.getRight(), typeClass);
				query.in((String) left, values);
				break;
			case LIKE:
				// The pattern is built before conversion: LIKE wraps both ends with '%', LIKEL
				// matches values ending with the text and LIKER values starting with it; all three
				// go to query.like, and NLIKE uses the both-ends pattern.
				query.like((String) left, getValue("%" + filter.getRight() + "%", typeClass));
				break;
			case LIKEL:
				query.like((String) left, getValue("%" + filter.getRight(), typeClass));
				break;
			case LIKER:
				query.like((String) left, getValue(filter.getRight() + "%", typeClass));
				break;
			case NLIKE:
				query.nlike((String) left, getValue("%" + filter.getRight() + "%", typeClass));
				break;
			// Any operator without its own case is treated as EQ.
			default:
				query.eq((String) left, getValue(filter.getRight(), typeClass));
			}
		}
	}

	private Object getValue(Object value, Class<?> typeClass) {
		if (typeClass != null) {
			return ValueUtils.convert(value, typeClass);
		} else {
			return value;
		}
	}

}
