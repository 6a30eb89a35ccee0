/*
 * A live channel record holding a number, a name and an address. Equality and hashing go by name,
 * so a list can find a channel through a copy that has the same name.
 */
package com.vallarex.live;

import android.text.TextUtils;

/** @brief 频道
 *
 */
public class Chal {
	/** @brief 频道号，0 不显示 */
	public int id;

	public String name;

	/** @brief 播放地址，相对地址接在数据站点之后 */
	public String url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Two Chals match when both names are non-empty and equal, as Kind does.
	 */
	@Override
	public boolean equals(Object o) {
		// getClass equality, not instanceof, so a subclass instance never matches by name.
		if (o != null && o.getClass() == Chal.class) {
			Chal c = (Chal)o;
			if (!TextUtils.isEmpty(name)
					&& !TextUtils.isEmpty(c.getName())
					&& c.getName().equals(name)) {
				return true;
			}
		}
		// Otherwise equality falls back to identity: two unnamed channels are equal only when they
		// are the same object.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal names give equal hashes, and unnamed channels fall back to the
		// identity hash.
		return TextUtils.isEmpty(name) ? super.hashCode() : name.hashCode();
	}
}
