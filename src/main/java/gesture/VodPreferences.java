/*
 * Opens the private shared preferences file named "vod_pref" once and keeps it with its context.
 */
package gesture;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置文件
 */
public class VodPreferences {
  public Context context;
  public SharedPreferences prefs;

  public VodPreferences(Context context) {
    this.context = context;
    this.prefs = this.context.getSharedPreferences("vod_pref", Context.MODE_PRIVATE);
  }
}
