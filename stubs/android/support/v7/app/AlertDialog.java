package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's AlertDialog builder, with the shrunk names the app calls;
 * hands on to the framework's AlertDialog.
 */
public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Sets the message. */
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Sets the positive (OK) button. */
        public Builder a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** Sets the negative (Cancel) button. */
        public Builder b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog a() {
            return builder.create();
        }
    }
}
