/*
 * A fixed list row with the localized add-session label, a plus icon and an empty second text.
 */
package se.dw.amning.obj;

import se.dw.amning.App;
import se.dw.amning.R;

public class AddMore extends ListItem {

	@Override
	public String getText() {
		return App.get().getString(R.string.add_session);
	}
	
	@Override
	public int getIcon() {
		return R.drawable.ic_plus;
	}

	@Override
	public String getTextTwo() {
		return "";
	}
}
