/*
 * A callback that a list row calls when its remove button is clicked.
 */
package com.sf.afh.main;

public interface ItemRemoveListener {

	void onRemove();
}
