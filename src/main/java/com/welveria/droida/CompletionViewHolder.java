/*
 * Holds a completion row's root and its three text views so CompletionAdapter can rebind a
 * recycled row without looking them up again.
 */
package com.welveria.droida;

import android.view.View;
import android.widget.TextView;

class CompletionViewHolder
{
    final CompletionAdapter adapter;
    View root;
    TextView title;
    TextView desc;
    TextView typefield;

    CompletionViewHolder(CompletionAdapter adapt)
    {
        adapter = adapt;
    }
}
