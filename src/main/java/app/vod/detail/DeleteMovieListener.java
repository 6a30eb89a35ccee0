package app.vod.detail;

import android.content.DialogInterface;

import app.vod.adapter.MovieAdapter;

import com.models.vod.datas.VODMovie;
import com.whaletv.three2one.R;

import app.vod.data.DataLoader;

public class DeleteMovieListener implements DialogInterface.OnClickListener
{
	public final FavHistoryFragment fragment;

	public DeleteMovieListener(FavHistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		fragment.showProgress(fragment.getString(R.string.deling));
		MovieAdapter adapter = fragment.contentAdapter;
		VODMovie movie = null;
		try
		{
			// Both a null list and an out-of-range selIndex end here. In either case no movie
			// is chosen, and nothing is deleted: a null movie would empty the whole kind.
			movie = adapter.movies.get(adapter.selIndex);
		}
		catch (Exception e)
		{
			// no movie at the selected index
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
			dialog.dismiss();
			return;
		}
		// With a movie chosen, the progress dialog shown above stays up until the handler
		// receives message 3.
		DataLoader.getInstance().deleteMovies(
				fragment.getContext(),
				fragment.kindLeftAdapter.getSelectedKind(),
				movie,
				false,
				false,
				fragment.handler);
		dialog.dismiss();
	}
}
