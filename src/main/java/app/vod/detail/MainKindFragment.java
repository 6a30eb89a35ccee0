/*
 * Builds the VOD home screen and moves the remote's focus between four lists: kinds, menu,
 * sub-kinds and the movie grid. onCreateView builds the lists and starts loadKinds. KindHandler
 * gets the results on the main thread: the kinds fill the kind list and pick the first kind, and
 * each movie page refills the grid. Each list has a listener that holds the fragment. Its key
 * handling calls activate to pass focus to a neighbouring list, and its selection calls selectKind
 * or showKind, which load movie pages through loadPage. execExDestroy nulls the fragment in the
 * handler and in every listener, so late callbacks do nothing.
 */
package app.vod.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.datas.VODKind;
import com.models.vod.newvod.MainActivity;
import com.rendara.utils.MLog;
import com.renbevia.BaseActivity;
import com.whaletv.three2one.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.core.AppService;
import app.util.FocusHelper;
import app.vod.adapter.SubKindAdapter;
import app.vod.adapter.MainKindAdapter;
import app.vod.adapter.SubKindSelectTask;
import app.vod.adapter.KindMovieAdapter;
import app.vod.adapter.SelectKindTask;
import app.vod.adapter.SelectMovieTask;
import app.vod.adapter.StringKindAdapter;
import app.vod.adapter.StringKindSelectTask;
import app.vod.base.BaseFragment;
import app.vod.data.DataLoader;
import gesture.EventBus;
import listener.ItemEventListener;
import ralbeza.FilterWindow;
import ralbeza.GridSpacingDecoration;
import ralbeza.LanguageMenuWindow;

/**
 * The VOD home: the kinds on the left with the menu (filter, language) below them, the chosen
 * kind's sub-kinds above the grid of its movies, shown page by page. One list at a time takes the
 * remote's focus; the others keep their choice marked.
 */
public class MainKindFragment extends BaseFragment {
    public static final String TAG = "MainKindFragment";
    /** Columns of the grid, and the years that the filter offers. */
    public static final int SPAN_COUNT = 5, FILTER_YEARS = 20;
    /**
     * Handled in the same switch as DataLoader's MSG_KINDS and MSG_MOVIES, so it must differ from
     * both. The filter window is given kindCallback and reaches applyFilter through this message.
     */
    public static final int MSG_FILTER = 5;

    public View rootView;
    public FrameLayout kindRoot;
    public RecyclerView kindList;
    public FrameLayout menuRoot;
    public RecyclerView menuList;
    public FrameLayout ckindRoot;
    public RecyclerView ckindList;
    public FrameLayout movieRoot;
    public RecyclerView movieList;
    public TextView kindText;
    public TextView pageText;

    public MainKindAdapter kindAdapter;
    public StringKindAdapter menuAdapter;
    public SubKindAdapter ckindAdapter;
    public KindMovieAdapter itemAdapter;
    /** Hears the kinds (message 1), the movie pages (3) and the filter's choice (5). */
    public KindHandler kindCallback;
    public KindListener kindListener;
    public MenuListener menuListener;
    public SubKindListener ckindListener;
    public MovieListener movieListener;

    public FilterWindow filterWindow;
    /** The kinds and filter rows last loaded. */
    public List<VODKind> kinds;
    /** The kind whose movies show, and its filter ("kind id/area/language/year") for the filter's kind. */
    public VODKind movieKind;
    public String filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kindCallback = new KindHandler(this);
        kindListener = new KindListener(this);
        menuListener = new MenuListener(this);
        ckindListener = new SubKindListener(this);
        movieListener = new MovieListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept after the first inflation, so on a later call the lists, adapters and
        // first load are not built again.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.vod_main_kind_fragment, container, false);
        kindRoot = rootView.findViewById(R.id.main_kind_root);
        kindList = rootView.findViewById(R.id.main_kind_list);
        menuRoot = rootView.findViewById(R.id.main_menu_root);
        menuList = rootView.findViewById(R.id.main_menu_list);
        ckindRoot = rootView.findViewById(R.id.main_ckind_root);
        ckindList = rootView.findViewById(R.id.main_ckind_list);
        movieRoot = rootView.findViewById(R.id.main_movie_root);
        movieList = rootView.findViewById(R.id.main_movie_list);
        kindText = rootView.findViewById(R.id.main_kind_info_v);
        pageText = rootView.findViewById(R.id.main_page_info_v);

        kindList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        kindList.setAdapter(kindAdapter = new MainKindAdapter(kindList));
        kindAdapter.addRvItemListener(kindListener);

        menuList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        menuList.setAdapter(menuAdapter = new StringKindAdapter(menuList));
        menuAdapter.addRvItemListener(menuListener);
        // The order of these labels is the position that MenuListener.onItemClick switches on: 0
        // filter, 1 language, 2 favourites and history, anything else search.
        menuAdapter.items = new ArrayList<>(Arrays.asList(getString(R.string.filter), getString(R.string.vod_menu_language),
                getString(R.string.vod_menu_fav_history), getString(R.string.vod_menu_search)));
        menuAdapter.itemCount = menuAdapter.items.size();

        ckindList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ckindList.setAdapter(ckindAdapter = new SubKindAdapter(ckindList));
        ckindAdapter.addRvItemListener(ckindListener);

        movieList.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        movieList.addItemDecoration(new GridSpacingDecoration(getContext(), SPAN_COUNT));
        movieList.setAdapter(itemAdapter = new KindMovieAdapter(movieList));
        itemAdapter.addRvItemListener(movieListener);

        // Focus is given to the kinds before any kind exists, so the kind list already holds the
        // remote when the first MSG_KINDS fills it.
        activate(kindRoot, new SelectKindTask(kindAdapter, 0));
        loadKinds();
        return rootView;
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        // The handler's fragment is nulled and its queue emptied, so a result already posted finds
        // no fragment. Each listener is released so that adapter callbacks arriving during
        // teardown return at once.
        EventBus.getInstance().unregister(this);
        DataLoader.getInstance().cancel();
        kindCallback.fragment = null;
        kindCallback.removeCallbacksAndMessages(null);
        for (ItemEventListener listener : new ItemEventListener[]{kindListener, menuListener, ckindListener, movieListener}) {
            listener.release();
        }
        if (filterWindow != null) {
            filterWindow.popupWindow.dismiss();
        }
    }

    /** Loads the kinds and the filter rows again, ending a load that still runs. */
    public void loadKinds() {
        DataLoader loader = DataLoader.getInstance();
        // The old task is stopped and its future cancelled with interruption before the new one is
        // submitted, so only the newest load can post kinds to kindCallback.
        if (loader.loadTask != null) {
            loader.loadTask.stop();
        }
        if (loader.loadFuture != null) {
            loader.loadFuture.cancel(true);
        }
        // The new task is stored in loader.loadTask inside the submit call, so the next loadKinds
        // can stop it.
        loader.loadFuture = AppService.getInstance().submit(
                loader.loadTask = new DataLoader.LoadTask(loader, getContext(), kindCallback));
    }

    /** The kinds under pid (given kid, only those of that id: the filter rows). */
    public ArrayList<VODKind> kindsOf(int pid, Integer kid) {
        // A fresh list is returned every time, so callers such as withAll and selectKind may add
        // to it without touching kinds. It is empty while kinds is still null.
        ArrayList<VODKind> list = new ArrayList<>();
        if (kinds != null) {
            for (VODKind kind : kinds) {
                // kid is unboxed only when it is not null. For example, kindsOf(0, null) gives the
                // top-level kinds, and kindsOf(-4, -3) gives only rows with pid -4 and kid -3,
                // which become the filter's languages.
                if (kind.getPid() == pid && (kid == null || kind.getKid() == kid)) list.add(kind);
            }
        }
        return list;
    }

    /** Shows the kind's sub-kinds (a kind without any shows itself there) and the first one's movies. */
    public void selectKind(int position) {
        VODKind kind = kindAdapter.getKind(position);
        if (kind == null) return;
        List<VODKind> subKinds = kindsOf(kind.getKid(), null);
        // A kind without sub-kinds stands as its own only sub-kind, so the sub-kind row and the
        // grid always have a kind to show.
        if (subKinds.isEmpty()) subKinds.add(kind);
        ckindAdapter.kinds = subKinds;
        ckindAdapter.itemCount = subKinds.size();
        ckindAdapter.notifyDataSetChanged();
        // Posted so that the sub-kinds' view holders exist after notifyDataSetChanged before the
        // first one is selected.
        ckindList.post(new SubKindSelectTask(ckindAdapter, 0));
        showKind(subKinds.get(0), null);
    }

    /** Shows the kind's movies from its first page. */
    public void showKind(VODKind kind, String filter) {
        movieKind = kind;
        this.filter = filter;
        // A page index of -1 and a total of 0 make the next loadPage(false) start from the first
        // page. A page index of 0 or less also tells MovieListener that up on the first row leaves
        // the grid.
        kind.setUiPageIndex(-1);
        kind.setUiPageTotalNum(0);
        loadPage(false);
    }

    public void loadPage(boolean prevPage) {
        DataLoader.getInstance().loadMovies(getContext(), kindCallback, movieKind, filter, prevPage, false);
    }

    /**
     * Gives the remote's focus to the list in root: root takes it from the list that had it, the
     * other lists are closed to it, then select focuses the list's choice.
     */
    public void activate(FrameLayout root, Runnable select) {
        activate(root, select, kindRoot, menuRoot, ckindRoot, movieRoot);
        // Only the grid shows a focus border, and only while it holds the remote; leaving it for
        // any other list hides the border.
        itemAdapter.setFocusBorderVisible(root == movieRoot);
    }

    public void showFilter() {
        if (filterWindow == null) {
            // The window is made once and given kindCallback. Later calls reuse it and put focus
            // back on its category row before it shows again.
            filterWindow = new FilterWindow(this, kindCallback);
        } else {
            focusFilter();
        }
        filterWindow.popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
    }

    public void focusFilter() {
        filterWindow.updateFocus(null, null, filterWindow.categoryRoot, filterWindow.categoryRv,
                filterWindow.categoryAdapter, null);
    }

    /** Fills the filter's rows, each beginning with "all", which is chosen. */
    public void fillFilter() {
        FilterWindow window = filterWindow;
        // Each row gets a leading "all" entry through withAll and starts with index 0, that entry,
        // selected. Categories are the top-level kinds (pid 0); areas and languages are the rows
        // with pid -4 and kid -2 or -3.
        window.categoryAdapter.setData(withAll(kindsOf(0, null)), 0);
        window.areaAdapter.setData(withAll(kindsOf(-4, -2)), 0);
        window.languageAdapter.setData(withAll(kindsOf(-4, -3)), 0);
        window.yearAdapter.firstLabel = window.allLabel;
        // The year row has FILTER_YEARS + 1 = 21 entries: the all label first and then 20 years.
        // maxNumber is the current calendar year.
        window.yearAdapter.maxNumber = Calendar.getInstance().get(Calendar.YEAR);
        window.yearAdapter.itemCount = FILTER_YEARS + 1;
        window.yearAdapter.selectedIndex = 0;
        window.yearAdapter.notifyDataSetChanged();
        focusFilter();
    }

    public ArrayList<VODKind> withAll(ArrayList<VODKind> list) {
        VODKind all = new VODKind();
        all.setName(filterWindow.allLabel);
        // The list passed in is changed in place and returned, so the "all" entry is always at
        // index 0, the index that fillFilter selects.
        list.add(0, all);
        return list;
    }

    /** Shows the movies of the filter's choice ("all" asks for any: 0). */
    public void applyFilter() {
        String[] labels = filterWindow.selectedLabels;
        StringBuilder path = new StringBuilder(filterWindow.kidId);
        // Starts at 1 because labels[0] is not used in the path; the path begins with
        // filterWindow.kidId instead. For example, if labels 1 to 3 are all, English and 2020, the
        // path ends with "/0/English/2020".
        for (int i = 1; i < labels.length; i++) {
            path.append('/').append(labels[i].equals(filterWindow.allLabel) ? "0" : labels[i]);
        }
        showKind(filterWindow.filterKind, path.toString());
    }

    public void showLanguageMenu() {
        final LanguageMenuWindow menu = new LanguageMenuWindow(this);
        menu.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Posted so the menu's list has laid out its first row. If the holder is still missing, no
        // row gets focus.
        menu.languageRv.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = menu.languageRv.findViewHolderForAdapterPosition(0);
                if (holder != null) FocusHelper.setFocusEnabled(holder.itemView, true, true);
            }
        });
    }

    public static class KindHandler extends Handler {
        public MainKindFragment fragment;

        public KindHandler(MainKindFragment fragment) {
            // Bound to the main looper, so results from the loader's background task change the
            // views only on the UI thread.
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            MainKindFragment fragment = this.fragment;
            // Nulled by execExDestroy; a null context means the fragment is no longer attached,
            // and getString below would need one.
            if (fragment == null || fragment.getContext() == null) return;
            switch (msg.what) {
                case DataLoader.MSG_KINDS: {
                    fragment.kinds = (List<VODKind>) msg.obj;
                    // the first list chooses the first kind; a later one fills the filter
                    if (fragment.kindAdapter.getItemCount() == 0) {
                        fragment.kindAdapter.kinds = fragment.kindsOf(0, null);
                        fragment.kindAdapter.itemCount = fragment.kindAdapter.kinds.size();
                        fragment.kindAdapter.notifyDataSetChanged();
                        fragment.kindList.post(new SelectKindTask(fragment.kindAdapter, 0));
                        fragment.selectKind(0);
                    }
                    if (fragment.filterWindow != null) {
                        fragment.fillFilter();
                    }
                    break;
                }
                case DataLoader.MSG_MOVIES: {
                    Bundle data = msg.getData();
                    KindMovieAdapter adapter = fragment.itemAdapter;
                    adapter.movies = data.getParcelableArrayList(fragment.getString(R.string.load_datas));
                    // A missing list gives an empty grid rather than a failure.
                    adapter.itemCount = adapter.movies == null ? 0 : adapter.movies.size();
                    adapter.notifyDataSetChanged();
                    adapter.recyclerView.post(new SelectMovieTask(adapter, 0));
                    fragment.kindText.setText(data.getString(fragment.getString(R.string.kind_info_key)));
                    fragment.pageText.setText(data.getString(fragment.getString(R.string.page_info_key)));
                    // Clearing the key that is loading lets the next press on the grid's edge load
                    // another page.
                    fragment.movieListener.cacheKeyCode = -1;
                    break;
                }
                case MSG_FILTER: {
                    fragment.applyFilter();
                    break;
                }
            }
        }
    }

    /** The kinds: the one focused is shown; right goes to its sub-kinds, down past the last to the menu. */
    public static class KindListener implements ItemEventListener {
        public MainKindFragment fragment;

        public KindListener(MainKindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View v, int position) {
            if (fragment == null) return;
            // Only a change of kind reloads. When focus comes back through SelectKindTask at
            // selectedPosition, the same kind stays without a new load of its movies.
            if (position != fragment.kindAdapter.selectedPosition) {
                fragment.kindAdapter.selectedPosition = position;
                fragment.selectKind(position);
            }
        }

        @Override
        public void onItemClick(View v, int position) {
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (fragment == null) return;
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // The current kind is marked before focus leaves, so the list keeps showing its
                // choice while it is not active.
                fragment.kindAdapter.highlightSelected();
                fragment.activate(fragment.ckindRoot, new SubKindSelectTask(fragment.ckindAdapter, fragment.ckindAdapter.selIndex));
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position == fragment.kindAdapter.itemCount - 1) {
                fragment.kindAdapter.highlightSelected();
                fragment.activate(fragment.menuRoot, new StringKindSelectTask(fragment.menuAdapter, 0));
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * The menu: the filter window, the language menu, the favourites and history, the search; up
     * past the first goes back to the kinds.
     */
    public static class MenuListener implements ItemEventListener {
        public MainKindFragment fragment;

        public MenuListener(MainKindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View v, int position) {
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null) return;
            if (position == 0) {
                fragment.showFilter();
            } else if (position == 1) {
                fragment.showLanguageMenu();
            } else {
                ((MainActivity) fragment.getActivity()).changeFragment(position == 2 ? new FavHistoryFragment() : new SearchFragment());
            }
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (fragment == null) return;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position == 0) {
                fragment.menuAdapter.highlightSelected();
                fragment.activate(fragment.kindRoot, new SelectKindTask(fragment.kindAdapter, fragment.kindAdapter.selectedPosition));
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /** The sub-kinds: the one focused is shown; down goes to the grid, left past the first to the kinds. */
    public static class SubKindListener implements ItemEventListener {
        public MainKindFragment fragment;

        public SubKindListener(MainKindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View v, int position) {
            if (fragment == null) return;
            // As with the kinds, only a new index reloads the grid, and the filter is cleared, so
            // refocusing the current sub-kind keeps its page.
            if (position != fragment.ckindAdapter.selIndex) {
                fragment.ckindAdapter.selIndex = position;
                fragment.showKind(fragment.ckindAdapter.getKind(position), null);
            }
        }

        @Override
        public void onItemClick(View v, int position) {
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (fragment == null) return;
            // Down is taken only when the grid has movies; with an empty grid focus stays on the
            // sub-kinds.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fragment.itemAdapter.getItemCount() > 0) {
                fragment.ckindAdapter.highlightSelected();
                fragment.activate(fragment.movieRoot, new SelectMovieTask(fragment.itemAdapter, 0));
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                fragment.ckindAdapter.highlightSelected();
                fragment.activate(fragment.kindRoot, new SelectKindTask(fragment.kindAdapter, fragment.kindAdapter.selectedPosition));
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * The grid: down on its last row shows the next page, up on its first row the page before
     * (on the first page it goes back to the sub-kinds), left on its first column goes to the
     * kinds. cacheKeyCode is the key whose page is loading, which that key doesn't load again.
     */
    public static class MovieListener implements ItemEventListener {
        public MainKindFragment fragment;
        /**
         * Holds the key code whose page is still loading, or -1 when no page is loading.
         */
        public int cacheKeyCode = -1;

        public MovieListener(MainKindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View v, int position) {
            if (fragment == null) return;
            // Kept in the adapter so the grid's focus can be restored when focus returns to it.
            fragment.itemAdapter.focusedPosition = position;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null) return;
            ((BaseActivity) fragment.getActivity()).changeFragment(
                    VodDetailFragment.newInstance(fragment.getContext(), fragment.itemAdapter.movies.get(position)));
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (fragment == null) return;
            KindMovieAdapter adapter = fragment.itemAdapter;
            int span = adapter.spanCount;
            // Checks whether position is on the last row. For example, with span 5 and 12 movies
            // the last row is (12 - 1) / 5 = 2, so only positions 10 and 11 load the next page.
            // Position 7 is on row 1 and moves down inside the grid.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position / span == (adapter.itemCount - 1) / span) {
                // Repeated presses of the same key while its page loads are ignored. A different
                // key, for example up after down, still loads its own page.
                if (cacheKeyCode != keyCode) {
                    cacheKeyCode = keyCode;
                    fragment.loadPage(false);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position < span) {
                // On the first page, where the index is 0 or the -1 set by showKind, up on the
                // first row (positions 0 to 4 with span 5) goes back to the sub-kinds instead of
                // paging.
                if (fragment.movieKind.getUiPageIndex() <= 0) {
                    fragment.activate(fragment.ckindRoot, new SubKindSelectTask(fragment.ckindAdapter, fragment.ckindAdapter.selIndex));
                } else if (cacheKeyCode != keyCode) {
                    cacheKeyCode = keyCode;
                    fragment.loadPage(true);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position % span == 0) {
                fragment.activate(fragment.kindRoot, new SelectKindTask(fragment.kindAdapter, fragment.kindAdapter.selectedPosition));
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }
}
