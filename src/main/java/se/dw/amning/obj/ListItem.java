/*
 * Common row contract: an icon resource, a main text and a second text.
 */
package se.dw.amning.obj;

public abstract class ListItem {
	public abstract int getIcon();

	public abstract String getText();

	public abstract String getTextTwo();
}
