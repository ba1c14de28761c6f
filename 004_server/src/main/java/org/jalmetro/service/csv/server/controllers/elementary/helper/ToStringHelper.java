/*
 * Turns objects into CSV lines by reflection. The constructor collects the fields declared on one
 * class, sorts them by name and filters them through accept; that list fixes the column order for
 * both writeHeader and writeObject. Each value is turned into a string by getValue: null becomes
 * empty, Identifiable and ApiEntity values become their ids, collections are joined with commas,
 * and dates use ISO format. addQuote then escapes the string. Only fields declared directly on the
 * class are used, not inherited ones.
 */
package org.jalmetro.service.csv.server.controllers.elementary.helper;

import com.google.common.base.CaseFormat;

import jakarta.persistence.Id;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ArraySorter;
import org.apache.commons.lang3.builder.ToStringExclude;
import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToStringHelper {
	private static final Logger log = LoggerFactory.getLogger(ToStringHelper.class);

	/**
	 * This list holds the accepted fields, sorted by name and made accessible; it is the single
	 * source of column order.
	 */
	List<Field> fields;
	List<String> excludeFields;

	/**
	 * When true, headers keep the Java field names; when false, they are converted to
	 * lower_underscore.
	 */
	boolean camelCaseHeader = true;

	/**
	 * This constructor leaves camelCaseHeader at its default of true.
	 */
	public ToStringHelper(Class<?> clazz, List<String> excludeFields) {
		super();

		this.excludeFields = excludeFields;
		this.fields = getFieldsFromClass(clazz);
	}

	public ToStringHelper(Class<?> clazz, List<String> excludeFields, boolean camelCaseHeader) {
		super();

		this.excludeFields = excludeFields;
		this.fields = getFieldsFromClass(clazz);
		this.camelCaseHeader = camelCaseHeader;
	}

	private List<Field> getFieldsFromClass(Class<?> clazz) {
		List<Field> list = new ArrayList<>();
		// Sorting by name gives a stable column order, because getDeclaredFields returns fields in
		// no specified order.
		Field[] fields = ArraySorter.sort(clazz.getDeclaredFields(), Comparator.comparing(Field::getName));
		// Access is enabled so that private DTO fields can be read with Field.get.
		AccessibleObject.setAccessible(fields, true);

		for (Field field : fields) {
			if (accept(field)) {
				list.add(field);
			}
		}

		return list;
	}

	protected boolean accept(Field field) {
		// Skip fields whose name contains $, such as synthetic ones
		if (field.getName().indexOf('$') != -1) {
			return false;
		}
		// Ignore transient and static fields
		if (Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
			return false;
		}
		// Ignore primary keys
		if (field.getAnnotation(Id.class) != null) {
			return false;
		}
		// Ignore selected fields
		if (excludeFields != null && excludeFields.contains(field.getName())) {
			return false;
		}

		// If this field has the ignore annotation return false
		return !field.isAnnotationPresent(ToStringExclude.class);
	}

	/**
	 * Every checked failure is wrapped in IllegalStateException, so writing stops at the first bad
	 * object, after earlier lines have already been written.
	 */
	public <T> void writeObjects(List<T> objects, Writer out) {
		objects.stream().forEach(o -> {
			try {
				writeObject(o, out);
			} catch (IllegalArgumentException | IllegalAccessException | IOException e) {
				log.error(e.getMessage(), e);
				throw new IllegalStateException(e.getMessage(), e);
			}
		});
	}

	/**
	 * The object must be an instance of the class this helper was built from; otherwise Field.get
	 * throws IllegalArgumentException.
	 */
	public <T> void writeObject(T object, Writer out) throws IllegalArgumentException, IllegalAccessException, IOException {
		StringBuffer buf = new StringBuffer();

		boolean first = true;
		for (Field field : fields) {
			String value = addQuote(getAndStringifyValue(field, object));

			if (!first) {
				buf.append(",");
			} else {
				first = false;
			}

			buf.append(value);
		}
		buf.append("\n");
		out.write(buf.toString());
	}

	private String getAndStringifyValue(Field field, Object object) throws IllegalArgumentException, IllegalAccessException {
		Object val = field.get(object);
		return getValue(val);
	}

	private String getValue(Object val) {

		// A null value becomes an empty cell, so the row keeps its column count.
		if (val == null) {
			return "";
		}

		// Identifiable is checked before ApiEntity, so an object that is both is written by getId.
		if (val instanceof Identifiable) {
			return ((Identifiable) val).getId().toString();
		}

		if (val instanceof ApiEntity) {
			return ((ApiEntity) val).getApiId().toString();
		}

		// Elements are stringified recursively and joined with commas; addQuote then quotes the
		// joined text, so a list of a and b becomes the cell "a,b".
		if (val instanceof Collection) {
			StringBuffer buffer = new StringBuffer();
			boolean first = true;
			for (Object obj : (Collection<?>) val) {
				if (!first) {
					buffer.append(",");
				} else {
					first = false;
				}
				buffer.append(getValue(obj));
			}

			return buffer.toString();
		}

		if (val instanceof LocalDateTime) {
			return ((LocalDateTime) val).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		}

		if (val instanceof LocalDate) {
			return ((LocalDate) val).format(DateTimeFormatter.ISO_LOCAL_DATE);
		}

		return val.toString();

	}

	/**
	 * For example, He said "hi" becomes "He said ""hi""". Values containing a comma, newline,
	 * apostrophe or backslash are also wrapped in quotes.
	 */
	public static String addQuote(String pValue) {
		if (pValue == null) {
			return null;
		}
		// Quotes are doubled first; because the value still contains quotes, the next check always
		// wraps it as well.
		if (pValue.contains("\"")) {
			pValue = pValue.replace("\"", "\"\"");
		}
		if (pValue.contains(",") || pValue.contains("\n") ||
				pValue.contains("'") || pValue.contains("\\") || pValue.contains("\"")) {
			pValue = "\"" + pValue + "\"";
		}
		return pValue;
	}

	public void writeHeader(Writer out) throws IOException {
		StringBuffer buf = new StringBuffer();

		boolean first = true;
		for (Field field : fields) {
			// Header names go through the same quoting as the data cells.
			String value = addQuote(properCase(field.getName()));

			if (!first) {
				buf.append(",");
			} else {
				first = false;
			}

			buf.append(value);
		}
		buf.append("\n");
		out.write(buf.toString());
	}

	private String properCase(String name) {
		// With camelCaseHeader false, lastModifiedDate becomes last_modified_date.
		return (this.camelCaseHeader) ? name : CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, name);
	}

	public List<Field> getFields() {
		return this.fields;
	}

	public List<String> getExcludeFields() {
		return this.excludeFields;
	}
}
