package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Opens the resources packed in the jar.
 */
public final class ResourceLoader
{
	/**
	 * Throws when the resource is missing, so callers can fall back or give up.
	 */
	public static DataInputStream openStream(String name) throws IOException
	{
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		// getResourceAsStream gives null for a missing name. It is turned into an exception that
		// carries the name.
		if (in == null)
		{
			throw new IOException(name);
		}
		return new DataInputStream(in);
	}

	/**
	 * The whole resource, or null when it is missing.
	 */
	public static byte[] readBytes(String name)
	{
		try
		{
			InputStream in = openStream(name);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// read returns -1 at the end of the stream.
				for (int n; (n = in.read(buf)) > 0;)
				{
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
			finally
			{
				// The stream is closed even when a read throws; that IOException then gives null.
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The decoded image, or null when it is missing or cannot be decoded.
	 */
	public static Image loadImage(String name)
	{
		try
		{
			// Every failure, whether a missing name or undecodable data, becomes null.
			return Image.createImage(name);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
