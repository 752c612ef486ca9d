/*
 * An immutable, serializable notification record with an id, a type, texts, a target application
 * and a version. The fixed serialVersionUID keeps serialized forms compatible while the fields
 * stay the same. toString joins the fields with spaces and leaves out description.
 */
package com.galtalix.libserver;

import java.io.Serializable;

public class Notification implements Serializable{
	private static final long serialVersionUID = 2568242105285816279L;
	public final long id;
	public static enum Type {
		New,
		Update,
		Normal,
	}
	public final Type type;
	public final String title;
	public final String description;
	public final String application;
	public final String version;

	public Notification(long id, Type type, String title, String description, String application, String version) {
		this.id=id;
		this.type=type;
		this.title=title;
		this.description=description;
		this.application=application;
		this.version=version;
	}

	@Override
	public String toString() {
		return id+" "+type+" "+title+" "+application+" "+version;
	}
}
