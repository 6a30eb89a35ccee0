/*
 * Positive-button handler of the empty prompt: it shows a progress dialog, asks DataLoader to
 * delete for the selected left kind with null in place of a single movie, then dismisses the
 * prompt.
 */
package app.vod.detail;

import android.content.DialogInterface;

import com.whaletv.three2one.R;

import app.vod.data.DataLoader;

public class EmptyHistoryListener implements DialogInterface.OnClickListener
{
	public final FavHistoryFragment fragment;

	public EmptyHistoryListener(FavHistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		fragment.showProgress(fragment.getString(R.string.emptying));
		DataLoader.getInstance().deleteMovies(
				fragment.getContext(),
				fragment.kindLeftAdapter.getSelectedKind(),
				null,
				false,
				false,
				fragment.handler);
		dialog.dismiss();
	}
}
