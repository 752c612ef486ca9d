/*
 * Declares how a node adds, looks up and removes its child entities, one or several at a time.
 */
package com.galtalix.afgl.entity.interfaces;

import com.galtalix.afgl.entity.Entity;

/**
 * A node that holds children.
 */
public interface IChildable {
	public void addChild(Entity entity);

	public void addChilds(Entity... entities);

	public Entity getChild(int position);

	public void removeChild(Entity entity);

	public void removeChilds();
}
