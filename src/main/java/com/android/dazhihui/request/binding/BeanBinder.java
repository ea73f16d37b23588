/*
 * Fills a bean class from a TradeResult by reflection, guided by annotations on the bean's
 * declared fields. transform collects one FieldBinding per declared field and creates the bean. If
 * the bean's only field is a List, it builds one element per row; otherwise it binds the bean's
 * fields from one record. bindFields reads each value by IndexedField or NamedField key and passes
 * it to the field's public setter.
 */
package com.android.dazhihui.request.binding;

import com.android.dazhihui.request.ResultBase;
import com.android.dazhihui.ui.delegate.model.TradeResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BeanBinder<R extends BindingResult> extends
		ModelBinder {
	private Class beanClass;

	public BeanBinder(Class beanClass) {
		this.beanClass = beanClass;
	}

	@Override
	public final ResultBase transform(Object tb) throws Exception {
		TradeResult dataHolder = (TradeResult) tb;
		BindingResult br = null;

		// Without a ClassBinding annotation, required stays true; it later decides whether indexed
		// fields read record 0 or use the row-less getString.
		boolean required = true;
		for (Annotation a : beanClass.getAnnotations()) {
			if (a instanceof ClassBinding) {
				required = ((ClassBinding) a).required();
				break;
			}
		}

		Map<String, FieldBinding> fieldsBinding = collectBindings(beanClass);
		// A class with no declared fields creates no bean, and transform returns null.
		if (!fieldsBinding.isEmpty()) {

			br = (BindingResult) beanClass.newInstance();

			// a single List field binds every record of the result
			FieldBinding fb = null;
			// Example: a bean whose sole field is List<Item> items takes the per-row path; a
			// second field, or a non-List type, falls back to single-record binding.
			if (fieldsBinding.size() == 1) {
				Map.Entry<String, FieldBinding> e = fieldsBinding.entrySet()
						.iterator().next();
				fb = e.getValue();
				if(!(fb.field.getType() == List.class || fb.field.getType() == ArrayList.class))
					fb = null;
			}

			if (fb != null && fb.setter != null) {
				Type type = fb.field.getGenericType();
				if (type instanceof ParameterizedType) {
					ParameterizedType pType = (ParameterizedType) type;
					Type[] typeArguments = pType.getActualTypeArguments();
					// The cast expects the first type argument to be a plain class; the element
					// type needs a no-arg constructor and its own public getters and setters.
					Class elementType = (Class) typeArguments[0];
					Map<String, FieldBinding> elementFieldsBinding = collectBindings(elementType);
					List existElements = null;
					// Rows are appended to whatever list the getter returns, or to a new list when
					// it returns null.
					if (fb.getter != null) {
						existElements = (List) fb.getter.invoke(br);
					}
					if (existElements == null) {
						existElements = new ArrayList();
					}
					// Example: with 3 rows, three elements are built from rows 0, 1 and 2 in that
					// order, then the whole list goes to the setter.
					int count = dataHolder.getRowCount();
					for (int i = 0; i < count; i++) {
						Object element = elementType.newInstance();
						element = bindFields(element, true, i,
								elementFieldsBinding, dataHolder);
						existElements.add(element);
					}
					invokeSetter(br, fb.setter, existElements);
				}
			} else {
				// With required true, indexed fields read record 0; with false, getString is
				// called without a record index.
				br = (BindingResult) bindFields(br, required, 0,
						fieldsBinding, dataHolder);
			}
		}

		return br;
	}

	private static Object bindFields(Object bean, boolean recordExisting,
			int recordIndex, Map<String, FieldBinding> fieldsBinding,
			TradeResult dataHolder) throws Exception {
		String binded = "";
		for (Map.Entry<String, FieldBinding> e : fieldsBinding.entrySet()) {
			FieldBinding fb = e.getValue();
			if (fb.setter != null) {
				binded = "";
				// IndexedField wins when both annotations are present; a field with neither
				// annotation is still set, with an empty string.
				if (fb.indexedAnnotation != null) {
					if (recordExisting) {
						binded = dataHolder.getString(recordIndex,
								fb.indexedAnnotation.key());
					} else {
						binded = dataHolder.getString(fb.indexedAnnotation.key());
					}
				} else if (fb.namedAnnotation != null) {
					// Named values are looked up without a record index, so in the per-row path
					// every element gets the same named value.
					binded = dataHolder.getNamedValue(fb.namedAnnotation.key());
				}
				invokeSetter(bean, fb.setter, binded);
			}
		}
		return bean;
	}

	private static void invokeSetter(Object bean, Method setterMethod,
			Object params) throws Exception {
		setterMethod.invoke(bean, params);
	}

	/**
	 * Every declared field, annotated or not, gets an entry. So the field count drives the
	 * single-List check, and each field needs a public setter and getter, since getMethod throws
	 * NoSuchMethodException when one is missing.
	 */
	private static Map<String, FieldBinding> collectBindings(
			Class modelClass) throws Exception {
		Field[] annotationFields = modelClass.getDeclaredFields();
		Map<String, FieldBinding> fieldsBinding = new HashMap<String, FieldBinding>();

		for (Field b : annotationFields) {
			b.setAccessible(true);

			IndexedField indexedAnnotation = b
					.getAnnotation(IndexedField.class);
			if (indexedAnnotation != null) {
				FieldBinding fb = new FieldBinding();
				fb.indexedAnnotation = indexedAnnotation;
				fb.field = b;
				fb.setter = findSetter(modelClass, b);
				fb.getter = findGetter(modelClass, b);
				fieldsBinding.put(b.getName(), fb);
			} else {
				NamedField namedAnnotation = b
						.getAnnotation(NamedField.class);
				FieldBinding fb = new FieldBinding();
				fb.namedAnnotation = namedAnnotation;
				fb.field = b;
				fb.setter = findSetter(modelClass, b);
				fb.getter = findGetter(modelClass, b);
				fieldsBinding.put(b.getName(), fb);
			}
		}

		return fieldsBinding;
	}

	private static final class FieldBinding {
		IndexedField indexedAnnotation;
		NamedField namedAnnotation;
		Field field;
		Method setter;
		Method getter;
	}

	/**
	 * Builds the JavaBean name, for example field count gives setCount taking the field's exact
	 * type; getMethod finds only public methods, inherited ones included.
	 */
	private static Method findSetter(Class modelClass, Field field)
			throws Exception {
		Class[] paramTypes = new Class[1];
		paramTypes[0] = field.getType();

		String setMethodName = new StringBuffer().append("set")
				.append(field.getName().substring(0, 1).toUpperCase())
				.append(field.getName().substring(1)).toString();

		return modelClass.getMethod(setMethodName, paramTypes);
	}

	private static Method findGetter(Class modelClass, Field field)
			throws Exception {
		String getMethodName = new StringBuffer().append("get")
				.append(field.getName().substring(0, 1).toUpperCase())
				.append(field.getName().substring(1)).toString();

		return modelClass.getMethod(getMethodName);
	}
}
