package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A plain dialog that shows the view it is given.
 */
public class DesignDialog extends Dialog {
    public DesignDialog(Context context) {
        super(context);
    }

    /**
     * Each call replaces the dialog's whole content with the given view.
     */
    public void setDialogView(View view) {
        setContentView(view);
    }
}
