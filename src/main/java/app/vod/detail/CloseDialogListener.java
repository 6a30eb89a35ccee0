/*
 * Negative-button handler of the empty prompt in FavHistoryFragment; a click just dismisses that
 * dialog.
 */
package app.vod.detail;

import android.content.DialogInterface;

public class CloseDialogListener implements DialogInterface.OnClickListener
{
	public CloseDialogListener(FavHistoryFragment fragment)
	{
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
