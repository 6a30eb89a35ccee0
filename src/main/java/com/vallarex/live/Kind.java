/*
 * Plain holder for a category's name, page count, list mode and channel count; equals matches two
 * categories by the same non-empty name and otherwise falls back to identity.
 */
package com.vallarex.live;

import android.text.TextUtils;

/** @brief 频道类
 *
 */
public class Kind {
	/** @brief 分类名称 */
	public String name;

	/** @brief 总页数 */
	public int pageNum;

	public int listMod;

	/** @brief 分类下的频道数 */
	public int chalNum;

	public int getChalNum() {
		return chalNum;
	}

	public int getListMod() {
		return listMod;
	}

	public String getName() {
		return name;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setChalNum(int chalNum) {
		this.chalNum = chalNum;
	}

	public void setListMod(int listMod) {
		this.listMod = listMod;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public boolean equals(Object o) {
		// Exact class check: a subclass never matches by name. Two Kinds named "News" are equal;
		// two unnamed ones are equal only if they are the same object.
		if (o != null && o.getClass() == Kind.class) {
			Kind k = (Kind)o;
			if (!TextUtils.isEmpty(name)
					&& !TextUtils.isEmpty(k.getName())
					&& k.getName().equals(name)) {
				return true;
			}
		}
		return super.equals(o);
	}
}
