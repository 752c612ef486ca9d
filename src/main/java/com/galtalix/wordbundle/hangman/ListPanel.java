/*
 * Scrollable vertical list of text entries that recolours the touched entry and reports a tap to a
 * ListChildClickListener. Touch down picks the child under the finger and highlights it, touch
 * move shifts every child by the drag distance within end limits, and touch up fires the click
 * only when the finger barely moved. Scrolling and adding children set needUpdate, so the next
 * onDraw recomputes which children are fully inside the panel and hides the rest.
 */
package com.galtalix.wordbundle.hangman;

import android.graphics.Color;
import android.graphics.RectF;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.TextSprite;

import javax.microedition.khronos.opengles.GL10;

public class ListPanel extends Panel {
    public interface ListChildClickListener {
        public void onListChildClick(Entity child, int num);
    }
    
    /**
     * Y of the touch down, kept so onTouchUp can tell a tap from a drag.
     */
    private float downy;
    /**
     * Y of the last accepted move; each move scrolls by the distance from here.
     */
    private float sy;
    private float dy;
    private boolean canMove;
    private boolean needUpdate;
    private TextSprite lastTouchedText;
    private int touchedChildId;
    private ListChildClickListener listener;

    public ListPanel(ListChildClickListener listener,
                     float x, float y, float width, float height) {
        super(x, y, width, height);
        this.listener = listener;
    }

    @Override
    public void addChild(Entity entity) {
        needUpdate = true;
        super.addChild(entity);
    }

    @Override
    public void onDraw(GL10 gl) {
        if (needUpdate) {
            int cnt = getChildCount();
            RectF rect = getRect();
            for (int  i = 0; i < cnt; ++i) {
                Entity child = getChild(i);
                // A child is shown only when its whole rect lies inside the panel, so a partly
                // clipped row is hidden rather than drawn over the edge.
                child.setVisible(rect.contains(child.getRect()));
            }
            needUpdate = false;
        }
        
        super.onDraw(gl);
    }

    @Override
    public void onTouchDown(float x, float y) {
        sy = y; downy = y;
        canMove = true;        
        // Touch coordinates arrive relative to the panel and are shifted to screen space to
        // compare with each child's screen rect.
        float relx = x + getScreenRect().left;
        float rely = y + getScreenRect().top;
        
        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            Entity child = getChild(i);
            RectF rect = child.getScreenRect();
            if (rect.contains(relx, rely)) {
                // Any child hit here must be a TextSprite, or the cast throws.
                lastTouchedText = (TextSprite) child;
                lastTouchedText.setTextColor(Color.WHITE);
                touchedChildId = i;                
                break;
            }
        }

    }

    @Override
    public void onTouchMove(float x, float y) {
        if (!canMove) return;
        
        dy = y - sy;
        
        int cnt = getChildCount();        
        // Dragging down stops once the first child's top would pass its own height plus 30, and
        // dragging up stops when the last child is shown and its bottom would rise more than 50
        // above the panel bottom.
        if (dy > 0 && cnt != 0) {
            Entity firstChild = getChild(0);
            if (firstChild.getTop() + dy > firstChild.getRect().height() + 30) {
                return;
            }
        } else if (dy < 0 && cnt != 0) {
            Entity lastChild = getChild(cnt - 1);
            if (lastChild.isVisible() && lastChild.getBottom() + dy + 50 < height) {
                return;
            }
        }
        
        for (int i = 0; i < cnt; ++i) {
            Entity child = getChild(i);
            child.setY(child.getY() + dy);
        }
        
        needUpdate = true;
        // sy moves only after an accepted scroll, so a blocked drag keeps measuring from the last
        // accepted point.
        sy = y;

    }
    
    @Override
    public void onTouchLeave(float x, float y) {
        canMove = false;
        
        if (lastTouchedText != null) {
            lastTouchedText.setTextColor(Color.BLACK);
            lastTouchedText = null;
        }
    }
    
    @Override
    public void onTouchUp(float x, float y) {
        if (lastTouchedText != null) {
            lastTouchedText.setTextColor(Color.BLACK);
            // A tap needs less than 20 of vertical travel: down at 100 and up at 115 clicks, up at
            // 130 does not.
            if (Math.abs(y - downy) < 20) {
                if (listener != null) {
                    listener.onListChildClick(lastTouchedText, touchedChildId);
                }
            }
            lastTouchedText = null;
        }
    }
}
