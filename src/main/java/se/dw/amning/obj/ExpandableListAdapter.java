/*
 * Backs an expandable list where each group is a date string and its children are that date's
 * Session objects, looked up in a map keyed by the same strings. Group and child views are either
 * reused or inflated. Group rows show a capitalized date, a count and per-day totals. Child rows
 * pass taps and long presses to an optional listener. The setters only replace references, so
 * callers must keep every listed date present as a map key, and nothing here tells the list to
 * redraw.
 */
package se.dw.amning.obj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import se.dw.amning.App;
import se.dw.amning.R;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Callback for child rows: a single click and a long press each receive the tapped Session.
	 */
	public interface OnExpClickListener {
		void onClick(Session s);

		void onLong(Session s);
	}

	private Activity context;
	/**
	 * Sets the group order; each entry is also the key into sessionPerDate.
	 */
	private List<String> dates;
	private Map<String, List<Session>> sessionPerDate;
	private OnExpClickListener onExpClickListener;

	public ExpandableListAdapter(Activity context, List<String> dates,
			Map<String, List<Session>> sessionPerDate,
			OnExpClickListener onExpClickListener) {
		this.context = context;
		this.sessionPerDate = sessionPerDate;
		this.dates = dates;
		this.onExpClickListener = onExpClickListener;
	}

	/**
	 * Replaces the map reference only; the date list must still match its keys.
	 */
	public void setSessionList(Map<String, List<Session>> ses) {
		sessionPerDate = ses;
	}

	public void setGroupList(List<String> dates) {
		this.dates = dates;
	}

	@Override
	public Session getChild(int groupPosition, int childPosition) {
		// Resolves the group's date string, then indexes that day's list; a date absent from the
		// map fails here.
		return sessionPerDate.get(dates.get(groupPosition)).get(childPosition);
	}

	public List<Session> getChildrenForGroup(int groupPosition) {
		return sessionPerDate.get(dates.get(groupPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so hasStableIds is false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Declared final so the click listeners below capture this row's session.
		final Session session = getChild(groupPosition, childPosition);
		LayoutInflater inflater = context.getLayoutInflater();

		// Reuses a recycled row when the list passes one; only a fresh row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_item, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.itemimg);

		// Chooses the icon by side code; any value other than the three known ones gets a generic
		// icon.
		if (session.boob == Session.LEFT) {
			icon.setImageResource(R.drawable.ic_right);
		} else if (session.boob == Session.RIGHT) {
			icon.setImageResource(R.drawable.ic_left);
		} else if (session.boob == Session.FLASK) {
			icon.setImageResource(R.drawable.ic_bottle);
		} else {
			icon.setImageResource(R.drawable.ic_action_new);
		}

		TextView item = (TextView) convertView.findViewById(R.id.itemtext);

		ImageView del = (ImageView) convertView.findViewById(R.id.delete);
		// The delete button is hidden on every bind, including on recycled rows.
		del.setVisibility(View.GONE);
		
		// Session.toString returns markup with a line-break tag, so it is parsed as HTML rather
		// than shown raw.
		item.setText(Html.fromHtml(session.toString()));

		// Listeners are set again on each bind, so a recycled row reports its current session and
		// not the one it first showed.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (onExpClickListener != null) {
					onExpClickListener.onLong(session);
				}
				// Returning true consumes the long press, so the row's click does not fire too.
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onExpClickListener != null) {
					onExpClickListener.onClick(session);
				}
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sessionPerDate.get(dates.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dates.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dates.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String s_date = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group_item, null);
		}

		TextView item = (TextView) convertView.findViewById(R.id.itemtext);
		item.setTypeface(null, Typeface.BOLD);

		// Capitalizes the first letter of each whitespace-separated word, so "sunny side up"
		// becomes "Sunny Side Up".
		StringBuilder result = new StringBuilder(s_date.length());

		String[] words = s_date.split("\\s");
		for (int i = 0, l = words.length; i < l; ++i) {
			if (i > 0)
				result.append(" ");

			result.append(Character.toUpperCase(words[i].charAt(0)))
					.append(words[i].substring(1));
		}

		item.setText(result.toString());

		TextView itemtimes = (TextView) convertView.findViewById(R.id.itemtimes);
		// The count is the number of sessions on this date.
		itemtimes.setText(getChildrenCount(groupPosition) + " ggr.");
		
		TextView itemdetails = (TextView) convertView.findViewById(R.id.itemdetails);
		// Sums bottle millilitres and per-side feed seconds over the day's sessions. For sessions
		// without stored times, getFeedSeconds falls back to stop minus start.
		int tot_flask = 0;
		int tot_left = 0;
		int tot_right = 0;
		for (Session s : getChildrenForGroup(groupPosition)) {
			tot_flask += s.getFlaskMl();
			tot_left += s.getFeedSeconds(Session.LEFT);
			tot_right += s.getFeedSeconds(Session.RIGHT);
		}

		// Only nonzero totals are appended, so a day with no bottle feeds has no ml part, and a
		// day with nothing at all shows an empty string.
		String str = "";
		if (tot_flask > 0) {
			str += tot_flask + " ml. ";
		}
		if (tot_left > 0) {
			// A part minute rounds up: 120 s shows 2 min, 59 s shows 1 min. Only the first letter
			// of the localized side name is used.
			str += App.get().getString(R.string.left).substring(0, 1) + " " + ((tot_left + 59) / 60) + " min. ";
		}
		if (tot_right > 0) {
			// The right side uses the same round-up and first-letter rule as the left.
			str += App.get().getString(R.string.right).substring(0, 1) + " " + ((tot_right + 59) / 60) + " min. ";
		}
		
		itemdetails.setText(str);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
