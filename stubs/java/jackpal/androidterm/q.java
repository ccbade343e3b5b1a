// Stand-in for Android Terminal Emulator's jackpal.androidterm.q (an obfuscated name): the
// descriptor number behind a ParcelFileDescriptor, as FdHelperHoneycomb.getFd.
package jackpal.androidterm;

import android.os.ParcelFileDescriptor;

public class q
{
	public static int a(ParcelFileDescriptor descriptor)
	{
		return FdHelperHoneycomb.getFd(descriptor);
	}
}
