package com.brirolia.news;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {
	/**
	 * Looked up once; null means the platform Editor has no apply().
	 */
	private static final Method applyMethod = findApplyMethod();
	private static Method findApplyMethod() {
		try {
			//noinspection JavaReflectionMemberAccess
			return SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
			// fall through
		}
		return null;
	}

	public static void applyEditor(SharedPreferences.Editor editor) {
		// Use apply() where it is available
		if (applyMethod != null) {
			try {
				// On a failed invoke it falls back to a background commit, so the edit is still
				// written.
				applyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
				// fall through
			} catch (IllegalAccessException e) {
				// fall through
			}
		}

		// Spawn a background thread to do this
		new EditorCommitThread(editor).start();
	}
}
