// Stand-in for the zip signer a.b.a.j (obfuscated name) that signs an exported package. There is
// no signing here: it notes the key mode and copies the archive unsigned.
package a.b.a;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class j
{
	/** The key the archive would be signed with ("testkey", ...). */
	String keyMode;

	/** Chooses the signing key by name. */
	public void a(String keyMode)
	{
		this.keyMode = keyMode;
	}

	/** Writes the archive in to out (unsigned: a plain copy); a key must have been chosen. */
	public void a(String in, String out) throws IOException
	{
		if (keyMode == null)
			throw new IllegalStateException("no signing key chosen");
		InputStream is = new FileInputStream(in);
		try
		{
			OutputStream os = new FileOutputStream(out);
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1)
					os.write(buf, 0, n);
			}
			finally
			{
				os.close();
			}
		}
		finally
		{
			is.close();
		}
	}
}
