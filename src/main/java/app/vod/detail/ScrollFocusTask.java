/*
 * Runnable for VodDetailFragment that places focus. In touch mode it only makes the video view
 * focusable and focused. Otherwise it derives the upAdapter index and episode position from the
 * movie's play position, switches upAdapter to that index if it differs, focuses the play or full
 * button or, when the lower list is open, the episode position in a posted runnable, and takes
 * focus from the video view.
 */
package app.vod.detail;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;


import app.util.FocusHelper;

public class ScrollFocusTask implements Runnable
{
	public final VodDetailFragment host;
	public final boolean touchMode;
	public final View view;

	public ScrollFocusTask(VodDetailFragment host, boolean touchMode, View view)
	{
		this.host = host;
		this.touchMode = touchMode;
		this.view = view;
	}

	@Override
	public void run()
	{
		if (touchMode)
		{
			// touch mode
			host.videoView.setFocusableInTouchMode(true);
			FocusHelper.setFocusEnabled(host.videoView, true, true);
		}
		else
		{
			// focus mode
			final int pos = host.movie.getPlayPos();
			// Traced with play position 85: index 2 and episode position 5. Division truncates
			// toward zero, so -1 gives index 0, and -1 % 40 gives -1, which the later check raises
			// to 0.
			final int index = pos / 40;

			if (host.upAdapter.srcSelIndex != index)
			{
				if (host.upAdapter.selectedHolder != null)
				{
					host.upAdapter.selectedHolder.label.setTextColor(Color.WHITE);
				}
				host.upAdapter.setSrcSelIndex(index);
				host.upAdapter.setSelIndex(-1);
				host.episodeAdapter.notifyDataSetChanged();
				// notify src change
				if (host.upItemListener != null)
				{
					host.upItemListener.onItemSelected(null, index <= 0 ? 0 : index);
				}
			}

			if (view == host.playButton || view == host.fullButton)
			{
				FocusHelper.setFocusEnabled(view, true, true);
			}
			else if (host.listRootDown.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
			{
				host.listRootDown.post(new Runnable()
				{
					@Override
					public void run()
					{
						int pageIndex = host.movie.getPlayPos() % 40;
						if (pageIndex < 0)
						{ pageIndex = 0; }
						host.episodeAdapter.focusPosition = pageIndex;
						host.episodeAdapter.notifyDataSetChanged();
						host.episodeAdapter.setSelection(pageIndex);
					}
				});
			}
			host.videoView.setFocusableInTouchMode(false);
			FocusHelper.setFocusEnabled(host.videoView, false, false);
		}
	}
}
