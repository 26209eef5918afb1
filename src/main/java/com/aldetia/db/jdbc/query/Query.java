/*
 * Builds a SQL select statement through chained calls. It keeps separate text buffers for the
 * select list, the from/join/on part, the where/group by/having part, the sort order and unions,
 * and it collects bind values in one list in the order the calls are made. Plain field names are
 * written as ${...} markers, entity classes as #{SimpleName}, and nested queries as #{sub_N} or
 * #{alias}; none of these markers is resolved until the query is rendered. toAdvQuerySQL joins the
 * rendered parts, filling in table names from a TableMapper, column names from a ColumnMapper and
 * the SQL of each nested query, while toSortSQL renders the order-by part separately. A mode flag,
 * set by join/on and cleared by where, decides whether the comparison helpers write into the ON
 * clause or the WHERE clause. Because values are gathered per call, clauses should be built in the
 * order they appear in the final statement, so that each value lines up with its ? marker.
 */
package com.aldetia.db.jdbc.query;

import com.aldetia.db.dao.QueryHelper;
import com.aldetia.db.jdbc.mapper.ColumnMapper;
import com.aldetia.db.jdbc.mapper.TableMapper;
import com.aldetia.util.ArrayUtils;
import com.aldetia.util.Asserts;
import com.aldetia.util.string.StringPlaceHolderUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * Every SQL-writing method returns this so calls can be chained. The column map is cached on the
 * first render, so a query should be fully built before it is rendered.
 */
public class Query implements IQuery, IAdvQuery {

  /**
   * Decides which field arguments become ${...} markers: a run of word characters followed by any
   * mix of word characters, digits, dots and dollar signs. So "u.userName" matches, while
   * "count(*)" or "a + b" does not and is copied as written.
   */
  private static final Pattern FIELD_REGEX = Pattern.compile("[\\w]+[.$\\d\\w]*");

  /**
   * Immutable: any builder call that registers a field or writes SQL text throws
   * UnsupportedOperationException.
   */
  public static final Query EMPTY = new Query(true);

  /**
   * Holds the bind value for each ? marker, including values copied from nested queries at the
   * moment those queries are attached, in insertion order.
   */
  protected List<Object> values = new LinkedList<>();
  /**
   * Taken from the first from(Class) call; later from calls do not replace it.
   */
  protected Class<?> defaultEntityClazz;

  // 序号，第一个where用特殊处理(for占位符)
  private int filterIndex = 0;
  /**
   * Works like filterIndex: zero means the next clause of this kind writes its keyword, and any
   * other value means a separator is written instead.
   */
  private int sortIndex = 0;
  private int groupByIndex, havingIndex = 0;
  /**
   * Per-field prefix override, stored without a trailing dot; getFieldPrefix checks it before
   * defaultPrefix.
   */
  private Map<String, String> prefixMap = new HashMap<>();
  /**
   * Every field name that toPlaceHolder turned into a ${...} marker; these are the keys
   * getColumnMap resolves.
   */
  private Set<String> columnPlaceHolders = new HashSet<>();
  /**
   * Raw names passed to addField, including expressions that did not become markers; only hasField
   * reads it.
   */
  private Set<String> fieldSet = new HashSet<>();
  private boolean distinct;

  /**
   * Stored without a trailing dot; it is set by setDefaultPrefix or, while still empty, by the
   * alias of the first from call.
   */
  private String defaultPrefix = "";// 默认前缀
  /**
   * Sticky connector: after or() is called, every following where, on and having condition is
   * joined with or until and() is called.
   */
  private boolean or;
  /**
   * Left brackets requested but not yet written; the next where or on condition head writes them
   * after its connector.
   */
  private int delayBrackets;
  /**
   * Field-to-column map built on the first render and then reused, even if a later render passes a
   * different entity class or mapper.
   */
  private Map<String, String> columnMap;

  /**
   * The statement is split into these buffers. filters holds where, group by and having in the
   * order they are appended, and from also receives join ON conditions.
   */
  protected StringBuilder select = new StringBuilder();
  protected StringBuilder from = new StringBuilder();
  protected StringBuilder filters = new StringBuilder();
  protected StringBuilder sorts = new StringBuilder();
  protected StringBuilder union = new StringBuilder();

  /**
   * When true, checkMutable makes every SQL-writing call throw.
   */
  private boolean immutable;

  /**
   * Feeds the sub_1, sub_2, ... names shared by filter, select, union and unnamed from subqueries,
   * which keeps each name unique within one query.
   */
  private int subQueryNameSequence = 1;
  /**
   * Counts the conditions of the current join's ON clause; every join resets it so that the first
   * condition writes " on ".
   */
  private int onIndex = 0;
  private int selectIndex = 0;

  /**
   * True after a join or on call, which sends the comparison helpers and rightBracket into the ON
   * text in from; where() clears it.
   */
  private boolean isOnFilter;

  /**
   * Nested queries keyed by the marker name written into the matching buffer; each render step
   * resolves only its own map.
   */
  private Map<String, IAdvQuery> filterSubQuerysMap = new HashMap<>(0), selectSubQuerysMap = new HashMap<>(0),
      fromSubQuerysMap = new HashMap<>(0), unionSubQuerysMap = new HashMap<>(0);

  /**
   * Maps an alias to its entity class. It drives the #{SimpleName} table markers and picks the
   * entity when an aliased field is mapped, keeping insertion order.
   */
  private Map<String, Class<?>> entitiesMap = new LinkedHashMap<>();
  /**
   * Result classes by prefix; the empty key holds the type given to setResultType.
   */
  private Map<String, Class<?>> resultTypeMap = new LinkedHashMap<>();

  public Query() {

  }

  /**
   * Passing true gives a query that rejects SQL-writing calls, as EMPTY does.
   */
  public Query(boolean immutable) {
    this.immutable = immutable;
  }

  public boolean hasField(String fieldName) {
    return fieldSet.contains(fieldName);
  }

  /**
   * Writes nothing yet; the next condition head writes the bracket after its keyword. For example,
   * leftBracket().eq("a",1).or().eq("b",2).rightBracket() gives " where ( ${a} = ? or ${b} = ? )".
   */
  public Query leftBracket() {
    delayBrackets++;
    return this;
  }

  /**
   * Closes at once in whichever buffer the current mode selects, so it must follow its conditions
   * while still in the same where or on mode.
   */
  public Query rightBracket() {
    checkMutable();
    (isOnFilter ? from : filters).append(" )");
    return this;
  }

  public Query or() {
    or = true;
    return this;
  }

  public Query and() {
    or = false;
    return this;
  }

  /**
   * Each comparison helper follows the same steps: record the name, write the condition through
   * appendFilter (WHERE or ON by mode), then add the value right after its ? marker.
   */
  public Query eq(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " = ?");
    values.add(value);
    return this;
  }

  public Query neq(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " <> ?");
    values.add(value);
    return this;
  }

  public Query gt(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " > ?");
    values.add(value);
    return this;
  }

  public Query lt(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " < ?");
    values.add(value);
    return this;
  }

  public Query gte(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " >= ?");
    values.add(value);
    return this;
  }

  public Query lte(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " <= ?");
    values.add(value);
    return this;
  }

  /**
   * Adds two values, first the lower bound and then the upper, matching the two markers.
   */
  public Query bt(String fieldName, Object value1, Object value2) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " between ? and ?");
    values.add(value1);
    values.add(value2);
    return this;
  }

  /**
   * Adds no bind value, since this condition has no ? marker.
   */
  public Query nvl(String fieldName) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " is null");
    return this;
  }

  public Query nnvl(String fieldName) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " is not null");
    return this;
  }

  public Query like(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " like ?");
    values.add(value);
    return this;
  }

  public Query nlike(String fieldName, Object value) {
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " not like ?");
    values.add(value);
    return this;
  }

  /**
   * A single element is written as = ?. Otherwise one ? per element is joined by ", " and the
   * elements are added in array order, so three ids give "${id} in (?, ?, ?)". A null array fails
   * on the length read.
   */
  public Query in(String fieldName, Object[] array) {
    addField(fieldName);
    if (array.length == 1) {
      appendFilter(toPlaceHolder(fieldName) + " = ?");
      values.add(array[0]);
    } else {
      String[] paramPlaceHolders = new String[array.length];
      Arrays.fill(paramPlaceHolders, 0, paramPlaceHolders.length, "?");
      appendFilter(toPlaceHolder(fieldName) + " in (" + ArrayUtils.join(paramPlaceHolders, ", ") + ")");
      for (Object obj : array) {
        values.add(obj);
      }
    }
    return this;
  }

  /**
   * Mirror of in: one element becomes <> ? and more elements become not in (...).
   */
  public Query nin(String fieldName, Object[] array) {
    addField(fieldName);
    if (array.length == 1) {
      appendFilter(toPlaceHolder(fieldName) + " <> ?");
      values.add(array[0]);
    } else {
      String[] paramPlaceHolders = new String[array.length];
      Arrays.fill(paramPlaceHolders, 0, paramPlaceHolders.length, "?");
      appendFilter(toPlaceHolder(fieldName) + " not in (" + ArrayUtils.join(paramPlaceHolders, ", ") + ")");
      for (Object obj : array) {
        values.add(obj);
      }
    }
    return this;
  }

  /**
   * Writes the operator between the field and a bracketed marker; for example,
   * filterSubQuery("id", "in", q) gives "${id} in (#{sub_1})". The subquery's values are appended
   * now, after those already collected.
   */
  public Query filterSubQuery(String fieldName, String operator, IAdvQuery query) {
    String subQueryName = getSubQueryName();
    addField(fieldName);
    appendFilter(toPlaceHolder(fieldName) + " " + operator + " (#{" + subQueryName + "})");
    appendSubQuery(query, subQueryName);
    return this;
  }

  /**
   * No field is involved, so only the marker is written, and the subquery goes into the where or
   * on map according to the current mode.
   */
  public Query existsSubQuery(IAdvQuery query) {
    String subQueryName = getSubQueryName();
    appendFilter("exists  (#{" + subQueryName + "})");
    appendSubQuery(query, subQueryName);
    return this;
  }

  public Query notExistsSubQuery(IAdvQuery query) {
    String subQueryName = getSubQueryName();
    appendFilter("not exists  (#{" + subQueryName + "})");
    appendSubQuery(query, subQueryName);
    return this;
  }

  /**
   * Writes into filters whatever the ON mode is, so group by must come after all where conditions.
   * The field becomes a marker but is not added to fieldSet.
   */
  public Query groupBy(String fieldName) {
    appendGroupByHead();
    filters.append(toPlaceHolder(fieldName));
    return this;
  }

  /**
   * Appends after whatever filters already holds: the first call writes " having " and later calls
   * use the shared or flag.
   */
  public Query havingCustom(String condition) {
    appendHavingHead();
    filters.append(condition);
    return this;
  }

  /**
   * For example, having("count", "id", ">", 5) writes "count(${id}) >?" and adds 5; the ? follows
   * the operator with no space.
   */
  public Query having(String function, String fieldName, String operator, Object value) {
    addField(fieldName);
    havingCustom(function + "(" + toPlaceHolder(fieldName) + ") " + operator + "?");
    values.add(value);
    return this;
  }

  public Query havingDistinct(String function, String fieldName, String operator, Object value) {
    addField(fieldName);
    havingCustom(function + "(distinct " + toPlaceHolder(fieldName) + ") " + operator + "?");
    values.add(value);
    return this;
  }

  /**
   * Sort items go into their own buffer, which only toSortSQL renders; toAdvQuerySQL does not
   * include them.
   */
  public Query asc(String fieldName) {
    addField(fieldName);
    appendSortHead();
    sorts.append(toPlaceHolder(fieldName) + " asc");
    return this;
  }

  public Query desc(String fieldName) {
    addField(fieldName);
    appendSortHead();
    sorts.append(toPlaceHolder(fieldName) + " desc");
    return this;
  }

  /**
   * The expression is copied as written, and no field marker is created.
   */
  public Query sortCustom(String sort, boolean isAsc) {
    appendSortHead();
    sorts.append(sort + (isAsc ? " asc" : " desc"));
    return this;
  }

  @Override
  public Class<?> getDefaultEntityClass() {
    return defaultEntityClazz;
  }

  /**
   * The trailing dot is stripped here and added back when a field is resolved, so "t" and "t."
   * behave the same. Calling this before from() keeps the from alias from taking its place.
   */
  public Query setDefaultPrefix(String defaultPrefix) {
    this.defaultPrefix = getPrefix(defaultPrefix);
    return this;
  }

  /**
   * Applies only to that exact unqualified name; names containing a dot keep their own prefix.
   */
  public Query setPrefix(String fieldName, String prefix) {
    this.prefixMap.put(fieldName, getPrefix(prefix));
    return this;
  }

  /**
   * Registers an entity under a prefix without writing SQL, so that prefix.field resolves through
   * this class and its #{SimpleName} marker is mapped in getFrom.
   */
  public Query addEntity(Class<?> entityClass, String prefix) {
    this.entitiesMap.put(getPrefix(prefix), entityClass);
    return this;
  }

  public Query setResultType(Class<?> resultType) {
    this.resultTypeMap.put("", resultType);
    return this;
  }

  public Query addResultType(String prefix, Class<?> resultType) {
    this.resultTypeMap.put(this.getPrefix(prefix), resultType);
    return this;
  }

  /**
   * The text is copied without converting any field names into markers.
   */
  public Query selectCustom(String customSelect) {
    appendSelectHead();
    select.append(customSelect);
    return this;
  }

  /**
   * getSelect resolves the #{sub_N} marker. The subquery's values join the list now, so a select
   * subquery should be added before any where condition.
   */
  public Query selectSubQuery(IAdvQuery query) {
    String subQueryName = getSubQueryName();
    selectSubQuerysMap.put(subQueryName, query);
    appendSelectHead();
    select.append("(#{").append(subQueryName).append("})");
    Object[] subValues = query.getValues();
    if (subValues != null) {
      values.addAll(Arrays.asList(subValues));
    }
    return this;
  }

  public Query select(String fieldName) {
    return select(fieldName, null);
  }

  /**
   * A null or empty alias leaves a trailing space after the column; any other alias follows after
   * one space, without the as keyword.
   */
  public Query select(String fieldName, String alias) {
    appendSelectHead();
    select.append(toPlaceHolder(fieldName) + " " + getAlias(alias));
    return this;
  }

  /**
   * A prefix without a dot gets one appended before QueryHelper builds the names, and each name is
   * then selected with no alias.
   */
  public Query selectEntity(Class<?> entityClass, String prefix, String... excludeFields) {
    if (prefix != null && prefix.indexOf(".") == -1)
      prefix += ".";
    String[] fieldNames = QueryHelper.getDBFieldNames(entityClass, prefix, excludeFields);
    for (String fieldName : fieldNames) {
      select(fieldName, "");
    }
    return this;
  }

  /**
   * Only takes effect before the first select item, because the first appendSelectHead call writes
   * the keyword.
   */
  public Query distinct() {
    distinct = true;
    return this;
  }

  public Query count(String fieldName, String alias) {
    return function("count", fieldName, alias);
  }

  public Query sum(String fieldName, String alias) {
    return function("sum", fieldName, alias);
  }

  public Query max(String fieldName, String alias) {
    return function("max", fieldName, alias);
  }

  public Query min(String fieldName, String alias) {
    return function("min", fieldName, alias);
  }

  public Query avg(String fieldName, String alias) {
    return function("avg", fieldName, alias);
  }

  /**
   * For example, count("id", "n") adds the select item "count(${id}) n".
   */
  public Query function(String function, String fieldName, String alias) {
    return selectCustom(function + "(" + toPlaceHolder(fieldName) + ") " + getAlias(alias));
  }

  public Query where() {
    isOnFilter = false;
    return this;
  }

  /**
   * Raw condition written after the where/and/or head, with no marker conversion and no values.
   */
  public Query where(String condition) {
    isOnFilter = false;
    appendFilterHead();
    filters.append(condition);
    return this;
  }

  /**
   * Both sides become markers if they match FIELD_REGEX, and a space is placed on each side of the
   * operator.
   */
  public Query where(String leftFieldName, String operator, String rightFieldName) {
    isOnFilter = false;
    addField(leftFieldName);
    addField(rightFieldName);
    appendFilter(toPlaceHolder(leftFieldName) + " " + operator + " " + toPlaceHolder(rightFieldName));
    return this;
  }

  public Query from(Class<?> entityClass) {
    return from(entityClass, "");
  }

  /**
   * The first call sets the default entity and, if still empty, the default prefix. Each call
   * appends " from #{SimpleName} alias", so a second call adds another from keyword rather than a
   * comma.
   */
  public Query from(Class<?> entityClass, String alias) {
    checkMutable();
    alias = getAlias(alias);
    if (defaultEntityClazz == null)
      defaultEntityClazz = entityClass;
    if (defaultPrefix.isEmpty())
      defaultPrefix = alias;
    entitiesMap.put(alias, entityClass);
    from.append(" from #{").append(entityClass.getSimpleName()).append("} ").append(alias);
    return this;
  }

  /**
   * Appended as written; entities named in this text are not registered for table mapping.
   */
  public Query fromCustom(String customFrom) {
    checkMutable();
    from.append(customFrom);
    return this;
  }

  /**
   * Without an alias, a sub_N name is used. doSubQuery leaves the query in ON mode, so where()
   * sends later conditions back to the where clause.
   */
  public Query fromSubQuery(IAdvQuery subQuery, String alias) {
    if (StringUtils.isEmpty(alias))
      alias = getSubQueryName();
    return doSubQuery(subQuery, alias, "from").where();
  }

  public Query join(Class<?> entityClass, String alias) {
    return doJoin(entityClass, alias, "join");
  }

  public Query leftJoin(Class<?> entityClass, String alias) {
    return doJoin(entityClass, alias, "left join");
  }

  public Query rightJoin(Class<?> entityClass, String alias) {
    return doJoin(entityClass, alias, "right join");
  }

  /**
   * Appends the join and its table marker, resets the ON counter and switches to ON mode, so
   * following conditions build this join's ON clause until where() is called.
   */
  protected Query doJoin(Class<?> entityClass, String alias, String join) {
    checkMutable();
    Asserts.notNull(alias);
    alias = getAlias(alias);
    entitiesMap.put(alias, entityClass);
    from.append(" ").append(join).append(" #{").append(entityClass.getSimpleName()).append("} ").append(alias);
    onIndex = 0;
    isOnFilter = true;
    return this;
  }

  public Query joinSubQuery(IAdvQuery query, String alias) {
    return doSubQuery(query, alias, "join");
  }

  public Query leftJoinSubQuery(IAdvQuery query, String alias) {
    return doSubQuery(query, alias, "left join");
  }

  public Query rightJoinSubQuery(IAdvQuery query, String alias) {
    return doSubQuery(query, alias, "right join");
  }

  public Query on() {
    isOnFilter = true;
    return this;
  }

  public Query on(String condition) {
    isOnFilter = true;
    appendOnHead();
    from.append(condition);
    return this;
  }

  /**
   * Passes " = " with its own spaces. The three-argument form adds no spacing, so on("a", "=",
   * "b") gives "${a}=${b}".
   */
  public Query on(String leftFieldName, String rightFieldName) {
    return on(leftFieldName, " = ", rightFieldName);
  }

  public Query on(String leftFieldName, String operator, String rightFieldName) {
    addField(leftFieldName);
    addField(rightFieldName);
    appendOnHead();
    from.append(toPlaceHolder(leftFieldName) + operator + toPlaceHolder(rightFieldName));
    isOnFilter = true;
    return this;
  }

  /**
   * Each union member is rendered together with its own sort text in getUnion.
   */
  public Query union(IAdvQuery query) {
    return doUnion(query, "union");
  }

  public Query unionAll(IAdvQuery query) {
    return doUnion(query, "union all");
  }

  @Override
  public String toQuerySQL(Class<?> defaultEntityClass, TableMapper tableMapper, ColumnMapper columnMapper) {
    // Subquery markers are replaced first, each by that subquery's full SQL rendered with its own
    // default entity; the field markers are mapped afterwards.
    String _filters = filters.toString();
    if (filterSubQuerysMap.size() > 0) {
      Map<String, String> subQueryPlaceHolderMap = new HashMap<>(filterSubQuerysMap.size());
      for (String subQueryAlias : filterSubQuerysMap.keySet()) {
        IAdvQuery subQuery = filterSubQuerysMap.get(subQueryAlias);
        subQueryPlaceHolderMap.put(subQueryAlias, subQuery.toAdvQuerySQL(subQuery.getDefaultEntityClass(), tableMapper, columnMapper));
      }
      _filters = StringPlaceHolderUtils.replace(_filters, subQueryPlaceHolderMap, "#{", "}");
    }
    Map<String, String> columnPlaceHolderMap = getColumnMap(defaultEntityClass, columnMapper);
    return StringPlaceHolderUtils.replace(_filters, columnPlaceHolderMap);
  }

  @Override
  public String toSortSQL(Class<?> defaultEntityClass, ColumnMapper columnMapper) {
    Map<String, String> columnPlaceHolderMap = getColumnMap(defaultEntityClass, columnMapper);
    return StringPlaceHolderUtils.replace(sorts.toString(), columnPlaceHolderMap);
  }

  @Override
  public Object[] getValues() {
    // toArray returns a new array, so changing it leaves this query's list untouched.
    return values.toArray();
  }

  @Override
  public String toAdvQuerySQL(Class<?> defaultEntityClass, TableMapper tableMapper, ColumnMapper columnMapper) {
    // Joins select, from, where/group by/having and union in that order, without the sort text.
    // For example, from(User.class,"u").select("u.id").eq("u.name",x) gives "select ${u.id}  from
    // #{User} u where ${u.name} = ?" before mapping.
    return getSelect(defaultEntityClass, tableMapper, columnMapper)
        + getFrom(defaultEntityClass, tableMapper, columnMapper)
        + toQuerySQL(defaultEntityClass, tableMapper, columnMapper)
        + getUnion(defaultEntityClass, tableMapper, columnMapper);
  }

  @Override
  public Map<String, Class<?>> getResultType() {
    return resultTypeMap;
  }

  /**
   * Each registered marker is resolved once through getColumnName; the map is built only while
   * columnMap is still null.
   */
  protected Map<String, String> getColumnMap(Class<?> defaultEntityClass, ColumnMapper columnMapper) {
    if (columnMap == null) {
      columnMap = new HashMap<>();
      for (String fieldName : columnPlaceHolders) {
        columnMap.put(fieldName, getColumnName(fieldName, defaultEntityClass, columnMapper));
      }
    }
    return columnMap;
  }

  /**
   * A per-field prefix wins over the default one. A prefix with text gets exactly one trailing
   * dot, while an empty or whitespace-only prefix gives none.
   */
  protected String getFieldPrefix(String fieldName) {
    String prefix = prefixMap.get(fieldName);
    if (prefix == null)
      prefix = defaultPrefix;
    if (StringUtils.hasText(prefix)) {
      if (prefix.endsWith("."))
        return prefix;
      return prefix + ".";
    }
    return "";
  }

  protected void addField(String fieldName) {
    checkMutable();
    fieldSet.add(fieldName);
  }

  /**
   * The first condition writes " where " and later ones write " or " or " and " depending on the
   * sticky flag; any pending left brackets follow the connector.
   */
  protected void appendFilterHead() {
    checkMutable();
    if (filterIndex++ == 0)
      filters.append(" where ");
    else {
      if (or)
        filters.append(" or ");
      else
        filters.append(" and ");
    }
    while (delayBrackets > 0) {
      filters.append("( ");
      delayBrackets--;
    }
  }

  protected void appendHavingHead() {
    checkMutable();
    if (havingIndex++ == 0)
      filters.append(" having ");
    else {
      if (or)
        filters.append(" or ");
      else
        filters.append(" and ");
    }
  }

  protected void appendGroupByHead() {
    checkMutable();
    if (groupByIndex++ == 0)
      filters.append(" group by ");
    else {
      filters.append(", ");
    }
  }

  protected void appendSortHead() {
    checkMutable();
    if (sortIndex++ == 0)
      sorts.append(" order by ");
    else {
      sorts.append(", ");
    }
  }

  protected void checkMutable() {
    if (immutable)
      throw new UnsupportedOperationException();
  }

  /**
   * Only names that match FIELD_REGEX are recorded for column mapping; anything else is returned
   * unchanged and reaches the SQL as written.
   */
  protected String toPlaceHolder(String fieldName) {
    if (FIELD_REGEX.matcher(fieldName).matches()) {
      columnPlaceHolders.add(fieldName);
      return "${" + fieldName + "}";
    } else
      return fieldName;
  }

  /**
   * Because of the post-increment, the first name is sub_1.
   */
  protected String getSubQueryName() {
    return "sub_" + (subQueryNameSequence++);
  }

  protected String getAlias(String alias) {
    if (alias == null || "".equals(alias))
      return "";
    return alias;
  }

  /**
   * The alias is both the marker name and the SQL alias: alias "t" writes " join (#{t}) t", and
   * getFrom replaces #{t} with the subquery's SQL.
   */
  protected Query doSubQuery(IAdvQuery subQuery, String alias, String join) {
    checkMutable();
    Asserts.notNull(alias);
    alias = getAlias(alias);
    fromSubQuerysMap.put(alias, subQuery);
    from.append(" ").append(join).append(" (#{").append(alias).append("}) ").append(alias);
    Object[] subValues = subQuery.getValues();
    if (subValues != null) {
      values.addAll(Arrays.asList(subValues));
    }
    onIndex = 0;
    isOnFilter = true;
    return this;
  }

  /**
   * Union text is not column-mapped; getUnion replaces only its #{sub_N} markers.
   */
  protected Query doUnion(IAdvQuery query, String _union) {
    checkMutable();
    String subQueryName = getSubQueryName();
    unionSubQuerysMap.put(subQueryName, query);
    union.append(" ").append(_union).append(" #{").append(subQueryName).append("}");
    Object[] subValues = query.getValues();
    if (subValues != null) {
      values.addAll(Arrays.asList(subValues));
    }
    return this;
  }

  protected void appendFilter(String condition) {
    if (isOnFilter) {
      appendOnHead();
      from.append(condition);
    } else {
      appendFilterHead();
      filters.append(condition);
    }
  }

  /**
   * Stores the subquery in the map whose render step will find its marker: the from map in ON mode
   * and the filter map otherwise.
   */
  protected void appendSubQuery(IAdvQuery query, String subQueryName) {
    if (isOnFilter)
      fromSubQuerysMap.put(subQueryName, query);
    else
      filterSubQuerysMap.put(subQueryName, query);
    Object[] subValues = query.getValues();
    if (subValues != null) {
      values.addAll(Arrays.asList(subValues));
    }
  }

  protected void appendSelectHead() {
    checkMutable();
    if (selectIndex++ == 0) {
      select.append("select ");
      if (distinct)
        select.append("distinct ");
    } else {
      select.append(", ");
    }
  }

  /**
   * Uses the same connector and bracket logic as appendFilterHead, but writes into from and counts
   * conditions per join.
   */
  protected void appendOnHead() {
    checkMutable();
    if (onIndex++ == 0)
      from.append(" on ");
    else {
      if (or)
        from.append(" or ");
      else
        from.append(" and ");
    }
    while (delayBrackets > 0) {
      from.append("( ");
      delayBrackets--;
    }
  }

  /**
   * 取前缀
   * 
   * @param prefix 前缀or前缀+实体
   */
  protected String getPrefix(String prefix) {
    // Strips one trailing dot, so "u." becomes "u"; null becomes the empty string.
    if (prefix == null)
      return "";
    if (prefix.endsWith(".")) {
      return prefix.substring(0, prefix.length() - 1);
    }
    return prefix;
  }

  protected String getSelect(Class<?> defaultEntityClass, TableMapper tableMapper, ColumnMapper columnMapper) {
    String _select = select.toString();
    if (selectSubQuerysMap.size() > 0) {
      Map<String, String> subQueryPlaceHolderMap = new HashMap<>(selectSubQuerysMap.size());
      for (String subQueryAlias : selectSubQuerysMap.keySet()) {
        IAdvQuery subQuery = selectSubQuerysMap.get(subQueryAlias);
        subQueryPlaceHolderMap.put(subQueryAlias, subQuery.toAdvQuerySQL(subQuery.getDefaultEntityClass(), tableMapper, columnMapper));
      }
      _select = StringPlaceHolderUtils.replace(_select, subQueryPlaceHolderMap, "#{", "}");
    }
    Map<String, String> columnPlaceHolderMap = getColumnMap(defaultEntityClass, columnMapper);
    return StringPlaceHolderUtils.replace(_select, columnPlaceHolderMap);
  }

  protected String getFrom(Class<?> defaultEntityClass, TableMapper tableMapper, ColumnMapper columnMapper) {
    // Table markers are keyed by simple class name and mapped through TableMapper. In the same
    // pass, markers of joined or from subqueries (and ON-mode filter subqueries) are filled with
    // their rendered SQL; column markers are replaced last.
    Map<String, String> tableNamePlaceHolderMap = new HashMap<>(entitiesMap.size());
    for (Class<?> enClz : entitiesMap.values()) {
      String entityName = enClz.getSimpleName();
      tableNamePlaceHolderMap.put(entityName, tableMapper.entityName2TableName(entityName));
    }
    for (String subQueryAlias : fromSubQuerysMap.keySet()) {
      IAdvQuery subQuery = fromSubQuerysMap.get(subQueryAlias);
      tableNamePlaceHolderMap.put(subQueryAlias, subQuery.toAdvQuerySQL(subQuery.getDefaultEntityClass(), tableMapper, columnMapper));
    }
    Map<String, String> columnPlaceHolderMap = getColumnMap(defaultEntityClass, columnMapper);
    return StringPlaceHolderUtils.replace(
        StringPlaceHolderUtils.replace(from.toString(), tableNamePlaceHolderMap, "#{", "}"), columnPlaceHolderMap);
  }

  protected String getUnion(Class<?> defaultEntityClass, TableMapper tableMapper, ColumnMapper columnMapper) {
    // Each member is rendered as its full SQL plus its sort part, and the sort part is resolved
    // against the default entity class passed to this query.
    String _union = union.toString();
    if (unionSubQuerysMap.size() > 0) {
      Map<String, String> subQueryPlaceHolderMap = new HashMap<>(unionSubQuerysMap.size());
      for (String subQueryAlias : unionSubQuerysMap.keySet()) {
        IAdvQuery subQuery = unionSubQuerysMap.get(subQueryAlias);
        StringBuilder subQueryString = new StringBuilder();
        subQueryString.append(subQuery.toAdvQuerySQL(subQuery.getDefaultEntityClass(), tableMapper, columnMapper));
        subQueryString.append(subQuery.toSortSQL(defaultEntityClass, columnMapper));
        subQueryPlaceHolderMap.put(subQueryAlias, subQueryString.toString());
      }
      _union = StringPlaceHolderUtils.replace(_union, subQueryPlaceHolderMap, "#{", "}");
    }
    return _union;
  }

  private String getColumnName(String fieldName, Class<?> defaultEntityClass, ColumnMapper columnMapper) {
    // Splits at the first dot only. "u.userName" keeps "u." and maps userName through the class
    // registered under u, or through the default entity if u is unknown; an unqualified name takes
    // getFieldPrefix's prefix.
    int idx = fieldName.indexOf(".");
    if (idx != -1) {
      String prefix = fieldName.substring(0, idx);
      Class<?> entityClass = entitiesMap.get(prefix);
      if (entityClass == null)
        entityClass = defaultEntityClass;
      return prefix + "." + columnMapper.field2Column(entityClass, fieldName.substring(idx + 1));
    } else {
      return getFieldPrefix(fieldName) + columnMapper.field2Column(defaultEntityClass, fieldName);
    }
  }

}
