/*
 * Copies values between a subclass's fields and an outer object's fields by reflection, pairing
 * them by name and exact type. create() builds the subclass through its no-argument constructor
 * and calls parse(), which stores the outer object and pulls each matching field into this
 * instance. unParse() pushes the current values back into that same stored object and returns it,
 * so it gives null unless parse() got a non-null object. Fields with no match stay as they are in
 * both directions.
 */
package com.syvolor.paysdk.switcher;

import com.lanvevex.common.IPublic;

import java.lang.reflect.Field;

/**
 * 
 * <p>
 * 功能描述：参数同步
 * </p>
 */
public abstract class SwticherParam<ORIGIN_PARAM> implements IPublic {
	ORIGIN_PARAM outerParam = null;

	protected SwticherParam() {
	}

	public static <OUTER, INNER extends SwticherParam<OUTER>> INNER create(Class<INNER> clz, OUTER param) {
		INNER p = null;
		try {
			// Instantiation failures are printed and leave p null, so callers can get null back.
			p = clz.newInstance();
			p.parse(param);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return p;
	}

	protected SwticherParam parse(ORIGIN_PARAM param) {
		this.outerParam = param;
		if (param != null) {
			// Walks from the concrete class up to, but not including, this base class, so
			// outerParam itself is never copied.
			for (Class clz = getClass(); clz != SwticherParam.class; clz = clz.getSuperclass()) {
				Field[] fields = clz.getDeclaredFields();
				if (fields != null) {
					for (Field f : fields) {
						f.setAccessible(true);
						parseFiled(f, param);
					}
				}
			}
		}
		return this;
	}

	public ORIGIN_PARAM unParse() {
		if (outerParam == null)
			return null;
		for (Class clz = getClass(); clz != SwticherParam.class; clz = clz.getSuperclass()) {
			Field[] fields = clz.getDeclaredFields();
			if (fields != null) {
				for (Field f : fields) {
					f.setAccessible(true);
					unParseFiled(f, outerParam);
				}
			}
		}
		return outerParam;
	}

	public ORIGIN_PARAM getOuterParam() {
		return outerParam;
	}

	interface FieldVisitor {
		void visit(Field srcField, Object srcObj, Field destField);
	}

	private void parseFiled(Field field, final Object origin) {
		getObjField(field, origin, new FieldVisitor() {
			@Override
			public void visit(Field srcField, Object srcObj, Field destField) {
				try {
					srcField.set(SwticherParam.this, destField.get(srcObj));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void unParseFiled(Field field, final Object origin) {
		getObjField(field, origin, new FieldVisitor() {
			@Override
			public void visit(Field srcField, Object srcObj, Field destField) {
				try {
					destField.set(srcObj, srcField.get(SwticherParam.this));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getObjField(Field field, Object origin, FieldVisitor visitor) {
		if (origin == null)
			return;
		if (field == null)
			return;

		Class clz = origin.getClass();
		// The first class in the outer hierarchy that declares the name with an equal type wins; a
		// same-named field of another type, such as Integer against int, is skipped and the search
		// goes on in the superclass.
		for (; clz != Object.class; clz = clz.getSuperclass()) {
			try {
				Field f = clz.getDeclaredField(field.getName());
				if (!f.getType().equals(field.getType())) {
					continue;
				}
				f.setAccessible(true);
				if (visitor != null) {
					visitor.visit(field, origin, f);
				}
				return;
			} catch (NoSuchFieldException e) {
				// 当前类没有该字段，继续在父类中查找
			}
		}
	}

}
