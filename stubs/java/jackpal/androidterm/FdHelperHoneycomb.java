// Stand-in for Android Terminal Emulator's jackpal.androidterm.FdHelperHoneycomb: the descriptor
// number behind a ParcelFileDescriptor.
package jackpal.androidterm;

import android.os.ParcelFileDescriptor;

public class FdHelperHoneycomb
{
	public static int getFd(ParcelFileDescriptor descriptor)
	{
		return descriptor.getFd();
	}
}
