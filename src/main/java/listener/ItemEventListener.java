/*
 * Callbacks for clicks, key presses and selection on an item, identified by adapter position, plus
 * release to drop held references.
 */
package listener;

import android.view.KeyEvent;
import android.view.View;

public interface ItemEventListener {
  void onItemClick(View v, int position);
  /** 列表项上的按键回调，keyCode 为按下的键值 */
  void onItemKey(View v, int position, KeyEvent event, int keyCode);
  void onItemSelected(View v, int position);
  void release();
}
