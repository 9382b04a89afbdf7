/*
 * A list row for a section heading. It shows the heading text, optionally capitalized word by word
 * and wrapped in bold tags, plus a second text with the feed count when that count is nonzero.
 */
package se.dw.amning.obj;

import se.dw.amning.App;
import se.dw.amning.R;

public class Header extends ListItem {

	String headerText = "Header";
	public int feeds = 0;
	/**
	 * Defaults to true, so the two-argument constructor capitalizes.
	 */
	boolean capitalize = true;

	public Header(String headerText, int feeds) {
		this.headerText = headerText;
		this.feeds = feeds;
	}

	public Header(String headerText, int feeds, boolean capitalize) {
		this.headerText = headerText;
		this.feeds = feeds;
		this.capitalize = capitalize;
	}

	@Override
	public String getText() {
		String s_date = "";
		if (capitalize) {
			StringBuilder result = new StringBuilder(headerText.length());

			String[] words = headerText.split("\\s");
			for (int i = 0, l = words.length; i < l; ++i) {
				if (i > 0)
					result.append(" ");

				result.append(Character.toUpperCase(words[i].charAt(0)))
						.append(words[i].substring(1));
			}

			// Only this branch adds b tags; uncapitalized text is returned exactly as given.
			s_date = "<b>" + result.toString() + "</b>";
		} else {
			s_date = headerText;
		}
		return s_date;
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public String getTextTwo() {
		// A zero count gives empty text; a count of 5 gives "5 " followed by the localized times
		// word and a dot.
		return feeds == 0 ? "" : feeds + " "
				+ App.get().getString(R.string.times) + ".";
	}
}
