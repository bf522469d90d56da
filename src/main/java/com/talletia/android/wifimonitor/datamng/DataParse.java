/*
 * Builds Java objects from JSON text by reflection. string2Object tokenizes the text and hands the
 * top-level object to json2Object. json2Object creates the class through its no-argument
 * constructor and fills each non-static, non-final declared field from the key of the same name,
 * using a public setter. Numbers, strings and booleans go through invokeSetterMethod, nested
 * objects recurse into json2Object, and list fields are filled in place through
 * invokeGetterMethod. Exceptions are printed and swallowed, so callers get null or a partly filled
 * object rather than a thrown error.
 */
package com.talletia.android.wifimonitor.datamng;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataParse {

	public static Object string2Object(String jsonStr, Class clazz) {
	    JSONTokener jsonTokener;
	    JSONObject jsonObject;
		try {
			jsonTokener = new JSONTokener(jsonStr);
			// The cast fails when the top-level value is not an object (for example a JSON array),
			// and the catch turns that into null.
			jsonObject = (JSONObject) jsonTokener.nextValue();
			
			return json2Object(jsonObject, clazz);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object json2Object(JSONObject jsonObject, Class clazz) {
		// Only fields declared on clazz itself are read, so inherited fields are not filled.
		Field[] fields = clazz.getDeclaredFields();
		Object returnObj;
		
		try {
			returnObj = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Each field has its own try, so one bad value is printed and skipped while the remaining
		// fields are still filled.
		for (Field field : fields) {
			try {
				if (Modifier.isStatic(field.getModifiers()) || 
					Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				
				// Absent keys, null and empty string values leave the field at whatever the
				// constructor set.
				if (!jsonObject.has(field.getName())) {
					continue;
				}
				
				if (jsonObject.isNull(field.getName())) {
					continue;
				}
				
				if (jsonObject.getString(field.getName()).isEmpty()) {
					continue;
				}
				
				Class fieldType = field.getType();
				if (fieldType == Integer.class || 
						fieldType == int.class) {
					int fieldValue = jsonObject.getInt(field.getName());
					invokeSetterMethod(clazz, returnObj, field.getName(), fieldValue);
				} else if (fieldType == Long.class || fieldType == long.class) {
					Long fieldValue = jsonObject.getLong(field.getName());
					invokeSetterMethod(clazz, returnObj, field.getName(), fieldValue);
				} else if (fieldType == String.class) {
					String fieldValue = jsonObject.getString(field.getName());
					invokeSetterMethod(clazz, returnObj, field.getName(), fieldValue);
				} else if (fieldType == Boolean.class || 
						fieldType == boolean.class) {
					boolean fieldValue = jsonObject.getBoolean(field.getName());
					invokeSetterMethod(clazz, returnObj, field.getName(), fieldValue);
				} else if (List.class.isAssignableFrom(fieldType)) {
		            Type genericType = field.getGenericType();
		            if(genericType instanceof ParameterizedType) {
		               ParameterizedType pt = (ParameterizedType)genericType;
		               // The element type comes from the declared generic argument, e.g.
		               // List<String> gives String; a raw List is not ParameterizedType and is
		               // skipped.
		               Class genericClazz = (Class) pt.getActualTypeArguments()[0];
		               List list = (List) invokeGetterMethod(clazz, returnObj, field.getName());
		               if (list != null) {
		            	   JSONArray childJsonArray = jsonObject.getJSONArray(field.getName()); 
		            	   for (int i = 0; i < childJsonArray.length(); i++) {
		            		   if (genericClazz == Integer.class) {
		            			   int fieldValue = childJsonArray.getInt(i); 
		            			   list.add(fieldValue);
		            		   } else if (genericClazz == Long.class) {
		            			   Long fieldValue = childJsonArray.getLong(i); 
		            			   list.add(fieldValue);
		            		   } else if (genericClazz == String.class) {
		            			   String fieldValue = childJsonArray.getString(i); 
		            			   list.add(fieldValue);
		            		   } else if (genericClazz == Boolean.class) {
		            			   boolean fieldValue = childJsonArray.getBoolean(i); 
		            			   list.add(fieldValue);
		            		   } else {
		            			   // Any element type other than the four simple ones is read as a
		            			   // nested JSON object.
		            			   Object fieldValue = json2Object(childJsonArray.getJSONObject(i), genericClazz);
		            			   list.add(fieldValue);
		            		   }
		            	   }
		               }
		            }
				} else {
					// Any other field type is treated as a nested object and parsed recursively.
					Object fieldValue = json2Object(jsonObject.getJSONObject(field.getName()), fieldType);	
					invokeSetterMethod(clazz, returnObj, field.getName(), fieldValue);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return returnObj;
	}
	
	/**
	 * Maps field "foo_bar" to "setFoo_bar" and finds the public method by the value's runtime
	 * class. Setters must therefore take Integer, Long, Boolean or String; one declared with int
	 * or long is not found, and json2Object catches the exception.
	 */
	public static <T> void invokeSetterMethod(Class<T> clazz, Object obj, String fieldName, Object fieldValue)
	        throws Exception {
	    String firstLetter = fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH);
	    String setter = "set" + firstLetter + fieldName.substring(1);

	    Method setterMethod = clazz.getMethod(setter, fieldValue.getClass());
	    setterMethod.invoke(obj, fieldValue);
	}
	
	/**
	 * Builds the getter name the same way and calls the public no-argument method.
	 */
	public static <T> Object invokeGetterMethod(Class<T> clazz, Object obj, String fieldName)
	        throws Exception {
	    String firstLetter = fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH);
	    String getter = "get" + firstLetter + fieldName.substring(1);

	    Method getterMethod = clazz.getMethod(getter);
	    return getterMethod.invoke(obj);
	}
}
