/*
 * Feeds a list of breakpoint strings to an Android list view, one text row per item. getView
 * reuses recycled rows and keeps each row's TextView in a BreakpointViewHolder stored as the view
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BreakpointAdapter extends ArrayAdapter
{
	final CCompilerMain main;
	Context context;
	ArrayList items;

	public BreakpointAdapter(CCompilerMain main, Context context, ArrayList items)
	{
		super(context, R.layout.main_sideitem, items);
		this.main = main;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		BreakpointViewHolder holder = null;
		// A null convertView means no recycled row is available; otherwise its tag, set when it
		// was inflated, already holds the holder.
		if (view == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(R.layout.breakpoint_editor_item, parent, false);
			holder = new BreakpointViewHolder(this);
			holder.label = (TextView) view.findViewById(R.id.breaktextview);
			view.setTag(holder);
		} else
		{
			holder = (BreakpointViewHolder) view.getTag();
		}

		// Each item must be a String; any other type makes this cast throw ClassCastException.
		String text = (String) items.get(position);

		holder.label.setText(text);

		return view;
	}
}
