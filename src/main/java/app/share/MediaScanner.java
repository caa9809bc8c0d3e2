/*
 * Runs a single media scan on one file through a callback sequence: the constructor connects,
 * onMediaScannerConnected calls scanFile with a null MIME type, and onScanCompleted disconnects.
 */
package app.share;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	public MediaScannerConnection connection;
	public File file;

	public MediaScanner(Context context, File file) {
		this.file = file;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    	connection.disconnect();
    }
}
