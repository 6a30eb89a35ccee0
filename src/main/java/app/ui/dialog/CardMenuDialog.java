/*
 * Two-choice menu that closes itself first and then either opens a CardDialog or runs CYUtil.clear
 * and reports a logged-out state to AppService.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rendara.utils.CYUtil;
import com.whaletv.three2one.R;

import app.core.AppService;

/**
 * Change user: pay by card, or forget this box's account and log in as a new user.
 */
public class CardMenuDialog extends Dialog implements View.OnClickListener {

    public interface OnResultListener {
    }

    public OnResultListener onResultListener;

    public CardMenuDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.card_menu_dialog);
        findViewById(R.id.menu_card).setOnClickListener(this);
        findViewById(R.id.menu_new_usr).setOnClickListener(this);
    }

    public void setOnResultListener(OnResultListener listener) {
        onResultListener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.menu_card) {
            CardDialog cardDialog = new CardDialog(getContext(), R.style.DialogMenu);
            // Not cancelable, so back does not close it; the user has to press one of its buttons.
            cardDialog.setCancelable(false);
            cardDialog.show();
        } else {
            // Runs before the notification, so whatever reacts to the login change sees the state
            // after clearing.
            CYUtil.clear(getContext());
            AppService.getInstance().notifyLoginChanged(getContext(), false);
        }
    }
}
