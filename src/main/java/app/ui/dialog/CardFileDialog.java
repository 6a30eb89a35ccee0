/*
 * Shows the update message built from apiVersion and, when install is pressed, opens the file held
 * in the public file field with an ACTION_VIEW intent for an APK.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.whaletv.three2one.R;

import java.io.File;

import app.core.AppService;

/**
 * Offers the downloaded update: install hands the file to the package installer through the
 * app's file provider.
 */
public class CardFileDialog extends Dialog implements View.OnClickListener {
    /**
     * Read only when install is pressed, as the file passed to FileProvider to build the content
     * URI.
     */
    public File file;

    public CardFileDialog(Context context, int theme, String apiVersion) {
        super(context, theme);
        setContentView(R.layout.card_file_dialog);
        ((TextView) findViewById(R.id.file_msg)).setText(context.getString(R.string.update_fmt, apiVersion));
        findViewById(R.id.file_install).setOnClickListener(this);
        findViewById(R.id.file_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, so the dialog closes on either button whether or not the intent
        // starts.
        dismiss();
        if (view.getId() == R.id.file_install) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority comes from AppService and has to match a provider declared for the
            // app, or getUriForFile throws.
            intent.setDataAndType(FileProvider.getUriForFile(getContext(),
                    AppService.getInstance().fileProviderAuthority, file), "application/vnd.android.package-archive");
            // Read permission lets the installer open the content URI, and NEW_TASK allows
            // starting the activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
