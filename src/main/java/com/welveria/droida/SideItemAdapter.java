/*
 * Feeds side menu rows to a list view. Each row is a text label with an icon taken from
 * main.sideItemIcons at the same position, sized from the label's height. Rows are recycled, with
 * the label kept in a SideItemViewHolder tag.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SideItemAdapter extends ArrayAdapter
{
	final CCompilerMain main;
	Context context;
	ArrayList items;

	public SideItemAdapter(CCompilerMain main, Context context, ArrayList items)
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
		SideItemViewHolder holder = null;
		if (view == null)
		{
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			view = inflater.inflate(R.layout.main_sideitem, parent, false);
			holder = new SideItemViewHolder(this);
			holder.label = (TextView) view.findViewById(R.id.sidetextview);
			view.setTag(holder);
		} else
		{
			holder = (SideItemViewHolder) view.getTag();
		}

		String text = (String) items.get(position);

		holder.label.setText(text);

		// sideItemIcons needs an entry at every position that items has, or get throws.
		Drawable image = (Drawable) main.sideItemIcons.get(position);

		// Icons are removed first so that measure(0, 0), which measures without limits, reports
		// the text height and not a height enlarged by a recycled row's icon.
		holder.label.setCompoundDrawables(null, null, null, null);
		holder.label.measure(0, 0);
		// setCompoundDrawables uses the drawable's own bounds, so they must be set here; a label
		// 30 px tall gets a 60 by 60 icon.
		image.setBounds(0, 0, holder.label.getMeasuredHeight() * 2,
				holder.label.getMeasuredHeight() * 2);
		holder.label.setCompoundDrawables(image, null, null, null);
		holder.label.setCompoundDrawablePadding(10);

		return view;
	}
}
