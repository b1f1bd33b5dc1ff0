/*
 * Callback receiving a selected entry's Integer key and String value.
 */
package com.lanvilix;

public interface SelectionListener 
{
	void onSelected(Integer selectedKey, String selectedValue);
}
