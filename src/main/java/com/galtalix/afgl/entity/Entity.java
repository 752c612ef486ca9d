/*
 * Base node of a scene tree: each entity keeps an anchor position, size, scale, alignment, alpha,
 * visibility, modifiers and a list of children. Changing position, scale or alignment recomputes
 * this entity's draw corner, its local rect and its screen rect accumulated through the parents,
 * then recurses into the children, so each parent is placed before its children. onModify runs an
 * entity's modifiers and then its children's only while its modifiable flag is set, and adding a
 * modifier sets that flag up the whole parent chain. Removing, recycling and texture-releasing
 * methods tear down a subtree depth-first and unregister touch areas on the way.
 */
package com.galtalix.afgl.entity;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.galtalix.afgl.TouchHolder;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.interfaces.IChildable;
import com.galtalix.afgl.entity.interfaces.IDrawable;
import com.galtalix.afgl.entity.interfaces.IModified;
import com.galtalix.afgl.entity.interfaces.ITouchable;
import com.galtalix.afgl.helpers.SyncStorage;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.modifiers.BaseModifier;
import com.galtalix.afgl.textures.Texture;

import javax.microedition.khronos.opengles.GL10;

public abstract class Entity implements IChildable, IDrawable, ITouchable, IModified {
	/**
	 * Children in draw order: drawChilds paints them first to last, so bringToFront moves one to
	 * the end to paint it over its siblings.
	 */
	protected SyncStorage<Entity> childs = new SyncStorage<>();
    private EntityClickListener clickListener;
    public Entity parent;
    private Object tag;
	/**
	 * Run once per onModify tick while modifable is set; a modifier with autoRemove is dropped
	 * once it reports finished.
	 */
	private SyncStorage<BaseModifier> modifiers = new SyncStorage<>();

	/**
	 * Effective opacity from the last draw, own alpha times the parent's alphaDraw, set in
	 * colorGL; a parent must draw before its children in a frame for them to use its current
	 * value.
	 */
	protected volatile float alphaDraw = 1;

	/**
	 * Top-left corner after alignment, multiplied by the Engine sprite ratios; rect holds the same
	 * corner with the ratios divided back out.
	 */
	private volatile float drawX;
	private volatile float drawY;

    /**
     * x and y are the anchor point that align refers to, for instance the center with CENTER, not
     * necessarily the top-left corner.
     */
    protected volatile float x;
	protected volatile float y;
	protected volatile float width;
	protected volatile float height;
	protected volatile float angle;

	protected volatile float scaleX = 1;
	protected volatile float scaleY = 1;

	protected volatile float pivotX = 0.5f;
	protected volatile float pivotY = 0.5f;

	protected volatile boolean enabled = true;
	/**
	 * Gates onModify: while false, neither this entity's modifiers nor any of its children are
	 * updated.
	 */
	protected volatile boolean modifable = false;

    public volatile float velocityX, velocityY, velocityZ;

	private Align align = Align.CENTER;

	protected int shadowDx = 2;
	protected int shadowDy = 2;
	protected int shadowRadius = 2;
    /**
     * Product of every ancestor's scale, not including this entity's own, which width and height
     * already hold.
     */
    private float totalScaleY;
    private float totalScaleX;
    /** The size at scale 1, kept for when a scale of 0 leaves width or height 0. */
    private float unscaledWidth, unscaledHeight;
    private int id;
	/**
	 * Non-null only once registered for touch; the removal and recycle paths use it to unregister
	 * the entity.
	 */
	private TouchHolder touchHolder = null;

    private boolean invalidationChildEnabled = true;

    private RectF rect = new RectF();
	private RectF screenRect = new RectF();

    protected Entity(){

    }

    @Override
    public void addChild(Entity sprite){
		// Sets the parent but recomputes no coordinates, so the child's screen rect stays as it
		// was until something calls invalidateChildCoordinates on it or an ancestor.
		sprite.parent = this;
		childs.add(sprite);
	}

	@Override
	public void addChilds(Entity ... sprite){
		Entity entity;
		for (int i = 0, l = sprite.length; i < l; i++){
			entity = sprite[i];
			entity.parent = this;
			childs.add(entity);
		}
	}

	@Override
	public Entity getChild(int pos) {
		return childs.get(pos);
	}

    /**
     * Searches direct children only and returns the first match, or null when no child has the id.
     */
    public Entity getChildById(int id) {
        Entity entity;
        for (int i = 0, l = childs.size(); i < l; i++){
            entity = childs.get(i);
            if (entity != null && entity.getId() == id){
                return entity;
            }
        }
        return null;
    }

	@Override
	public void removeChild(Entity entity){
		// Tears down the grandchildren first and unregisters the touch area before dropping the
		// entity from this list.
		entity.removeChilds();
		if (entity.isTouchable()) {
            entity.touchHolder.removeTouchArea(entity);
        }
		childs.remove(entity);
	}

    @Deprecated
	public void releaseChild(Entity entity){
		removeChild(entity);
	}

	@Override
	public void removeChilds() {
		Entity entity;
		if (!childs.isEmpty()){
			while (!childs.isEmpty()){
				entity = childs.get(0);
				if (entity != null) {
					entity.removeChilds();
					if (entity.isTouchable()) {
						entity.touchHolder.removeTouchArea(entity);
					}
					childs.remove(entity);
				}
			}
		}
	}

    /**
     * Pops the first child only: unlike removeChild(Entity) it leaves that child's subtree and
     * touch area as they are, and returns null when there are no children.
     */
    public Entity removeChild() {
        if (!childs.isEmpty()) {
            Entity entity = childs.get(0);
            childs.remove(entity);
            return entity;
        }
        return null;
    }

    @Deprecated
    public void releaseChilds() {
		removeChilds();
	}

	/**
	 * Does nothing for a root entity, which has no parent to remove it from.
	 */
	public void destroy(){
		if (parent != null){
			parent.removeChild(this);
		}
	}

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

	/**
	 * Returns false, meaning not handled, unless a subclass overrides it.
	 */
	public boolean onMotionEvent(MotionEvent me, float x, float y){
		return false;
	}

    @Override
    public void onTouchDown(float x, float y) {}

    @Override
    public void onTouchUp(float x, float y) {}

    @Override
    public void onTouchMove(float x, float y) {}

    @Override
    public void onTouchLeave(float x, float y) {}

    @Override
    public void onTouchEnter(float x, float y) {}

    public void setOnClickListener(EntityClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public void onClick() {
        if (clickListener != null){
            clickListener.onClick(this);
        }
    }

    public Entity setAlign(Align align){
		this.align = align;
		invalidateChildCoordinates();
		return this;
	}

    /**
     * When disabled, coordinate changes recompute this entity only; children keep their old rects
     * until it is enabled again and something invalidates.
     */
    public void setInvalidationChildEnabled(boolean enabled){
        invalidationChildEnabled = enabled;
    }

    public void setXY(float x, float y){
		this.x = x;
		this.y = y;
		invalidateChildCoordinates();
	}

	public void invalidate(float x, float y, float scaleX, float scaleY){
		this.x = x;
		this.y = y;
		// Width and height keep the unscaled size times the scale: 100 at scale 2 set to scale 1
		// becomes 50. At a current scale of 0 the size kept before is used.
		if (this.scaleX != 0) unscaledWidth = width / this.scaleX;
		if (this.scaleY != 0) unscaledHeight = height / this.scaleY;
		this.width = unscaledWidth * scaleX;
		this.height = unscaledHeight * scaleY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		invalidateChildCoordinates();
	}
	public void setX(float x) {
        this.x = x;
		invalidateChildCoordinates();
	}

	public void setY(float y) {
        this.y = y;
		invalidateChildCoordinates();
	}

	protected volatile float alpha = 1;

    /**
     * Clamps into 0 to 1; the value is multiplied down the tree in colorGL.
     */
    public Entity setAlpha(float alpha){
        if (alpha < 0){
            alpha = 0;
        }
        this.alpha = alpha > 1 ? 1 : alpha;
        return this;
    }

    public float getAlpha(){
        return alpha;
    }

    public Entity setRotation(float angle){
		this.angle = angle;
		return this;
	}

	protected volatile boolean visible = true;

    public Entity setVisible(boolean visible){
        this.visible = visible;
		return this;
    }

	public void setScaleXY(float scaleX, float scaleY){
		if (this.scaleX != 0) unscaledWidth = width / this.scaleX;
		if (this.scaleY != 0) unscaledHeight = height / this.scaleY;
		this.width = unscaledWidth * scaleX;
		this.height = unscaledHeight * scaleY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		invalidateChildCoordinates();
	}

	/**
	 * Changes only the horizontal scale; unscaledHeight is left as it was.
	 */
	public Entity setScaleX(float scaleX){
		if (this.scaleX != 0) unscaledWidth = width / this.scaleX;
		this.width = unscaledWidth * scaleX;
		this.scaleX = scaleX;
		invalidateChildCoordinates();
		return this;
	}

	public Entity setScaleY(float scaleY){
		if (this.scaleY != 0) unscaledHeight = height / this.scaleY;
		this.height = unscaledHeight * scaleY;
		this.scaleY = scaleY;
		invalidateChildCoordinates();
		return this;
	}

    public Entity setScale(float scaleX, float scaleY){
        setScaleXY(scaleX,scaleY);
        return this;
    }

    public Entity setScale(float scale){
        setScaleXY(scale,scale);
        return this;
    }

	/**
	 * Derives the aligned top-left corner from the anchor. Example: CENTER, x 100, width 40,
	 * spriteRatioX 1.5 give drawX (100 - 20) * 1.5 = 120, then rect.left 80 and rect.right 120.
	 */
	public void invalidateCoordinates(){
		switch (align){
			case LEFT_TOP:
				setDrawX(x * Engine.spriteRatioX);
				setDrawY(y * Engine.spriteRatioY);
				break;
			case TOP:
				setDrawX((x - width / 2) * Engine.spriteRatioX);
				setDrawY(y * Engine.spriteRatioY);
				break;
			case RIGHT_TOP:
				setDrawX((x - width ) * Engine.spriteRatioX);
				setDrawY(y * Engine.spriteRatioY);
				break;
			case LEFT:
				setDrawX(x * Engine.spriteRatioX);
				setDrawY((y - height / 2) * Engine.spriteRatioY);
				break;
			case CENTER:
				setDrawX((x - width / 2) * Engine.spriteRatioX);
				setDrawY((y - height / 2) * Engine.spriteRatioY);
				break;
			case RIGHT:
				setDrawX((x - width) * Engine.spriteRatioX);
				setDrawY((y - height / 2) * Engine.spriteRatioY);
				break;
			case LEFT_BOTTOM:
				setDrawX(x * Engine.spriteRatioX);
				setDrawY((y - height) * Engine.spriteRatioY);
				break;
			case BOTTOM:
				setDrawX((x - width / 2) * Engine.spriteRatioX);
				setDrawY((y - height) * Engine.spriteRatioY);
				break;
			case RIGHT_BOTTOM:
				setDrawX((x - width) * Engine.spriteRatioX);
				setDrawY((y - height) * Engine.spriteRatioY);
				break;
		}
        // rect is in the parent's local, unratioed units; calcScreenRect then places it on screen.
        rect.left = getDrawX() / Engine.spriteRatioX;
        rect.top = getDrawY() / Engine.spriteRatioY;
        rect.right = getDrawX() / Engine.spriteRatioX + width;
        rect.bottom = getDrawY() / Engine.spriteRatioY + height;
        calcScreenRect();
	}

	/**
	 * Own coordinates come first because each child's calcScreenRect reads this entity's
	 * screenRect and totalScale.
	 */
	public void invalidateChildCoordinates(){
		invalidateCoordinates();
        if (invalidationChildEnabled && childs != null && !childs.isEmpty()){
            Entity entity;
            for (int i = 0, l = childs.size(); i < l; i++){
                entity = childs.get(i);
                if (entity != null) {
                    entity.invalidateChildCoordinates();
                }
            }
        }
	}

	/**
	 * Example: parent screen left 50, parent totalScaleX 1 and scaleX 2 give totalScaleX 2; a
	 * child with rect.left 10 and width 20 gets screen left 70 and right 110.
	 */
	private void calcScreenRect(){
        if (parent == null){
            screenRect.top = rect.top;
            screenRect.left = rect.left;
            screenRect.bottom = rect.bottom;
            screenRect.right = rect.right;
            totalScaleX = 1;
            totalScaleY = 1;
        } else {
            totalScaleX = parent.totalScaleX * parent.getScaleX();
            totalScaleY = parent.totalScaleY * parent.getScaleY();

            screenRect.top = parent.screenRect.top + rect.top * totalScaleY;
            screenRect.left = parent.screenRect.left + rect.left * totalScaleX;
            screenRect.bottom = screenRect.top + height * totalScaleY;
            screenRect.right = screenRect.left + width * totalScaleX;
        }
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public RectF getScreenRect(){
		return screenRect;
	}

    public RectF getRect() {
        return rect;
    }

    public float getCenterX() {
        return rect.centerX();
    }

    public float getCenterY() {
        return rect.centerY();
    }

	/**
	 * Walks up the parents, so any hidden ancestor hides this entity whatever its own flag says.
	 */
	public boolean isVisible(){
		boolean visibility = true;
		if (parent != null){
			visibility = parent.isVisible();
		}
		return visible && visibility;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getRotation() {
		return angle;
	}

	public float getScaleX(){
		return scaleX;
	}

	public float getScaleY(){
		return scaleY;
	}

	/**
	 * Ancestors are set to true even when false is passed, so the per-tick onModify walk can still
	 * reach this entity.
	 */
	public Entity setModifabled(boolean modifable){
		this.modifable = modifable;
        if (parent != null){
            parent.setModifabled(true);
        }
		return this;
	}

	@Override
	public void onModify(long millisec) {
		// Modifiers are walked from the end so that removing a finished one at i shifts only ones
		// already visited.
		if (modifable) {
			if (!modifiers.isEmpty()) {
				synchronized (modifiers) {
					BaseModifier modifier;
					for (int i = modifiers.size() - 1; i >= 0; i--) {
						modifier = modifiers.get(i);
						modifier.onUpdate(millisec, this);
						if (modifier.autoRemove && modifier.isFinished()) {
							removeModifier(modifier);
						}
					}
				}
			}
			if (!childs.isEmpty()) {
				synchronized (childs) {
					// A copy is walked, so children added during this pass are updated from the next
					// tick, and one removed during it (by itself or a sibling) shifts no other.
					for (Entity child : childs.getList().toArray(new Entity[0])) {
						// Skips a child that an earlier sibling removed during this same pass.
						if (child != null && childs.contains(child)) {
							child.onModify(millisec);
						}
					}
				}
			}
		}
	}

	/**
	 * Marks this entity and, through setModifabled, every ancestor, so the tick from the root
	 * reaches the new modifier.
	 */
	public void addModifier(BaseModifier baseModifier){
		synchronized (modifiers){
			modifable = true;
            if (parent != null){
                parent.setModifabled(true);
            }
			modifiers.add(baseModifier);
		}
	}

	public void removeModifier(BaseModifier baseModifier){
		synchronized (modifiers){
			modifiers.remove(baseModifier);
		}
	}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public Entity setEnabled(boolean enabled){
        this.enabled = enabled;
		return this;
    }

    public void setPivot(float pivotX, float pivotY){
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public void hide(){
		setVisible(false);
	}

	public void show(){
		setVisible(true);
	}

    /**
     * Held under the child lock that drawChilds and onModify also take, so neither sees the entity
     * missing between the remove and the add.
     */
    public void bringToFront(Entity entity){
        synchronized (childs){
            childs.remove(entity);
            childs.add(entity);
        }
    }

    public float getTop() {
        return rect.top;
    }

    public float getLeft() {
        return rect.left;
    }

    /**
     * Local right edge from rect plus the current scaled width, not a screen coordinate.
     */
    public float getRight() {
        return rect.left + width;
    }
    public float getBottom() {
        return rect.top + height;
    }

    public SyncStorage<Entity> getChilds() {
        return childs;
    }

    public float getDrawY() {
        return drawY;
    }

    public void setDrawY(float drawY) {
        this.drawY = drawY;
    }

    public float getDrawX() {
        return drawX;
    }

    public void setDrawX(float drawX) {
        this.drawX = drawX;
    }

    public int getChildCount() {
        return childs.size();
    }

    /**
     * Counts this entity too, so a leaf gives 1 and a parent with two leaf children gives 3.
     */
    public int getTotalChildCount() {
        int count = 1;
        Entity entity;
        for (int i = 0, l = childs.size(); i < l; i++) {
            entity = childs.get(i);
            if (entity != null) {
                count += entity.getTotalChildCount();
            }
        }
        return count;
    }

    /**
     * Draws under the same lock that bringToFront takes, so the order cannot change mid-pass.
     */
    public void drawChilds(GL10 gl){
        Entity entity;
        if (childs != null && !childs.isEmpty()) {
            synchronized (childs) {
                for (int i = 0, l = childs.size(); i < l; i++) {
                    entity = childs.get(i);
                    if (entity != null) {
                        entity.onDraw(gl);
                    }
                }
            }
        }
    }

	public void setTouchHolder(TouchHolder touchHolder) {
		this.touchHolder = touchHolder;
	}

	public boolean isTouchable(){
		return touchHolder != null;
	}

    public PointF getCoordinate(){
        return new PointF(x, y);
    }

    /**
     * Uses the parent's alphaDraw from its own last colorGL call; with parent alpha 0.5 and own
     * 0.8 the vertex color alpha is 0.4.
     */
    protected void colorGL(GL10 gl) {
		alphaDraw = parent != null ? parent.alphaDraw * alpha : alpha;
		gl.glColor4f(1,1,1, alphaDraw);
	}

	protected void colorGL(GL10 gl, float r, float g, float b, float a) {
		alphaDraw = parent != null ? parent.alphaDraw * alpha : alpha;
		gl.glColor4f(r,g,b, alphaDraw * a);
	}

    @Deprecated
	public void setAnimateOnShow(boolean animate) {}

    @Deprecated
	public void setAnimatedWithParent(boolean animate){}

    @Deprecated
	public void setAlphaChilds(float alpha) {
		setAlpha(alpha);
	}

	@Deprecated
	public void setMaxAlpha(float maxAlpha) {}

	/**
	 * Same first-child loop as removeChilds, but recurses through recycle so a subclass override
	 * runs for every descendant.
	 */
	public void recycle() {
		Entity entity;
		if (!childs.isEmpty()){
			while (!childs.isEmpty()){
				entity = childs.get(0);
				if (entity != null) {
					entity.recycle();
					if (entity.isTouchable()){
						entity.touchHolder.removeTouchArea(entity);
					}
					childs.remove(entity);
				}
			}
		}
	}

	/**
	 * Releases a child sprite's texture unless its name starts with one of the given prefixes;
	 * with no prefixes every named child texture is released. Unlike the no-argument overload,
	 * this entity's own texture is kept.
	 */
	public void recycleWithTextures(String ... notStartWith) {
		Entity entity;
		if (!childs.isEmpty()){
			while (!childs.isEmpty()){
				entity = childs.get(0);
				if (entity != null) {
					if (entity instanceof Sprite){
						Texture tx = ((Sprite) entity).getTexture();
						if (tx != null && tx.name != null) {
							boolean needRelease = true;
							for (int i = 0; i < notStartWith.length; i++) {
								if (tx.name.startsWith(notStartWith[i])) {
									needRelease = false;
									break;
								}
							}
							if (needRelease) {
								((Sprite) entity).releaseTexture();
							}
						}
					}
					entity.recycleWithTextures(notStartWith);
					if (entity.isTouchable()){
						entity.touchHolder.removeTouchArea(entity);
					}
					childs.remove(entity);
				}
			}
		}
	}

    /**
     * Releases every named texture in the subtree, children before their parent, and then this
     * entity's own.
     */
    public void recycleWithTextures() {
        Entity entity;
        if (!childs.isEmpty()){
            while (!childs.isEmpty()){
                entity = childs.get(0);
                if (entity != null) {
                    if (entity instanceof Sprite){
						Texture tx = ((Sprite) entity).getTexture();
						if (tx != null && tx.name != null) {
							((Sprite) entity).releaseTexture();
						}
                    }
                    entity.recycleWithTextures();
					if (entity.isTouchable()){
						entity.touchHolder.removeTouchArea(entity);
					}
                    childs.remove(entity);
                }
            }
        }
        // An AnimatedSprite releases through its own method without the name check applied to
        // plain sprites.
        if (this instanceof AnimatedSprite) {
            ((AnimatedSprite) this).releaseTexture();
        } else if (this instanceof Sprite){
			Texture tx = ((Sprite) this).getTexture();
			if (tx != null && tx.name != null) {
				((Sprite) this).releaseTexture();
			}
        }
    }
}
