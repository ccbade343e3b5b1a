/*
 * Renders completion suggestions one row per CompletionItem from the autocomp_view layout, caching
 * a CompletionViewHolder on each row view so recycled rows skip the findViewById lookups. Each row
 * shows the name with the typed prefix underlined, the kind letter in lower case, and a
 * description that may begin with a red access word. Font sizes come from CompletionList and
 * colours from the activity's editor, and both are read again each time a row is bound.
 */
package com.welveria.droida;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CompletionAdapter extends ArrayAdapter {	
	CCompilerMain activity = null;
	ArrayList items;
    public CompletionAdapter(CCompilerMain context, ArrayList items) {
        super(context, R.layout.autocomp_view, items);
        activity = context;
        this.items = items;
    }
    @Override
      public View getView(int position, View convertView, ViewGroup parent)
	{
		CompletionViewHolder holder = null;
		// A new row is inflated without attaching it to parent, since the list adds it, and its
		// holder is stored as the view tag; a recycled row gets the holder back from that tag.
		if (convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.autocomp_view, parent, false);
            holder = new CompletionViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.autocomp_view_text);
            holder.desc = (TextView) convertView.findViewById(R.id.autocomp_view_desc);
            holder.typefield = (TextView) convertView.findViewById(R.id.autocomp_view_type);
            holder.root = convertView;
            convertView.setTag(holder);
		}
		else
		{
			holder = (CompletionViewHolder) convertView.getTag();
		}
		
        Spannable s = Spannable.Factory.getInstance().newSpannable(((CompletionItem) items.get(position)).name);
        // The underline length is taken from the shared prefix, so each name must be at least that
        // long; an empty prefix adds no span.
        if (CompletionList.prefix.length() != 0)
             s.setSpan(new UnderlineSpan(), 0, CompletionList.prefix.length(), 0);
        holder.title.setText(s);
		holder.title.setTextSize(CompletionList.fontSize*1.0f);
		holder.typefield.setText((((CompletionItem) items.get(position)).kind+"").toLowerCase());
		holder.typefield.setTextSize(CompletionList.fontSize*1.0f);
        String prefix = "";
        // access_ 1 and 2 prepend "protected " and "private "; any other value leaves the
        // description unprefixed and uncoloured.
        if (((CompletionItem) items.get(position)).access_ == 1)
            prefix = "protected ";
        if (((CompletionItem) items.get(position)).access_ == 2)
            prefix = "private ";
        Spannable n = Spannable.Factory.getInstance().newSpannable(prefix+((CompletionItem) items.get(position)).desc_);
        if (prefix.length() != 0)
            n.setSpan(new ForegroundColorSpan(Color.RED), 0, prefix.length(), 0);
        holder.desc.setText(n);
        
		holder.desc.setTextSize(CompletionList.fontSize*0.75f);

        // These two ints from the editor's colour scheme become the row background and the title
        // and description text colour.
        int bg = activity.editor.getColorScheme().a(com.myopicmobile.textwarrior.a.c.BACKGROUND);
		int fg = activity.editor.getColorScheme().a(com.myopicmobile.textwarrior.a.c.FOREGROUND);
        holder.root.setBackgroundColor(bg);
        holder.title.setTextColor(fg);
        holder.desc.setTextColor(fg);
        return convertView;
    }
			
}
