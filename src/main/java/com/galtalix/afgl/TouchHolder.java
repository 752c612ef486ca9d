package com.galtalix.afgl;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.helpers.SyncStorage;

/**
 * Touch areas of a scene. A touch goes to the topmost (last registered) visible, enabled area
 * under it, which then keeps the gesture: moves while inside, a leave when the finger goes out,
 * and on release inside a click followed by the up.
 */
public class TouchHolder {
	private final SyncStorage<Entity> areas = new SyncStorage<Entity>();
	private Entity target;

	public void addTouchArea(Entity area) {
		// An area is listed only once, but adding it again still points it at this holder.
		if (!areas.contains(area)) {
			areas.add(area);
		}
		area.setTouchHolder(this);
	}

	public void addTouchAreas(Entity... areas) {
		for (Entity area : areas) {
			addTouchArea(area);
		}
	}

	/**
	 * Safe to call for an area that is not registered.
	 */
	public void removeTouchArea(Entity area) {
		areas.remove(area);
		area.setTouchHolder(null);
		// The area that held the gesture gets none of its later events.
		if (target == area) {
			target = null;
		}
	}

	public void removeTouchAreas(Entity... areas) {
		for (Entity area : areas) {
			removeTouchArea(area);
		}
	}

	public void clear() {
		while (!areas.isEmpty()) {
			Entity area = areas.get(0);
			if (area != null) {
				removeTouchArea(area);
			}
		}
		target = null;
	}

	public int getCount() {
		return areas.size();
	}

	/**
	 * @param event In screen pixels.
	 */
	public void onTouch(MotionEvent event) {
		// Screen pixels to logical units; for example, x 540 at ratio 1.8 is 300.
		float x = event.getX() / Engine.spriteRatioX;
		float y = event.getY() / Engine.spriteRatioY;
		Entity entity;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each down starts a new gesture. Areas are tried from the last added back, and the
			// first hit wins.
			target = null;
			for (int i = areas.size() - 1; i >= 0 && target == null; i--) {
				entity = areas.get(i);
				if (entity != null && entity.isVisible() && entity.isEnabled() && entity.getScreenRect().contains(x, y)) {
					target = entity;
				}
			}
			if (target != null) {
				// Handlers get coordinates relative to the area's top-left.
				target.onTouchDown(x - target.getScreenRect().left, y - target.getScreenRect().top);
			}
			return;
		}
		entity = target;
		if (entity == null) {
			return;
		}
		RectF rect = entity.getScreenRect();
		float lx = x - rect.left;
		float ly = y - rect.top;
		boolean inside = rect.contains(x, y);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (inside) {
					entity.onTouchMove(lx, ly);
				} else {
					// Leaving ends the gesture, so later moves and the up reach no one.
					target = null;
					entity.onTouchLeave(lx, ly);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The target is cleared before the callbacks run.
				target = null;
				if (inside) {
					// the click comes first, so what the up sets (a dragged letter's state) stays
					entity.onClick();
					entity.onTouchUp(lx, ly);
				} else {
					entity.onTouchLeave(lx, ly);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel never clicks.
				target = null;
				entity.onTouchLeave(lx, ly);
				break;
		}
	}
}
