/*
 * Shows a three-pane D-pad screen: a left list of two kinds, a right list with one empty action,
 * and a five-column grid of the selected kind's movies. DataLoader requests carry the fragment's
 * FragmentHandler, which swaps in the loaded movie list, closes any progress dialog and rewrites
 * the kind and page labels. The nested listeners move focus between panes by blocking one pane's
 * descendants and unblocking the next in a posted runnable, and they start paging loads, deletions
 * and empty requests. onCreate must create the handler and listeners before onCreateView registers
 * them with the adapters, and execExDestroy detaches them again.
 */
package app.vod.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.adapter.VodKindSelectTask;
import app.vod.adapter.MovieAdapter;
import app.vod.adapter.MovieLoadTask;
import app.vod.adapter.StringKindAdapter;
import app.vod.adapter.StringKindSelectTask;
import app.vod.adapter.VodKindAdapter;

import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.whaletv.three2one.R;

import app.util.FocusHelper;

import app.vod.base.BaseFragment;
import app.vod.data.DataLoader;

import gesture.EventBus;
import listener.ItemEventListener;
import ralbeza.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏或者历史Fragment
 */
public class FavHistoryFragment extends BaseFragment
{

	public static final String TAG = FavHistoryFragment.class.getSimpleName();

	public View rootView;
	public FrameLayout kindLeftRoot;
	public RecyclerView kindLeftList;
	public FrameLayout kindRightRoot;
	public RecyclerView kindRightList;
	public FrameLayout contentRoot;
	public RecyclerView contentList;
	public TextView kindText;
	public TextView pageText;

	/**
	 * Holds the fixed two-entry kind list built in onCreateView; its selected kind is what every
	 * load, delete and empty request in this file acts on.
	 */
	public VodKindAdapter kindLeftAdapter;
	public StringKindAdapter kindRightAdapter;
	/**
	 * Movie grid adapter; its movies list is replaced wholesale by each MSG_MOVIES message, and
	 * selIndex records the focused cell for DeleteMovieListener.
	 */
	public MovieAdapter contentAdapter;

	/**
	 * Created in onCreate with no Looper argument, so it runs on the thread that created it, the
	 * main thread for fragment callbacks.
	 */
	public FragmentHandler handler;
	public ItemEventListener kindListener;
	public ItemEventListener movieListener;
	public ItemEventListener emptyListener;

	/**
	 * At most one progress dialog is tracked: showProgress replaces an existing one, and
	 * MSG_MOVIES handling dismisses and clears it.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Undoes onCreate and onCreateView: each adapter drops its RecyclerView and listeners and is
	 * nulled, and the handler and movie listener lose their fragment link so a late load reply or
	 * callback returns early.
	 */
	@Override
	public void execExDestroy()
	{
		super.execExDestroy();
		MLog.d(TAG, "execExDestroy");
		EventBus.getInstance().unregister(this);
		if (kindLeftAdapter != null)
		{
			kindLeftAdapter.recyclerView = null;
			kindLeftAdapter.listeners = null;
			kindLeftAdapter.releaseListeners();
			kindLeftAdapter = null;
		}
		if (kindRightAdapter != null)
		{
			kindRightAdapter.recyclerView = null;
			kindRightAdapter.listeners = null;
			kindRightAdapter.releaseListeners();
			kindRightAdapter = null;
		}
		if (contentAdapter != null)
		{
			contentAdapter.recyclerView = null;
			contentAdapter.listeners = null;
			contentAdapter.releaseListeners();
			contentAdapter = null;
		}
		if (handler != null)
		{
			// Null as the token removes every pending message and posted runnable, so queued load
			// replies never reach handleMessage.
			handler.removeCallbacksAndMessages(null);
			handler.fragment = null;
			handler = null;
		}
		if (movieListener != null)
		{
			movieListener.release();
			movieListener = null;
		}
	}

	@Override
	public void execExStop()
	{
		super.execExStop();
		MLog.d(TAG, "execExStop");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MLog.d(TAG, "onCreateView");
		FragmentActivity activity = getActivity();
		// Each view and adapter is built only while its field is null, so a second onCreateView
		// call reuses the views and adapters kept from the first instead of inflating again.
		if (rootView == null)
		{
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.vod_fav_history_fragment, container, false);
		}
		if (kindLeftRoot == null)
		{
			kindLeftRoot = rootView.findViewById(R.id.fav_history_kind_l_root);
		}
		if (kindRightRoot == null)
		{
			kindRightRoot = rootView.findViewById(R.id.fav_history_kind_r_root);
		}
		if (contentRoot == null)
		{
			contentRoot = rootView.findViewById(R.id.fav_history_content_root);
		}
		if (kindText == null)
		{
			kindText = rootView.findViewById(R.id.fav_history_content_kind_v);
		}
		if (pageText == null)
		{
			pageText = rootView.findViewById(R.id.fav_history_content_page_v);
		}
		if (kindLeftList == null)
		{
			kindLeftList = rootView.findViewById(R.id.fav_history_kind_l_list);
			kindLeftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		}
		if (kindRightList == null)
		{
			kindRightList = rootView.findViewById(R.id.fav_history_kind_r_list);
			kindRightList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		}
		if (contentList == null)
		{
			contentList = rootView.findViewById(R.id.fav_history_content_list);
			// Five columns; the spacing decoration is given the same count so its gaps line up
			// with the columns.
			contentList.setLayoutManager(new GridLayoutManager(activity, 5));
			contentList.addItemDecoration(new GridSpacingDecoration(getContext(), 5));
		}

		if (kindLeftAdapter == null)
		{
			kindLeftAdapter = new VodKindAdapter(kindLeftList);
			kindLeftList.setAdapter(kindLeftAdapter);
			// kindListener was created in onCreate, which the framework calls before onCreateView,
			// so a real listener is registered here.
			kindLeftAdapter.addRvItemListener(kindListener);
			List<VODKind> kinds = new ArrayList<>();
			VODKind vk = new VODKind();
			vk.setName(getString(R.string.fav_jl));
			kinds.add(vk);
			vk = new VODKind();
			vk.setName(getString(R.string.history_jl));
			kinds.add(vk);
			List<VODKind> oldKinds = kindLeftAdapter.kinds;
			if (oldKinds != null)
			{
				oldKinds.clear();
				kindLeftAdapter.kinds = null;
			}
			kindLeftAdapter.kinds = kinds;
			// itemCount is set alongside the list so the two agree, here 2 rows.
			kindLeftAdapter.itemCount = kinds.size();
			// After the refresh, the next posted task selects row 0; posting defers it until this
			// call has returned and the list can bind the new rows.
			kindLeftAdapter.notifyDataSetChanged();
			// 选中一个
			kindLeftAdapter.recyclerView.post(new VodKindSelectTask(kindLeftAdapter, 0));
		}

		if (kindRightAdapter == null)
		{
			kindRightAdapter = new StringKindAdapter(kindRightList);
			kindRightList.setAdapter(kindRightAdapter);
			// The right pane's only row is the empty action from empty_datas; clicks and keys on
			// it go to emptyListener.
			kindRightAdapter.addRvItemListener(emptyListener);
			List<String> kinds = new ArrayList<>();
			kinds.add(getString(R.string.empty_datas));
			List<String> oldKinds = kindRightAdapter.items;
			if (oldKinds != null)
			{
				oldKinds.clear();
				kindRightAdapter.items = null;
			}
			kindRightAdapter.items = kinds;
			kindRightAdapter.itemCount = kinds.size();
			kindRightAdapter.notifyDataSetChanged();
			// 选中一个
			kindRightAdapter.recyclerView.post(new StringKindSelectTask(kindRightAdapter, 0));
		}

		// The grid starts with no movies; the first list arrives through FragmentHandler after
		// onResume starts a load.
		if (contentAdapter == null)
		{
			contentAdapter = new MovieAdapter(contentList);
			contentList.setAdapter(contentAdapter);
			contentAdapter.addRvItemListener(movieListener);
			contentAdapter.setFocusBorderVisible(true);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		// The handler and all three listeners are made here, before onCreateView needs them; each
		// holds this fragment until its own fragment field is cleared.
		handler = new FragmentHandler(this);
		kindListener = new KindListener(this);
		movieListener = new MovieListener(this);
		emptyListener = new EmptyListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MLog.d(TAG, "onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MLog.d(TAG, "onResume");
		// A load starts on every resume, so the grid is refreshed after returning from the detail
		// fragment; kindLeftAdapter exists here because onCreateView runs before onResume.
		DataLoader.getInstance().loadMovies(getContext(), handler, kindLeftAdapter.getSelectedKind(), false, true);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		MLog.d(TAG, "onStart");
	}

	/**
	 * Dismissing the previous dialog first keeps only one on screen and in the field; it is made
	 * non-cancelable so the back key cannot close it, leaving the handler or DeleteMovieListener's
	 * failure path to dismiss it.
	 */
	public void showProgress(String msg)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(getActivity(), "", msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		MLog.d(TAG, "onActivityCreated");
	}

	/**
	 * Handles the right pane's single empty row: a click asks for confirmation and a side key
	 * hands focus to a neighbouring pane.
	 */
	public static class EmptyListener implements ItemEventListener
	{
		public FavHistoryFragment fragment;

		public EmptyListener(FavHistoryFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onItemSelected(View view, int position)
		{

		}

		@Override
		public void onItemClick(View view, int position)
		{
			if (fragment == null)
			{ return; }
			// The message names the currently selected left kind; confirming runs
			// EmptyHistoryListener and cancelling runs CloseDialogListener, which only dismisses.
			new AlertDialog.Builder(fragment.getActivity())
					.setTitle(fragment.getString(R.string.tips))
					.setMessage(fragment.getString(R.string.empty_movie_from_fav_history,
							fragment.kindLeftAdapter.getSelectedKind().getName()))
					.setPositiveButton(R.string.empty_movie, new EmptyHistoryListener(fragment))
					.setNegativeButton(R.string.cancel, new CloseDialogListener(fragment))
					.create()
					.show();
		}

		@Override
		public void onItemKey(View view, int position, KeyEvent event, int keyCode)
		{
			if (fragment == null)
			{ return; }

			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
				{
					// Leaving the pane: the selected row stays highlighted while focus and
					// descendants are blocked, then the left pane is opened in a posted runnable
					// that runs after this key event has been dispatched.
					fragment.kindRightAdapter.highlightSelected();
					FocusHelper.setFocusEnabled(fragment.kindRightRoot, false, false);
					FocusHelper.setFocusEnabled(fragment.kindRightList, false, false);
					fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					FocusHelper.setFocusEnabled(fragment.kindLeftRoot, true, false);
					fragment.kindLeftList.post(new Runnable()
					{
						@Override
						public void run()
						{
							fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
							fragment.kindLeftAdapter.focusSelected();
						}
					});
					break;
				}
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				{
					// With an empty grid the key is ignored and focus stays on the right pane.
					if (fragment.contentAdapter.getItemCount() > 0)
					{
						fragment.contentAdapter.setFocusBorderVisible(false);
						fragment.kindRightAdapter.highlightSelected();
						FocusHelper.setFocusEnabled(fragment.kindRightRoot, false, false);
						FocusHelper.setFocusEnabled(fragment.kindRightList, false, false);
						fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						FocusHelper.setFocusEnabled(fragment.contentRoot, true, false);
						fragment.contentList.post(new Runnable()
						{
							@Override
							public void run()
							{
								fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
								// 内容列表获取焦点，默认选中第一个
								fragment.contentAdapter.selectItem(0);
							}
						});
					}
					break;
				}
			}
		}

		@Override
		public void release()
		{
			fragment = null;
		}
	}

	/**
	 * Handles keys in the movie grid: MENU prompts deletion, UP and DOWN at the grid edges load
	 * another page, and LEFT in the first column hands focus to the right pane.
	 */
	public static class MovieListener implements ItemEventListener
	{
		public FavHistoryFragment fragment;

		/**
		 * Key that started the last page load, or -1; a repeat of the same key starts no further
		 * load until FragmentHandler resets it to -1 after MSG_MOVIES.
		 */
		public int cacheKeyCode;

		public MovieListener(FavHistoryFragment fragment)
		{
			this.fragment = fragment;
			cacheKeyCode = -1;
		}

		@Override
		public void onItemSelected(View view, int position)
		{
			MLog.d(TAG, String.format("movie onItemSelected %d", position));
			if (fragment == null)
			{ return; }
			// DeleteMovieListener reads this index to pick the movie to delete.
			fragment.contentAdapter.selIndex = position;
		}

		@Override
		public void onItemClick(View view, int position)
		{
			if (fragment == null)
			{ return; }
			MovieAdapter adapter = fragment.contentAdapter;
			VODMovie movie = null;
			// A missing list or out-of-range position leaves movie null and the click does
			// nothing; the detail fragment opens only when the host is MainActivity.
			try
			{
				movie = adapter.movies.get(position);
			}
			catch (Exception e)
			{
				// no movie at this position
			}
			if (movie != null)
			{
				FragmentActivity activity = fragment.getActivity();
				if (activity instanceof MainActivity)
				{
					MainActivity ma = (MainActivity) activity;
					ma.changeFragment(VodDetailFragment.newInstance(fragment.getContext(), movie));
				}
			}
		}

		@Override
		public void onItemKey(View view, int position, KeyEvent event, int keyCode)
		{
			if (fragment == null)
			{ return; }
			MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", cacheKeyCode));
			DataLoader dl = DataLoader.getInstance();
			// Any key other than the cached one cancels pending DataLoader work; since
			// cacheKeyCode starts at -1, the first key after each load always calls cancel.
			if (cacheKeyCode != keyCode)
			{
				dl.cancel();
			}
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_MENU:
				{
					// Deletion targets contentAdapter.selIndex, which onItemSelected keeps in step
					// with the focused cell, and the prompt names the selected left kind.
					new AlertDialog.Builder(fragment.getActivity())
							.setTitle(fragment.getString(R.string.tips))
							.setMessage(fragment.getString(R.string.del_movie_from_fav_history,
									fragment.kindLeftAdapter.getSelectedKind().getName()))
							.setPositiveButton(R.string.del_movie, new DeleteMovieListener(fragment))
							.setNegativeButton(R.string.cancel, new CancelDialogListener(fragment))
							.create()
							.show();
					break;
				}
				case KeyEvent.KEYCODE_DPAD_UP:
				{
					// Only the top row loads, and only while no UP load is pending: with a
					// spanCount of 5, positions 0 to 4 load while 7 just moves focus; the first
					// boolean is true here, unlike the DOWN load.
					if (position < fragment.contentAdapter.spanCount && cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP)
					{
						Context c = fragment.getContext();
						dl.loadMovies(c, fragment.handler, fragment.kindLeftAdapter.getSelectedKind(),
								true, false);
						cacheKeyCode = keyCode;
					}
					break;
				}
				case KeyEvent.KEYCODE_DPAD_DOWN:
				{
					// && binds tighter than ||, so the key only moves focus when the cell is in
					// the top row of a grid longer than one row, or when a DOWN load is pending.
					// With spanCount 5 and 12 movies, position 3 moves focus while 8 loads; with 4
					// movies, position 2 loads.
					int spanCount = fragment.contentAdapter.spanCount;
					// 第一行且下面还有内容时只移动焦点，否则加载下一页
					if (position < spanCount && spanCount < fragment.contentAdapter.getItemCount()
							|| cacheKeyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					{
						break;
					}
					Context c = fragment.getContext();
					dl.loadMovies(c, fragment.handler, fragment.kindLeftAdapter.getSelectedKind(),
							false, false);
					cacheKeyCode = keyCode;
					break;
				}
				case KeyEvent.KEYCODE_DPAD_LEFT:
				{
					// Only the first column leaves the grid, e.g. positions 0, 5 and 10 with a
					// spanCount of 5; other cells let the grid move focus left itself.
					if (position % fragment.contentAdapter.spanCount == 0)
					{
						fragment.contentAdapter.setFocusBorderVisible(false);
						MovieAdapter adapter = fragment.contentAdapter;
						MovieAdapter.MovieFocusListener focusListener = adapter.focusListener;
						if (focusListener != null)
						{
							// The focus listener is called with false by hand before focus is
							// blocked away from the grid.
							focusListener.onFocusChange(view, false);
						}
						FocusHelper.setFocusEnabled(fragment.contentRoot, false, false);
						FocusHelper.setFocusEnabled(fragment.contentList, false, false);
						fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						FocusHelper.setFocusEnabled(fragment.kindRightRoot, true, false);
						FocusHelper.setFocusEnabled(fragment.kindRightList, true, true);
						fragment.kindRightList.post(new Runnable()
						{
							@Override
							public void run()
							{
								fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
								fragment.kindRightAdapter.resumeFocus();
							}
						});
					}
					break;
				}
			}
		}

		@Override
		public void release()
		{
			fragment = null;
		}
	}

	/**
	 * Handles the left kind list: moving to or clicking another kind resets its paging and loads
	 * its movies, and RIGHT hands focus to the right pane.
	 */
	public static class KindListener implements ItemEventListener
	{
		public FavHistoryFragment fragment;

		public KindListener(FavHistoryFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onItemSelected(View view, int position)
		{
			MLog.d(TAG, String.format("PKind onItemSelected %d", position));
			if (fragment == null)
			{ return; }
			// Re-selecting the current kind does nothing; a new kind gets page index -1 and total
			// 0 before its load starts.
			if (position != fragment.kindLeftAdapter.selectedIndex)
			{
				fragment.kindLeftAdapter.selectedIndex = position;
				VODKind kind = fragment.kindLeftAdapter.getSelectedKind();
				kind.setUiPageIndex(-1);
				kind.setUiPageTotalNum(0);
				DataLoader.getInstance().loadMovies(fragment.getContext(), fragment.handler, kind, false, false);
			}
		}

		@Override
		public void onItemClick(View view, int position)
		{
			if (fragment == null)
			{
				return;
			}

			// True when the left pane's descendants are blocked, meaning focus is in another pane;
			// the clicked row is then focused first and re-highlighted after the load request.
			final boolean b = (fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			if (b)
			{
				fragment.kindLeftAdapter.focusSelected();
			}

			if (position != fragment.kindLeftAdapter.selectedIndex)
			{
				fragment.kindLeftAdapter.selectedIndex = position;
				VODKind kind = fragment.kindLeftAdapter.getSelectedKind();
				kind.setUiPageIndex(-1);
				kind.setUiPageTotalNum(0);
				DataLoader.getInstance().loadMovies(fragment.getContext(), fragment.handler, kind, false, false);
			}

			if (b)
			{
				fragment.kindLeftAdapter.highlightSelected();
			}
		}

		@Override
		public void onItemKey(View view, int position, KeyEvent event, int keyCode)
		{
			if (fragment == null)
			{ return; }

			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				{
					// The runnable is posted on contentList, but an attached view's post lands on
					// the same main-thread queue, so it still runs after this key event.
					if (fragment.kindRightAdapter.getItemCount() > 0)
					{
						fragment.kindLeftAdapter.highlightSelected();
						FocusHelper.setFocusEnabled(fragment.kindLeftRoot, false, false);
						FocusHelper.setFocusEnabled(fragment.kindLeftList, false, false);
						fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						FocusHelper.setFocusEnabled(fragment.kindRightRoot, true, false);
						fragment.contentList.post(new Runnable()
						{
							@Override
							public void run()
							{
								fragment.kindRightAdapter.resumeFocus();
								fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
							}
						});
					}
					break;
				}
			}
		}

		@Override
		public void release()
		{
			fragment = null;
		}
	}

	/**
	 * 消息
	 */
	public static class FragmentHandler extends Handler
	{
		/**
		 * Cleared by execExDestroy; every message that arrives afterwards is dropped at the top of
		 * handleMessage.
		 */
		public FavHistoryFragment fragment;

		public FragmentHandler(FavHistoryFragment fragment)
		{
			this.fragment = fragment;
		}

		/**
		 * MSG_MOVIES replaces the grid's movies, moves focus out of an emptied grid, rewrites the
		 * kind and page labels and resets MovieListener.cacheKeyCode to -1 even when the bundle is
		 * null; MSG_TOAST shows a positioned toast. Other message codes are ignored.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			if (fragment == null)
			{
				return;
			}
			switch (msg.what)
			{
				case DataLoader.MSG_MOVIES:
				{
					// Any progress dialog from showProgress is closed as soon as a movie list
					// message arrives.
					if (fragment.progressDialog != null)
					{
						fragment.progressDialog.dismiss();
						fragment.progressDialog = null;
					}
					Bundle b = msg.getData();
					if (b != null)
					{
						if (fragment.contentAdapter != null)
						{
							MovieAdapter adapter = fragment.contentAdapter;
							// The bundle key is itself a string resource, so the loader and this
							// handler must read it from the same resource.
							List<VODMovie> lst = b.getParcelableArrayList(fragment.getString(R.string.load_datas));
							List<VODMovie> oldMovies = adapter.movies;
							if (oldMovies != null)
							{
								oldMovies.clear();
								adapter.movies = null;
							}
							adapter.movies = lst;
							// A missing list is treated as zero movies.
							adapter.itemCount = lst == null ? 0 : lst.size();
							adapter.notifyDataSetChanged();
							adapter.recyclerView.post(new MovieLoadTask(adapter));
							// 选择焦点恢复
							if (fragment.contentAdapter.getItemCount() <= 0
									&& fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS
									&& fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS)
							{
								// Reached when the grid came back empty while it held focus (right
								// pane not active, left pane blocked); focus then moves to the
								// right pane the same way a LEFT key in column 0 does.
								fragment.contentAdapter.setFocusBorderVisible(false);
								MovieAdapter contentAdapter = fragment.contentAdapter;
								MovieAdapter.MovieFocusListener focusListener = contentAdapter.focusListener;
								if (focusListener != null)
								{
									// getFocusedChild can be null if no cell of the grid holds
									// focus.
									focusListener.onFocusChange(fragment.contentList.getFocusedChild(), false);
								}
								FocusHelper.setFocusEnabled(fragment.contentRoot, false, false);
								FocusHelper.setFocusEnabled(fragment.contentList, false, false);
								fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
								FocusHelper.setFocusEnabled(fragment.kindRightRoot, true, false);
								FocusHelper.setFocusEnabled(fragment.kindRightList, true, true);
								fragment.kindRightList.post(new Runnable()
								{
									@Override
									public void run()
									{
										fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
										fragment.kindRightAdapter.resumeFocus();
									}
								});
							}
							Resources r = fragment.getResources();
							String s = b.getString(fragment.getString(R.string.kind_info_key));
							// The first name-length-plus-one characters get the big text size and
							// the rest the small one: for a two-character kind name, characters 0
							// to 2 are big.
							int length = fragment.kindLeftAdapter.getSelectedKind().getName().length() + 1;
							SpannableString ss = new SpannableString(s);
							ss.setSpan(new AbsoluteSizeSpan((int) r.getDimension(R.dimen.vod_main_kind_big_textsize)),
									0,
									length,
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							ss.setSpan(new AbsoluteSizeSpan((int) r.getDimension(R.dimen.vod_main_kind_small_textsize)),
									length,
									ss.length(),
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							fragment.kindText.setText(ss);
							// Fetched through Resources here rather than the fragment, which
							// yields the same string.
							fragment.pageText.setText(b.getString(r.getString(R.string.page_info_key)));
						}
					}
					((MovieListener) fragment.movieListener).cacheKeyCode = -1;
					break;
				}
				case DataLoader.MSG_TOAST:
				{
					Bundle b = msg.getData();
					if (b != null)
					{
						String text = b.getString(fragment.getString(R.string.info_key));
						int[] ps = b.getIntArray(fragment.getString(R.string.toast_params_key));
						int len = (ps == null) ? 0 : ps.length;
						// Exactly four int parameters are required; a missing array or any other
						// length shows no toast.
						if (len == 4)
						{
							FocusHelper.showToast(fragment.getActivity(), text, ps[0], ps[1], ps[2], ps[3]);
						}
					}
					break;
				}
			}
		}
	}
}
