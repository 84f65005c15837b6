package com.talrivex.dongben.whellpic.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel <code>View</code> adapter interface
 */
public interface WheelViewAdapter {
  // Get number of items
  public int getItemsCount();
  // Get a View that displays the data at the specified position in the data set
  public View getItem(int index, View convertView, ViewGroup parent);
  // Get a View that displays an empty wheel item placed before the first or after the last one
  public View getEmptyItem(View convertView, ViewGroup parent);
  // Register an observer that is called when changes happen to the data used by this adapter
  public void registerDataSetObserver(DataSetObserver observer);
  // Unregister an observer
  public void unregisterDataSetObserver(DataSetObserver observer);
}
