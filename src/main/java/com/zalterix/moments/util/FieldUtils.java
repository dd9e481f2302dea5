package com.zalterix.moments.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * Tool class for reflect from Java.lang.reflect.Field.
 */
public class FieldUtils {

    /**
     * Get the field.
     *
     * @param clazz The class to indicate the field.
     * @param fieldName The name of the field.
     * @param forceAccess Whether to make a non-public field accessible.
     * @return The indicate class field.
     */
	public static Field getDeclaredField(final Class<?> clazz, final String fieldName, boolean forceAccess){
		if(clazz == null || TextUtils.isEmpty(fieldName)){
			return null;
		}

		try{
			Field field = clazz.getDeclaredField(fieldName);
			// Public, non-synthetic fields are returned as they are; others are returned only with
			// forceAccess, after setAccessible(true).
			if(FieldUtils.isAccessible(field)){
				return field;
			}else if(forceAccess){
				field.setAccessible(true);
				return field;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return null;
	}

    /**
     * Determine the field is public and not synthetic.
     *
     * @param field The field to be determined.
     * @return True if the field is public and not synthetic, otherwise false.
     */
	private static boolean isAccessible(Member field) {
        return field != null && Modifier.isPublic(field.getModifiers()) && !field.isSynthetic();
    }

}
