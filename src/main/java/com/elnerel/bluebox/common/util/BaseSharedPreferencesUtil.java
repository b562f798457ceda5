/*
 * Base class for preference helpers: it keeps a Context and opens a named SharedPreferences file
 * in private mode, so subclasses only supply the file name.
 */
package com.elnerel.bluebox.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferencesUtil {
	Context context;

	public BaseSharedPreferencesUtil(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}
	
	protected SharedPreferences getSharedPreferences(String name){
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
