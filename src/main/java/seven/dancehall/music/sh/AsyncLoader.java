/*
 * One background call takes the stream URL as its first parameter and returns a four-slot array;
 * it reads the headers, then at most one metadata block, and disconnects on every path.
 */
package seven.dancehall.music.sh;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's Shoutcast (ICY) details: the station's name, genre and description from
 * the response headers and, when the server interleaves metadata, the StreamTitle of its first
 * metadata block. The result holds them in that order; null means the request failed.
 */
class AsyncLoader extends TrackInfoLoader<String> {

	private static final int TIMEOUT_MILLIS = 15000;

	AsyncLoader(LiveStreamInfoListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(String... params) {

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Asks the server to send metadata blocks between the audio.
			connection.setRequestProperty("Icy-MetaData", "1");

			// Any non-2xx code ends with null before any header is read, such as 404, since 404 /
			// 100 = 4.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}

			String[] info = { connection.getHeaderField("icy-name"), connection.getHeaderField("icy-genre"),
					connection.getHeaderField("icy-description"), null };

			// icy-metaint audio bytes come first; then one byte gives the block's length in 16-byte
			// units, and the block reads "StreamTitle='...';", padded with zeros.
			int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
			// No icy-metaint header, or 0, leaves the fourth slot null; headers the server leaves
			// out are null too.
			if (metaInt > 0) {

				DataInputStream in = new DataInputStream(connection.getInputStream());
				// Example: icy-metaint 16000 skips 16000 audio bytes; a length byte of 2 then
				// reads a 32-byte block, and 0 reads nothing.
				in.readFully(new byte[metaInt]);
				byte[] block = new byte[in.readUnsignedByte() * 16];
				in.readFully(block);

				String text = new String(block, "UTF-8");
				int start = text.indexOf("StreamTitle='");
				if (start >= 0) {

					start += "StreamTitle='".length();
					int end = text.indexOf("';", start);
					if (end >= 0) {
						info[3] = text.substring(start, end);
					}
				}
			}

			return info;

		} catch (IOException e) {
			// A stream that ends before the block is complete throws EOFException, so the headers
			// already read are lost and the result is null.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
