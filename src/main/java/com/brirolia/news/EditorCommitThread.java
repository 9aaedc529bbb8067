/*
 * Runs a blocking SharedPreferences commit() on its own thread so the caller does not wait for it.
 */
package com.brirolia.news;

import android.content.SharedPreferences;

final class EditorCommitThread extends Thread{
	final SharedPreferences.Editor editor;

	EditorCommitThread(SharedPreferences.Editor editor){
		this.editor = editor;
	}

	@Override
	public void run() {
		editor.commit();
	}

}
