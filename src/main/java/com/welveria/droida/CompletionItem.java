/*
 * Sortable completion entry: compareTo orders by access level, then by name, where operator,
 * underscore and dot names go after ordinary ones, and finally by description.
 */
package com.welveria.droida;

public class CompletionItem implements Comparable 
{
    CompletionItem(int access,char kind_, String name_,String desc)
    {
        access_ = access;
        name = name_;
        desc_ = desc;
        kind = kind_;
    }

	    Integer access_ = 0;
	    char kind;
	    String name;
	    String desc_;
	
	/**
	 * Replaces the first character with a code point above every ASCII letter, so names starting
	 * with "operator", '_' or '.' sort last, in that order.
	 */
	private String sortKey(String s)
	{	
        String res = s; 
        if (s.startsWith("operator"))
            res = 'ý' + s.substring(1);
        else if (s.length()>0 && s.charAt(0) == '_')
		    res = 'þ' + s.substring(1);
        else if (s.length()>0 && s.charAt(0) == '.')
		    res = 'ÿ' + s.substring(1);
        return res;
	}
	public int compareWith(CompletionItem o) {
		int cmp = 0;
		if (access_.compareTo(o.access_) != 0)
			cmp = access_.compareTo(o.access_);
		else
		{
			String a = sortKey(name);
			String b = sortKey(o.name);
			
			// Keys starting at or above 'ú', which includes the three markers, skip the kind
			// checks; for other names kind 'u' sorts after all else, then kind 't', since false
			// orders before true.
			if (a.length() == 0 || b.length() == 0 || a.charAt(0) >= 'ú' || b.charAt(0) >= 'ú')
			{
			
			}
			else
			{	
				cmp = Boolean.valueOf(kind == 'u').compareTo(Boolean.valueOf(o.kind == 'u'));
				if (cmp != 0)
					return cmp;
				cmp = Boolean.valueOf(kind == 't').compareTo(Boolean.valueOf(o.kind == 't'));
				if (cmp != 0)
					return cmp;
			}
			
			if (a.compareTo(b) != 0)
				cmp = a.compareTo(b);
			else
				cmp = desc_.compareTo(o.desc_);
		}
		return cmp;
	}	
	@Override
	public int compareTo(Object obj) {
		return this.compareWith((CompletionItem) obj);
	}
}
