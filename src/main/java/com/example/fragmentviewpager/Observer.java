/*
 * Callback that receives the position of a tab index view.
 */
package com.example.fragmentviewpager;

public interface Observer {
	
	public void action(int pos);

}
