/*
 * Runs the VOD search screen: the typed text, a keyboard that switches between a full layout and a
 * T9 layout, and a grid of results. A key click on the keyboard goes through KeyListener to type.
 * type edits the buffer typed and asks DataLoader to search. The result arrives at SearchHandler
 * on the main thread, and showMovies shows it. activate moves the remote between the keyboard and
 * the results, and the listeners use the adapters' focusedPosition to return to the last focused
 * item.
 */
package app.vod.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.rendara.utils.MLog;
import com.whaletv.three2one.R;

import java.util.ArrayList;

import app.vod.adapter.KeySearchAdapter;
import app.vod.adapter.MovieSearchAdapter;
import app.vod.adapter.SelectGridTask;
import app.vod.base.BaseFragment;
import app.vod.data.DataLoader;
import gesture.EventBus;
import listener.ItemEventListener;
import ralbeza.FullKeyOffsetDecoration;

/**
 * The VOD search: the typed keys, the button that switches between the full and the T9 keyboard,
 * the keyboard below them, and on the right the movies that the server finds for the keys. Each
 * key typed asks again; a result opens its detail. A T9 key types its digit.
 */
public class SearchFragment extends BaseFragment {
    public static final String TAG = "SearchFragment";
    /**
     * There are 38 keys (26 letters, 10 digits, del and empty). In FULL_SPAN columns they make six
     * full rows and a last row of two.
     */
    public static final String[] FULL_KEYS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "del", "empty"};
    /**
     * T9 keys are "digit letters"; type uses only the first character, so "2 ABC" types 2. These
     * 12 keys fill four rows of T9_SPAN.
     */
    public static final String[] T9_KEYS = {"1", "2 ABC", "3 DEF", "4 GHI", "5 JKL", "6 MNO", "7 PQRS", "8 TUV",
            "9 WXYZ", "empty", "0", "del"};
    public static final int FULL_SPAN = 6, T9_SPAN = 3, RESULT_SPAN = 4;

    public View rootView;
    public TextView inputText;
    public TextView modeText;
    public FrameLayout keyRoot;
    public RecyclerView keyList;
    public GridLayoutManager keyLayout;
    public FullKeyOffsetDecoration keyDecoration;
    public FrameLayout movieRoot;
    public RecyclerView movieList;

    public KeySearchAdapter keyAdapter;
    public MovieSearchAdapter movieAdapter;
    public SearchHandler handler;
    public KeyListener keyListener;
    public ResultListener resultListener;
    /**
     * The text that is shown in inputText and sent as the search query.
     */
    public StringBuilder typed = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SearchHandler(this);
        keyListener = new KeyListener(this);
        resultListener = new ResultListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.vod_search_fragment, container, false);
        inputText = rootView.findViewById(R.id.search_input_v);
        modeText = rootView.findViewById(R.id.search_mode_v);
        keyRoot = rootView.findViewById(R.id.search_key_root);
        keyList = rootView.findViewById(R.id.search_key_list);
        movieRoot = rootView.findViewById(R.id.search_movie_root);
        movieList = rootView.findViewById(R.id.search_movie_list);

        keyList.setLayoutManager(keyLayout = new GridLayoutManager(getContext(), FULL_SPAN));
        keyList.addItemDecoration(keyDecoration = new FullKeyOffsetDecoration(getContext()));
        keyList.setAdapter(keyAdapter = new KeySearchAdapter(keyList));
        keyAdapter.addRvItemListener(keyListener);

        movieList.setLayoutManager(new GridLayoutManager(getContext(), RESULT_SPAN));
        movieList.setAdapter(movieAdapter = new MovieSearchAdapter(movieList));
        movieAdapter.addRvItemListener(resultListener);

        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(!keyAdapter.fullKeyboard);
            }
        });
        showKeyboard(true);
        return rootView;
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBus.getInstance().unregister(this);
        DataLoader.getInstance().cancel();
        // As in the home screen, the handler's fragment is nulled and its queue emptied, and the
        // listeners are released, so late results or key callbacks do nothing.
        handler.fragment = null;
        handler.removeCallbacksAndMessages(null);
        keyListener.release();
        resultListener.release();
    }

    /** Shows the full or the T9 keyboard with its first key focused; the button offers the other. */
    public void showKeyboard(boolean full) {
        // The adapter and the item decoration must share the same mode, so the flag is set on both
        // together.
        keyAdapter.fullKeyboard = keyDecoration.fullKeyboard = full;
        keyAdapter.keys = full ? FULL_KEYS : T9_KEYS;
        keyAdapter.itemCount = keyAdapter.keys.length;
        // The span must change before notifyDataSetChanged, so the new keys lay out in the right
        // number of columns.
        keyLayout.setSpanCount(full ? FULL_SPAN : T9_SPAN);
        keyAdapter.notifyDataSetChanged();
        // The button's label names the mode it would switch to, not the current one.
        modeText.setText(full ? R.string.search_t9_keyboard : R.string.search_full_keyboard);
        activate(keyRoot, new Runnable() {
            @Override
            public void run() {
                keyAdapter.focusItem(0);
            }
        });
    }

    /** Types the key ("del" takes the last one back, "empty" all) and asks for the movies found. */
    public void type(String key) {
        // del and empty are matched before appending; otherwise their first letters would be
        // typed. For example, with "AB" typed, del leaves "A", and empty leaves "".
        if (key.equals("del")) {
            if (typed.length() > 0) typed.setLength(typed.length() - 1);
        } else if (key.equals("empty")) {
            typed.setLength(0);
        } else {
            typed.append(key.charAt(0));
        }
        inputText.setText(typed);
        // Empty text sends no query; any load still running is cancelled, and the results are
        // cleared at once.
        if (typed.length() > 0) {
            DataLoader.getInstance().searchMovies(getContext(), handler, typed.toString());
        } else {
            DataLoader.getInstance().cancel();
            showMovies(new ArrayList<VODMovie>());
        }
    }

    public void showMovies(ArrayList<VODMovie> movies) {
        movieAdapter.movies = movies;
        movieAdapter.itemCount = movies.size();
        movieAdapter.notifyDataSetChanged();
        // Posted so the first result is selected after the grid has laid out its new items.
        movieList.post(new SelectGridTask(movieAdapter, 0));
    }

    /**
     * Gives the remote's focus to the keyboard or the results: the other is closed to it, then
     * select focuses the choice.
     */
    public void activate(FrameLayout root, Runnable select) {
        activate(root, select, keyRoot, movieRoot);
        // Only the results show a focus border, and only while they hold the remote.
        movieAdapter.setFocusBorderVisibility(root == movieRoot);
    }

    public static class SearchHandler extends Handler {
        public SearchFragment fragment;

        public SearchHandler(SearchFragment fragment) {
            // Results from the loader are handled on the main thread, so they can change the
            // views.
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            SearchFragment fragment = this.fragment;
            // Guards against results that arrive after execExDestroy or after the fragment is
            // detached from its context.
            if (fragment == null || fragment.getContext() == null) return;
            if (msg.what == DataLoader.MSG_MOVIES) {
                ArrayList<VODMovie> movies = msg.getData().getParcelableArrayList(fragment.getString(R.string.load_datas));
                fragment.showMovies(movies);
            }
        }
    }

    /** The keys: OK types one; right on the last column goes to the results, when there are any. */
    public static class KeyListener implements ItemEventListener {
        public SearchFragment fragment;

        public KeyListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View v, int position) {
            if (fragment == null) return;
            // Remembered so ResultListener can return to this key when focus comes back to the
            // keyboard.
            fragment.keyAdapter.focusedPosition = position;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null) return;
            fragment.type(fragment.keyAdapter.keys[position]);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (fragment == null) return;
            int span = fragment.keyLayout.getSpanCount();
            // Checks for the right edge of the keyboard. With span 6 that is positions 5, 11 and
            // so on to 35, plus 37, the last key of the short last row. With span 3 it is
            // positions 2, 5, 8 and 11. Focus moves only when there are results.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (position % span == span - 1
                    || position == fragment.keyAdapter.itemCount - 1) && fragment.movieAdapter.itemCount > 0) {
                fragment.activate(fragment.movieRoot, new SelectGridTask(fragment.movieAdapter, fragment.movieAdapter.focusedPosition));
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /** The results: OK opens the movie's detail; left on the first column goes back to the keyboard. */
    public static class ResultListener implements ItemEventListener {
        public SearchFragment fragment;

        public ResultListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(View v, int position) {
            if (fragment == null) return;
            fragment.movieAdapter.focusedPosition = position;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null) return;
            VODMovie movie = fragment.movieAdapter.movies.get(position);
            ((MainActivity) fragment.getActivity()).changeFragment(VodDetailFragment.newInstance(fragment.getContext(), movie));
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent event, int keyCode) {
            if (fragment == null) return;
            // Checks for the first column. With RESULT_SPAN 4 that is positions 0, 4, 8 and so on;
            // left there gives focus back to the key last focused on the keyboard.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position % RESULT_SPAN == 0) {
                final KeySearchAdapter keys = fragment.keyAdapter;
                fragment.activate(fragment.keyRoot, new Runnable() {
                    @Override
                    public void run() {
                        keys.focusItem(keys.focusedPosition);
                    }
                });
            }
        }

        @Override
        public void release() {
            fragment = null;
        }
    }
}
