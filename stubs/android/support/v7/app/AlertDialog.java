// 代替 appcompat-v7 的 AlertDialog：用系统的 AlertDialog 显示给它的 View
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Returns an empty dialog; appcompat applies builder settings.
		 */
		public AlertDialog create() {
			return new AlertDialog(context);
		}
	}
}
