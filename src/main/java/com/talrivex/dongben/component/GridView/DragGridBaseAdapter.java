package com.talrivex.dongben.component.GridView;

/**
 * Adapter contract for dragging: move an item between two positions, and hide one position.
 */
public interface DragGridBaseAdapter {
    /**
     * 重新设置holdPosition之后的position
     * @param oldPosition
     * @param newPosition
     */
    public void reorderItems(int oldPosition, int newPosition);

    /**
     * 设置某个item隐藏
     * @param hidePosition
     */
    public void setHideItem(int hidePosition);
}
