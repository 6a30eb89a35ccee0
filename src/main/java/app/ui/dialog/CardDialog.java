/*
 * Shows the card_dialog layout and routes both of its buttons to one click handler that branches
 * on the view id, then hands the work to AppService.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.whaletv.three2one.R;

import app.core.AppService;

/**
 * Card number entry: OK sends the card to the server as the payment, whose result reaches the
 * service's listeners (onPay); cancel logs in again, which brings the authorization back.
 */
public class CardDialog extends Dialog implements View.OnClickListener {

    public interface OnResultListener {
    }

    public OnResultListener onResultListener;
    public EditText cardEdit;

    public CardDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.card_dialog);
        cardEdit = findViewById(R.id.card_edit);
        findViewById(R.id.card_ok).setOnClickListener(this);
        findViewById(R.id.card_cancel).setOnClickListener(this);
    }

    public void setOnResultListener(OnResultListener listener) {
        onResultListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.card_ok) {
            String card = cardEdit.getText().toString().trim();
            // Blank input, including text of only spaces because it was trimmed, returns before
            // dismiss, so the dialog stays open for another try.
            if (TextUtils.isEmpty(card)) return;
            AppService.getInstance().payCard(getContext(), card);
        } else {
            // Every click that is not OK lands here, so any other clickable view given this
            // listener acts as cancel.
            AppService.getInstance().notifyLoginChanged(getContext(), false);
        }
        // Reached after either action, so the dialog closes once the request has been handed off.
        dismiss();
    }
}
