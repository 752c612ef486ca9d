package com.galtalix.libserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Revisions and URLs of the three CDN feeds (notifications, more games, shelf) as read from
 * index.xml; kept in the ads directory so a later run can tell which feeds changed.
 */
public class AkamaiURL implements Serializable {

	/**
	 * The fixed id keeps index.dat from older builds readable. A changed id or field type makes
	 * the read fail, and loadFromDisk then falls back to a fresh instance.
	 */
	private static final long serialVersionUID = 1L;

	private static final String FILENAME = "index.dat";

	/** -1 until a revision was read, so any revision from the server differs. */
	public long revisionNotifications = -1;
	public long revisionMoregames = -1;
	public long revisionFeatured = -1;

	public String urlNotifications;
	public String urlMoregames;
	public String urlFeatured;

	/**
	 * Null while the library is not initialised or has no ads directory; loading then gives a
	 * fresh instance and saving does nothing.
	 */
	private static File getFile() {
		AFServerLib lib = AFServerLib.getInstance();
		File dir = lib == null ? null : lib.getAdsDirectory();
		return dir == null ? null : new File(dir, FILENAME);
	}

	/**
	 * Never null: without a saved file (or ads directory) it gives a fresh instance.
	 */
	public static AkamaiURL loadFromDisk() {
		File file = getFile();
		if (file != null && file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (AkamaiURL) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing or unreadable file lands here, so every revision is -1 and every feed counts
		// as changed.
		return new AkamaiURL();
	}

	public void saveToDisk() {
		File file = getFile();
		if (file == null) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(this);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
