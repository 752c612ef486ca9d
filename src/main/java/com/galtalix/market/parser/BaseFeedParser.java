/*
 * Base for feed parsers bound to one file: subclasses call getInputStream for a new
 * FileInputStream on each parse, and a missing or unreadable file turns into an unchecked
 * RuntimeException.
 */
package com.galtalix.market.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseFeedParser implements FeedParser {

	final File file;

	protected BaseFeedParser(File file) {
		this.file = file;
	}

	protected InputStream getInputStream() {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
