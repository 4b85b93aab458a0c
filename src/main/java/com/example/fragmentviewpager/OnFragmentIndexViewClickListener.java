/*
 * Callback taking a tab position, which FragmentHolder handles by showing that fragment.
 */
package com.example.fragmentviewpager;

public interface OnFragmentIndexViewClickListener {

	public void onClick(int pos);

}
